// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a response object the way the app reads it: every value is sent encrypted (the app calls
 * f.decrypt on it) except the keys in PLAIN and those added with plain(). Arrays and nested objects
 * are encrypted value by value. A handler may return a Json directly.
 *
 *   return Json.ok("Done").put("id", rec.opt("id")).list("towns", rows, "id", "name");
 */
public final class Json {
    /** Keys the app reads raw wherever they appear at the top level. */
    public static final Set<String> PLAIN = Set.of("success", "total", "feedback", "response", "action");

    private final JSONObject o = new JSONObject();

    public static Json of() { return new Json(); }

    /** success 1 (plain) and an encrypted message. */
    public static Json ok(String message) { return new Json().plain("success", 1).put("message", message); }

    /** success 0 (plain) and an encrypted message. */
    public static Json fail(String message) { return new Json().plain("success", 0).put("message", message); }

    /** Puts value encrypted, or plain when key is in PLAIN. */
    public Json put(String key, Object value) {
        Store.set(o, key, PLAIN.contains(key) ? plainValue(value) : enc(value));
        return this;
    }

    /** Puts value as it is (numbers stay numbers). */
    public Json plain(String key, Object value) {
        Store.set(o, key, plainValue(value));
        return this;
    }

    /** Puts an array of records; each keeps only the given keys (all when none), values encrypted. */
    public Json list(String key, Collection<JSONObject> records, String... keys) {
        JSONArray a = new JSONArray();
        for (JSONObject r : records) a.put(record(r, keys).o);
        Store.set(o, key, a);
        return this;
    }

    /** An encrypted copy of a plain record, restricted to keys when given. Missing keys become "". */
    public static Json record(JSONObject r, String... keys) {
        Json j = new Json();
        if (keys.length == 0) {
            for (Iterator<String> it = r.keys(); it.hasNext(); ) {
                String k = it.next();
                Store.set(j.o, k, enc(r.opt(k)));
            }
        } else {
            for (String k : keys) Store.set(j.o, k, enc(r.opt(k)));
        }
        return j;
    }

    public JSONObject json() { return o; }

    @Override public String toString() { return o.toString(); }

    /** Encrypted form of a value: text of scalars is encrypted, arrays/objects element by element. */
    public static Object enc(Object v) {
        if (v instanceof Json) return ((Json) v).o;
        if (v instanceof JSONObject) return record((JSONObject) v).o;
        if (v instanceof JSONArray) {
            JSONArray in = (JSONArray) v, out = new JSONArray();
            for (int i = 0; i < in.length(); i++) out.put(enc(in.opt(i)));
            return out;
        }
        if (v instanceof Collection) {
            JSONArray out = new JSONArray();
            for (Object x : (Collection<?>) v) out.put(enc(x));
            return out;
        }
        return Crypt.encrypt(text(v));
    }

    /** Text of a scalar: null and JSON null give "", whole doubles keep their ".0" (Double.toString). */
    public static String text(Object v) {
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    private static Object plainValue(Object v) {
        if (v instanceof Json) return ((Json) v).o;
        return v == null ? JSONObject.NULL : v;
    }
}
