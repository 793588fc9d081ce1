// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.set;

import org.json.JSONObject;

/**
 * Plain records shared by several areas. The COMPANY block (api_contract.md §0.5) is read in every
 * company, offer and job listing; pass the result to Json.record / Json.list to encrypt it.
 */
public final class Blocks {
    private Blocks() {}

    public static final String[] COMPANY = {"name", "logo", "about", "region", "town", "phone", "website",
            "alt_phone", "latitude", "longitude", "landmark", "opening_hrs", "direction", "ghana_post", "id", "cid"};

    /** COMPANY block of a companies record: region/town names, id = owner's uid, cid = owner's user id. */
    public static JSONObject company(Store st, JSONObject c) {
        JSONObject owner = st.get("users", c.opt("user"));
        JSONObject region = st.get("regions", c.opt("region"));
        JSONObject town = st.get("towns", c.opt("town"));
        JSONObject b = new JSONObject();
        for (String k : COMPANY) set(b, k, c.optString(k, ""));
        set(b, "logo", c.optString("logo", "").isEmpty() ? ImFiles.url(ImFiles.DEFAULT_PIC) : c.optString("logo"));
        set(b, "region", region == null ? "" : region.optString("name"));
        set(b, "town", town == null ? "" : town.optString("name"));
        set(b, "latitude", number(c.optString("latitude")));
        set(b, "longitude", number(c.optString("longitude")));
        set(b, "id", owner == null ? "" : owner.optString("uid"));
        set(b, "cid", owner == null ? "0" : owner.optString("id"));
        return b;
    }

    /** COMPANY block for a user: his company's when he has one, else filled from the member himself. */
    public static JSONObject poster(Store st, JSONObject user) {
        JSONObject c = st.find("companies", "user", user.opt("id"));
        if (c != null) return company(st, c);
        JSONObject b = new JSONObject();
        for (String k : COMPANY) set(b, k, "");
        set(b, "name", user.optString("name"));
        set(b, "logo", user.optString("pic", "").isEmpty() ? ImFiles.url(ImFiles.DEFAULT_PIC) : user.optString("pic"));
        set(b, "phone", user.optString("phone"));
        set(b, "latitude", number(user.optString("lat")));
        set(b, "longitude", number(user.optString("long")));
        set(b, "id", user.optString("uid"));
        set(b, "cid", user.optString("id"));
        return b;
    }

    /** Offer and advert status as the app's menus take it: 1 active, 2 paused, 3 inactive (to activate). */
    public static final String[] OFFER_STATUS = {"Pending", "Active", "Paused", "Inactive", "Ended"};

    /**
     * OFFER element (api_contract.md: COMPANY + title, image, desc, fid, status, status_text, date, target,
     * user_type, subscription) of an offers record {id, user, title, desc, image, target, status, date},
     * seen by viewer (subscription: viewer follows the poster's offers, offer_subscriptions {user, poster}).
     */
    public static JSONObject offer(Store st, JSONObject o, JSONObject viewer) {
        JSONObject poster = st.get("users", o.opt("user"));
        JSONObject b = poster(st, poster);
        for (String k : new String[] {"title", "image", "desc", "date"}) set(b, k, o.optString(k));
        set(b, "target", target(o));
        set(b, "fid", o.optString("id"));
        set(b, "status", o.optInt("status"));
        set(b, "status_text", OFFER_STATUS[o.optInt("status")]);
        set(b, "user_type", poster.optInt("user_type", 2));
        set(b, "subscription", follows(st, "offer_subscriptions", viewer, poster) ? 1 : 0);
        return b;
    }

    /** Whom an offer or advert is for, as the app shows it: 1 "Near Me", 2 "The Whole Country". */
    public static String target(JSONObject o) {
        int t = o.optInt("target");
        return TARGETS[t == 1 || t == 2 ? t : 0];
    }

    static final String[] TARGETS = {"Not set", "Near Me", "The Whole Country"};

    /** JOB element (COMPANY + title, desc, requirement, qualification, how_to_apply, deadline) of a jobs record. */
    public static JSONObject job(Store st, JSONObject j) {
        JSONObject b = poster(st, st.get("users", j.opt("user")));
        for (String k : new String[] {"title", "desc", "requirement", "qualification", "how_to_apply", "deadline"}) {
            set(b, k, j.optString(k));
        }
        return b;
    }

    /** Whether viewer has a row {user: viewer, poster: poster} in a subscriptions table. */
    public static boolean follows(Store st, String table, JSONObject viewer, JSONObject poster) {
        return viewer != null && poster != null && !st.where(table, r -> Store.same(r.opt("user"), viewer.opt("id"))
                && Store.same(r.opt("poster"), poster.opt("id"))).isEmpty();
    }

    /** Distance in km between two points given as decimal texts; unknown points are far away. */
    public static double km(String lat1, String lon1, String lat2, String lon2) {
        try {
            double a = Math.toRadians(Double.parseDouble(lat1.trim())), b = Math.toRadians(Double.parseDouble(lat2.trim()));
            double dLon = Math.toRadians(Double.parseDouble(lon2.trim()) - Double.parseDouble(lon1.trim()));
            double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLon / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    /** The text if it parses as a double, else "0" (the app parses coordinates uncaught). */
    public static String number(String s) {
        try {
            Double.parseDouble(s.trim());
            return s.trim();
        } catch (RuntimeException e) {
            return "0";
        }
    }
}
