/*
 * Carries one staff member's data (id, name, surname, degree, pwz, four flags and a list of
 * UserType groups) and passes it between Android components through a Parcel. The Parcel
 * constructor reads the fields in the order writeToParcel writes them, and CREATOR sends
 * unparceling through that constructor. equals and hashCode both cover all ten fields,
 * createDoctorFromWorker copies a subset into a Doctor, and isMedicalWorker tests the group list.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.draralia.drwidget_gabinet.utils.UserType;

import java.util.ArrayList;
import java.util.Objects;

public class Worker implements Parcelable {

    private int id;
    private String name;
    private String surname;
    private String academicDegree;
    private String pwz;
    private boolean isConfirmed;
    private boolean isErased;
    private boolean isFacilityOwner;
    private boolean isTherapist;
    /**
     * Stays null until it is set or read from a Parcel; isMedicalWorker calls contains on it, so
     * it must be non-null before that call.
     */
    private ArrayList<UserType> personnelGroups;

    public Worker() {

    }

    /**
     * Must read in writeToParcel's order: id, four strings, four flag bytes, then the list.
     * Reordering or adding a field on only one side shifts every later read.
     */
    protected Worker(Parcel in) {
        id = in.readInt();
        name = in.readString();
        surname = in.readString();
        academicDegree = in.readString();
        pwz = in.readString();
        // Each flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isConfirmed = in.readByte() != 0;
        isErased = in.readByte() != 0;
        isFacilityOwner = in.readByte() != 0;
        isTherapist = in.readByte() != 0;
        // Rebuilds each element through UserType.CREATOR; a null list written by writeTypedList
        // comes back as null, not as an empty list.
        personnelGroups = in.createTypedArrayList(UserType.CREATOR);
    }

    public static final Creator<Worker> CREATOR = new Creator<Worker>() {
        @Override
        public Worker createFromParcel(Parcel in) {
            return new Worker(in);
        }

        @Override
        public Worker[] newArray(int size) {
            return new Worker[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getAcademicDegree() {
        return academicDegree;
    }

    public void setAcademicDegree(String academicDegree) {
        this.academicDegree = academicDegree;
    }

    public String getPwz() {
        return pwz;
    }

    public void setPwz(String pwz) {
        this.pwz = pwz;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public boolean isErased() {
        return isErased;
    }

    public void setErased(boolean erased) {
        isErased = erased;
    }

    public boolean isFacilityOwner() {
        return isFacilityOwner;
    }

    public void setFacilityOwner(boolean facilityOwner) {
        isFacilityOwner = facilityOwner;
    }

    public boolean isTherapist() {
        return isTherapist;
    }

    public void setTherapist(boolean therapist) {
        isTherapist = therapist;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it alter this Worker and its equals
     * and hashCode.
     */
    public ArrayList<UserType> getPersonnelGroups() {
        return personnelGroups;
    }

    public void setPersonnelGroups(ArrayList<UserType> personnelGroups) {
        this.personnelGroups = personnelGroups;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Worker worker = (Worker) o;

        if (id != worker.id) return false;
        if (isConfirmed != worker.isConfirmed) return false;
        if (isErased != worker.isErased) return false;
        if (isFacilityOwner != worker.isFacilityOwner) return false;
        if (isTherapist != worker.isTherapist) return false;
        if (!Objects.equals(name, worker.name)) return false;
        if (!Objects.equals(surname, worker.surname)) return false;
        if (!Objects.equals(academicDegree, worker.academicDegree))
            return false;
        if (!Objects.equals(pwz, worker.pwz)) return false;
        // ArrayList equality needs the same groups in the same order, so [DOCTOR, NURSE] does not
        // equal [NURSE, DOCTOR].
        return Objects.equals(personnelGroups, worker.personnelGroups);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal workers get equal hashes.
        // Changing a field while the object is in a hash-based collection changes its hash.
        return Objects.hash(id, name, surname, academicDegree, pwz, isConfirmed, isErased, isFacilityOwner, isTherapist, personnelGroups);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(academicDegree);
        dest.writeString(pwz);
        dest.writeByte((byte) (isConfirmed ? 1 : 0));
        dest.writeByte((byte) (isErased ? 1 : 0));
        dest.writeByte((byte) (isFacilityOwner ? 1 : 0));
        dest.writeByte((byte) (isTherapist ? 1 : 0));
        dest.writeTypedList(personnelGroups);
    }

    /**
     * Maps name to firstName, surname to lastName and academicDegree to medTitle, and copies id
     * and pwz unchanged; the four flags and the group list are not carried over.
     */
    public Doctor createDoctorFromWorker() {
        Doctor d = new Doctor();

        d.setId(id);
        d.setFirstName(name);
        d.setLastName(surname);
        d.setPwz(pwz);
        d.setMedTitle(academicDegree);

        return d;
    }

    /**
     * Gives true when the groups include DOCTOR or NURSE, judged by UserType equality. For
     * example, [NURSE] gives true and an empty list gives false.
     */
    public boolean isMedicalWorker() {
        return personnelGroups.contains(UserType.DOCTOR) || personnelGroups.contains(UserType.NURSE);
    }
}
