/*
 * Handles Firebase push tokens and data messages for the chat and offer features, writing chat
 * rows to the local SQLite store and raising system notifications. onMessageReceived reads the
 * session, passes each payload field through f.decrypt, and branches on an integer "action" value.
 * Chat messages go to the database and then to a "chatarrival" broadcast, while status updates go
 * to an "update_message_status" broadcast. Attachment messages are stored only after
 * downloadSentFileFromServer has fetched the file on an AsyncTask. The per-message fields are
 * shared between these steps, so the download copies them before it runs.
 */
package com.zalrelor.closeapp.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.AdvertsActivity;
import com.zalrelor.closeapp.activity.MemberOffersActivity;
import com.zalrelor.closeapp.activity.MessageActivity;
import com.zalrelor.closeapp.activity.MyOffersActivity;
import com.zalrelor.closeapp.activity.NewsFeedActivity;
import com.zalrelor.closeapp.other.CommonMethods;
import com.zalrelor.closeapp.other.Config;
import com.zalrelor.closeapp.other.Constants;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Both are replaced on every incoming message in onMessageReceived, so their values belong to
     * the latest message.
     */
    private Functions f;
    private SQLiteHandler db;
    /**
     * Read from the stored session on each message; sessionToken is read again by the status task
     * only when that task runs.
     */
    private String sessionToken, userid;
    /**
     * These hold the chat message being handled now. Actions 1 and 7 fill them in, and each new
     * message overwrites them.
     */
    String from, fromname, fromimage, to, toname, toimage, chatter, message, attachments, mgs_type, mgs_status, mgs_id, conversation_id, date, time;

    //Firebase gives this device a new token: keep it until MainActivity sends it to the server
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString(Constants.PUSH_TOKEN, token);
        // Setting the flag back to false on every new token means a token sent earlier is not
        // taken as proof that this one was sent.
        editor.putBoolean(Constants.SENT_TO_SERVER, false);
        editor.apply();
    }

    /**
     * Runs once per incoming push. Only data payloads drive behaviour; a notification payload is
     * just logged. Any JSONException from a missing key or a bad action stops handling of that
     * message after whatever steps have already run.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        // The session map supplies "chatter", "session" and "cid". The sender checks further down
        // compare against chatter and cid.
        HashMap<String, String> user = db.getSession();
        chatter = user.get("chatter");
        sessionToken = user.get("session");
        userid = user.get("cid");

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {

            JSONObject jObj;
            try {
                // The data map has only string values. getInt still accepts a numeric string, so
                // "4" gives 4. A missing or non-numeric action throws before any branch runs.
                jObj = new JSONObject(remoteMessage.getData());
                int action = jObj.getInt("action");
                // Actions 1 to 6 form one if/else chain, and 7 and 8 form a second chain below.
                // Any action value matches at most one branch, and other values do nothing.
                if (action == 1) {
                    from = f.decrypt(jObj.getString("fromid"));
                    fromname = f.decrypt(jObj.getString("fromname"));
                    fromimage = f.decrypt(jObj.getString("fromimage"));
                    to = f.decrypt(jObj.getString("toid"));
                    toname = f.decrypt(jObj.getString("toname"));
                    toimage = f.decrypt(jObj.getString("toimage"));
                    message = f.decrypt(jObj.getString("message"));
                    attachments = f.decrypt(jObj.getString("attachments"));
                    mgs_type = f.decrypt(jObj.getString("mgs_type"));
                    // Action 1 stores its message with status "2", while action 7 uses "1".
                    mgs_status = "2";
                    mgs_id = f.decrypt(jObj.getString("message_id"));
                    date = f.decrypt(jObj.getString("date"));
                    time = f.decrypt(jObj.getString("time"));

                    // The conversation id is looked up locally from the sender and receiver pair,
                    // not taken from the payload.
                    conversation_id = db.getConversationID(from, to);

                    // Type "2" carries a file, so the database insert, notification and broadcast
                    // wait until the download finishes.
                    if (mgs_type.equals("2")) {

                        // Takes the text from the last dot onward. "scan.v2.pdf" gives ".pdf", and
                        // a name with no dot gives an empty extension.
                        String file_ext = attachments.lastIndexOf('.') < 0 ? "" : attachments.substring(attachments.lastIndexOf('.'));
                        String file_name_online = attachments;

                        String[] splitDate = CommonMethods.getCurrentDate().split("-");
                        // The current date must split into at least three dash-separated parts, or
                        // the indexing throws.
                        String currentDate = "" + splitDate[0] + splitDate[1] + splitDate[2];
                        String userChats = ("" + from + to).trim();
                        Random r = new Random();
                        int low = 0;
                        int high = 1000;
                        // nextInt(1000) + 0 gives a value from 0 to 999, so two files from the
                        // same pair on the same day can share a name.
                        int Result = r.nextInt(high - low) + low;

                        // For example, with date parts joined as D, from "12", to "34", a draw of
                        // 57 and attachment "photo.jpg", the local name becomes D +
                        // "-1234-57.jpg". The server name stays in file_name_online for the
                        // download.
                        attachments = currentDate + "-" + userChats + "-" + Result + file_ext;
                        downloadSentFileFromServer(attachments, file_name_online);

                    } else {

                        db.addChatFromSender(from, fromname, fromimage, to, toname, toimage, message, attachments, mgs_type, mgs_status, conversation_id, mgs_id, date, time);

                        // The notification is skipped when the sender equals the stored chatter or
                        // the user's own id. The chat list broadcast is sent on both paths.
                        if (!from.trim().equals(chatter.trim()) && !from.equals(userid)) {
                            String messagebody = "You have a chat message from " + fromname;
                            String title = "Message Alert";
                            Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                            intent.putExtra("back_type", "0");
                            intent.putExtra("name", fromname);
                            intent.putExtra("toid", from);
                            intent.putExtra("id", from);
                            intent.putExtra("image", fromimage);
                            sendNotification(messagebody, title, fromimage, intent);

                            updateChatList(getApplicationContext(), from, fromname, fromimage, to, toname, toimage, date, time, message, attachments, mgs_type, mgs_status, mgs_id);

                        } else {
                            updateChatList(getApplicationContext(), from, fromname, fromimage, to, toname, toimage, date, time, message, attachments, mgs_type, mgs_status, mgs_id);
                        }

                    }

                    // Reports status "2" to the server for both text and file messages. For files
                    // it is sent before the background download has finished or failed.
                    updateMessageStatus(mgs_id, mgs_status, from, to);

                } else if (action == 2) {
                    String fromid = f.decrypt(jObj.getString("fromid"));
                    String toid = f.decrypt(jObj.getString("toid"));
                    f.decrypt(jObj.getString("mgs_status"));
                    String mgs_id = f.decrypt(jObj.getString("message_id"));
                    // Marks only the one message given by message_id with status "2" locally, then
                    // tells open screens to refresh.
                    db.updateMessageStatus(fromid, toid, mgs_id, "2");
                    broadCastMessageStatus(getApplicationContext(), fromid, toid);
                } else if (action == 3) {
                    String fromid = f.decrypt(jObj.getString("fromid"));
                    String toid = f.decrypt(jObj.getString("toid"));
                    // Marks every message of the pair as read. The same status broadcast as action
                    // 2 lets screens reload.
                    db.updateAllMessageRead(("" + fromid).trim(), toid);
                    broadCastMessageStatus(getApplicationContext(), fromid, toid);
                } else if (action == 4) {
                    String message = f.decrypt(jObj.getString("message"));
                    String title = f.decrypt(jObj.getString("title"));
                    String image = f.decrypt(jObj.getString("image"));
                    // Actions 4, 5, 6 and 8 only raise a notification. Each opens a different
                    // screen, and 5 and 8 also pass a name and an id.
                    Intent intent = new Intent(getApplicationContext(), MyOffersActivity.class);
                    sendNotification(message, title, image, intent);
                } else if (action == 5) {
                    String message = f.decrypt(jObj.getString("message"));
                    String title = f.decrypt(jObj.getString("title"));
                    String image = f.decrypt(jObj.getString("image"));
                    String name = f.decrypt(jObj.getString("name"));
                    String id = f.decrypt(jObj.getString("id"));
                    Intent intent = new Intent(getApplicationContext(), MemberOffersActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("id", id);
                    sendNotification(message, title, image, intent);
                } else if (action == 6) {
                    String message = f.decrypt(jObj.getString("message"));
                    String title = f.decrypt(jObj.getString("title"));
                    String image = f.decrypt(jObj.getString("image"));
                    Intent intent = new Intent(getApplicationContext(), AdvertsActivity.class);
                    sendNotification(message, title, image, intent);
                }


                // Action 7 follows the same steps as action 1 but stores status "1" and sends no
                // status update to the server.
                if (action == 7) {
                    from = f.decrypt(jObj.getString("fromid"));
                    fromname = f.decrypt(jObj.getString("fromname"));
                    fromimage = f.decrypt(jObj.getString("fromimage"));
                    to = f.decrypt(jObj.getString("toid"));
                    toname = f.decrypt(jObj.getString("toname"));
                    toimage = f.decrypt(jObj.getString("toimage"));
                    message = f.decrypt(jObj.getString("message"));
                    attachments = f.decrypt(jObj.getString("attachments"));
                    mgs_type = f.decrypt(jObj.getString("mgs_type"));
                    mgs_status = "1";
                    mgs_id = f.decrypt(jObj.getString("message_id"));
                    date = f.decrypt(jObj.getString("date"));
                    time = f.decrypt(jObj.getString("time"));

                    conversation_id = db.getConversationID(from, to);

                    if (mgs_type.equals("2")) {

                        String file_ext = attachments.lastIndexOf('.') < 0 ? "" : attachments.substring(attachments.lastIndexOf('.'));
                        String file_name_online = attachments;

                        String[] splitDate = CommonMethods.getCurrentDate().split("-");
                        String currentDate = "" + splitDate[0] + splitDate[1] + splitDate[2];
                        String userChats = ("" + from + to).trim();
                        Random r = new Random();
                        int low = 0;
                        int high = 1000;
                        int Result = r.nextInt(high - low) + low;

                        attachments = currentDate + "-" + userChats + "-" + Result + file_ext;
                        downloadSentFileFromServer(attachments, file_name_online);

                    } else {

                        db.addChatFromSender(from, fromname, fromimage, to, toname, toimage, message, attachments, mgs_type, mgs_status, conversation_id, mgs_id, date, time);

                        if (!from.trim().equals(chatter.trim()) && !from.equals(userid)) {
                            String messagebody = "You have a chat message from " + fromname;
                            String title = "Message Alert";
                            Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                            intent.putExtra("back_type", "0");
                            intent.putExtra("name", fromname);
                            intent.putExtra("toid", from);
                            intent.putExtra("id", from);
                            intent.putExtra("image", fromimage);
                            sendNotification(messagebody, title, fromimage, intent);

                            updateChatList(getApplicationContext(), from, fromname, fromimage, to, toname, toimage, date, time, message, attachments, mgs_type, mgs_status, mgs_id);

                        } else {
                            updateChatList(getApplicationContext(), from, fromname, fromimage, to, toname, toimage, date, time, message, attachments, mgs_type, mgs_status, mgs_id);
                        }

                    }

                } else if (action == 8) {
                    String message = f.decrypt(jObj.getString("message"));
                    String title = f.decrypt(jObj.getString("title"));
                    String image = f.decrypt(jObj.getString("image"));
                    String name = f.decrypt(jObj.getString("name"));
                    String id = f.decrypt(jObj.getString("id"));
                    Intent intent = new Intent(getApplicationContext(), NewsFeedActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("id", id);
                    sendNotification(message, title, image, intent);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Runs f.updateMessageStatus on an AsyncTask so the network call stays off the calling thread.
     * sessionToken is read from the field when the task runs, not when it is queued.
     */
    private void updateMessageStatus(final String mgs_id, final String mgs_status, final String from, final String to) {

        AsyncTask<Void, Void, Void> updateMessageStatusTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {


                f.updateMessageStatus(sessionToken, mgs_id, mgs_status, from, to);

                return null;
            }
        };

        updateMessageStatusTask.execute();
    }

    /**
     * local_file_name is the generated name that gets stored in the chat row, and server_file_name
     * is the name used to build the download URL.
     */
    private void downloadSentFileFromServer(final String local_file_name, final String server_file_name) {
        //the task keeps this message's values: a newer message overwrites the fields while it downloads
        final String from = this.from, fromname = this.fromname, fromimage = this.fromimage, to = this.to, toname = this.toname, toimage = this.toimage,
                message = this.message, attachments = this.attachments, mgs_type = this.mgs_type, mgs_status = this.mgs_status, mgs_id = this.mgs_id,
                conversation_id = this.conversation_id, date = this.date, time = this.time, chatter = this.chatter, userid = this.userid;
        // db is captured as well, because the field is replaced with a new handler on each
        // message.
        final SQLiteHandler db = this.db;

        AsyncTask<Void, Void, Void> downloadSentFileFromServerTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {

                try {
                    // The server file name is turned into a full URL by Config.fileDownloadUrl.
                    URL url = new URL(new Config().fileDownloadUrl(server_file_name));
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();

                    // The file is written at the path f.file_path builds from the local name,
                    // which is the same name later saved in attachments.
                    String PATH = f.file_path(local_file_name);
                    File file = new File(PATH);
                    try (FileOutputStream fileOutput = new FileOutputStream(file);
                         InputStream inputStream = c.getInputStream()) {

                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;

                        // Copies in 1024-byte chunks until read returns -1 at end of stream. The
                        // resource block closes both streams, and the finally block disconnects.
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                    } finally {
                        c.disconnect();
                    }

                    // This is reached only after the whole body was written. If the URL or any IO
                    // step fails, the message is never stored, notified or broadcast.
                    db.addChatFromSender(from, fromname, fromimage, to, toname, toimage, message, attachments, mgs_type, mgs_status, conversation_id, mgs_id, date, time);

                    if (!from.trim().equals(chatter.trim()) && !from.equals(userid)) {
                        String messagebody = "You have a chat message from " + fromname;
                        String title = "Message Alert";
                        Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                        intent.putExtra("back_type", "0");
                        intent.putExtra("name", fromname);
                        intent.putExtra("toid", from);
                        intent.putExtra("id", from);
                        intent.putExtra("image", fromimage);
                        sendNotification(messagebody, title, fromimage, intent);

                        updateChatList(getApplicationContext(), from, fromname, fromimage, to, toname, toimage, date, time, message, attachments, mgs_type, mgs_status, mgs_id);

                    } else {
                        updateChatList(getApplicationContext(), from, fromname, fromimage, to, toname, toimage, date, time, message, attachments, mgs_type, mgs_status, mgs_id);
                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };

        downloadSentFileFromServerTask.execute();
    }


    /**
     * Builds and posts one notification. The large icon is fetched over the network on the calling
     * thread before posting, either the service's message thread or the download task's thread.
     */
    public void sendNotification(String messageBody, String title, String largeIcon, Intent intent) {

        // If the target activity is already in the task, activities above it are closed instead of
        // stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by all notifications, so FLAG_UPDATE_CURRENT replaces the
        // extras of any earlier pending intent with this one's. FLAG_ONE_SHOT lets it fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(getBitmapFromURL(largeIcon))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces the one shown before, whatever its
        // kind.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Returns null on any IOException, and the notification is then built without a large icon.
     * The stream is not closed when decoding or reading throws.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the "chatarrival" broadcast that receivers use to add a message to open chat screens.
     * The extra keys, including "mgs_id" for the id, must match what those receivers read.
     */
    static void updateChatList(Context mcontext, String from, String fromname, String fromimage, String to, String toname, String toimage, String date, String time, String message, String attachments, String message_type, String message_status, String message_id) {
        Intent intent = new Intent("chatarrival");
        intent.putExtra("from", from);
        intent.putExtra("fromimage", fromimage);
        intent.putExtra("fromname", fromname);
        intent.putExtra("to", to);
        intent.putExtra("toname", toname);
        intent.putExtra("toimage", toimage);
        intent.putExtra("message", message);
        intent.putExtra("attachments", attachments);
        intent.putExtra("message_type", message_type);
        intent.putExtra("message_status", message_status);
        intent.putExtra("date", date);
        intent.putExtra("time", time);
        intent.putExtra("mgs_id", message_id);
        mcontext.sendBroadcast(intent);
    }

    /**
     * Carries only the pair of ids, so receivers must reload statuses for that conversation
     * themselves.
     */
    static void broadCastMessageStatus(Context mcontext, String from, String to) {
        Intent intent = new Intent("update_message_status");
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        mcontext.sendBroadcast(intent);
    }

}
