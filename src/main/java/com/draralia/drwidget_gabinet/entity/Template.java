/*
 * Holds a reusable set of visit texts, split into interview, examination and recommendation
 * sections, together with a list of Recognition entries. Each section carries an id, a text and a
 * name, and the template as a whole has its own id, stencil type, name and recognition
 * description. The class is Parcelable, so it can be passed between Android components. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. equals and hashCode
 * both use every field, including the recognitions list.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

public class Template implements Parcelable {
    //region Private fields:
    private int id;
    private String stencilType;
    private String name;
    private String recognitionDescription;
    private int interviewId;
    private String interviewText;
    private String interviewName;
    private int examinationId;
    private String examinationText;
    private String examinationName;
    private int recommendationId;
    private String recommendationText;
    private String recommendationName;
    /**
     * Starts as an empty list, so readTypedList in the Parcel constructor has a list to fill, and
     * getRecognitions returns a non-null list until a setter replaces it.
     */
    private ArrayList<Recognition> recognitions = new ArrayList<>();
    //endregion

    //region Constructors and CREATOR
    public Template() {

    }

    /**
     * Reads values back in the same order and with the same types that writeToParcel writes them.
     * If a field is added, removed or moved in one method but not the other, every later value is
     * read from the wrong position.
     */
    public Template(Parcel in) {
        id = in.readInt();
        stencilType = in.readString();
        name = in.readString();
        recognitionDescription = in.readString();
        interviewId = in.readInt();
        interviewText = in.readString();
        interviewName = in.readString();
        examinationId = in.readInt();
        examinationText = in.readString();
        examinationName = in.readString();
        recommendationId = in.readInt();
        recommendationText = in.readString();
        recommendationName = in.readString();
        // Fills the list created by the field initializer, which has already run before this
        // constructor body. Each element is rebuilt through Recognition.CREATOR.
        in.readTypedList(recognitions, Recognition.CREATOR);
    }

    /**
     * Android looks up this static field by name to rebuild a Template from a Parcel. newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
    //endregion

    //region Public Getters and Setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStencilType() {
        return stencilType;
    }

    public void setStencilType(String stencilType) {
        this.stencilType = stencilType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecognitionDescription() {
        return recognitionDescription;
    }

    public void setRecognitionDescription(String recognitionDescription) {
        this.recognitionDescription = recognitionDescription;
    }

    public int getInterviewId() {
        return interviewId;
    }

    public void setInterviewId(int interviewId) {
        this.interviewId = interviewId;
    }

    public String getInterviewText() {
        return interviewText;
    }

    public void setInterviewText(String interviewText) {
        this.interviewText = interviewText;
    }

    public String getInterviewName() {
        return interviewName;
    }

    public void setInterviewName(String interviewName) {
        this.interviewName = interviewName;
    }

    public int getExaminationId() {
        return examinationId;
    }

    public void setExaminationId(int examinationId) {
        this.examinationId = examinationId;
    }

    public String getExaminationText() {
        return examinationText;
    }

    public void setExaminationText(String examinationText) {
        this.examinationText = examinationText;
    }

    public String getExaminationName() {
        return examinationName;
    }

    public void setExaminationName(String examinationName) {
        this.examinationName = examinationName;
    }

    public int getRecommendationId() {
        return recommendationId;
    }

    public void setRecommendationId(int recommendationId) {
        this.recommendationId = recommendationId;
    }

    public String getRecommendationText() {
        return recommendationText;
    }

    public void setRecommendationText(String recommendationText) {
        this.recommendationText = recommendationText;
    }

    public String getRecommendationName() {
        return recommendationName;
    }

    public void setRecommendationName(String recommendationName) {
        this.recommendationName = recommendationName;
    }

    public ArrayList<Recognition> getRecognitions() {
        return recognitions;
    }

    /**
     * Stores the caller's list reference as is. Any later change the caller makes to that list
     * also shows up in this template and in its equals and hashCode.
     */
    public void setRecognitions(ArrayList<Recognition> recognitions) {
        this.recognitions = recognitions;
    }
    //endregion

    //region Override methods

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Template template = (Template) o;
        // Compares all fourteen fields. The recognitions list is compared element by element and
        // in order through ArrayList.equals, so the result depends on Recognition.equals.
        return id == template.id && interviewId == template.interviewId && examinationId == template.examinationId && recommendationId == template.recommendationId && Objects.equals(stencilType, template.stencilType) && Objects.equals(name, template.name) && Objects.equals(recognitionDescription, template.recognitionDescription) && Objects.equals(interviewText, template.interviewText) && Objects.equals(interviewName, template.interviewName) && Objects.equals(examinationText, template.examinationText) && Objects.equals(examinationName, template.examinationName) && Objects.equals(recommendationText, template.recommendationText) && Objects.equals(recommendationName, template.recommendationName) && Objects.equals(recognitions, template.recognitions);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal templates give equal hashes. Every
        // field has a setter, so a template changed while it is a HashMap key or HashSet member
        // can no longer be found there.
        return Objects.hash(id, stencilType, name, recognitionDescription, interviewId, interviewText, interviewName, examinationId, examinationText, examinationName, recommendationId, recommendationText, recommendationName, recognitions);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(stencilType);
        dest.writeString(name);
        dest.writeString(recognitionDescription);
        dest.writeInt(interviewId);
        dest.writeString(interviewText);
        dest.writeString(interviewName);
        dest.writeInt(examinationId);
        dest.writeString(examinationText);
        dest.writeString(examinationName);
        dest.writeInt(recommendationId);
        dest.writeString(recommendationText);
        dest.writeString(recommendationName);
        // Written last, after the thirteen scalar fields. writeTypedList does not record a class
        // name, so the reader must supply Recognition.CREATOR, as the constructor does.
        dest.writeTypedList(recognitions);
    }
    //endregion
}
