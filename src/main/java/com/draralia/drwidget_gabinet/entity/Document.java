package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A document stored on the server for a doctor or a patient. Two documents are equal when their
 * ids are, so a page fetched twice adds nothing new.
 */
public class Document implements Parcelable {
    //region Private fields:
    private int id;
    private String note;
    private String filename;
    /**
     * URI of the person who added the document.
     */
    private String person;
    /**
     * URI of the patient; empty or "null" when the document is not assigned to one.
     */
    private String patientUri;
    private String resourceUri;
    private Date uploadedDate;
    private Patient patient;
    //endregion

    //region Constructors and CREATOR:
    public Document() {
    }

    public Document(Parcel in) {
        id = in.readInt();
        note = in.readString();
        filename = in.readString();
        person = in.readString();
        patientUri = in.readString();
        resourceUri = in.readString();
        long time = in.readLong();
        uploadedDate = time == Long.MIN_VALUE ? null : new Date(time);
        patient = in.readParcelable(Patient.class.getClassLoader());
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
    //endregion

    //region Getters and Setters:

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getPatientUri() {
        return patientUri;
    }

    public void setPatientUri(String patientUri) {
        this.patientUri = patientUri;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public Date getUploadedDate() {
        return uploadedDate;
    }

    public void setUploadedDate(Date uploadedDate) {
        this.uploadedDate = uploadedDate;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }
    //endregion

    //region Override methods:

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((Document) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(note);
        dest.writeString(filename);
        dest.writeString(person);
        dest.writeString(patientUri);
        dest.writeString(resourceUri);
        dest.writeLong(uploadedDate == null ? Long.MIN_VALUE : uploadedDate.getTime());
        dest.writeParcelable(patient, flags);
    }
    //endregion
}
