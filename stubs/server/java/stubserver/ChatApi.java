// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;
import static stubserver.Store.set;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat (api_contract.md §6.18-6.20, §7.4) and the push queue (§8). message.php and send_file.php store
 * messages {id, mgs_id, from, to, fromname, fromimage, toname, toimage, message, attachments, mgs_type,
 * status 1 sent / 2 delivered / 3 read, date, time} and queue action 1 for the recipient's device and
 * action 7 (the sender's copy) for the sender's device when it is not the sending one (fid);
 * update_message_status.php queues action 2 for the sender, update_all_messages_read.php action 3 for
 * the partner. Files sent are kept by ImFiles and served under http://files.example/im_files/.
 *
 * Push delivery is Firebase's: the queue pushes {token, data, date} holds each payload (a map of
 * strings, "action" plain, the rest encrypted) for the token a user recorded (users.firebase_token,
 * record_firebase_token.php); the host takes them with the control "pushes" (token) and hands each
 * to the app's MyFirebaseMessagingService. Other areas queue their notices with push().
 */
public final class ChatApi {
    private ChatApi() {}

    public static void register(StubServer s) {
        s.route("message.php", r -> send(s, r, r.param("mgs"), "", "1"));
        s.route("send_file.php", r -> {
            Request.Part file = r.file("file");
            if (file == null || file.data.length == 0) return Json.fail("Please choose a file to send.");
            String url = s.files.save(file);
            String original = file.filename.substring(Math.max(file.filename.lastIndexOf('/'), file.filename.lastIndexOf('\\')) + 1);
            return send(s, r, original, url.substring(ImFiles.BASE.length()), "2");
        });
        s.route("update_message_status.php", r -> status(s, r));
        s.route("update_all_messages_read.php", r -> allRead(s, r));
        s.control("pushes", a -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : s.store.where("pushes", "token", a[0])) out.put(p.opt("data"));
            s.store.delete("pushes", "token", a[0]);
            return out.toString();
        });
    }

    /** Queues payload for the device of user (nothing when he recorded no token). */
    public static void push(StubServer s, JSONObject user, Json payload) {
        String token = user == null ? "" : user.optString("firebase_token", "");
        if (!token.isEmpty()) {
            s.store.insert("pushes", rec("token", token, "data", payload.json(), "date", StubServer.now()));
        }
    }

    static Json send(StubServer s, Request r, String text, String attachments, String type) {
        JSONObject from = r.user();
        if (from == null) return Json.fail("Please sign in again.");
        JSONObject to = s.store.get("users", r.param("to"));
        if (to == null || Store.same(to.opt("id"), from.opt("id"))) return Json.fail("This person cannot be reached.");
        if (text.trim().isEmpty()) return Json.fail("Please type a message.");
        String now = StubServer.now();
        JSONObject m = s.store.insert("messages", rec("mgs_id", r.param("mgs_id"), "from", from.opt("id"),
                "to", to.opt("id"), "fromname", from.optString("name"), "fromimage", from.optString("pic"),
                "toname", r.param("toname").isEmpty() ? to.optString("name") : r.param("toname"),
                "toimage", r.param("toimage").isEmpty() ? to.optString("pic") : r.param("toimage"),
                "message", text, "attachments", attachments, "mgs_type", type, "status", 1,
                "date", now.substring(0, 10), "time", now));
        push(s, to, message(m, "1"));
        if (!from.optString("firebase_token").equals(r.param("fid"))) push(s, from, message(m, "7"));
        return Json.ok("Message sent.");
    }

    /** Action 1 (to the recipient) or 7 (the sender's copy) of a messages record. */
    static Json message(JSONObject m, String action) {
        return Json.of().put("action", action).put("fromid", m.opt("from")).put("fromname", m.opt("fromname"))
                .put("fromimage", m.opt("fromimage")).put("toid", m.opt("to")).put("toname", m.opt("toname"))
                .put("toimage", m.opt("toimage")).put("message", m.opt("message"))
                .put("attachments", m.opt("attachments")).put("mgs_type", m.opt("mgs_type"))
                .put("message_id", m.opt("mgs_id")).put("date", m.opt("date")).put("time", m.opt("time"));
    }

    /** The recipient's device acknowledges a message: its status rises, and the sender learns it (action 2). */
    static Json status(StubServer s, Request r) {
        JSONObject user = r.user();
        if (user == null) return Json.fail("Please sign in again.");
        if (!Store.same(user.opt("id"), r.param("to"))) return Json.fail("This message was not sent to you.");
        String ms = r.param("mstatus").trim();
        int status = ms.matches("[1-3]") ? Integer.parseInt(ms) : 0;
        List<JSONObject> l = s.store.where("messages", m -> Store.same(m.opt("from"), r.param("fid"))
                && Store.same(m.opt("to"), r.param("to")) && Store.same(m.opt("mgs_id"), r.param("mid")));
        if (l.isEmpty()) return Json.fail("No such message.");
        JSONObject m = l.get(0);
        if (status > m.optInt("status")) {
            set(m, "status", status);
            push(s, s.store.get("users", m.opt("from")), Json.of().put("action", "2").put("fromid", m.opt("from"))
                    .put("toid", m.opt("to")).put("mgs_status", status).put("message_id", m.opt("mgs_id")));
        }
        return Json.ok("Message status updated.");
    }

    /** The caller read every message the partner (toid) sent him: they become read (3), and the partner learns it (action 3). */
    static Json allRead(StubServer s, Request r) {
        JSONObject user = r.user();
        if (user == null) return Json.fail("Please sign in again.");
        List<JSONObject> l = s.store.where("messages", m -> Store.same(m.opt("from"), r.param("toid"))
                && Store.same(m.opt("to"), user.opt("id")) && m.optInt("status") < 3);
        for (JSONObject m : l) set(m, "status", 3);
        if (!l.isEmpty()) {
            push(s, s.store.get("users", r.param("toid")), Json.of().put("action", "3")
                    .put("fromid", r.param("toid")).put("toid", user.opt("id")));
        }
        return Json.ok(l.size() + " message" + (l.size() == 1 ? "" : "s") + " read.");
    }
}
