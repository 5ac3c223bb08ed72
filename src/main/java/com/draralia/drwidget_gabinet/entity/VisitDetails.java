/*
 * Carries the clinical content of one visit: the interview, examination, recommendation and
 * recognition texts; ICD-10 codes mapped to their states; sequences keyed by SequenceType;
 * pregnancy fields; and therapy fields. It is Parcelable. The two maps are stored inside the
 * Parcel using Java serialization, so their keys and values must be Serializable. Reading and
 * writing follow one fixed field order. equals and hashCode use all thirteen fields.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.draralia.drwidget_gabinet.utils.Icd10States;
import com.draralia.drwidget_gabinet.utils.SequenceType;

import java.util.HashMap;
import java.util.Objects;

public class VisitDetails implements Parcelable {
    //region Private fields:
    private int visitId;
    private String recognitionDescription;
    private String examination;
    private String interview;
    private String recommendation;
    /**
     * Has no initializer, so it is null until setRecognitions or the Parcel constructor assigns
     * it.
     */
    private HashMap<Icd10, Icd10States> recognitions;
    /**
     * Starts empty and has no setter, so callers add sequences through the map returned by
     * getSequences. The Parcel constructor replaces this map with the deserialized one.
     */
    private HashMap<SequenceType, SequencesForVisit> sequences = new HashMap<>();
    private boolean pregnancy = false;
    private String pregnancyTrimester;
    private String pregnancyWeek;
    private String pregnancyDay;
    private String therapy;
    private boolean hasTherapy;
    //endregion

    //region Constructors and CREATOR:
    public VisitDetails() {

    }

    /**
     * The suppression covers the casts from Serializable to generic HashMap types. Those casts
     * cannot check the key and value types at runtime, so a mismatch only shows up when an entry
     * is used.
     */
    @SuppressWarnings("unchecked")
    public VisitDetails(Parcel in) {
        visitId = in.readInt();
        recognitionDescription = in.readString();
        examination = in.readString();
        interview = in.readString();
        recommendation = in.readString();
        // Deserializes the map that writeSerializable stored. If null was written, both this field
        // and sequences become null, which replaces the empty default map sequences otherwise has.
        recognitions = (HashMap<Icd10, Icd10States>) in.readSerializable();
        sequences = (HashMap<SequenceType, SequencesForVisit>) in.readSerializable();
        // A non-zero byte means true; writeToParcel writes 1 or 0.
        pregnancy = in.readByte() != 0;
        pregnancyTrimester = in.readString();
        pregnancyWeek = in.readString();
        pregnancyDay = in.readString();
        therapy = in.readString();
        hasTherapy = in.readByte() != 0;
    }

    public static final Creator<VisitDetails> CREATOR = new Creator<VisitDetails>() {
        @Override
        public VisitDetails createFromParcel(Parcel in) {
            return new VisitDetails(in);
        }

        @Override
        public VisitDetails[] newArray(int size) {
            return new VisitDetails[size];
        }
    };
    //endregion

    //region Public Getters and Setters:
    public int getVisitId() {
        return visitId;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    public HashMap<Icd10, Icd10States> getRecognitions() {
        return recognitions;
    }

    public void setRecognitions(HashMap<Icd10, Icd10States> recognitions) {
        this.recognitions = recognitions;
    }

    public String getRecognitionDescription() {
        return recognitionDescription;
    }

    public void setRecognitionDescription(String recognitionDescription) {
        this.recognitionDescription = recognitionDescription;
    }

    public String getExamination() {
        return examination;
    }

    public void setExamination(String examination) {
        this.examination = examination;
    }

    public String getInterview() {
        return interview;
    }

    public void setInterview(String interview) {
        this.interview = interview;
    }

    public HashMap<SequenceType, SequencesForVisit> getSequences() {
        return sequences;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public boolean isPregnancy() {
        return pregnancy;
    }

    public void setPregnancy(boolean pregnancy) {
        this.pregnancy = pregnancy;
    }

    public String getPregnancyTrimester() {
        return pregnancyTrimester;
    }

    public void setPregnancyTrimester(String pregnancyTrimester) {
        this.pregnancyTrimester = pregnancyTrimester;
    }

    public String getPregnancyWeek() {
        return pregnancyWeek;
    }

    public void setPregnancyWeek(String pregnancyWeek) {
        this.pregnancyWeek = pregnancyWeek;
    }

    public String getPregnancyDay() {
        return pregnancyDay;
    }

    public void setPregnancyDay(String pregnancyDay) {
        this.pregnancyDay = pregnancyDay;
    }

    public String getTherapy() {
        return therapy;
    }

    public void setTherapy(String therapy) {
        this.therapy = therapy;
    }

    public boolean isHasTherapy() {
        return hasTherapy;
    }

    public void setHasTherapy(boolean hasTherapy) {
        this.hasTherapy = hasTherapy;
    }

    //endregion

    //region Override methods:
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VisitDetails that = (VisitDetails) o;
        // Compares every field. The maps are compared by entry, so the result relies on the equals
        // and hashCode of Icd10, SequenceType, Icd10States and SequencesForVisit.
        return visitId == that.visitId && pregnancy == that.pregnancy && hasTherapy == that.hasTherapy && Objects.equals(recognitionDescription, that.recognitionDescription) && Objects.equals(examination, that.examination) && Objects.equals(interview, that.interview) && Objects.equals(recommendation, that.recommendation) && Objects.equals(recognitions, that.recognitions) && Objects.equals(sequences, that.sequences) && Objects.equals(pregnancyTrimester, that.pregnancyTrimester) && Objects.equals(pregnancyWeek, that.pregnancyWeek) && Objects.equals(pregnancyDay, that.pregnancyDay) && Objects.equals(therapy, that.therapy);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals uses. Because the maps are hashed by
        // content, changing either map changes the hash.
        return Objects.hash(visitId, recognitionDescription, examination, interview, recommendation, recognitions, sequences, pregnancy, pregnancyTrimester, pregnancyWeek, pregnancyDay, therapy, hasTherapy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(visitId);
        dest.writeString(recognitionDescription);
        dest.writeString(examination);
        dest.writeString(interview);
        dest.writeString(recommendation);
        // Serializes the whole map into the Parcel. If any key or value cannot be serialized, this
        // call throws instead of writing a partial result.
        dest.writeSerializable(recognitions);
        dest.writeSerializable(sequences);
        dest.writeByte((byte) (pregnancy ? 1 : 0));
        dest.writeString(pregnancyTrimester);
        dest.writeString(pregnancyWeek);
        dest.writeString(pregnancyDay);
        dest.writeString(therapy);
        dest.writeByte((byte) (hasTherapy ? 1 : 0));
    }
    //endregion
}
