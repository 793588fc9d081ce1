/*
 * Holds one offer together with profile and place fields such as name, logo, town, latitude and
 * phone. All 26 values are set in a single constructor and can only be read afterwards.
 * OffersSearchResultsAdapter shows name, title, desc and image. When a row is tapped, it copies
 * every field into Intent extras for SearchedOfferActivity and turns the four int fields into
 * strings.
 */
package com.zalrelor.closeapp.other;

public class OfferItem {
    private int id;
    private int user_type;
    private String fid;
    private String title;
    private String desc;
    private String image;
    private String date;
    private String status_text;
    private String target;
    /**
     * status is an int and status_text is a separate string; each is set on its own, and nothing
     * here keeps the two in agreement.
     */
    private int status;
    private int subscription;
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
     * Latitude and longitude are stored as strings, so code that needs numbers must parse them and
     * handle blank or malformed values.
     */
    private String latitude;
    private String longitude;
    private String website;
    private String phone;
    private String alt_phone;

    /**
     * The arguments are positional and most are Strings, so swapping two of them still compiles
     * but stores values in the wrong fields; callers must keep this exact order.
     */
    public OfferItem(int id, int user_type, String fid, String title, String desc, String image, String date,
                     String status_text, String target, int status, int subscription, String token,
                     String name, String about, String logo, String region, String town, String landmark,
                     String opening_hrs, String direction, String ghana_post, String latitude, String longitude,
                     String website, String phone, String alt_phone) {
        this.id = id;
        this.user_type = user_type;
        this.fid = fid;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.date = date;
        this.status_text = status_text;
        this.target = target;
        this.status = status;
        this.subscription = subscription;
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

    public int getId() {
        return id;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getFid() {
        return fid;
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

    /**
     * The status_text field is read through getStatusText, while some other underscore fields,
     * such as user_type, keep the underscore in the getter name.
     */
    public String getStatusText() {
        return status_text;
    }

    public String getTarget() {
        return target;
    }

    public int getStatus() {
        return status;
    }

    public int getSubscription() {
        return subscription;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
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

    public String getOpeningHrs() {
        return opening_hrs;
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
}
