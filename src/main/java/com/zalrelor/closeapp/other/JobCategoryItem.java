/*
 * Holds one job category: a label for its row, an image string for Picasso, and a code that
 * JobCategoryAdapter sends to JobsActivity.
 */
package com.zalrelor.closeapp.other;

public class JobCategoryItem {
    private String name;
    private String image;
    private String code;

    public JobCategoryItem(String name, String image, String code) {
        this.name = name;
        this.image = image;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCode() {
        return code;
    }
}
