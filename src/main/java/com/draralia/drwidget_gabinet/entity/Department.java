/*
 * Plain data holder for one department as received from the server, built with the empty
 * constructor and then filled field by field through setters. It is not Parcelable and does not
 * override equals or hashCode, so collections treat two instances with the same id as distinct
 * objects. Only id and name have getters.
 */
package com.draralia.drwidget_gabinet.entity;

/**
 * A department of the facility (GetDepartmentsList), kept by id in Globals.
 */
public class Department {
    //region Private fields:
    private int id;
    private String name;
    private String departmentCode;
    private String departmentalCode7;
    private String departmentalCode8;
    private String telephone;
    private String street;
    private String postalCode;
    private String city;
    private String province;
    private String country;
    /**
     * workFrom and workTo are kept as raw strings; nothing here parses or checks them.
     */
    private String workFrom;
    private String workTo;
    /**
     * visitTime is an int, so a department whose value was never set reads as 0 rather than as
     * missing. The string fields default to null instead.
     */
    private int visitTime;
    private String defaultNfz;
    private String defaultVisitKind;
    private String code5;
    /**
     * active defaults to false until setActive is called.
     */
    private boolean active;
    /**
     * facilityId is stored as given; this class does not check it against any Facility.
     */
    private int facilityId;
    private String defaultTeryt;
    private String serviceType;
    //endregion

    public Department() {
    }

    //region Getters and Setters:

    public int getId() {
        return id;
    }

    /**
     * Accepts any int, including 0 or the id of another department; nothing here enforces
     * uniqueness.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public void setDepartmentalCode7(String departmentalCode7) {
        this.departmentalCode7 = departmentalCode7;
    }

    public void setDepartmentalCode8(String departmentalCode8) {
        this.departmentalCode8 = departmentalCode8;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setStreet(String street) {
        this.street = street;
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

    public void setDefaultNfz(String defaultNfz) {
        this.defaultNfz = defaultNfz;
    }

    public void setDefaultVisitKind(String defaultVisitKind) {
        this.defaultVisitKind = defaultVisitKind;
    }

    public void setCode5(String code5) {
        this.code5 = code5;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId;
    }

    public void setDefaultTeryt(String defaultTeryt) {
        this.defaultTeryt = defaultTeryt;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
    //endregion
}
