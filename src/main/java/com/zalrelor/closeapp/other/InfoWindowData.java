/*
 * An unchangeable pair holding the logo location and phone text, which getInfoContents reads back
 * from a marker's tag.
 */
package com.zalrelor.closeapp.other;

public class InfoWindowData {

    private String logo;
    private String phone;

    public InfoWindowData(String logo,String phone){
        this.logo = logo;
        this.phone = phone;
    }

    public String getLogo() {
        return logo;
    }

    public String getPhone() {
        return phone;
    }
}
