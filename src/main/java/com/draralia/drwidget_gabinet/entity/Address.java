/*
 * Carries one postal address as a Parcelable value object. The Parcel constructor and
 * writeToParcel share one fixed field order. equals and hashCode are built over the same field
 * list, so instances behave consistently as map keys or set members.
 */
package com.draralia.drwidget_gabinet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A postal address of a patient, supervisor, employer or authorized person. country holds a
 * country code (see Country.getCountryFromCode). Equal when every field is.
 */
public class Address implements Parcelable {
    //region Private fields:
    private int id;
    private String street;
    private String streetNumber;
    private String flatNumber;
    private String postalCode;
    private String city;
    private String province;
    private String country;
    //endregion

    //region Constructors and CREATOR:
    public Address() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: id, street, streetNumber, flatNumber,
     * postalCode, city, province, country. A new field must go at the same position in both
     * methods, or every later field shifts.
     */
    public Address(Parcel in) {
        id = in.readInt();
        street = in.readString();
        streetNumber = in.readString();
        flatNumber = in.readString();
        postalCode = in.readString();
        city = in.readString();
        province = in.readString();
        country = in.readString();
    }

    /**
     * Required by Parcelable: Android finds this static field to recreate an Address, or an array
     * of them, from a Parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
    //endregion

    //region Getters and Setters:

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
    //endregion

    //region Override methods:

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means an instance of a subclass is never equal to a
        // plain Address, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        Address that = (Address) o;
        // Objects.equals treats two nulls as equal, so addresses with the same unset parts still
        // compare equal, for example when neither has a flatNumber.
        return id == that.id && Objects.equals(street, that.street) && Objects.equals(streetNumber, that.streetNumber)
                && Objects.equals(flatNumber, that.flatNumber) && Objects.equals(postalCode, that.postalCode)
                && Objects.equals(city, that.city) && Objects.equals(province, that.province)
                && Objects.equals(country, that.country);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields and gets the same eight values as equals, so equal
        // addresses always give equal hashes.
        return Objects.hash(id, street, streetNumber, flatNumber, postalCode, city, province, country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the matching readString returns null, so unset parts
        // survive a round trip unchanged.
        dest.writeInt(id);
        dest.writeString(street);
        dest.writeString(streetNumber);
        dest.writeString(flatNumber);
        dest.writeString(postalCode);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(country);
    }
    //endregion
}
