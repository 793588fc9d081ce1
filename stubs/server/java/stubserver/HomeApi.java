// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;
import static stubserver.Store.same;
import static stubserver.Store.set;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Home and the drawer's pages (api_contract.md §1.10-1.11, §2): search_fragment.php (the home dashboard,
 * whose advert box shows the newest active advert for the viewer: a "Near Me" one only near its poster),
 * search.php (companies, active offers and open jobs matching the text), settings.php and
 * update_public_chat.php (users.public_chat), announcements.php (table announcements), feedback.php
 * (kept in table feedback {id, user, feedback, suggestion, date}) and help.php.
 */
public final class HomeApi {
    /** How far away people nearby may be, in km. */
    static final double NEARBY_KM = 50;

    static final String HELP = "<b>Find a service</b><br/>On Home pick a category, then a service, and look for it"
            + " in the whole country, a region, a town or near you.<br/><br/>"
            + "<b>Offers and jobs</b><br/>The Offers and Jobs tabs show the offers near you and the jobs that match"
            + " your interests. Post your own offers and adverts from the menu; they are paid from your wallet.<br/><br/>"
            + "<b>Chat</b><br/>Message a company from its page. Turn on public chat in Settings to chat with people nearby.<br/><br/>"
            + "<b>Wallet</b><br/>Top up your wallet with mobile money or KuulPay from Top Up Wallet.";

    private HomeApi() {}

    public static void register(StubServer s) {
        s.route("search_fragment.php", r -> searchFragment(s.store, r));
        s.route("search.php", r -> search(s.store, r));
        s.route("settings.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.");
            return Json.ok("Your settings.").plain("chat", flag(user, "public_chat"));
        });
        s.route("update_public_chat.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.");
            String chat = r.param("chat").trim();
            if (!chat.equals("0") && !chat.equals("1")) return Json.fail("Please turn public chat on or off.");
            set(user, "public_chat", Integer.parseInt(chat));
            return Json.ok(chat.equals("1") ? "Public chat turned on." : "Public chat turned off.");
        });
        s.route("announcements.php", r -> {
            if (r.user() == null) return Json.fail("Please sign in again.").list("announcements", List.of());
            return Json.of().plain("success", 1).list("announcements", newest(s.store.list("announcements")),
                    "id", "title", "desc", "date");
        });
        s.route("feedback.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.");
            if (r.param("feedback").trim().isEmpty()) return Json.fail("Please enter your feedback.");
            s.store.insert("feedback", rec("user", user.opt("id"), "feedback", r.param("feedback").trim(),
                    "suggestion", r.param("suggestion").trim(), "date", StubServer.now()));
            return Json.ok("Thank you for your feedback.");
        });
        s.route("help.php", r -> r.user() == null ? Json.fail("Please sign in again.").put("help", "")
                : Json.of().plain("success", 1).put("help", HELP));
    }

    /** The dashboard, in the order SearchFragment reads it (api_contract.md §2.1). */
    static Json searchFragment(Store st, Request r) {
        JSONObject user = r.user();
        if (user == null) return Json.fail("Please sign in again.");
        List<JSONObject> jobCategories = new ArrayList<>();
        for (JSONObject c : st.list("job_categories")) {
            jobCategories.add(rec("name", c.opt("name"), "image", c.opt("image"), "code", c.opt("id")));
        }
        List<JSONObject> people = new ArrayList<>();
        if (flag(user, "public_chat").equals("1")) {
            for (JSONObject u : st.where("users", u -> !same(u.opt("id"), user.opt("id")) && flag(u, "public_chat").equals("1"))) {
                double km = Blocks.km(user.optString("lat"), user.optString("long"), u.optString("lat"), u.optString("long"));
                if (km > NEARBY_KM) continue;
                people.add(rec("id", u.opt("id"), "name", u.opt("name"), "km", km,
                        "pic", u.optString("pic", "").isEmpty() ? ImFiles.url(ImFiles.DEFAULT_PIC) : u.optString("pic"),
                        "distance", String.format(Locale.US, "%.1f km away", km)));
            }
            people.sort(Comparator.comparingDouble(p -> p.optDouble("km")));
        }
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject n : newest(st.list("newsfeed"))) {
            JSONObject poster = st.get("users", n.opt("user"));
            if (poster == null) continue;
            news.add(rec("title", n.opt("title"), "image", n.opt("image"), "desc", n.opt("desc"), "date", n.opt("date"),
                    "id", poster.opt("id"), "name", Blocks.poster(st, poster).optString("name"),
                    "subscription", Blocks.follows(st, "newsfeed_subscriptions", user, poster) ? "1" : "0"));
        }
        List<JSONObject> company = new ArrayList<>();
        List<JSONObject> companies = st.list("companies");
        companies.sort(Comparator.comparing((JSONObject c) -> c.optString("created")).thenComparingInt(c -> c.optInt("id")));
        if (!companies.isEmpty()) company.add(Blocks.company(st, companies.get(companies.size() - 1)));
        List<JSONObject> advert = new ArrayList<>();
        List<JSONObject> active = st.where("adverts", a -> a.optInt("status") == 1 && (a.optInt("target") != 1 || near(st, user, a)));
        active.sort(Comparator.comparingInt(a -> a.optInt("id")));
        if (!active.isEmpty()) { // the newest
            JSONObject a = active.get(active.size() - 1);
            advert.add(rec("title", a.opt("title"), "desc", a.opt("desc"), "image", a.opt("image"),
                    "link", a.optString("website"), "more", a.opt("more"), "id", a.opt("id")));
        }
        boolean subscribed = JobsApi.subscribed(user);
        return Json.of().plain("success", 1)
                .list("categories", st.list("business_categories"), "name", "image", "id")
                .plain("subscription", subscribed ? "1" : "0")
                .list("job_categories", jobCategories)
                .plain("chat", flag(user, "public_chat"))
                .list("people_nearby", people, "id", "name", "pic", "distance")
                .list("newsfeeds", news)
                .list("company", company)
                .list("advert", advert);
    }

    /** Companies, active offers and jobs still open whose texts (or their poster's name) hold the query. */
    static Json search(Store st, Request r) {
        JSONObject user = r.user();
        String q = r.param("query").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> companies = new ArrayList<>(), offers = new ArrayList<>(), jobs = new ArrayList<>();
        if (user != null && !q.isEmpty()) {
            for (JSONObject c : st.list("companies")) {
                if (holds(q, c.optString("name"), c.optString("about"), c.optString("landmark"))) companies.add(Blocks.company(st, c));
            }
            for (JSONObject o : st.where("offers", o -> o.optInt("status") == 1 && st.get("users", o.opt("user")) != null)) {
                JSONObject b = Blocks.offer(st, o, user);
                if (holds(q, o.optString("title"), o.optString("desc"), b.optString("name"))) offers.add(b);
            }
            String today = StubServer.today();
            for (JSONObject j : st.where("jobs", j -> j.optString("deadline").compareTo(today) >= 0 && st.get("users", j.opt("user")) != null)) {
                JSONObject b = Blocks.job(st, j);
                if (holds(q, j.optString("title"), j.optString("desc"), b.optString("name"))) jobs.add(b);
            }
        }
        return (user == null ? Json.fail("Please sign in again.") : Json.of().plain("success", 1))
                .list("companies", companies).list("offers", offers).list("jobs", jobs);
    }

    /** Whether the poster of a record (its user) is within OffersApi.NEAR_KM of where user is, measured as the offer listings do. */
    static boolean near(Store st, JSONObject user, JSONObject record) {
        JSONObject poster = st.get("users", record.opt("user"));
        if (poster == null) return false;
        JSONObject b = Blocks.poster(st, poster);
        return Blocks.km(user.optString("lat"), user.optString("long"), b.optString("latitude"), b.optString("longitude")) <= OffersApi.NEAR_KM;
    }

    /** "1" or "0" from a user's numeric flag. */
    static String flag(JSONObject user, String field) {
        return user.optInt(field, 0) == 1 ? "1" : "0";
    }

    /** Records newest first, by date then id. */
    static List<JSONObject> newest(List<JSONObject> records) {
        records.sort(Comparator.comparing((JSONObject n) -> n.optString("date")).thenComparingInt(n -> n.optInt("id")).reversed());
        return records;
    }

    static boolean holds(String query, String... texts) {
        for (String t : texts) if (t.toLowerCase(Locale.ROOT).contains(query)) return true;
        return false;
    }
}
