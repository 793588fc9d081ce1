// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;
import static stubserver.Store.set;

import org.json.JSONObject;

/**
 * Sign-up / log-in (api_contract.md §1.1-1.3): verify_phone.php -> SMS code -> verify_code.php, and
 * resend_code.php; record_firebase_token.php keeps the device's push token (users.firebase_token). Tables: verifications {id (token), name, phone, code, tries, date},
 * users {id = cid, uid, name, phone, pic, lat, long, user_type, ...}, sessions {id, token, user, date}.
 * The code is "sent" with StubServer.sms (printed; StubServer.lastCode(phone) reads it back).
 */
public final class AccountApi {
    static final int MAX_TRIES = 5;

    private AccountApi() {}

    public static void register(StubServer s) {
        s.route("verify_phone.php", r -> verifyPhone(s, r));
        s.route("verify_code.php", r -> verifyCode(s, r));
        s.route("resend_code.php", r -> resendCode(s, r));
        s.route("record_firebase_token.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.");
            set(user, "firebase_token", r.param("fid"));
            return Json.ok("Device registered.");
        });
    }

    static Json verifyPhone(StubServer s, Request r) {
        String name = r.param("name").trim();
        String phone = StubServer.normalPhone(r.param("phone"));
        if (name.isEmpty()) return Json.fail("Please enter your name.").put("id", "");
        if (phone == null) return Json.fail("Please enter a valid phone number.").put("id", "");
        JSONObject v = s.store.find("verifications", "phone", phone);
        if (v == null) v = s.store.insert("verifications", rec("id", Store.token(), "phone", phone));
        set(v, "name", name);
        sendCode(s, v);
        return Json.ok("A verification code has been sent to " + phone + ".").put("id", v.opt("id"));
    }

    static Json verifyCode(StubServer s, Request r) {
        JSONObject v = s.store.get("verifications", r.param("id"));
        if (v == null) return Json.fail("This verification is no longer valid. Please enter your phone number again.");
        if (v.optInt("tries") >= MAX_TRIES) return Json.fail("Too many wrong codes. Please ask for a new code.");
        if (!v.optString("code").equals(r.param("code").trim())) {
            set(v, "tries", v.optInt("tries") + 1);
            return Json.fail("Wrong code. Please enter the code sent to " + v.optString("phone") + ".");
        }
        JSONObject user = s.store.find("users", "phone", v.opt("phone"));
        if (user == null) user = newUser(s, v.optString("name"), v.optString("phone"));
        else set(user, "name", v.optString("name"));
        if (isNumber(r.param("lag")) && isNumber(r.param("long"))) {
            set(user, "lat", r.param("lag").trim());
            set(user, "long", r.param("long").trim());
        }
        String token = Store.token();
        s.store.insert("sessions", rec("token", token, "user", user.opt("id"), "date", StubServer.now()));
        s.store.delete("verifications", "id", v.opt("id"));
        return Json.ok("Your phone number has been verified.")
                .put("name", user.opt("name")).put("pic", user.opt("pic")).put("phone", user.opt("phone"))
                .put("cid", user.opt("id")).put("uid", user.opt("uid")).put("session", token);
    }

    static Json resendCode(StubServer s, Request r) {
        JSONObject v = s.store.get("verifications", r.param("id"));
        if (v == null) return Json.fail("This verification is no longer valid. Please enter your phone number again.");
        sendCode(s, v);
        return Json.ok("A new code has been sent to " + v.optString("phone") + ".");
    }

    /** A new 4-digit code for the verification, sent by SMS. */
    static void sendCode(StubServer s, JSONObject v) {
        String code = Store.digits(4);
        set(v, "code", code);
        set(v, "tries", 0);
        set(v, "date", StubServer.now());
        s.sms(v.optString("phone"), "Your CloseApp verification code is " + code, code);
    }

    /** A new private member (user_type 2) with the default picture. */
    static JSONObject newUser(StubServer s, String name, String phone) {
        return s.store.insert("users", rec("uid", Store.token(), "name", name, "phone", phone,
                "pic", ImFiles.url(ImFiles.DEFAULT_PIC), "lat", "", "long", "", "user_type", 2, "public_chat", 0,
                "job_subscription", 0, "job_expiry", "", "job_profile", "", "cv", "", "firebase_token", "",
                "wallet", 0, "created", StubServer.now()));
    }

    static boolean isNumber(String s) {
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
