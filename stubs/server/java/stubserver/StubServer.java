// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stub of the app's PHP backend: http://api.example/<script>.php (port 80), https://api.example and
 * https://cvhost.example (port 443), pictures at http://files.example/im_files/<name>, and "/" (200, the
 * app's health check). State lives in memory (Store), seeded from stubs/server/seed.json.
 *
 * Areas: a class XxxApi with {@code static void register(StubServer s)} calling s.route(...) (and
 * s.control(...) for test controls), listed once in AREAS below.
 *
 * Tests: StubServer.start() (idempotent, one server per JVM) and the static controls (lastCode...),
 * which go through http://<stub.ip>/_stub/<name> so they work from any classloader.
 */
public final class StubServer {
    /** Handler of one script: returns Json, JSONObject (sent as JSON), String (text/html), byte[] or Raw. */
    public interface Handler { Object handle(Request r) throws Exception; }

    /** Test control: plain strings in, a string (or null) out. Runs while holding the store's lock. */
    public interface Control { String run(String... args) throws Exception; }

    /** A response with its own status and content type. */
    public static final class Raw {
        public final int status;
        public final String type;
        public final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Raw text(int status, String text) {
            return new Raw(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Every area of the backend registers its scripts here. */
    static final List<Consumer<StubServer>> AREAS = List.of(
            AccountApi::register,
            AdvertsApi::register,
            WalletApi::register,
            ProfileApi::register,
            NewsApi::register,
            OffersApi::register,
            JobsApi::register,
            ChatApi::register,
            HomeApi::register,
            DirectoryApi::register
    );

    public final Store store = new Store();
    public final ImFiles files = new ImFiles();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    private static StubServer instance;

    private StubServer() {}

    // ---------------------------------------------------------------- registration (used by areas)

    /** Serves script (e.g. "verify_phone.php") with handler, on every host and on http and https. */
    public void route(String script, Handler handler) {
        if (routes.put(script, handler) != null) throw new IllegalStateException("two handlers for " + script);
    }

    /** Adds a test control reachable with StubServer.control(name, args...). */
    public void control(String name, Control c) {
        if (controls.put(name, c) != null) throw new IllegalStateException("two controls named " + name);
    }

    // ---------------------------------------------------------------- start

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join(); // keep running
    }

    /**
     * Starts the server once per JVM. Later calls return at once; so does a call from another
     * classloader (Robolectric sandbox) when the port is already held by a running stub server.
     */
    public static synchronized void start() {
        if (instance != null) return;
        StubServer s = new StubServer();
        s.setUp();
        try {
            s.listen();
        } catch (BindException e) {
            s.stopListening();
            if ("stubserver".equals(ping())) { // started by another classloader or process: use that one
                instance = s;
                return;
            }
            throw new IllegalStateException("port " + httpPort() + " or " + httpsPort() + " is taken by something else", e);
        } catch (Exception e) {
            s.stopListening();
            throw new IllegalStateException("stub server failed to start", e);
        }
        instance = s;
    }

    private void setUp() {
        Path seed = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
        try {
            store.load(new JSONObject(new String(java.nio.file.Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        } catch (java.io.IOException e) {
            System.out.println("[stub] no seed at " + seed.toAbsolutePath() + ", starting empty");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("bad seed " + seed.toAbsolutePath() + ": " + e.getMessage(), e);
        }
        files.ensurePicture(ImFiles.DEFAULT_PIC);
        for (List<JSONObject> table : store.tables.values()) {
            for (JSONObject r : table) {
                for (String k : keys(r)) {
                    String v = r.optString(k, "");
                    if (v.startsWith(ImFiles.BASE) && v.length() > ImFiles.BASE.length()) {
                        files.ensurePicture(v.substring(ImFiles.BASE.length()));
                    }
                }
            }
        }
        coreControls();
        for (Consumer<StubServer> area : AREAS) area.accept(this);
    }

    private void listen() throws Exception {
        java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        InetSocketAddress local = new InetSocketAddress(host(), httpPort());
        HttpServer http = HttpServer.create(local, 50);
        http.createContext("/", ex -> serve(ex, false));
        http.setExecutor(pool);
        http.start();
        servers.add(http);

        Path ks = Paths.get(System.getProperty("stub.keystore", "target/stub-server.p12"));
        if (!java.nio.file.Files.exists(ks)) {
            System.out.println("[stub] no keystore at " + ks.toAbsolutePath() + ": https disabled");
        } else {
            char[] pass = "changeit".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks.toFile())) { store.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(host(), httpsPort()), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", ex -> serve(ex, true));
            https.setExecutor(pool);
            https.start();
            servers.add(https);
        }
        System.out.println("[stub] listening on http://" + host() + ":" + httpPort()
                + (servers.size() > 1 ? " and https://" + host() + ":" + httpsPort() : "")
                + ", " + routes.size() + " scripts");
    }

    private void stopListening() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    static int httpPort() { return 80; }

    static int httpsPort() { return 443; }

    /** The loopback address it listens on, the one the hosts file gives the app's host names (stub.ip). */
    static String host() { return System.getProperty("stub.ip", "127.0.0.1"); }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex, boolean https) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        Object result;
        String log = "";
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/") || path.isEmpty()) {
                result = Raw.text(200, "OK");
            } else if (path.startsWith("/im_files/")) {
                String name = URLDecoder.decode(path.substring("/im_files/".length()), StandardCharsets.UTF_8);
                byte[] data = files.get(name);
                result = data == null ? Raw.text(404, "no file " + name) : new Raw(200, ImFiles.contentType(name), data);
            } else if (path.startsWith("/_stub/")) {
                result = runControl(path.substring("/_stub/".length()), ex.getRequestURI().getRawQuery());
                String q = ex.getRequestURI().getRawQuery();
                log = q == null ? "" : " " + URLDecoder.decode(q, StandardCharsets.UTF_8);
            } else {
                Request r = new Request(this, method, ex.getRequestHeaders().getFirst("Host"), path, https,
                        ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
                Handler h = routes.get(r.script);
                log = " " + r.params() + (r.files().isEmpty() ? "" : " files=" + r.files().keySet());
                if (h == null) {
                    result = Raw.text(404, "Not found: " + path);
                } else {
                    synchronized (store) { result = h.handle(r); }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = Raw.text(500, "stub server error: " + e);
        }
        Raw raw = toRaw(result);
        System.out.println("[stub] " + method + (https ? " https " : " ") + path + log + " -> " + raw.status);
        try {
            ex.getResponseHeaders().set("Content-Type", raw.type);
            boolean none = method.equals("HEAD") || raw.status == 204;
            ex.sendResponseHeaders(raw.status, none ? -1 : raw.body.length);
            if (!none) ex.getResponseBody().write(raw.body);
        } catch (java.io.IOException e) {
            System.out.println("[stub] could not answer " + path + ": " + e);
        } finally {
            ex.close();
        }
    }

    private static Raw toRaw(Object result) {
        if (result instanceof Raw) return (Raw) result;
        if (result instanceof Json || result instanceof JSONObject || result instanceof JSONArray) {
            return new Raw(200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (result instanceof String) {
            return new Raw(200, "text/html; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
        }
        if (result instanceof byte[]) return new Raw(200, "application/octet-stream", (byte[]) result);
        return Raw.text(500, "handler returned " + result);
    }

    private Raw runControl(String name, String rawQuery) throws Exception {
        Control c = controls.get(name);
        if (c == null) return Raw.text(404, "no control " + name);
        List<String> args = new ArrayList<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("a=")) args.add(URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8));
            }
        }
        String out;
        try {
            synchronized (store) { out = c.run(args.toArray(new String[0])); }
        } catch (Exception e) {
            return Raw.text(400, String.valueOf(e.getMessage()));
        }
        return out == null ? new Raw(204, "text/plain", new byte[0]) : Raw.text(200, out);
    }

    // ---------------------------------------------------------------- helpers for areas

    /** "Sends" an SMS: prints it and keeps it in table "sms" (phone, text, code, date). */
    public void sms(String phone, String text, String code) {
        System.out.println("[stub] SMS to " + phone + ": " + text);
        String p = normalPhone(phone);
        store.insert("sms", Store.rec("phone", p == null ? phone : p, "text", text, "code", code == null ? "" : code,
                "date", now()));
    }

    /** Ghana numbers: 0XXXXXXXXX, +233XXXXXXXXX and 00233XXXXXXXXX all become 0XXXXXXXXX; else null. */
    public static String normalPhone(String phone) {
        String p = phone == null ? "" : phone.replaceAll("[\\s()-]", "");
        if (p.matches("\\+233\\d{9}")) p = "0" + p.substring(4);
        else if (p.matches("00233\\d{9}")) p = "0" + p.substring(5);
        else if (p.matches("233\\d{9}")) p = "0" + p.substring(3);
        return p.matches("0\\d{9}") ? p : null;
    }

    public static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        return l;
    }

    private void coreControls() {
        control("ping", a -> "stubserver");
        control("last_code", a -> {
            List<JSONObject> l = store.where("sms", r -> Store.same(r.opt("phone"),
                    normalPhone(a[0]) == null ? a[0] : normalPhone(a[0])) && !r.optString("code").isEmpty());
            return l.isEmpty() ? null : l.get(l.size() - 1).optString("code");
        });
        control("table", a -> new JSONArray(store.list(a[0])).toString());
    }

    // ---------------------------------------------------------------- static test controls

    /**
     * Runs a test control by name on the running server (starting it if needed) and returns its
     * answer, or null. Arguments and answers are plain strings, so this works from any classloader.
     */
    public static String control(String name, String... args) {
        start();
        try {
            StringBuilder q = new StringBuilder();
            for (String a : args) q.append(q.length() == 0 ? "?" : "&").append("a=").append(URLEncoder.encode(a, StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host() + ":" + httpPort() + "/_stub/" + name + q)
                    .openConnection(Proxy.NO_PROXY);
            int code = c.getResponseCode();
            if (code == 204) return null;
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 400) throw new IllegalStateException("control " + name + " failed (" + code + "): " + body);
            return body;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("control " + name + ": " + e, e);
        }
    }

    private static String ping() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host() + ":" + httpPort() + "/_stub/ping")
                    .openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The last verification code "sent" by SMS to phone (any accepted format), or null. */
    public static String lastCode(String phone) { return control("last_code", phone); }

    /** A table's plain records as a JSON array text. */
    public static String table(String name) { return control("table", name); }

    /** Marks a payment paid, as its provider would, which credits the user's wallet; returns the payment. */
    public static String markPaid(String transId) { return control("mark_paid", transId); }

    /** Marks a payment paid with the value the provider tells, as for a scratch card (sent without an amount). */
    public static String markPaid(String transId, double value) { return control("mark_paid", transId, String.valueOf(value)); }
}
