/*
 * Carries one news feed entry as seven strings that are set once in the constructor and read only
 * through getters. NewsFeedRecyclerViewAdapter renders name, title, desc and date as HTML, shows
 * image only when it is not blank, and passes name and id to NewsFeedActivity when the row is
 * tapped. That adapter does not read subscription.
 */
package com.zalrelor.closeapp.other;

public class NewsFeedItem {
    private String name;
    private String title;
    private String desc;
    private String image;
    private String date;
    private String id;
    private String subscription;

    public NewsFeedItem(String name, String title, String desc, String image, String date, String id,
                        String subscription) {
        this.name = name;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.date = date;
        this.id = id;
        this.subscription = subscription;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getSubscription() {
        return subscription;
    }
}
