/*
 * Base type for the items shown in a visit grid. It holds a VisitSquareElement dimension and a
 * time string used for sorting. It is Parcelable, and it is Comparable so that lists of elements
 * can be sorted by that time string. Visit extends it and overrides the dimension accessors.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.draralia.drwidget_gabinet.utils.VisitSquareElement;

import java.util.Objects;

public class VisitElement implements Parcelable, Comparable<VisitElement> {
    //region Private fields:
    private VisitSquareElement dimension;
    /**
     * Compared as plain text by compareTo, so the sort order only matches time order when every
     * value uses the same fixed-width format.
     */
    private String timeToCompare;
    //endregion

    //region Constructors and CREATOR:

    public VisitElement(Parcel in) {
        dimension = in.readParcelable(VisitSquareElement.class.getClassLoader());
        timeToCompare = in.readString();
    }

    public VisitElement() {
    }

    public static final Creator<VisitElement> CREATOR = new Creator<VisitElement>() {
        @Override
        public VisitElement createFromParcel(Parcel in) {
            return new VisitElement(in);
        }

        @Override
        public VisitElement[] newArray(int size) {
            return new VisitElement[size];
        }
    };
    //endregion

    //region Getters and Setters:

    public VisitSquareElement getDimension() {
        return dimension;
    }

    public void setDimension(VisitSquareElement dimension) {
        this.dimension = dimension;
    }

    public String getTimeToCompare() {
        return timeToCompare;
    }

    public void setTimeToCompare(String timeToCompare) {
        this.timeToCompare = timeToCompare;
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
        VisitElement that = (VisitElement) o;
        // Equality uses the private fields directly rather than the getters, so a subclass that
        // overrides getDimension does not change what is compared here.
        return Objects.equals(dimension, that.dimension) && Objects.equals(timeToCompare, that.timeToCompare);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimension, timeToCompare);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dimension, flags);
        dest.writeString(timeToCompare);
    }

    /**
     * Orders elements lexicographically by timeToCompare. For example, "09:30" sorts before
     * "10:00", but "9:30" sorts after "10:00" because '9' is greater than '1'. If the other
     * element or either time is null, the method returns 0, so elements without a time are treated
     * as equal to everything else.
     */
    @Override
    public int compareTo(VisitElement o) {
        if (o == null || timeToCompare == null || o.getTimeToCompare() == null)
            return 0;
        return timeToCompare.compareTo(o.getTimeToCompare());
    }
    //endregion
}
