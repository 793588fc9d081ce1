/*
 * Static helpers that format the device clock as strings: getCurrentDate gives yyyy-MM-dd, which
 * ChatsAdapter compares with message dates, and getCurrentTime appends a 12-hour clock with an
 * AM/PM marker.
 */
package com.zalrelor.closeapp.other;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonMethods {

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd");
    private static DateFormat timeFormat = new SimpleDateFormat("yyyy-mm-dd HH:MM:SS");

    /**
     * @Returns String Representation of current date and time
     */
    public static String getCurrentTime() {

        DateFormat dateFormat = new SimpleDateFormat("hh:mm aa");

        String dateString = getCurrentDate() + " " + dateFormat.format(new Date()).toString();

        return dateString;
    }

    public static String getCurrentDate(){
        // A fresh SimpleDateFormat per call, since that class is not thread-safe.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date today = Calendar.getInstance().getTime();
        String today_date = dateFormat.format(today);
        return today_date;
    }
}
