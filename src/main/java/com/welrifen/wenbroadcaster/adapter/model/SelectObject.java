package com.welrifen.wenbroadcaster.adapter.model;

/**
 * One row of a select list: the text shown, an optional sub text, and the object handed to the
 * listener when the row is picked.
 */
public class SelectObject {
    private String text;
    private String subText;
    private Object object;

    public SelectObject() {

    }

    public SelectObject(String text, Object object) {
        this.text = text;
        this.object = object;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSubText() {
        return subText;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
