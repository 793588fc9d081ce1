// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;
import static stubserver.Store.set;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Account and profile (api_contract.md §1.5-1.9, §7.5): the terms and privacy pages, profile_fragment.php
 * (from the user record, job_interests {user, category} and job_categories), update_profile.php (name),
 * update_phone.php and confirm_phone.php (a code "sent" to the new phone; table phone_changes {id (token),
 * user, phone, code, tries, date}), change_pic.php (multipart "image", kept with ImFiles and stored in
 * users.pic) and update_current_location.php (users.lat / long).
 */
public final class ProfileApi {
    private ProfileApi() {}

    public static void register(StubServer s) {
        s.route("terms.php", r -> page("Terms of Use", "By using CloseApp you agree to give true details about "
                + "yourself and your business, to post only lawful offers, adverts and jobs, and to pay for the "
                + "services you order from your wallet."));
        s.route("privacy.php", r -> page("Privacy Policy", "CloseApp keeps your name, phone number, picture and "
                + "location to show you companies, offers and people near you. Your phone number is shown only "
                + "to the people you contact."));
        s.route("profile_fragment.php", r -> profile(s, r));
        s.route("update_profile.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.");
            String name = r.param("name").trim();
            if (name.isEmpty()) return Json.fail("Please enter your name.");
            set(user, "name", name);
            return Json.ok("Your name has been changed to " + name + ".");
        });
        s.route("update_phone.php", r -> updatePhone(s, r));
        s.route("confirm_phone.php", r -> confirmPhone(s, r));
        s.route("change_pic.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.");
            Request.Part image = r.file("image");
            if (image == null || image.data.length == 0) return Json.fail("Please choose a picture.");
            set(user, "pic", s.files.save(image));
            return Json.ok("Your picture has been updated.").put("pic", user.opt("pic"));
        });
        s.route("update_current_location.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.");
            if (!AccountApi.isNumber(r.param("lat")) || !AccountApi.isNumber(r.param("lon"))) {
                return Json.fail("Your location could not be read.");
            }
            set(user, "lat", r.param("lat").trim());
            set(user, "long", r.param("lon").trim());
            return Json.ok("Your location has been updated.");
        });
    }

    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    static Json profile(StubServer s, Request r) {
        JSONObject user = r.user();
        if (user == null) return Json.fail("Please sign in again.");
        List<JSONObject> interests = new ArrayList<>();
        for (JSONObject i : s.store.where("job_interests", "user", user.opt("id"))) {
            JSONObject c = s.store.get("job_categories", i.opt("category"));
            interests.add(rec("id", i.opt("id"), "name", c == null ? "" : c.optString("name")));
        }
        return Json.of().plain("success", 1).put("name", user.opt("name")).put("phone", user.opt("phone"))
                .put("pic", user.opt("pic")).put("wallet", WalletApi.money(WalletApi.balance(user)))
                .put("lat", user.opt("lat")).put("long", user.opt("long"))
                .put("subscription", JobsApi.subscribed(user) ? 1 : 0).put("cv", user.opt("cv"))
                .put("job_profile", user.opt("job_profile")).list("interests", interests, "id", "name");
    }

    static Json updatePhone(StubServer s, Request r) {
        JSONObject user = r.user();
        if (user == null) return Json.fail("Please sign in again.").put("id", "");
        String phone = StubServer.normalPhone(r.param("phone"));
        if (phone == null) return Json.fail("Please enter a valid phone number.").put("id", "");
        if (phone.equals(user.optString("phone"))) return Json.fail("This is already your phone number.").put("id", "");
        if (s.store.find("users", "phone", phone) != null) {
            return Json.fail("This phone number is used by another account.").put("id", "");
        }
        s.store.delete("phone_changes", "user", user.opt("id"));
        String code = Store.digits(4);
        JSONObject c = s.store.insert("phone_changes", rec("id", Store.token(), "user", user.opt("id"), "phone", phone,
                "code", code, "tries", 0, "date", StubServer.now()));
        s.sms(phone, "Your CloseApp code to change your phone number is " + code, code);
        return Json.ok("A code has been sent to " + phone + ".").put("id", c.opt("id"));
    }

    static Json confirmPhone(StubServer s, Request r) {
        JSONObject user = r.user();
        if (user == null) return Json.fail("Please sign in again.");
        JSONObject c = s.store.get("phone_changes", r.param("cid"));
        if (c == null || !Store.same(c.opt("user"), user.opt("id"))) {
            return Json.fail("This phone change is no longer valid. Please enter your new number again.");
        }
        if (c.optInt("tries") >= AccountApi.MAX_TRIES) return Json.fail("Too many wrong codes. Please enter your new number again.");
        if (!c.optString("code").equals(r.param("code").trim())) {
            set(c, "tries", c.optInt("tries") + 1);
            return Json.fail("Wrong code. Please enter the code sent to " + c.optString("phone") + ".");
        }
        if (s.store.find("users", "phone", c.opt("phone")) != null) {
            s.store.delete("phone_changes", "id", c.opt("id"));
            return Json.fail("This phone number is used by another account.");
        }
        set(user, "phone", c.optString("phone"));
        s.store.delete("phone_changes", "id", c.opt("id"));
        return Json.ok("Your phone number has been changed to " + c.optString("phone") + ".");
    }
}
