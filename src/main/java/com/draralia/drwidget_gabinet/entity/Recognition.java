/*
 * Holds one diagnosis entry: an Icd10 code, its state, a date string and a visit id, passed
 * between components as a Parcelable. The parcel constructor reads fields in the same order
 * writeToParcel writes them.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.draralia.drwidget_gabinet.utils.Icd10States;

import java.util.Objects;

public class Recognition implements Parcelable {
    private Icd10 icd10;
    private Icd10States state;
    private String date;
    private Integer visitId;

    public Recognition() {
    }

    /**
     * Icd10 travels through Java serialization. The state is restored with valueOf from its name.
     * The visit id is read as a primitive int, so it always comes back as a non-null Integer.
     */
    public Recognition(Parcel in) {
        icd10 = (Icd10) in.readSerializable();
        state = Icd10States.valueOf(in.readString());
        date = in.readString();
        visitId = in.readInt();
    }

    public Icd10 getIcd10() {
        return icd10;
    }

    public void setIcd10(Icd10 icd10) {
        this.icd10 = icd10;
    }

    public Icd10States getState() {
        return state;
    }

    public void setState(Icd10States state) {
        this.state = state;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getVisitId() {
        return visitId;
    }

    public void setVisitId(Integer visitId) {
        this.visitId = visitId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Recognition that = (Recognition) o;
        return Objects.equals(icd10, that.icd10) &&
                state == that.state &&
                Objects.equals(date, that.date) &&
                Objects.equals(visitId, that.visitId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(icd10, state, date, visitId);
    }

    public static final Creator<Recognition> CREATOR = new Creator<Recognition>() {
        @Override
        public Recognition createFromParcel(Parcel in) {
            return new Recognition(in);
        }

        @Override
        public Recognition[] newArray(int size) {
            return new Recognition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing calls name() on state and unboxes visitId, so both must be set before the object is
     * parceled. Icd10 goes through writeSerializable, which the cast in the parcel constructor
     * reverses.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.icd10);
        dest.writeString(this.state.name());
        dest.writeString(this.date);
        dest.writeInt(this.visitId);
    }
}
