package com.draralia.drwidget_gabinet.entity;

/**
 * A note on a patient: title, text, author ("first last") and date.
 */
public class Note {
    //region Private fields:
    private int id;
    private String title;
    private String text;
    private String author;
    private String date;
    //endregion

    public Note() {
    }

    //region Getters and Setters:

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
    //endregion
}
