package com.draralia.drwidget_gabinet.entity;

import com.draralia.drwidget_gabinet.utils.UserType;

/**
 * The user logged in on this device. id is boxed: it stays null until the server has identified
 * the person behind the token.
 */
public class LoggedUser {
    //region Private fields:
    private Integer id;
    private String name;
    private String surname;
    private String pwz;
    private String login;
    private UserType userType;
    private boolean hasTakeVisitPerm;
    private String mail;
    /**
     * 0 or less when unknown.
     */
    private int defaultDepartmentId;
    private String imageLink;
    //endregion

    public LoggedUser() {
    }

    /**
     * Whether this user may change a visit of the given doctor: only the doctor's own visits.
     */
    public boolean canChange(int doctorId) {
        return id != null && id == doctorId;
    }

    //region Getters and Setters:

    public Integer getId() {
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

    public String getPwz() {
        return pwz;
    }

    public void setPwz(String pwz) {
        this.pwz = pwz;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public boolean isHasTakeVisitPerm() {
        return hasTakeVisitPerm;
    }

    public void setHasTakeVisitPerm(boolean hasTakeVisitPerm) {
        this.hasTakeVisitPerm = hasTakeVisitPerm;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public int getDefaultDepartmentId() {
        return defaultDepartmentId;
    }

    public void setDefaultDepartmentId(int defaultDepartmentId) {
        this.defaultDepartmentId = defaultDepartmentId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
    //endregion
}
