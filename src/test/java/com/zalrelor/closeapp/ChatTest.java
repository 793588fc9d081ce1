/*
 * Robolectric tests of chat and push notices against the stub server. The device's user works
 * through the real screens, while each other user acts through Functions calls and raw uploads, as
 * his own device would. Push tokens link the two sides. device and other record a token for each
 * user, pushes reads what the server queued for a token, and TestSupport.deliver hands queued
 * pushes to this device's messaging service. A message's status mark goes from "..." while pending
 * to one check, two checks once delivery is reported, and then a blue colour once it is read.
 */
package com.zalrelor.closeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelor.closeapp.activity.AdvertsActivity;
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.MainActivity;
import com.zalrelor.closeapp.activity.MemberOffersActivity;
import com.zalrelor.closeapp.activity.MessageActivity;
import com.zalrelor.closeapp.activity.MyOffersActivity;
import com.zalrelor.closeapp.activity.NearbyServicesActivity;
import com.zalrelor.closeapp.activity.NewsFeedActivity;
import com.zalrelor.closeapp.other.ChatMessage;
import com.zalrelor.closeapp.other.Config;
import com.zalrelor.closeapp.other.Constants;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Chat and push messages: the device is one user, the other acts through Functions as his own device would. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * One Functions instance makes the other users' server calls and encrypts or decrypts the
     * pushed fields.
     */
    private final Functions f = new Functions();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Server replies and push fields carry encrypted values, and d decrypts the one stored under
     * the given key.
     */
    private String d(JSONObject json, String key) throws Exception {
        return f.decrypt(json.getString(key));
    }

    /** Signs the device's user in; his device's push token is in its preferences and recorded. */
    private JSONObject device(String phone, String token) throws Exception {
        JSONObject me = TestSupport.signIn("Kofi Mensah", phone);
        // The token is kept both in the app's preferences and on the server, so pushes for this
        // user queue under it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constants.PUSH_TOKEN, token).apply();
        f.record_firebase_token(d(me, "session"), token);
        return me;
    }

    /** Signs the other user up from his own device, which records its push token. */
    private JSONObject other(String name, String phone, String token) throws Exception {
        // Only the server learns this user's token; the device preferences keep the device user's
        // token.
        JSONObject o = TestSupport.signUp(name, phone);
        f.record_firebase_token(d(o, "session"), token);
        return o;
    }

    /**
     * The waits below append each call's result to a running array, so each call is treated as
     * returning only pushes not read before. A JSON error fails the test as an AssertionError.
     */
    private static JSONArray pushes(String token) {
        try {
            return new JSONArray(StubServer.control("pushes", token));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The other user's device sends me a file, as MessageActivity does. */
    private void sendFile(JSONObject from, String token, JSONObject me, String name, String content, String mgsId) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        // Builds the same multipart form that the chat screen sends: the raw file plus fields that
        // are each encrypted with f.encrypt.
        MultipartEntity form = new MultipartEntity();
        form.addPart("file", new FileBody(file));
        Map<String, String> fields = new HashMap<>();
        fields.put("id", d(from, "session"));
        // fid carries the sender's push token.
        fields.put("fid", token);
        fields.put("to", d(me, "cid"));
        fields.put("toname", "Kofi Mensah");
        fields.put("toimage", d(me, "pic"));
        fields.put("mgs_id", mgsId);
        for (Map.Entry<String, String> e : fields.entrySet()) form.addPart(e.getKey(), new StringBody(f.encrypt(e.getValue())));
        HttpPost post = new HttpPost(Config.FILE_UPLOAD_URL);
        post.setEntity(form);
        // A non-200 reply fails the test at once rather than showing up later as a missing push.
        assertEquals(200, new DefaultHttpClient().execute(post).getStatusLine().getStatusCode());
    }

    /**
     * Builds the row view at a position straight from the list's adapter, with no recycled view.
     */
    private static View row(Activity a, int id, int position) {
        ListView list = (ListView) a.findViewById(id);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Scans every position for a row whose name matches and fails the test if none does.
     */
    private static View conversation(Activity a, String name) {
        for (int i = 0; i < ((ListView) a.findViewById(R.id.chatsList)).getAdapter().getCount(); i++) {
            View v = row(a, R.id.chatsList, i);
            if (((TextView) v.findViewById(R.id.nameTxt)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no conversation with " + name);
    }

    private static String status(MessageActivity a, int position) {
        return ((TextView) row(a, R.id.messagesContainer, position).findViewById(R.id.messageStatus)).getText().toString();
    }

    /**
     * Waits for the activity's next started intent and returns it whatever its class.
     */
    private static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        TestSupport.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void messageACompanyFromItsPageAndSeeItDeliveredAndRead() throws Exception {
        JSONObject me = device("0211000001", "kofi-1");
        JSONObject ama = other("Ama Boateng", "0211000002", "ama-1");
        // The other user's cid and uid become the chat's recipient, and they are expected back on
        // the intent that returns to the company page.
        Intent company = new Intent(app, CompanyActivity.class).putExtra("back_type", "0")
                .putExtra("id", d(ama, "cid")).putExtra("token", d(ama, "uid")).putExtra("name", "Ama's Shop")
                .putExtra("logo", d(ama, "pic")).putExtra("latitude", "5.6").putExtra("longitude", "-0.2");
        for (String k : new String[] {"about", "region", "town", "landmark", "opening_hrs", "direction", "ghana_post",
                "phone", "alt_phone", "website"}) {
            company.putExtra(k, "");
        }
        CompanyActivity page = Robolectric.buildActivity(CompanyActivity.class, company).setup().get();
        // Pressing message starts the chat, which is then built from that very intent.
        TestSupport.press(page.findViewById(R.id.messageRel));
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, started(page)).setup().get();

        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Hello Ama");
        TestSupport.press(chat.findViewById(R.id.sendRel));
        // Checked right after the press, before any server reply, so the pending mark is set
        // locally.
        assertEquals("...", status(chat, 0));
        // One check once the server has taken the message.
        TestSupport.await(() -> status(chat, 0).equals("\u2713"));

        // The first push queued to the recipient's token is the new message, action 1, with its
        // text and both names encrypted.
        JSONObject push = pushes("ama-1").getJSONObject(0);
        assertEquals("1", push.getString("action"));
        assertEquals("Hello Ama", d(push, "message"));
        assertEquals("Ama's Shop", d(push, "toname"));
        assertEquals("Kofi Mensah", d(push, "fromname"));
        // The recipient reports status 2 for that message id, and the server queues exactly one
        // push back to this device.
        f.updateMessageStatus(d(ama, "session"), d(push, "message_id"), "2", d(me, "cid"), d(ama, "cid"));
        assertEquals(1, TestSupport.deliver("kofi-1"));
        // Two checks once the delivery report arrives.
        TestSupport.await(() -> status(chat, 0).equals("\u2713\u2713"));

        // Marking all messages read brings one more push, and it changes the mark's colour rather
        // than its symbol.
        f.allMessagesRead(d(ama, "session"), d(me, "cid"));
        assertEquals(1, TestSupport.deliver("kofi-1"));
        TestSupport.await(() -> ((TextView) row(chat, R.id.messagesContainer, 0).findViewById(R.id.messageStatus))
                .getCurrentTextColor() == Color.parseColor("#83D8DE"));

        // Back from a chat opened on a company page leads to CompanyActivity with the same id and
        // token.
        TestSupport.press(chat.getSupportActionBar().getCustomView().findViewById(R.id.backhome));
        Intent back = started(chat);
        assertEquals(CompanyActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(d(ama, "cid"), back.getStringExtra("id"));
        assertEquals(d(ama, "uid"), back.getStringExtra("token"));
    }

    @Test
    public void aMessageReceivedIsNotifiedAndOpensTheConversationWhichMarksItRead() throws Exception {
        JSONObject me = device("0211000003", "kofi-3");
        JSONObject kwame = other("Kwame Asare", "0211000004", "kwame-3");
        // Arguments are the sender's session and push token, the recipient's cid, name and
        // picture, the text, and a client message id, matching the fields sendFile uploads.
        f.sendMessage(d(kwame, "session"), "kwame-3", d(me, "cid"), "Kofi Mensah", d(me, "pic"), "Are you open today?", "k1");
        // The sender gets nothing before the device has received the message.
        assertEquals(0, pushes("kwame-3").length());
        assertEquals(1, TestSupport.deliver("kofi-3"));

        Intent open = new Intent(TestSupport.opened()); // a copy: a newer notice updates the pending one's extras
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        // toid names the conversation partner, which here is the sender.
        assertEquals(d(kwame, "cid"), open.getStringExtra("toid"));
        // a second sender's message, notified while the first notice is pending, opens the second conversation
        JSONObject yaw = other("Yaw Boakye", "0211000020", "yaw-3");
        f.sendMessage(d(yaw, "session"), "yaw-3", d(me, "cid"), "Kofi Mensah", d(me, "pic"), "Any tyres?", "y3");
        assertEquals(1, TestSupport.deliver("kofi-3"));
        // The newer notice points to the second sender, while the saved copy still points to the
        // first.
        assertEquals(d(yaw, "cid"), TestSupport.opened().getStringExtra("toid"));
        // The chat opens on the first conversation, taken from the copy.
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals("Are you open today?", ((TextView) row(chat, R.id.messagesContainer, 0).findViewById(R.id.txtMsg)).getText().toString());

        // the service acknowledged delivery and the open conversation is read: the sender learns both
        JSONArray seen = new JSONArray();
        // Waits until the newest push that the sender has received is action 3.
        TestSupport.await(() -> {
            JSONArray l = pushes("kwame-3");
            for (int i = 0; i < l.length(); i++) seen.put(l.opt(i));
            return seen.length() > 0 && seen.optJSONObject(seen.length() - 1).optString("action").equals("3");
        });
        // That action-3 push carries this device user's cid as toid.
        assertEquals(d(me, "cid"), d(seen.getJSONObject(seen.length() - 1), "toid"));

        // my reply from my other device comes back to this one as my own message (action 7)
        f.sendMessage(d(me, "session"), "kofi-tablet", d(kwame, "cid"), "Kwame Asare", d(kwame, "pic"), "Yes, till 9pm", "t1");
        assertEquals(1, TestSupport.deliver("kofi-3"));
        TestSupport.await(() -> ((ListView) chat.findViewById(R.id.messagesContainer)).getAdapter().getCount() == 2);
        // Position 1 follows the received message, and its single check marks it as this user's
        // own sent message.
        assertEquals("\u2713", status(chat, 1));
    }

    @Test
    public void myConversationsShowTheirUnreadCountsAndReload() throws Exception {
        JSONObject me = device("0211000005", "kofi-5");
        JSONObject esi = other("Esi Owusu", "0211000006", "esi-5");
        JSONObject yaw = other("Yaw Darko", "0211000007", "yaw-5");
        f.sendMessage(d(esi, "session"), "esi-5", d(me, "cid"), "Kofi Mensah", d(me, "pic"), "Hi", "e1");
        f.sendMessage(d(esi, "session"), "esi-5", d(me, "cid"), "Kofi Mensah", d(me, "pic"), "Still there?", "e2");
        assertEquals(2, TestSupport.deliver("kofi-5"));

        // Tab "7" opens MainActivity on the chats list, whose fragment is awaited by its tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("tab", "7")).setup().get();
        TestSupport.await(() -> main.getFragmentManager().findFragmentByTag("chats") != null);
        TextView counter = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_chats).getActionView().findViewById(R.id.txtCounter);
        // The drawer counter counts conversations with unread messages, so it reads 1 here, while
        // the row below shows that conversation's 2 unread messages.
        assertEquals("1", counter.getText().toString());
        assertEquals("2", ((TextView) conversation(main, "Esi Owusu").findViewById(R.id.unreadMgsTxt)).getText().toString());

        f.sendMessage(d(yaw, "session"), "yaw-5", d(me, "cid"), "Kofi Mensah", d(me, "pic"), "Hello", "y1");
        assertEquals(1, TestSupport.deliver("kofi-5"));
        // The message from a new sender adds a second conversation to the list.
        TestSupport.await(() -> ((ListView) main.findViewById(R.id.chatsList)).getAdapter().getCount() == 2);

        TestSupport.press(conversation(main, "Esi Owusu").findViewById(R.id.messageitem));
        Intent open = started(main);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(d(esi, "cid"), open.getStringExtra("toid"));
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        TestSupport.press(chat.getSupportActionBar().getCustomView().findViewById(R.id.backhome));
        // Back from a chat opened from the list leads to MainActivity.
        assertEquals(MainActivity.class.getName(), started(chat).getComponent().getClassName());
        assertEquals(1, new SQLiteHandler(app).unread_chats(d(me, "cid"))); // Yaw's only
    }

    @Test
    public void filesGoBothWaysThroughTheServer() throws Exception {
        JSONObject me = device("0211000008", "kofi-8");
        JSONObject ama = other("Ama Boateng", "0211000009", "ama-8");
        File menu = new File(app.getCacheDir(), "menu.txt");
        Files.write(menu.toPath(), "waakye 10".getBytes());
        // back_type "2" with the category and service extras makes back lead to
        // NearbyServicesActivity with the category token and service name.
        Intent fromResults = new Intent(app, MessageActivity.class).putExtra("back_type", "2").putExtra("toid", d(ama, "cid"))
                .putExtra("name", "Ama's Shop").putExtra("logo", d(ama, "pic")).putExtra("category_token", "c1")
                .putExtra("service_token", "s1").putExtra("category_name", "Food").putExtra("service_name", "Catering");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, fromResults).setup().get();
        TestSupport.press(chat.findViewById(R.id.attachRel));
        // Answers the file chooser with the text file, which the chat sends as an attachment.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(menu)));
        TestSupport.await(() -> status(chat, 0).equals("\u2713"));

        JSONObject push = pushes("ama-8").getJSONObject(0);
        // mgs_type "2" marks a file message. Its text is the file name, and attachments holds the
        // name that fileDownloadUrl turns into a download URL.
        assertEquals("2", d(push, "mgs_type"));
        assertEquals("menu.txt", d(push, "message"));
        assertEquals(d(ama, "pic"), d(push, "toimage"));
        assertEquals("waakye 10", new String(new java.net.URL(new Config().fileDownloadUrl(d(push, "attachments")))
                .openStream().readAllBytes()));

        // The reply file is uploaded now but is only delivered after the chat has been left, and a
        // notification then opens MessageActivity.
        sendFile(ama, "ama-8", me, "prices.txt", "banku 15", "a1");

        TestSupport.press(chat.getSupportActionBar().getCustomView().findViewById(R.id.backhome));
        Intent back = started(chat);
        assertEquals(NearbyServicesActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("c1", back.getStringExtra("token"));
        assertEquals("Catering", back.getStringExtra("name"));

        assertEquals(1, TestSupport.deliver("kofi-8"));
        String mine = d(me, "cid"), hers = d(ama, "cid");
        // The received file is stored asynchronously, hence the wait for two stored messages;
        // index 1 is the received one.
        TestSupport.await(() -> new SQLiteHandler(app).getChats(mine, hers).size() == 2);
        ChatMessage received = new SQLiteHandler(app).getChats(mine, hers).get(1);
        assertEquals("prices.txt", received.body);
        // file_path maps the attachment name to the local copy, whose bytes must equal what was
        // uploaded.
        assertEquals("banku 15", new String(Files.readAllBytes(new File(f.file_path(received.attachments)).toPath())));
        TestSupport.await(() -> TestSupport.notification() != null);
        assertEquals(MessageActivity.class.getName(), TestSupport.opened().getComponent().getClassName());
        // the chats list learns of it too
        TestSupport.await(() -> shadowOf((android.app.Application) app).getBroadcastIntents().stream().anyMatch(i -> "chatarrival".equals(i.getAction())));
    }

    @Test
    public void aFileAndATextArrivingTogetherAreBothKeptAndAcknowledged() throws Exception {
        JSONObject me = device("0211000014", "kofi-14");
        JSONObject ama = other("Ama Boateng", "0211000015", "ama-14");
        for (int i = 0; i < 4; i++) { // queued while the phone was offline
            sendFile(ama, "ama-14", me, "menu" + i + ".txt", "kenkey " + i, "f" + i);
            f.sendMessage(d(ama, "session"), "ama-14", d(me, "cid"), "Kofi Mensah", d(me, "pic"), "Text " + i, "t" + i);
        }
        // Four files and four texts, interleaved, are delivered as eight pushes in one batch.
        assertEquals(8, TestSupport.deliver("kofi-14"));
        String mine = d(me, "cid"), hers = d(ama, "cid");
        // All eight must be stored, with none lost where a file and a text arrive together.
        TestSupport.await(() -> new SQLiteHandler(app).getChats(mine, hers).size() == 8);
        JSONArray delivered = new JSONArray(); // the server tells Ama of each message it marks delivered
        // The sender gets one delivery push per message, so the count gathered across polls must
        // reach eight.
        TestSupport.await(() -> {
            JSONArray l = pushes("ama-14");
            for (int i = 0; i < l.length(); i++) delivered.put(l.opt(i));
            return delivered.length() == 8;
        });
    }

    @Test
    public void offerAdvertAndNewsNoticesOpenTheirScreens() throws Exception {
        TestSupport.signIn("Kofi Mensah", "0211000010");
        // Pairs each non-chat action code with the screen that its notice must open.
        String[][] notices = {{"4", MyOffersActivity.class.getName()}, {"5", MemberOffersActivity.class.getName()},
                {"6", AdvertsActivity.class.getName()}, {"8", NewsFeedActivity.class.getName()}};
        com.zalrelor.closeapp.firebase.MyFirebaseMessagingService service =
                Robolectric.setupService(com.zalrelor.closeapp.firebase.MyFirebaseMessagingService.class);
        for (String[] notice : notices) {
            Map<String, String> data = new HashMap<>();
            data.put("action", notice[0]);
            data.put("message", f.encrypt("Notice " + notice[0]));
            data.put("title", f.encrypt("CloseApp"));
            data.put("image", f.encrypt("http://files.example/im_files/default.png"));
            data.put("name", f.encrypt("Adom Pharmacy"));
            data.put("id", f.encrypt("2"));
            // The RemoteMessage is built straight from the data map and handed to the service,
            // without going through push delivery.
            service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
            assertEquals("Notice " + notice[0], TestSupport.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(notice[1], TestSupport.opened().getComponent().getClassName());
            // Actions 5 and 8 also pass the decrypted id and name on to the screen they open.
            if (notice[0].equals("5") || notice[0].equals("8")) {
                assertEquals("2", TestSupport.opened().getStringExtra("id"));
                assertEquals("Adom Pharmacy", TestSupport.opened().getStringExtra("name"));
            }
        }
    }

    @Test
    public void aFileWhoseNameHasNoDotDoesNotStopTheService() throws Exception {
        // pushed as a backend that keeps a name as sent would (the replacement server adds ".bin")
        JSONObject me = device("0211000013", "kofi-13");
        Map<String, String> data = new HashMap<>();
        // Every field is encrypted as the server would send it, and only action stays plain.
        String[][] fields = {{"fromid", "99"}, {"fromname", "Ama Boateng"}, {"fromimage", "http://files.example/im_files/default.png"},
                {"toid", d(me, "cid")}, {"toname", "Kofi Mensah"}, {"toimage", d(me, "pic")}, {"message", "notes"},
                {"attachments", "notes"}, {"mgs_type", "2"}, {"message_id", "n1"}, {"date", "2024-05-01"}, {"time", "2024-05-01 10:00:00"}};
        for (String[] field : fields) data.put(field[0], f.encrypt(field[1]));
        data.put("action", "1");
        // There is no assertion: the test passes if handling finishes without throwing.
        Robolectric.setupService(com.zalrelor.closeapp.firebase.MyFirebaseMessagingService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
    }

    @Test
    public void aChatRowReusedForAnotherChatShowsThatChatsStatus() {
        String pic = "http://files.example/im_files/default.png", at = "2024-05-01 10:00:00";
        com.zalrelor.closeapp.other.ChatsAdapter chats = new com.zalrelor.closeapp.other.ChatsAdapter(app, java.util.Arrays.asList(
                new com.zalrelor.closeapp.other.ChatItem("1", "1", "Kofi", pic, "2", "Ama", pic, "Hi", "", "1", "3", at, 0),
                new com.zalrelor.closeapp.other.ChatItem("1", "3", "Esi", pic, "1", "Kofi", pic, "Hello", "", "1", "2", at, 0),
                new com.zalrelor.closeapp.other.ChatItem("1", "1", "Kofi", pic, "4", "Yaw", pic, "Hey", "", "1", "2", at, 0)));
        // Each call passes the previous row's view as the recycled view, which checks that every
        // bind resets the status text and colour left by the chat shown before.
        View row = chats.getView(0, null, null); // mine, read: blue marks
        assertEquals("", TestSupport.text(chats.getView(1, row, null), R.id.mgsStatus)); // hers: no marks
        TextView status = chats.getView(2, row, null).findViewById(R.id.mgsStatus); // mine, delivered: not blue
        assertTrue(status.getCurrentTextColor() != Color.parseColor("#83D8DE"));
    }

    @Test
    public void anEmptyMessageSendsNothing() throws Exception {
        JSONObject me = device("0211000011", "kofi-11");
        JSONObject ama = other("Ama Boateng", "0211000012", "ama-11");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)
                .putExtra("back_type", "0").putExtra("toid", d(ama, "cid")).putExtra("name", "Ama Boateng")
                .putExtra("image", d(ama, "pic"))).setup().get();
        ((EditText) chat.findViewById(R.id.messageEdit)).setText("   ");
        // The text is only spaces.
        TestSupport.press(chat.findViewById(R.id.sendRel));
        // Nothing is added to the list, stored locally, or pushed to the recipient.
        assertEquals(0, ((ListView) chat.findViewById(R.id.messagesContainer)).getAdapter().getCount());
        assertTrue(new SQLiteHandler(app).getChats(d(me, "cid"), d(ama, "cid")).isEmpty());
        assertEquals(0, pushes("ama-11").length());
    }
}
