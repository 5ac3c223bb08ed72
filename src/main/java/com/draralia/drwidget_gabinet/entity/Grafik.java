/*
 * Holds one schedule block of a doctor and lets it pass between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel move the seven fields in one fixed order,
 * and Android uses CREATOR to rebuild single instances and arrays. Equality and hashing use all
 * seven fields, so two blocks loaded separately count as one only when every field matches,
 * including a null validTo.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One block of a doctor's work schedule on a weekday: hours ("HH:mm[:ss]"), office and the dates
 * it is valid between (validTo may be null: open-ended).
 */
public class Grafik implements Parcelable {
    //region Private fields:
    private String start;
    private String end;
    private int officeId;
    private String officeName;
    private String specialty;
    private String validFrom;
    private String validTo;
    //endregion

    //region Constructors and CREATOR:
    public Grafik() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * alone would shift every later value into the wrong field.
     */
    public Grafik(Parcel in) {
        start = in.readString();
        end = in.readString();
        officeId = in.readInt();
        officeName = in.readString();
        specialty = in.readString();
        validFrom = in.readString();
        validTo = in.readString();
    }

    public static final Creator<Grafik> CREATOR = new Creator<Grafik>() {
        @Override
        public Grafik createFromParcel(Parcel in) {
            return new Grafik(in);
        }

        @Override
        public Grafik[] newArray(int size) {
            return new Grafik[size];
        }
    };
    //endregion

    //region Getters and Setters:

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getOfficeId() {
        return officeId;
    }

    public void setOfficeId(int officeId) {
        this.officeId = officeId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }
    //endregion

    //region Override methods:

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Grafik grafik = (Grafik) o;
        // Objects.equals treats two nulls as equal, so two open-ended blocks (validTo null) with
        // the same other fields are equal.
        return officeId == grafik.officeId && Objects.equals(start, grafik.start) && Objects.equals(end, grafik.end)
                && Objects.equals(officeName, grafik.officeName) && Objects.equals(specialty, grafik.specialty)
                && Objects.equals(validFrom, grafik.validFrom) && Objects.equals(validTo, grafik.validTo);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal blocks land in the same
        // HashMap bucket.
        return Objects.hash(start, end, officeId, officeName, specialty, validFrom, validTo);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents flag is reported.
        return 0;
    }

    /**
     * officeId is the only int, and the rest are strings. writeString and readString carry null,
     * so an open-ended validTo survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(start);
        dest.writeString(end);
        dest.writeInt(officeId);
        dest.writeString(officeName);
        dest.writeString(specialty);
        dest.writeString(validFrom);
        dest.writeString(validTo);
    }
    //endregion
}
