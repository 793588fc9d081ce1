// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * One call of a script: the decrypted parameters (query string, url-encoded form body, or the text
 * parts of a multipart/form-data body) and the uploaded file parts.
 */
public final class Request {
    /** An uploaded file part of a multipart body. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method, host, path, script;
    public final boolean https;
    private final StubServer server;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Part> files = new LinkedHashMap<>();

    Request(StubServer server, String method, String host, String path, boolean https,
            String rawQuery, String contentType, byte[] body) {
        this.server = server;
        this.method = method;
        this.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        this.path = path;
        this.script = path.substring(path.lastIndexOf('/') + 1);
        this.https = https;
        parseQuery(rawQuery);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) parseMultipart(contentType, body);
        else if (type.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.UTF_8));
    }

    /** Decrypted value of a parameter, "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) { return params.containsKey(name); }

    /** All decrypted parameters. */
    public Map<String, String> params() { return Collections.unmodifiableMap(params); }

    /** The uploaded file of that part name, or null. */
    public Part file(String name) { return files.get(name); }

    public Map<String, Part> files() { return Collections.unmodifiableMap(files); }

    /** The user whose session token is the parameter "id", or null (no or unknown session). */
    public JSONObject user() {
        JSONObject s = server.store.find("sessions", "token", param("id"));
        return s == null ? null : server.store.get("users", s.opt("user"));
    }

    private void parseQuery(String q) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decodeUrl(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decodeUrl(pair.substring(eq + 1));
            params.put(k, Crypt.decrypt(v));
        }
    }

    private static String decodeUrl(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Minimal multipart/form-data parser: text parts go to params (decrypted), file parts to files. */
    private void parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            // The CRLF before each delimiter belongs to the delimiter under RFC 2046. A lone LF in
            // that place is also stripped, which the standard does not provide for.
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            addPart(body, start, end);
            pos = next;
        }
    }

    private void addPart(byte[] body, int start, int end) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int h = indexOf(body, sep, start);
        int dataStart = h + 4;
        // Both a CRLF blank line, as RFC 2046 requires after the part headers, and a bare LF blank
        // line are accepted here. A part whose headers end in neither form before its delimiter is
        // dropped without notice.
        if (h < 0 || h > end) {
            h = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (h < 0 || h > end) return;
            dataStart = h + 2;
        }
        String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
        String name = null, filename = null, type = "application/octet-stream";
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null) return;
        byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, end));
        if (filename != null) {
            files.put(name, new Part(name, filename, type, data));
        } else {
            params.put(name, Crypt.decrypt(new String(data, StandardCharsets.UTF_8)));
        }
    }

    private static String attribute(String header, String attr) {
        // Only quoted values match. RFC 2183 also allows a bare token value, such as name=image,
        // but in that form name stays null here and addPart drops the part.
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)(?:^|[;\\s])" + attr + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
