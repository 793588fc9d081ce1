/*
 * Holds one advert's display data as string fields plus a single integer status. Everything is set
 * once in the constructor and read through getters, with no setters, so an instance does not
 * change after creation. AdvertsAdapter reads status to pick menu entries and status_text to
 * display it.
 */
package com.zalrelor.closeapp.other;

public class AdvertsItem {
    private String id, title, desc, image, website, more, target;
    private int status;
    private String status_text, date, amount, balance;

    /**
     * status_text comes before the int status here, unlike the field order, and the eleven string
     * arguments are positional, so a misordered call still compiles.
     */
    public AdvertsItem(String id, String title, String desc,
                       String image, String website, String more,
                       String target, String status_text, int status,
                       String date, String amount, String balance) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.website = website;
        this.more = more;
        this.target = target;
        this.status = status;
        this.status_text = status_text;
        this.date = date;
        this.amount = amount;
        this.balance = balance;
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getImage() {
        return this.image;
    }

    public String getWebsite() {
        return this.website;
    }

    public String getMore() {
        return this.more;
    }

    public String getTarget() {
        return this.target;
    }

    public int getStatus() {
        return this.status;
    }

    public String getStatus_text() {
        return this.status_text;
    }

    public String getDate() {
        return this.date;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getBalance() {
        return this.balance;
    }
}
