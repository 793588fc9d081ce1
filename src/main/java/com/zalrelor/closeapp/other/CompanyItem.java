/*
 * Immutable record of one company listing: its identity (id and token), description and logo,
 * location fields with coordinates kept as strings, contact details, and the service and category
 * it belongs to, each with a token and a name. All twenty values are passed positionally to the
 * constructor, and the class exposes only getters. The argument order follows the constructor, not
 * the field declarations: landmark and opening hours come before direction. Neighboring parameters
 * are mostly Strings, so swapped arguments still compile.
 */
package com.zalrelor.closeapp.other;

public class CompanyItem {
    private int id;
    private String token;
    private String name;
    private String about;
    private String logo;
    private String region;
    private String town;
    /**
     * Coordinates stay as text and are passed on unchanged, as the search adapter does with its
     * Intent extras.
     */
    private String latitude;
    private String longitude;
    private String direction;
    private String ghana_post;
    private String landmark;
    private String opening_hrs;
    private String website;
    private String phone;
    private String alt_phone;
    private String serviceToken;
    private String serviceName;
    private String categoryToken;
    private String categoryName;

    public CompanyItem(int id, String token, String name, String about, String logo, String region,
                       String town, String landmark, String opening_hrs, String direction,
                       String ghana_post, String latitude, String longitude, String website, String phone,
                       String alt_phone, String serviceToken, String serviceName, String categoryToken,
                       String categoryName) {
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
        this.serviceToken = serviceToken;
        this.serviceName = serviceName;
        this.categoryToken = categoryToken;
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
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

    public String getServiceToken() {
        return serviceToken;
    }

    public String getServiceName() { return serviceName; }

    public String getCategoryToken() {
        return categoryToken;
    }

    public String getCategoryName() { return categoryName; }
}
