/*
 * Carries a schedule list and an absence list together as one Parcelable, so both travel between
 * Android components in a single object. Both constructors start from empty lists, and the setters
 * swap in the caller's list reference. The parcel constructor must read the two lists in the same
 * order that writeToParcel writes them: absences first, then grafik.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

public class GrafikWithAbsences implements Parcelable {
    private ArrayList<Absence> absences;
    private ArrayList<Grafik> grafik;

    public GrafikWithAbsences() {
        this.absences = new ArrayList<>();
        this.grafik = new ArrayList<>();
    }

    /**
     * Rebuilds the object from a parcel made by writeToParcel. Each list is created empty first
     * because readTypedList fills an existing list rather than returning a new one.
     */
    public GrafikWithAbsences(Parcel in) {
        absences = new ArrayList<>();
        in.readTypedList(absences, Absence.CREATOR);
        grafik = new ArrayList<>();
        in.readTypedList(grafik, Grafik.CREATOR);
    }

    public static final Creator<GrafikWithAbsences> CREATOR = new Creator<GrafikWithAbsences>() {
        @Override
        public GrafikWithAbsences createFromParcel(Parcel in) {
            return new GrafikWithAbsences(in);
        }

        @Override
        public GrafikWithAbsences[] newArray(int size) {
            return new GrafikWithAbsences[size];
        }
    };

    /**
     * Returns the live list, so changes made by callers show up in this object and in its equals
     * result.
     */
    public ArrayList<Absence> getAbsences() {
        return absences;
    }

    public void setAbsences(ArrayList<Absence> absences) {
        this.absences = absences;
    }

    public ArrayList<Grafik> getGrafik() {
        return grafik;
    }

    public void setGrafik(ArrayList<Grafik> grafik) {
        this.grafik = grafik;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GrafikWithAbsences that = (GrafikWithAbsences) o;
        return Objects.equals(absences, that.absences) &&
                Objects.equals(grafik, that.grafik);
    }

    @Override
    public int hashCode() {
        return Objects.hash(absences, grafik);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Absences go first and grafik second; the parcel constructor depends on this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(absences);
        dest.writeTypedList(grafik);
    }
}
