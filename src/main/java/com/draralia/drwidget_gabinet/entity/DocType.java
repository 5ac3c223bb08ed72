package com.draralia.drwidget_gabinet.entity;

/**
 * A type of document that can be given to an uploaded document.
 */
public class DocType {
    //region Private fields:
    private long id;
    private String name;
    //endregion

    public DocType() {
    }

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
    //endregion
}
