/*
 * Represents one scheduled visit as a list element: it extends VisitElement and adds the patient,
 * doctor, office, times, state, clinical texts, recipe-order data and visit types. The Parcel
 * constructor and writeToParcel handle only the fields declared here, in one shared order. The
 * inherited timeToCompare is not part of the parcel and stays null on a rebuilt Visit. Equality
 * combines the parent's comparison with visitId alone, so the many other fields do not affect
 * equals or hashCode.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.draralia.drwidget_gabinet.utils.VisitSquareElement;

import java.util.ArrayList;
import java.util.Objects;

/**
 * getDimension and setDimension are overridden below, so the dimension used through this class is
 * the field declared here, not the one in VisitElement.
 */
public class Visit extends VisitElement implements Parcelable {
    //region Private fields:
    private String date;
    private String examination;
    private int visitId;
    private int patientId;
    private Patient patient;
    private String interview;
    private String moreInfo;
    private String recognitionDescription;
    private String recommendation;
    private String state;
    private String timeFrom;
    private String timeTo;
    private String patientUri;
    private String officeName;
    private long officeId;
    private String visitNote;
    private Doctor doctor;
    // Kept separately from the parent's dimension, so it is not part of equals/hashCode
    private VisitSquareElement dimension;
    private int departmentId;
    /**
     * Defaults to -1 rather than 0 for a Visit built with the no-arg constructor. The Parcel
     * constructor overwrites it with whatever value was written.
     */
    private long recipeOrderId = -1;
    private boolean recipeOrder;
    private String visitKind;
    /**
     * Starts as an empty list so readTypedList has a target, and getVisitTypes is non-null by
     * default.
     */
    private ArrayList<VisitType> visitTypes = new ArrayList<>();
    //endregion

    //region Contructors and CREATOR:
    public Visit() {

    }

    /**
     * Calls the parent's no-arg constructor implicitly, so the inherited fields stay at their
     * defaults. It then reads values in exactly the order writeToParcel writes them; patient is
     * read after patientUri because that is where it was written.
     */
    public Visit(Parcel in) {
        date = in.readString();
        examination = in.readString();
        visitId = in.readInt();
        patientId = in.readInt();
        interview = in.readString();
        moreInfo = in.readString();
        recognitionDescription = in.readString();
        recommendation = in.readString();
        state = in.readString();
        timeFrom = in.readString();
        timeTo = in.readString();
        patientUri = in.readString();
        // readParcelable uses the written class name and the given class loader to recreate the
        // Patient. A null that was written comes back as null.
        patient = in.readParcelable(Patient.class.getClassLoader());
        officeName = in.readString();
        officeId = in.readLong();
        visitNote = in.readString();
        doctor = in.readParcelable(Doctor.class.getClassLoader());
        dimension = in.readParcelable(VisitSquareElement.class.getClassLoader());
        departmentId = in.readInt();
        recipeOrderId = in.readLong();
        // The boolean travels as a byte: any non-zero value reads as true, and writeToParcel only
        // ever writes 1 or 0.
        recipeOrder = in.readByte() != 0;
        visitKind = in.readString();
        // Rebuilds each element through VisitType.CREATOR into the list created by the field
        // initializer.
        in.readTypedList(visitTypes, VisitType.CREATOR);
    }

    public static final Creator<Visit> CREATOR = new Creator<Visit>() {
        @Override
        public Visit createFromParcel(Parcel in) {
            return new Visit(in);
        }

        @Override
        public Visit[] newArray(int size) {
            return new Visit[size];
        }
    };
    //endregion

    //region Public Getters and Setters:


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExamination() {
        return examination;
    }

    public void setExamination(String examination) {
        this.examination = examination;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public String getInterview() {
        return interview;
    }

    public void setInterview(String interview) {
        this.interview = interview;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public String getRecognitionDescription() {
        return recognitionDescription;
    }

    public void setRecognitionDescription(String recognitionDescription) {
        this.recognitionDescription = recognitionDescription;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public int getVisitId() {
        return visitId;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    public String getPatientUri() {
        return patientUri;
    }

    public void setPatientUri(String patientUri) {
        this.patientUri = patientUri;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public String getVisitNote() {
        return visitNote;
    }

    public void setVisitNote(String visitNote) {
        this.visitNote = visitNote;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    /**
     * Overrides the parent accessor so that reads and writes use this class's own dimension field.
     * The private field in VisitElement is never set through this class, and that parent field is
     * the one that VisitElement.equals and hashCode compare.
     */
    @Override
    public VisitSquareElement getDimension() {
        return dimension;
    }

    @Override
    public void setDimension(VisitSquareElement dimension) {
        this.dimension = dimension;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public long getRecipeOrderId() {
        return recipeOrderId;
    }

    public void setRecipeOrderId(long recipeOrderId) {
        this.recipeOrderId = recipeOrderId;
    }

    public boolean isRecipeOrder() {
        return recipeOrder;
    }

    public void setRecipeOrder(boolean recipeOrder) {
        this.recipeOrder = recipeOrder;
    }

    public String getVisitKind() {
        return visitKind;
    }

    public void setVisitKind(String visitKind) {
        this.visitKind = visitKind;
    }

    public ArrayList<VisitType> getVisitTypes() {
        return visitTypes;
    }

    public void setVisitTypes(ArrayList<VisitType> visitTypes) {
        this.visitTypes = visitTypes;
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
        // super.equals compares VisitElement's own dimension and timeToCompare fields. For
        // example, two visits with visitId 7 and the same timeToCompare are equal even when their
        // state, patient or notes differ.
        if (!super.equals(o)) {
            return false;
        }
        Visit visit = (Visit) o;
        return visitId == visit.visitId;
    }

    @Override
    public int hashCode() {
        // Combines the parent hash with visitId, matching the fields that equals uses.
        return Objects.hash(super.hashCode(), visitId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract with the Parcel constructor: strings and ints first, then the
     * nested patient, office data, doctor, dimension, recipe fields and finally the typed list of
     * visit types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(examination);
        dest.writeInt(visitId);
        dest.writeInt(patientId);
        dest.writeString(interview);
        dest.writeString(moreInfo);
        dest.writeString(recognitionDescription);
        dest.writeString(recommendation);
        dest.writeString(state);
        dest.writeString(timeFrom);
        dest.writeString(timeTo);
        dest.writeString(patientUri);
        // writeParcelable records the class name before the object's content, which lets
        // readParcelable recreate the right class. A null patient, doctor or dimension is written
        // as a null marker.
        dest.writeParcelable(patient, flags);
        dest.writeString(officeName);
        dest.writeLong(officeId);
        dest.writeString(visitNote);
        dest.writeParcelable(doctor, flags);
        dest.writeParcelable(dimension, flags);
        dest.writeInt(departmentId);
        dest.writeLong(recipeOrderId);
        dest.writeByte((byte) (recipeOrder ? 1 : 0));
        dest.writeString(visitKind);
        // Uses writeTypedList without class names, so the reader must use VisitType.CREATOR.
        dest.writeTypedList(visitTypes);
    }
    //endregion
}
