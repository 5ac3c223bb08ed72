/*
 * Holds a patient's request for a prescription: the drugs asked for, the request status, notes,
 * and the patient's contact details. It is passed between components as a Parcelable. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them. Both enums travel by
 * name: a null recipe state is encoded as an empty string and restored as null. The order status
 * has no such encoding, so it must be set before writing. getDateAsTextFormat formats a server
 * timestamp for display.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldanor.utils.DateUtils;

import java.util.ArrayList;
import java.util.Objects;

public class RecipeOrder implements Parcelable {
    private long recipeId;
    private String createDate;
    /**
     * Unlike Recipe, no list is created up front, so this stays null after the no-arg constructor
     * until setDrugs is called.
     */
    private ArrayList<DrugVersion> drugs;
    private RecipeState state;
    private RecipeOrderState recipeOrderState;
    private String patientNote;
    private String rejectionNote;
    private long visitId;
    private long patientId;
    private String patientName;
    private String patientSurname;
    private String telephone;

    public RecipeOrder(Parcel in) {
        recipeId = in.readLong();
        createDate = in.readString();
        // createTypedArrayList builds a new list. A null list written by writeTypedList comes back
        // as null rather than as an empty list.
        drugs = in.createTypedArrayList(DrugVersion.CREATOR);
        // Recipe state travels as its enum name, or as an empty string when it is null.
        String stateName = in.readString();
        state = stateName.isEmpty() ? null : RecipeState.valueOf(stateName);
        // Read back by exact constant name. writeToParcel writes name() without a null check, so
        // the value is always a constant name when the parcel came from this class.
        recipeOrderState = RecipeOrderState.valueOf(in.readString());
        patientNote = in.readString();
        rejectionNote = in.readString();
        visitId = in.readLong();
        patientId = in.readLong();
        patientName = in.readString();
        patientSurname = in.readString();
        telephone = in.readString();
    }

    public RecipeOrder() {
    }

    public static final Creator<RecipeOrder> CREATOR = new Creator<RecipeOrder>() {
        @Override
        public RecipeOrder createFromParcel(Parcel in) {
            return new RecipeOrder(in);
        }

        @Override
        public RecipeOrder[] newArray(int size) {
            return new RecipeOrder[size];
        }
    };

    public long getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(long recipeId) {
        this.recipeId = recipeId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public ArrayList<DrugVersion> getDrugs() {
        return drugs;
    }

    public void setDrugs(ArrayList<DrugVersion> drugs) {
        this.drugs = drugs;
    }

    public RecipeState getState() {
        return state;
    }

    public void setState(RecipeState state) {
        this.state = state;
    }

    public RecipeOrderState getRecipeOrderState() {
        return recipeOrderState;
    }

    public void setRecipeOrderState(RecipeOrderState recipeOrderState) {
        this.recipeOrderState = recipeOrderState;
    }

    public String getPatientNote() {
        return patientNote;
    }

    public void setPatientNote(String patientNote) {
        this.patientNote = patientNote;
    }

    public String getRejectionNote() {
        return rejectionNote;
    }

    public void setRejectionNote(String rejectionNote) {
        this.rejectionNote = rejectionNote;
    }

    public long getVisitId() {
        return visitId;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientSurname() {
        return patientSurname;
    }

    public void setPatientSurname(String patientSurname) {
        this.patientSurname = patientSurname;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Compares every field, with drugs compared as lists. Keep this in step with hashCode, which
     * hashes the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecipeOrder that = (RecipeOrder) o;
        return recipeId == that.recipeId &&
                visitId == that.visitId &&
                patientId == that.patientId &&
                Objects.equals(createDate, that.createDate) &&
                Objects.equals(drugs, that.drugs) &&
                state == that.state &&
                recipeOrderState == that.recipeOrderState &&
                Objects.equals(patientNote, that.patientNote) &&
                Objects.equals(rejectionNote, that.rejectionNote) &&
                Objects.equals(patientName, that.patientName) &&
                Objects.equals(patientSurname, that.patientSurname) &&
                Objects.equals(telephone, that.telephone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(recipeId, createDate, drugs, state, recipeOrderState, patientNote, rejectionNote, visitId, patientId, patientName, patientSurname, telephone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the wire format the parcel constructor expects. Reordering one
     * side without the other shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recipeId);
        dest.writeString(createDate);
        dest.writeTypedList(drugs);
        // The empty string is the null marker that the parcel constructor turns back into null.
        if (state != null) dest.writeString(state.name());
        else dest.writeString("");
        // Calls name() on the field, so recipeOrderState must not be null at this point.
        dest.writeString(recipeOrderState.name());
        dest.writeString(patientNote);
        dest.writeString(rejectionNote);
        dest.writeLong(visitId);
        dest.writeLong(patientId);
        dest.writeString(patientName);
        dest.writeString(patientSurname);
        dest.writeString(telephone);
    }

    /**
     * Returns an empty string for null, empty, or the literal "null". Other strings have each 'T'
     * replaced by a space, are parsed with FULL_DATE_WITH_TIME_FORMAT, and are reformatted as
     * DAY_SHORTER_MONTH_WITH_YEAR.
     */
    public String getDateAsTextFormat(String date) {
        if (date != null && !date.equals("null") && !date.isEmpty()) {
            long dateInLong = DateUtils.changeDateStringToLong(DateUtils.FULL_DATE_WITH_TIME_FORMAT, date.replaceAll("T", " "));
            return DateUtils.changeLongDateToString(DateUtils.DAY_SHORTER_MONTH_WITH_YEAR, dateInLong);
        } else {
            return "";
        }
    }
}
