/*
 * Holds one offer row as seven strings and an integer status code, all set once in the constructor
 * and read only through getters.
 */
package com.zalrelor.closeapp.other;

public class MyOfferItem {

    private String id , title , image , desc , status_text , date, target;
    private int status;

    /**
     * The parameter order differs from the field order (desc before image, status_text before
     * status), so callers must follow this signature.
     */
    public MyOfferItem(String id, String title, String desc, String image , String target, String date, String status_text, int status) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.target = target;
        this.date = date;
        this.status_text = status_text;
        this.status = status;
    }

    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getImage() {
        return image;
    }
    public String getDesc() {
        return desc;
    }
    public String getDate() {
        return date;
    }
    public String getStatusText() {
        return status_text;
    }
    public int getStatus() {
        return status;
    }
    public String getTarget() {
        return target;
    }
}
