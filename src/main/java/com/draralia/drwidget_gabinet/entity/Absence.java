/*
 * Holds one absence as a Parcelable value, so it can travel in Bundles and Intents alongside the
 * other VisitElement entries. Its own fields are appended after the parent's in one fixed order,
 * which the Parcel constructor and writeToParcel share. Equality and hashing extend the parent's
 * with the absence's id and time bounds.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A doctor's absence on the displayed day. It sorts among the visits by its start time, which
 * JSONObjectUtils stores as the compare key in the same "HH:mm:ss" form.
 */
public class Absence extends VisitElement implements Parcelable {
    //region Private fields:
    private int id;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private int doctorId;
    private String doctorName;
    //endregion

    //region Constructors and CREATOR:
    public Absence() {
    }

    /**
     * The parent's fields come first, as writeToParcel writes them.
     */
    public Absence(Parcel in) {
        // The reads that follow must keep the exact order of the writes in writeToParcel, because
        // Parcel fields are positional. Two swapped string reads would silently put each value
        // into the wrong field.
        super(in);
        id = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        doctorId = in.readInt();
        doctorName = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild Absence objects, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<Absence> CREATOR = new Creator<Absence>() {
        @Override
        public Absence createFromParcel(Parcel in) {
            return new Absence(in);
        }

        @Override
        public Absence[] newArray(int size) {
            return new Absence[size];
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }
    //endregion

    //region Override methods:

    @Override
    public boolean equals(Object o) {
        // Equality builds on the parent's check, then compares id, startDate, startTime and
        // endTime. endDate, doctorId and doctorName take no part, so two absences that differ only
        // there are equal.
        if (!super.equals(o)) {
            return false;
        }
        Absence absence = (Absence) o;
        return id == absence.id && Objects.equals(startDate, absence.startDate)
                && Objects.equals(startTime, absence.startTime) && Objects.equals(endTime, absence.endTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields plus the parent's hash, matching equals, so equal absences
        // always give equal hashes.
        return Objects.hash(super.hashCode(), id, startDate, startTime, endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(doctorId);
        dest.writeString(doctorName);
    }
    //endregion
}
