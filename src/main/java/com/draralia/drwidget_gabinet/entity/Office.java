package com.draralia.drwidget_gabinet.entity;

/**
 * An office (room) of a department. Equal when the ids are, so a choice kept in Globals matches
 * the same office loaded again.
 */
public class Office {
    //region Private fields:
    private int id;
    private String officeName;
    private String departmentName;
    private int departmentId;
    //endregion

    public Office() {
    }

    //region Getters and Setters:

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }
    //endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Office that = (Office) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
