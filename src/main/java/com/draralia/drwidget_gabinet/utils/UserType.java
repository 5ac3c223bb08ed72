/*
 * Lists staff and patient roles, each tied to a string resource for its display name and to an
 * accepted flag, and maps a localized name back to a role. Roles travel through Parcels by
 * ordinal, and the is* checks group roles by comparing their resource ids.
 */
package com.draralia.drwidget_gabinet.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.draralia.drwidget_gabinet.R;

public enum UserType implements Parcelable {
    DOCTOR(R.string.doctorTypeName, true),
    DOCTOR_OTHER(R.string.doctorTypeName, true),
    NURSE(R.string.nurseTypeName, true),
    DIRECTOR_DOCTOR(R.string.directorDoctor, true),
    DIRECTOR_NURSE(R.string.dyrectorNurseTypeName, true),
    DIRECTOR_THERAPIST(R.string.directotTherapistTypeName, true),
    REGISTRATION(R.string.registrationTypeName, true),
    DIRECTOR_REGISTRATION(R.string.directorRegistration, true),
    DIRECTOR(R.string.directorTypeName, false),
    DIRECTOR_OTHER(R.string.directorTypeName, true),
    PATIENT(R.string.patientTypeName, false),
    THERAPIST(R.string.therapistTypeName, true),
    OTHER(R.string.emptyTypeName, false);


    /**
     * Rebuilds a role from the ordinal written by writeToParcel, so the writer and the reader must
     * share the same constant order. An ordinal outside values() throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final Creator<UserType> CREATOR = new Creator<UserType>() {
        @Override
        public UserType createFromParcel(Parcel in) {
            UserType type = UserType.values()[in.readInt()];
            // consume the "accepted" flag written by writeToParcel
            in.readByte();
            return type;
        }

        @Override
        public UserType[] newArray(int size) {
            return new UserType[size];
        }
    };
    private final int nameId;
    private final boolean accepted;

    UserType(int nameId, boolean accepted) {
        this.nameId = nameId;
        this.accepted = accepted;
    }

    /**
     * The special cases run before the generic loop because DIRECTOR and DIRECTOR_OTHER share one
     * name resource, as do DOCTOR and DOCTOR_OTHER. An exact match picks DIRECTOR or DOCTOR. A
     * name that only starts with the director name and equals none of the excluded director roles
     * gives DIRECTOR_OTHER, and a name that only contains the doctor name gives DOCTOR_OTHER.
     * Unmatched names give OTHER, and a null name throws.
     */
    public static UserType getUserTypeByName(Context context, String name) {
        if (name.equals(DIRECTOR.getName(context)))
            return DIRECTOR;

        if (name.equals(DIRECTOR_DOCTOR.getName(context)))
            return DIRECTOR_DOCTOR;

        if (name.startsWith(DIRECTOR_OTHER.getName(context)) && !name.equals(DIRECTOR_REGISTRATION.getName(context))
                && !name.equals(DIRECTOR_NURSE.getName(context)) && !name.equals(DIRECTOR_THERAPIST.getName(context)))
            return DIRECTOR_OTHER;

        if (name.equals(DOCTOR.getName(context)))
            return DOCTOR;


        if (name.contains(DOCTOR_OTHER.getName(context)))
            return DOCTOR_OTHER;

        for (UserType type : UserType.values()) {
            if (type.getName(context).equals(name))
                return type;
        }

        return OTHER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
        dest.writeByte((byte) (this.accepted ? 1 : 0));
    }

    public String getName(Context context) {
        return context.getString(nameId);
    }

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Compares resource ids rather than constants, so any role sharing a listed role's name
     * resource also counts.
     */
    public boolean isRegistration() {
        return this.REGISTRATION.nameId == this.nameId || this.DIRECTOR_REGISTRATION.nameId == this.nameId;
    }

    public boolean isNurse() {
        return this.NURSE.nameId == this.nameId || this.DIRECTOR_NURSE.nameId == this.nameId;
    }

    public boolean isDoctor() {
        return this.DOCTOR.nameId == this.nameId || this.DOCTOR_OTHER.nameId == this.nameId ||this.DIRECTOR_DOCTOR.nameId == this.nameId;
    }

    public boolean isTherapist() {
        return this.THERAPIST.nameId == this.nameId || this.DIRECTOR_THERAPIST.nameId == this.nameId;
    }

}
