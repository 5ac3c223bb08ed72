package com.draralia.drwidget_gabinet.entity;

/**
 * A form of a patient's visit to be signed (GetForms). created is an ISO date-time.
 */
public class Form {
    //region Private fields:
    private int id;
    private String name;
    private String created;
    private int patientId;
    private boolean closed;
    private int visitId;
    private int facilityId;
    //endregion

    public Form() {
    }

    //region Getters and Setters:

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

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId;
    }
    //endregion
}
