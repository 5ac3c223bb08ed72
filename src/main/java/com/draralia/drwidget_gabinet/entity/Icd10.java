package com.draralia.drwidget_gabinet.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * An ICD-10 diagnosis. It is a HashMap key (selected and visit recognitions) for entries that come
 * from the search, the templates and the visit details, which fill different fields; so two
 * entries are the same diagnosis when their id and code are equal, whatever else they carry.
 */
public class Icd10 implements Serializable {
    private static final long serialVersionUID = 1L;

    //region Private fields:
    private int id;
    private String code;
    private String description;
    private String description2;
    private String description3;
    private String abbr;
    private String common;
    private String diseaseGroup;
    private String diseaseKind;
    private String nameLatin;
    private String special;
    //endregion

    public Icd10() {
    }

    //region Getters and Setters:

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getDescription3() {
        return description3;
    }

    public void setDescription3(String description3) {
        this.description3 = description3;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    public String getDiseaseGroup() {
        return diseaseGroup;
    }

    public void setDiseaseGroup(String diseaseGroup) {
        this.diseaseGroup = diseaseGroup;
    }

    public String getDiseaseKind() {
        return diseaseKind;
    }

    public void setDiseaseKind(String diseaseKind) {
        this.diseaseKind = diseaseKind;
    }

    public String getNameLatin() {
        return nameLatin;
    }

    public void setNameLatin(String nameLatin) {
        this.nameLatin = nameLatin;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }
    //endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Icd10 that = (Icd10) o;
        return id == that.id && Objects.equals(code, that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, code);
    }
}
