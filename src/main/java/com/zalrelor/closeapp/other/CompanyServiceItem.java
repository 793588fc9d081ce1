/*
 * Holds a service label and image, set through public fields.
 */
package com.zalrelor.closeapp.other;

public class CompanyServiceItem {
    public String service;
    public String image;

    public String getImage() {
        return image;
    }

    public String getService() {
        return service;
    }
}
