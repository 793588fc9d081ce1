package com.zalrelor.closeapp.other;

/**
 * Spinner entry. text and value are never null, because they start as "" and setValues turns null
 * into "".
 */
public class SelectOptions {
    private String text = "";
    private String value = "";

    public SelectOptions() {
    }

    //text is shown in the spinner, value is the code sent to the server
    public void setValues(String text, String value) {
        this.text = text == null ? "" : text;
        this.value = value == null ? "" : value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    /**
     * ArrayAdapter's default rows print toString, so this keeps the label showing.
     */
    @Override
    public String toString() {
        return text;
    }
}
