/*
 * Describes one category row for OfferCategoryAdapter: a label, a drawable resource id for its
 * icon, and the id the adapter's switch uses to pick a screen.
 */
package com.zalrelor.closeapp.other;

public class OfferCategoryData {
    private String name;
    private int image;
    private int id;

    public OfferCategoryData(String name, int image, int id) {
        this.name = name;
        this.image = image;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public int getId() {
        return id;
    }
}
