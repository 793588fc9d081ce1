/*
 * Holds one job posting together with the profile of the company that posted it. All values are
 * set once in the constructor and only read through getters. Both adapters read these values to
 * fill their rows and to fill the intent extras for the screens they open. Every field is a String
 * except the int id.
 */
package com.zalrelor.closeapp.other;

public class JobItem {
    private String title;
    private String desc;
    private String requirement;
    private String qualification;
    private String how_to_apply;
    private String deadline;
    /**
     * Kept as an int; both adapters turn it into a String before putting it in an intent.
     */
    private int id;
    /**
     * Passed on unchanged in the extras for the company, message and searched-job screens.
     */
    private String token;
    private String name;
    private String about;
    private String logo;
    private String region;
    private String town;
    private String landmark;
    private String opening_hrs;
    private String direction;
    private String ghana_post;
    /**
     * Coordinates are kept as text and never parsed here; any caller that needs numbers must
     * convert them itself.
     */
    private String latitude;
    private String longitude;
    private String website;
    private String phone;
    private String alt_phone;


    /**
     * Takes 22 arguments, 21 of them Strings next to each other, so swapping two of them at a call
     * site still compiles but puts the wrong text in the wrong field. Arguments must follow this
     * exact order.
     */
    public JobItem(String title, String desc, String requirement, String qualification, String how_to_apply, String deadline, int id, String token, String name, String about, String logo
            , String region, String town, String landmark, String opening_hrs, String direction, String ghana_post, String latitude, String longitude, String website, String phone, String alt_phone) {
        this.title = title;
        this.desc = desc;
        this.requirement = requirement;
        this.qualification = qualification;
        this.how_to_apply = how_to_apply;
        this.deadline = deadline;
        this.id = id;
        this.token = token;
        this.name = name;
        this.about = about;
        this.logo = logo;
        this.region = region;
        this.town = town;
        this.landmark = landmark;
        this.opening_hrs = opening_hrs;
        this.direction = direction;
        this.ghana_post = ghana_post;
        this.latitude = latitude;
        this.longitude = longitude;
        this.website = website;
        this.phone = phone;
        this.alt_phone = alt_phone;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getQualification() {
        return qualification;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getHowToApply() {
        return how_to_apply;
    }

    public String getToken() {
        return token;
    }

    public String getAbout() {
        return about;
    }

    public String getLogo() {
        return logo;
    }

    public String getRegion() {
        return region;
    }

    public String getTown() {
        return town;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getDirection() {
        return direction;
    }

    public String getGhana_post() {
        return ghana_post;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhone() {
        return phone;
    }

    public String getAlt_phone() {
        return alt_phone;
    }

    public String getOpeningHrs() {
        return opening_hrs;
    }
}
