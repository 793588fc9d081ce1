// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;
import static stubserver.Store.set;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONObject;

/**
 * Offers (api_contract.md §5): offers {id, user, title, desc, image, target, status, date}, status 3
 * inactive (posted, not paid: MyOfferAdapter's menu then offers Activate), 1 active, 2 paused; target 1
 * "Near Me" (seen within NEAR_KM of the poster), 2 "The Whole Country". offer.php (multipart over https) posts an inactive offer with its picture;
 * activate_offer.php charges the offer cost to the wallet and notifies the poster (push action 4) and
 * his offer subscribers (action 5, opening his offers); pause/resume/delete_offer.php change it;
 * the listings show active offers as OFFER elements (Blocks.offer). Following a poster's offers:
 * offer_subscriptions {user, poster}.
 */
public final class OffersApi {
    static final double COST = 5;
    static final double NEAR_KM = 30;

    private OffersApi() {}

    public static void register(StubServer s) {
        Store st = s.store;
        s.route("offer_cost.php", r -> Json.of().put("cost", "GH\u20B5 " + WalletApi.money(COST)));
        s.route("validate_offer_form.php", r -> {
            String error = r.user() == null ? "Please sign in again." : formError(r, !r.param("image").trim().isEmpty());
            return error == null ? Json.ok("Please confirm your offer.") : Json.fail(error);
        });
        s.route("offer.php", r -> {
            JSONObject user = r.user();
            String error = user == null ? "Please sign in again." : formError(r, r.file("image") != null);
            if (error != null) return Json.fail(error);
            st.insert("offers", rec("user", user.opt("id"), "title", r.param("title").trim(), "desc", r.param("desc").trim(),
                    "image", s.files.save(r.file("image")), "target", Integer.parseInt(r.param("target").trim()),
                    "status", 3, "date", StubServer.today()));
            return Json.ok("Your offer has been posted. Activate it in My Offers to publish it.");
        });
        s.route("my_offers.php", r -> {
            JSONObject user = r.user();
            List<JSONObject> out = new ArrayList<>();
            if (user != null) {
                for (JSONObject o : st.where("offers", "user", user.opt("id"))) {
                    JSONObject b = rec("id", o.opt("id"), "status", o.optInt("status"),
                            "status_text", Blocks.OFFER_STATUS[o.optInt("status")], "target", Blocks.target(o));
                    for (String k : new String[] {"title", "image", "desc", "date"}) set(b, k, o.optString(k));
                    out.add(0, b);
                }
            }
            return Json.of().list("offers", out);
        });
        s.route("activate_offer.php", r -> change(st, r, 3, "This offer is already active.", (user, o) -> {
            if (!WalletApi.charge(st, user, COST, "Offer: " + o.optString("title"))) {
                return "Your wallet holds GH\u20B5 " + WalletApi.money(WalletApi.balance(user)) + ", less than the offer cost of GH\u20B5 "
                        + WalletApi.money(COST) + ". Please top up your wallet.";
            }
            set(o, "status", 1);
            String name = Blocks.poster(st, user).optString("name");
            ChatApi.push(s, user, Json.of().put("action", "4").put("title", "Your offer is active")
                    .put("message", o.optString("title")).put("image", o.opt("image")));
            Json news = Json.of().put("action", "5").put("title", "New offer from " + name).put("message", o.optString("title"))
                    .put("image", o.opt("image")).put("name", name).put("id", user.opt("id"));
            for (JSONObject x : st.where("offer_subscriptions", "poster", user.opt("id"))) ChatApi.push(s, st.get("users", x.opt("user")), news);
            return null;
        }, "Your offer is now active."));
        s.route("pause_offer.php", r -> change(st, r, 1, "Only an active offer can be paused.", (user, o) -> {
            set(o, "status", 2);
            return null;
        }, "Your offer has been paused."));
        s.route("resume_offer.php", r -> change(st, r, 2, "Only a paused offer can be resumed.", (user, o) -> {
            set(o, "status", 1);
            return null;
        }, "Your offer is active again."));
        s.route("delete_offer.php", r -> change(st, r, -1, "", (user, o) -> {
            st.delete("offers", "id", o.opt("id"));
            return null;
        }, "Your offer has been deleted."));
        s.route("nearby_offers.php", r -> listing(st, r, o -> true, NEAR_KM));
        s.route("offers_in_country.php", r -> listing(st, r, o -> o.optInt("target") == 2, Double.MAX_VALUE));
        s.route("member_offers.php", r -> {
            JSONObject viewer = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : st.where("offers", "user", r.param("mid").trim())) {
                boolean mine = viewer != null && Store.same(viewer.opt("id"), o.opt("user"));
                if (mine || o.optInt("status") == 1) out.add(0, Blocks.offer(st, o, viewer));
            }
            return Json.of().list("offers", out);
        });
        s.route("subscribed_offers.php", r -> {
            JSONObject viewer = r.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : st.where("offers", "status", 1)) {
                if (Blocks.follows(st, "offer_subscriptions", viewer, st.get("users", o.opt("user")))) out.add(0, Blocks.offer(st, o, viewer));
            }
            return Json.of().list("offers", out).put("message", "You have not subscribed to any company's offers yet.");
        });
        s.route("subscribe_to_offer.php", r -> {
            JSONObject user = r.user(), poster = st.get("users", r.param("tid").trim());
            if (user == null) return Json.fail("Please sign in again.");
            if (poster == null) return Json.fail("This member is no longer on CloseApp.");
            if (Store.same(user.opt("id"), poster.opt("id"))) return Json.fail("You cannot subscribe to your own offers.");
            if (Blocks.follows(st, "offer_subscriptions", user, poster)) {
                return Json.fail("You are already subscribed to offers from " + poster.optString("name") + ".");
            }
            st.insert("offer_subscriptions", rec("user", user.opt("id"), "poster", poster.opt("id"), "date", StubServer.now()));
            return Json.ok("You will now see the offers of " + poster.optString("name") + ".");
        });
        s.route("unsubscribe_to_offer.php", r -> {
            JSONObject user = r.user(), poster = st.get("users", r.param("tid").trim());
            if (user == null) return Json.fail("Please sign in again.");
            if (!Blocks.follows(st, "offer_subscriptions", user, poster)) return Json.fail("You are not subscribed to these offers.");
            st.table("offer_subscriptions").removeIf(x -> Store.same(x.opt("user"), user.opt("id")) && Store.same(x.opt("poster"), poster.opt("id")));
            return Json.ok("You will no longer see the offers of " + poster.optString("name") + ".");
        });
    }

    /** What is wrong with an offer form (title, desc, target 1 or 2, a picture), or null. */
    static String formError(Request r, boolean hasImage) {
        if (r.param("title").trim().isEmpty()) return "Please enter the title of your offer.";
        if (r.param("desc").trim().isEmpty()) return "Please describe your offer.";
        if (!hasImage) return "Please choose a picture for your offer.";
        if (!r.param("target").trim().matches("[12]")) return "Please choose who should see your offer.";
        return null;
    }

    interface Change { String apply(JSONObject user, JSONObject offer); }

    /** A change of one of the caller's offers (fid), allowed from status from (-1: any); returns success or the refusal. */
    static Json change(Store st, Request r, int from, String wrongStatus, Change c, String done) {
        JSONObject user = r.user(), o = st.get("offers", r.param("fid").trim());
        if (user == null) return Json.fail("Please sign in again.");
        if (o == null || !Store.same(o.opt("user"), user.opt("id"))) return Json.fail("This offer is not on record.");
        if (from >= 0 && o.optInt("status") != from) return Json.fail(wrongStatus);
        String refused = c.apply(user, o);
        return refused == null ? Json.ok(done) : Json.fail(refused);
    }

    /** Active offers that pass the test and whose poster is within km of lat/long, nearest first. */
    static Json listing(Store st, Request r, Predicate<JSONObject> test, double km) {
        JSONObject viewer = r.user();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : st.where("offers", "status", 1)) {
            JSONObject b = Blocks.offer(st, o, viewer);
            double d = Blocks.km(r.param("lat"), r.param("long"), b.optString("latitude"), b.optString("longitude"));
            if (test.test(o) && d <= km) out.add(set(b, "km", d));
        }
        out.sort(Comparator.comparingDouble(b -> b.optDouble("km")));
        return Json.of().list("offers", out);
    }
}
