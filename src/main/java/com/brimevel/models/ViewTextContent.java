/*
 * A plain holder for four dialog texts, filled through setters after the empty constructor. Any
 * text never set stays null, so readers must allow for null.
 */
package com.brimevel.models;

/** The texts of a dialog: title, message and the two buttons. */
public class ViewTextContent {

    private String title;
    private String message;
    private String submit;
    private String cancel;

    /**
     * Leaves all four texts null.
     */
    public ViewTextContent() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubmit() {
        return submit;
    }

    public void setSubmit(String submit) {
        this.submit = submit;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }
}
