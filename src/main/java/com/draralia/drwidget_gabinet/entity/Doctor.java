package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The doctor of a visit (nested "doctor" object: id, first_name, last_name, pwz,
 * academic_degree).
 */
public class Doctor implements Parcelable {
    //region Private fields:
    private int id;
    private String firstName;
    private String lastName;
    private String pwz;
    private String medTitle;
    //endregion

    //region Constructors and CREATOR:
    public Doctor() {
    }

    public Doctor(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        pwz = in.readString();
        medTitle = in.readString();
    }

    public static final Creator<Doctor> CREATOR = new Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };
    //endregion

    /**
     * The colour of this doctor's visit tiles as "#RRGGBB" (for Color.parseColor). It is derived
     * from the doctor's id and name, so each doctor keeps one colour on every screen; the channels
     * stay light enough for dark text on the tile.
     */
    public String tileColor() {
        int hash = Objects.hash(id, firstName, lastName) * 0x9E3779B1;
        int red = 0x60 + ((hash >>> 16) & 0xFF) % 0xA0;
        int green = 0x60 + ((hash >>> 8) & 0xFF) % 0xA0;
        int blue = 0x60 + (hash & 0xFF) % 0xA0;
        return String.format("#%02X%02X%02X", red, green, blue);
    }

    //region Getters and Setters:

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPwz() {
        return pwz;
    }

    public void setPwz(String pwz) {
        this.pwz = pwz;
    }

    public String getMedTitle() {
        return medTitle;
    }

    public void setMedTitle(String medTitle) {
        this.medTitle = medTitle;
    }
    //endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(pwz);
        dest.writeString(medTitle);
    }
}
