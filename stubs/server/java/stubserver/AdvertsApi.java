// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;
import static stubserver.Store.set;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Sponsored adverts (api_contract.md §6.5-6.12, §7.2), table adverts {id, user, title, desc, image, website,
 * more, target 1/2, amount (budget), balance, status, clicks, date}. An advert is posted (advertise.php,
 * multipart over https, checked first by validate_advert_form.php) as 3 "Inactive"; activate_advert.php
 * pays its budget from the wallet (WalletApi.charge) and makes it 1 "Active"; pause_advert.php and
 * resume_advert.php move it between 1 and 2 "Paused"; delete_advert.php removes one that is neither.
 * Each click (ad_clicked.php) is counted and costs COST_PER_CLICK of the balance; when the balance can't
 * pay for another click the advert falls back to 3 and its owner is notified (push action 6).
 */
public final class AdvertsApi {
    static final double COST_PER_CLICK = 0.50;
    static final String[] STATUS = Blocks.OFFER_STATUS;

    private AdvertsApi() {}

    public static void register(StubServer s) {
        s.route("advert_cost.php", r -> Json.ok("").put("cost", "GH\u20B5 " + WalletApi.money(COST_PER_CLICK)
                + " per click: each click on your advert is paid from its budget."));
        s.route("validate_advert_form.php", r -> {
            String refusal = check(r, !r.param("image").trim().isEmpty());
            return refusal != null ? Json.fail(refusal) : Json.ok("Please confirm your advert.");
        });
        s.route("advertise.php", r -> advertise(s, r));
        s.route("adverts.php", r -> {
            JSONObject user = r.user();
            List<JSONObject> rows = new ArrayList<>();
            if (user == null) return Json.fail("Please sign in again.").list("adverts", rows);
            for (JSONObject a : s.store.where("adverts", "user", user.opt("id"))) rows.add(element(a));
            return Json.ok("").list("adverts", rows);
        });
        s.route("activate_advert.php", r -> activate(s, r));
        s.route("pause_advert.php", r -> move(s, r, 1, 2, "Your advert has been paused.", "Only an active advert can be paused."));
        s.route("resume_advert.php", r -> move(s, r, 2, 1, "Your advert is active again.", "Only a paused advert can be resumed."));
        s.route("delete_advert.php", r -> {
            JSONObject a = own(s, r);
            if (a == null) return Json.fail("This advert was not found.");
            if (a.optInt("status") == 1 || a.optInt("status") == 2) return Json.fail("An active or paused advert can't be deleted.");
            s.store.delete("adverts", "id", a.opt("id"));
            return Json.ok("Your advert has been deleted.");
        });
        s.route("advert.php", r -> {
            JSONObject a = s.store.get("adverts", r.param("aid"));
            if (r.user() == null || a == null) return Json.fail("This advert is no longer available.");
            return Json.ok("").put("title", a.opt("title")).put("desc", a.opt("desc")).put("image", a.opt("image"))
                    .put("website", a.opt("website")).put("more", a.opt("more"));
        });
        s.route("ad_clicked.php", r -> {
            JSONObject a = s.store.get("adverts", r.param("ad"));
            if (r.user() == null || a == null) return Json.fail("This advert is no longer available.");
            set(a, "clicks", a.optInt("clicks") + 1);
            if (a.optInt("status") == 1) {
                double left = a.optDouble("balance", 0) - COST_PER_CLICK;
                set(a, "balance", Math.max(0, left));
                if (left < COST_PER_CLICK) {
                    set(a, "status", 3);
                    ChatApi.push(s, s.store.get("users", a.opt("user")), Json.of().put("action", "6").put("title", "Your advert has ended")
                            .put("message", "The budget of " + a.optString("title") + " has run out.").put("image", a.opt("image")));
                }
            }
            return Json.ok("Thank you for your interest.");
        });
    }

    /** The refusal of an advert form (parameters of validate_advert_form.php / advertise.php), or null. */
    static String check(Request r, boolean hasImage) {
        if (r.user() == null) return "Please sign in again.";
        if (!AccountApi.isNumber(r.param("amount"))) return "Please enter your budget as a number.";
        if (WalletApi.amount(r.param("amount")) < COST_PER_CLICK) return minimum();
        if (r.param("title").trim().isEmpty()) return "Please enter the title of your advert.";
        if (r.param("desc").trim().isEmpty()) return "Please enter the description of your advert.";
        if (!hasImage) return "Please choose a picture for your advert.";
        String website = r.param("website").trim();
        if (!website.isEmpty() && !website.matches("(?i)https?://[^\\s/]+\\.[^\\s]+")) {
            return "Please enter a valid website address, starting with http:// or https://.";
        }
        if (website.isEmpty() && r.param("more").trim().isEmpty()) return "Please enter your website or more about your advert.";
        if (!r.param("target").trim().matches("[12]")) return "Please choose who should see your advert.";
        return null;
    }

    static Json advertise(StubServer s, Request r) {
        Request.Part image = r.file("image");
        String refusal = check(r, image != null && image.data.length > 0);
        if (refusal != null) return Json.fail(refusal);
        s.store.insert("adverts", rec("user", r.user().opt("id"), "title", r.param("title").trim(),
                "desc", r.param("desc").trim(), "image", s.files.save(image), "website", r.param("website").trim(),
                "more", r.param("more").trim(), "target", Integer.parseInt(r.param("target").trim()),
                "amount", WalletApi.amount(r.param("amount")), "balance", 0, "status", 3, "clicks", 0,
                "date", StubServer.today()));
        return Json.ok("Your advert has been saved. Activate it in My Adverts to pay its budget from your wallet.");
    }

    static Json activate(StubServer s, Request r) {
        JSONObject a = own(s, r);
        if (a == null) return Json.fail("This advert was not found.");
        if (a.optInt("status") != 3) return Json.fail("This advert is already " + STATUS[a.optInt("status")].toLowerCase() + ".");
        double amount = WalletApi.amount(r.param("amount"));
        if (amount < COST_PER_CLICK) return Json.fail(minimum());
        JSONObject user = r.user();
        if (!WalletApi.charge(s.store, user, amount, "Advert: " + a.optString("title"))) {
            return Json.fail("Your wallet holds GH\u20B5 " + WalletApi.money(WalletApi.balance(user)) + ", less than GH\u20B5 "
                    + WalletApi.money(amount) + ". Please top up your wallet.");
        }
        set(a, "amount", amount);
        set(a, "balance", a.optDouble("balance", 0) + amount);
        set(a, "status", 1);
        return Json.ok("Your advert is active.");
    }

    static Json move(StubServer s, Request r, int from, int to, String done, String refusal) {
        JSONObject a = own(s, r);
        if (a == null) return Json.fail("This advert was not found.");
        if (a.optInt("status") != from) return Json.fail(refusal);
        set(a, "status", to);
        return Json.ok(done);
    }

    static String minimum() {
        return "Please enter a budget of at least GH\u20B5 " + WalletApi.money(COST_PER_CLICK) + ".";
    }

    /** The caller's advert named by parameter "ad", or null. */
    static JSONObject own(StubServer s, Request r) {
        JSONObject user = r.user(), a = s.store.get("adverts", r.param("ad"));
        return user == null || a == null || !Store.same(a.opt("user"), user.opt("id")) ? null : a;
    }

    /** An element of adverts.php as AdvertsActivity reads it. */
    static JSONObject element(JSONObject a) {
        int status = a.optInt("status");
        return rec("id", a.opt("id"), "title", a.opt("title"), "desc", a.opt("desc"), "image", a.opt("image"),
                "website", a.opt("website"), "more", a.opt("more"), "target", Blocks.target(a),
                "status", status, "status_text", STATUS[status], "date", a.opt("date"),
                "amount", "GH\u20B5 " + WalletApi.money(a.optDouble("amount", 0)),
                "balance", "GH\u20B5 " + WalletApi.money(a.optDouble("balance", 0)));
    }
}
