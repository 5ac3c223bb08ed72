/*
 * Mutable holder for the logged user's facility, shared through Globals. MainActivity.logIn sets
 * it to null before fetching the user and treats a facility that is still null afterwards as a
 * failed login. Once the facility is set, its id feeds the facility-info and department-list
 * requests.
 */
package com.draralia.drwidget_gabinet.entity;

/**
 * The facility the logged user works for: set at login (GetActualLoggedUser) and filled in
 * by GetFacilityInfo.
 */
public class Facility {
    //region Private fields:
    private int id;
    private String name;
    private String telephone;
    /**
     * address is a single string kept next to the separate street, houseNumber, flatNumber and
     * postalCode parts; this class does not build it from them.
     */
    private String address;
    private String email;
    private String wwwAddress;
    private String street;
    private String houseNumber;
    private String flatNumber;
    private String postalCode;
    private String city;
    private String province;
    private String country;
    /**
     * workFrom and workTo stay unparsed strings.
     */
    private String workFrom;
    private String workTo;
    /**
     * visitTime is an int and reads as 0 until setVisitTime is called; the other fields start as
     * null.
     */
    private int visitTime;
    private String regon;
    private String idP1;
    private String bookNr;
    //endregion

    public Facility() {
    }

    //region Getters and Setters:

    public int getId() {
        // MainActivity.logIn turns this value into text with String.valueOf and substitutes it
        // into two request URLs. An id left at the default 0 would therefore be sent as "0".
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

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWwwAddress() {
        return wwwAddress;
    }

    public void setWwwAddress(String wwwAddress) {
        this.wwwAddress = wwwAddress;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setWorkFrom(String workFrom) {
        this.workFrom = workFrom;
    }

    public void setWorkTo(String workTo) {
        this.workTo = workTo;
    }

    public void setVisitTime(int visitTime) {
        this.visitTime = visitTime;
    }

    public void setRegon(String regon) {
        this.regon = regon;
    }

    public void setIdP1(String idP1) {
        this.idP1 = idP1;
    }

    public void setBookNr(String bookNr) {
        this.bookNr = bookNr;
    }
    //endregion
}
