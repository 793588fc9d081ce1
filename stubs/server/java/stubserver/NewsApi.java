// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONObject;

/**
 * The news feed (api_contract.md §6.1-6.4): posts in newsfeed {id, user, title, desc, image, date}
 * (from the seed: no screen of the app writes news), follows in newsfeed_subscriptions {user, poster}.
 * newsfeed.php lists a poster's posts, subscribed_newsfeed.php those of the posters the caller follows,
 * subscribe_to_newsfeed.php / unsubscribe_to_newsfeed.php add and remove a follow. A post's "id" is its
 * poster's numeric user id (the app hands it back as userid and tid).
 */
public final class NewsApi {
    private NewsApi() {}

    public static void register(StubServer s) {
        s.route("newsfeed.php", r -> list(s, r, n -> Store.same(n.opt("user"), r.param("userid"))));
        s.route("subscribed_newsfeed.php", r -> list(s, r, n -> Blocks.follows(s.store, "newsfeed_subscriptions",
                r.user(), s.store.get("users", n.opt("user")))));
        s.route("subscribe_to_newsfeed.php", r -> {
            JSONObject user = r.user(), poster = s.store.get("users", r.param("tid"));
            if (user == null) return Json.fail("Please sign in again.");
            if (poster == null) return Json.fail("This news feed no longer exists.");
            String name = Blocks.poster(s.store, poster).optString("name");
            if (Blocks.follows(s.store, "newsfeed_subscriptions", user, poster)) {
                return Json.fail("You are already subscribed to news feed posts from " + name + ".");
            }
            s.store.insert("newsfeed_subscriptions", rec("user", user.opt("id"), "poster", poster.opt("id")));
            return Json.ok("You will now receive news feed posts from " + name + ".");
        });
        s.route("unsubscribe_to_newsfeed.php", r -> {
            JSONObject user = r.user(), poster = s.store.get("users", r.param("tid"));
            if (user == null) return Json.fail("Please sign in again.");
            if (!Blocks.follows(s.store, "newsfeed_subscriptions", user, poster)) {
                return Json.fail("You are not subscribed to this news feed.");
            }
            s.store.table("newsfeed_subscriptions").removeIf(f -> Store.same(f.opt("user"), user.opt("id"))
                    && Store.same(f.opt("poster"), poster.opt("id")));
            return Json.ok("You will no longer receive news feed posts from "
                    + Blocks.poster(s.store, poster).optString("name") + ".");
        });
    }

    static Json list(StubServer s, Request r, Predicate<JSONObject> which) {
        JSONObject viewer = r.user();
        if (viewer == null) return Json.fail("Please sign in again.").list("newsfeeds", List.of());
        List<JSONObject> posts = s.store.where("newsfeed", which);
        posts.sort(Comparator.comparing((JSONObject n) -> n.optString("date")).thenComparingInt(n -> n.optInt("id")).reversed());
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject n : posts) out.add(post(s.store, n, viewer));
        return Json.ok("News feed.").list("newsfeeds", out);
    }

    /** NEWSFEED element (title, image, desc, date, id = poster's user id, name, subscription "0"/"1") seen by viewer. */
    public static JSONObject post(Store st, JSONObject n, JSONObject viewer) {
        JSONObject poster = st.get("users", n.opt("user"));
        return rec("title", n.optString("title"), "image", n.optString("image"), "desc", n.optString("desc"),
                "date", n.optString("date"), "id", n.optString("user"),
                "name", poster == null ? "" : Blocks.poster(st, poster).optString("name"),
                "subscription", Blocks.follows(st, "newsfeed_subscriptions", viewer, poster) ? "1" : "0");
    }
}
