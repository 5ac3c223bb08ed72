/*
 * Holds the outcome of checking a visit: a boolean status and three lists of check messages, split
 * into failed, passed and warning. It is Parcelable. The status byte and the three string lists
 * are written and read in one fixed order. equals and hashCode compare the status and all three
 * lists.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

public class VisitVerification implements Parcelable {
    //region Private fields:
    private boolean status;
    /**
     * All three lists start empty, so readStringList in the Parcel constructor has a target and
     * the getters return non-null lists until a setter passes something else.
     */
    private ArrayList<String> checksFailed = new ArrayList<>();
    private ArrayList<String> checksPassed = new ArrayList<>();
    private ArrayList<String> checksWarning = new ArrayList<>();
    //endregion

    //region Constructors and CREATOR:
    public VisitVerification() {
    }


    /**
     * Reads the status byte first, then the failed, passed and warning lists. This is the same
     * order writeToParcel writes them, and swapping two calls in either method would put messages
     * into the wrong list.
     */
    public VisitVerification(Parcel in) {
        status = in.readByte() != 0;
        // Fills the list created by the field initializer rather than creating a new one.
        in.readStringList(checksFailed);
        in.readStringList(checksPassed);
        in.readStringList(checksWarning);
    }

    public static final Creator<VisitVerification> CREATOR = new Creator<VisitVerification>() {
        @Override
        public VisitVerification createFromParcel(Parcel in) {
            return new VisitVerification(in);
        }

        @Override
        public VisitVerification[] newArray(int size) {
            return new VisitVerification[size];
        }
    };

    //endregion

    //region Public Getters and Setters:

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public ArrayList<String> getChecksFailed() {
        return checksFailed;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up in this object.
     * The same applies to the other two setters.
     */
    public void setChecksFailed(ArrayList<String> checksFailed) {
        this.checksFailed = checksFailed;
    }

    public ArrayList<String> getChecksPassed() {
        return checksPassed;
    }

    public void setChecksPassed(ArrayList<String> checksPassed) {
        this.checksPassed = checksPassed;
    }

    public ArrayList<String> getChecksWarning() {
        return checksWarning;
    }

    public void setChecksWarning(ArrayList<String> checksWarning) {
        this.checksWarning = checksWarning;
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
        VisitVerification that = (VisitVerification) o;
        // The lists are compared element by element and in order, so ["a", "b"] and ["b", "a"]
        // make two verifications unequal even with the same status.
        return status == that.status && Objects.equals(checksFailed, that.checksFailed) && Objects.equals(checksPassed, that.checksPassed) && Objects.equals(checksWarning, that.checksWarning);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, checksFailed, checksPassed, checksWarning);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeStringList(checksFailed);
        dest.writeStringList(checksPassed);
        // Written last, matching the final readStringList call in the Parcel constructor.
        dest.writeStringList(checksWarning);
    }

    //endregion
}
