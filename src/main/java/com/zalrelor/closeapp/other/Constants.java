/*
 * Holds shared keys and fixed addresses. REGISTER_URL is computed once, when the class first
 * loads, by building a Config and appending a script name to its base.
 */
package com.zalrelor.closeapp.other;

public class Constants {
    public static final String REGISTER_URL = new Config().appMainUrl() + "registerpush.php";
    public static final String PUSH_TOKEN = "push_token";
    public static final String FIREBASE_APP = "https://PROJECT_ID.firebaseio.com";
    public static final String SENT_TO_SERVER = "sent_to_server";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTERED = "closeapp_business_registered";
    public static final String UNIQUE_ID = "closeapp_uniqueid";

    private static final int BLUR_RADIUS = 8;


    private static final float BITMAP_SCALE = 0.4f;
}
