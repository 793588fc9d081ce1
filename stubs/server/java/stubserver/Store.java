// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-memory tables of plain (unencrypted) records. Each top-level key of seed.json is a table.
 * Records are live JSONObjects: handlers run while holding the store's lock, so they may change a
 * record directly or through update(). Field values are compared as text, so 3 matches "3".
 */
public final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();
    public final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();

    /** Adds every array of seed as a table (other top-level values are ignored). */
    public synchronized void load(JSONObject seed) {
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = seed.optJSONArray(name);
            if (rows == null) continue;
            List<JSONObject> table = table(name);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.optJSONObject(i);
                if (r == null) throw new IllegalArgumentException("table " + name + ": row " + i + " is not an object");
                table.add(r);
            }
        }
    }

    /** The live list behind a table, created empty when new. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A copy of the table's list (the records themselves are live). */
    public synchronized List<JSONObject> list(String table) {
        return new ArrayList<>(table(table));
    }

    public synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table)) if (test.test(r)) out.add(r);
        return out;
    }

    /** All records whose field equals value (compared as text). */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        return where(table, r -> same(r.opt(field), value));
    }

    /** First record whose field equals value, or null. */
    public synchronized JSONObject find(String table, String field, Object value) {
        List<JSONObject> l = where(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Record with that id, or null. */
    public synchronized JSONObject get(String table, Object id) {
        return id == null ? null : find(table, "id", id);
    }

    /** Next free numeric id of a table (1 + the largest numeric id). */
    public synchronized int nextId(String table) {
        int max = 0;
        for (JSONObject r : table(table)) max = Math.max(max, r.optInt("id", 0));
        return max + 1;
    }

    /** Appends record, giving it the next id when it has none; returns it. */
    public synchronized JSONObject insert(String table, JSONObject record) {
        if (!record.has("id")) set(record, "id", nextId(table));
        table(table).add(record);
        return record;
    }

    /** Copies every field of changes into the record with that id; returns it or null. */
    public synchronized JSONObject update(String table, Object id, JSONObject changes) {
        JSONObject r = get(table, id);
        if (r != null) {
            for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
                String k = it.next();
                set(r, k, changes.opt(k));
            }
        }
        return r;
    }

    /** Removes the records whose field equals value; returns how many. */
    public synchronized int delete(String table, String field, Object value) {
        List<JSONObject> l = table(table);
        int before = l.size();
        l.removeIf(r -> same(r.opt(field), value));
        return before - l.size();
    }

    /** A random token of 32 lowercase hex characters (sessions, public user tokens...). */
    public static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** A random number of the given count of digits, first digit non-zero. */
    public static String digits(int count) {
        StringBuilder sb = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (sb.length() < count) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** A new plain record from key/value pairs: rec("name", "Accra", "region", 1). */
    public static JSONObject rec(Object... keyValues) {
        JSONObject r = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) set(r, String.valueOf(keyValues[i]), keyValues[i + 1]);
        return r;
    }

    /** record.put without the checked JSONException of Android's org.json; returns record. */
    public static JSONObject set(JSONObject record, String key, Object value) {
        try {
            return record.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean same(Object a, Object b) {
        if (a == null || a == JSONObject.NULL || b == null || b == JSONObject.NULL) {
            return (a == null || a == JSONObject.NULL) && (b == null || b == JSONObject.NULL);
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }
}
