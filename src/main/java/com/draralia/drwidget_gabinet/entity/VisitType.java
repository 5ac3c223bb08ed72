package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A type of visit. Equality is id and name only: selected is a list state that flips while the
 * type sits in the list of chosen types, and must not change which entry it matches.
 */
public class VisitType implements Parcelable {
    //region Private fields:
    private long id;
    private String name;
    private String abbr;
    private boolean relatedToSpecialty;
    private boolean selected;
    //endregion

    //region Constructors and CREATOR:
    public VisitType() {
    }

    public VisitType(Parcel in) {
        id = in.readLong();
        name = in.readString();
        abbr = in.readString();
        relatedToSpecialty = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<VisitType> CREATOR = new Creator<VisitType>() {
        @Override
        public VisitType createFromParcel(Parcel in) {
            return new VisitType(in);
        }

        @Override
        public VisitType[] newArray(int size) {
            return new VisitType[size];
        }
    };
    //endregion

    //region Getters and Setters:

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public boolean isRelatedToSpecialty() {
        return relatedToSpecialty;
    }

    public void setRelatedToSpecialty(boolean relatedToSpecialty) {
        this.relatedToSpecialty = relatedToSpecialty;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    //endregion

    //region Override methods:

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VisitType that = (VisitType) o;
        return id == that.id && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(abbr);
        dest.writeByte((byte) (relatedToSpecialty ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }
    //endregion
}
