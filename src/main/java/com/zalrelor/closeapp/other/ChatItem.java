/*
 * Holds one conversation entry: ids, names and images for both sides, a user id, the message text
 * and attachments, and type, status and time strings, plus an integer alert count. All values are
 * set in the constructor and read through getters. Only alerts is package-visible rather than
 * private, so classes in this package can change it directly.
 */
package com.zalrelor.closeapp.other;

public class ChatItem {
    private String userid, fromid, fromname, fromimage, toid,
            toname, toimage, message, attachments;
    private String type, status, time;
    int alerts;

    /**
     * The arguments are positional and all but the last are strings, so callers must keep this
     * exact order; swapping two of them still compiles.
     */
    public ChatItem(String userid, String fromid, String fromname,
                    String fromimage, String toid, String toname,
                    String toimage, String message, String attachments,
                    String type, String status, String time, int alerts) {
        this.userid = userid;
        this.fromid = fromid;
        this.fromname = fromname;
        this.fromimage = fromimage;
        this.toid = toid;
        this.toname = toname;
        this.toimage = toimage;
        this.message = message;
        this.attachments = attachments;
        this.type = type;
        this.status = status;
        this.time = time;
        this.alerts = alerts;
    }

    public String getUserid() {
        return this.userid;
    }

    public String getFromid() {
        return this.fromid;
    }

    public String getFromname() {
        return this.fromname;
    }

    public String getFromimage() {
        return this.fromimage;
    }

    public String getToid() {
        return this.toid;
    }

    public String getToname() {
        return this.toname;
    }

    public String getToimage() {
        return this.toimage;
    }

    public String getMessage() {
        return this.message;
    }

    public String getAttachments() {
        return this.attachments;
    }

    public String getType() {
        return this.type;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTime() {
        return this.time;
    }

    public int getAlerts() {
        return this.alerts;
    }
}
