package com.draralia.drwidget_gabinet.entity;

import java.util.Objects;

/**
 * A medical specialty; id 0 stands for "no specialty". Equal when id and name are.
 */
public class Specialty {
    //region Private fields:
    private int id;
    private String name;
    //endregion

    public Specialty() {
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
    //endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Specialty that = (Specialty) o;
        return id == that.id && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
