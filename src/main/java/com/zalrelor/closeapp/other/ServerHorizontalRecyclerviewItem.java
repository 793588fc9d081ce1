/*
 * Holds one item as three strings, a name, an image string and a token, which are set in the
 * constructor and only read after that.
 */
package com.zalrelor.closeapp.other;

public class ServerHorizontalRecyclerviewItem {
    private String name;
    private String image;
    private String token;

    public ServerHorizontalRecyclerviewItem(String name, String image, String token) {
        this.name = name;
        this.image = image;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getToken() {
        return token;
    }
}
