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
