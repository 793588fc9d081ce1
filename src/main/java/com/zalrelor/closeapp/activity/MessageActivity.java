/*
 * Shows and sends the chat with one partner, whose id, name and picture come from the launching
 * Intent, while the signed-in user's details come from the local session row. Each outgoing text
 * or file is first saved to the local database and shown with loadChats, then posted in a
 * background task. sent() marks the saved row with status "1" once the server reports success. Two
 * broadcast receivers live only between onResume and onPause, and they reload the list when a chat
 * or status broadcast concerns this partner. resetChatter holds the partner id while the screen is
 * visible and is cleared with "" on pause and on back.
 */
package com.zalrelor.closeapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.AndroidMultiPartEntity;
import com.zalrelor.closeapp.other.ChatAdapter;
import com.zalrelor.closeapp.other.ChatMessage;
import com.zalrelor.closeapp.other.CommonMethods;
import com.zalrelor.closeapp.other.Config;
import com.zalrelor.closeapp.other.Constants;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.PathUtil;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult for the file chooser; onActivityResult acts only when this
     * same code comes back.
     */
    private static final int REQUESTCODE_PICK_FILE = 1;

    private Functions f;
    private SQLiteHandler db;
    private SessionManager session;
    private ProgressBar bar;

    /**
     * Signed-in user's values, read once in onCreate from db.getSession and reused by every
     * database call and upload.
     */
    private String sessionToken, userid, myname, mypic;
    /**
     * Partner id, display name and picture, plus back_type, which decides where goBack returns;
     * all are taken from the launching Intent.
     */
    private String toid, name, image, back_type;

    private ListView messagesContainer;
    private EditText messageEdit;
    private ChatAdapter chatAdapter;
    /**
     * Replaced on every loadChats call, which builds a new adapter around the new list instead of
     * notifying the old one.
     */
    private ArrayList<ChatMessage> chatHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        // The map is read with the keys "session", "cid", "name" and "pic"; a missing key gives
        // null through HashMap.get.
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        userid = user.get("cid");
        myname = user.get("name");
        mypic = user.get("pic");

        Intent i = getIntent();
        toid = i.getStringExtra("toid");
        name = i.getStringExtra("name");
        image = i.getStringExtra("image");
        // Callers may pass the picture as "image" or as "logo"; "logo" is read only when "image"
        // is absent.
        if (image == null) {
            image = i.getStringExtra("logo");
        }
        back_type = i.getStringExtra("back_type");

        // With no action bar, the whole custom header is skipped, including the back arrow and the
        // title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText(name);
        }

        bar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden at start; the bar is shown only while a file upload runs, in sendFile, and hidden
        // again in sent().
        bar.setVisibility(View.GONE);

        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageEdit = (EditText) findViewById(R.id.messageEdit);

        loadChats();

        //the conversation is read
        db.updateAllMessageRead(toid, userid);
        // The local read flag is updated first and the server is told afterwards in the
        // background; that task has no onPostExecute, so its reply is dropped.
        new update_all_messages_read().execute();

        RelativeLayout sendRel = (RelativeLayout) findViewById(R.id.sendRel);
        sendRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of whitespace sends nothing.
                String message = messageEdit.getText().toString().trim();
                if (!message.isEmpty()) {
                    // The same id goes into the local row and the server request, so sent() can
                    // find this row later with updateMessageStatus.
                    String mgs_id = messageId();
                    // Type "1" marks a text message. The row is stored before the network check,
                    // so an offline message stays in the list with the initial status "" and is
                    // never posted.
                    db.addChat(userid, myname, mypic, toid, name, image, message, "", "1", "",
                            db.getConversationID(userid, toid), mgs_id);
                    messageEdit.setText("");
                    loadChats();

                    if (!f.networkAvailable(getApplicationContext())) {
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        return;
                    }
                    new send_message(message, mgs_id).execute();
                }
            }
        });

        RelativeLayout attachRel = (RelativeLayout) findViewById(R.id.attachRel);
        attachRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select File"), REQUESTCODE_PICK_FILE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The partner id is set while this screen is in front; onPause and goBack reset it to "".
        f.resetChatter(getApplicationContext(), toid);
        // onPause unregisters these same two receivers, so registration must stay paired with
        // resume and pause; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        registerReceiver(chatArrival, new IntentFilter("chatarrival"));
        registerReceiver(messageStatus, new IntentFilter("update_message_status"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(chatArrival);
        unregisterReceiver(messageStatus);
        f.resetChatter(getApplicationContext(), "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns a result other than RESULT_OK or null data, and nothing
        // happens in that case.
        if (requestCode == REQUESTCODE_PICK_FILE && resultCode == RESULT_OK && data != null) {
            String file_path = null;
            try {
                // Any exception from PathUtil leaves file_path null, so the user sees the "File
                // does not exist." toast.
                file_path = PathUtil.getPath(getApplicationContext(), data.getData());
            } catch (Exception e) {

            }

            if (file_path != null && new File(file_path).exists()) {
                sendFile(file_path);
            } else {
                Toast.makeText(getApplicationContext(), "File does not exist.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //A message of the partner arrived (or my own, sent from another device)
    private final BroadcastReceiver chatArrival = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A message from the partner is marked read both locally and on the server before the
            // reload. A message sent to the partner from elsewhere only reloads the list.
            if (toid.equals(intent.getStringExtra("from"))) {
                db.updateAllMessageRead(toid, userid);
                new update_all_messages_read().execute();
                loadChats();
            } else if (toid.equals(intent.getStringExtra("to"))) {
                loadChats();
            }
        }
    };

    //My messages were delivered or read
    private final BroadcastReceiver messageStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A status change in either direction of this conversation refreshes the ticks by
            // reloading the whole list.
            if (toid.equals(intent.getStringExtra("from")) || toid.equals(intent.getStringExtra("to"))) {
                loadChats();
            }
        }
    };

    private void loadChats() {
        // The whole conversation is fetched again, and the list then jumps to its last row so the
        // newest message is visible.
        chatHistory = db.getChats(userid, toid);
        chatAdapter = new ChatAdapter(this, chatHistory);
        messagesContainer.setAdapter(chatAdapter);
        messagesContainer.setSelection(chatAdapter.getCount() - 1);
    }

    private String messageId() {
        // For user 42 the id looks like "42_" + millis + "_" + a number from 0 to 999. Two ids
        // clash only if they fall in the same millisecond and draw the same number.
        return userid + "_" + System.currentTimeMillis() + "_" + new Random().nextInt(1000);
    }

    //Keeps a copy in the chat files folder (where ChatAdapter shows it from) and uploads it
    private void sendFile(String file_path) {
        File source = new File(file_path);
        String original_name = source.getName();
        // Keeps the last extension with its dot: "report.pdf" gives ".pdf", "a.tar.gz" gives
        // ".gz", and a name with no dot gives "".
        String file_ext = original_name.lastIndexOf('.') >= 0 ? original_name.substring(original_name.lastIndexOf('.')) : "";

        // Expects getCurrentDate to have at least three dash-separated parts. For parts "a", "b"
        // and "c", user 42, partner 7, random 15 and ".pdf", the local name is "abc-427-15.pdf".
        String[] splitDate = CommonMethods.getCurrentDate().split("-");
        String attachments = splitDate[0] + splitDate[1] + splitDate[2] + "-" + userid + toid + "-"
                + new Random().nextInt(1000) + file_ext;
        try {
            // The file is copied in 1 KB chunks. If an IOException occurs, the trace is printed
            // and the method carries on, so the chat row is still added and the upload still
            // starts.
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(f.file_path(attachments));
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String mgs_id = messageId();
        // Type "2" marks a file. The message text holds the original file name and attachments
        // holds the name of the local copy.
        db.addChat(userid, myname, mypic, toid, name, image, original_name, attachments, "2", "",
                db.getConversationID(userid, toid), mgs_id);
        loadChats();

        // The bar is shown before the network check and hidden again on the offline path, where no
        // upload is made.
        bar.setVisibility(View.VISIBLE);
        if (!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
            return;
        }
        // The upload reads the file from its picked path, not from the local copy.
        new send_file(file_path, mgs_id).execute();
    }

    private void goBack() {
        Intent i = getIntent();
        Intent back;
        // back_type "1" returns to the company page and passes its details back, "2" returns to
        // nearby services, and any other value, null included, opens MainActivity. Calling
        // "1".equals(...) keeps a null back_type from throwing.
        if ("1".equals(back_type)) {
            back = new Intent(getApplicationContext(), CompanyActivity.class);
            back.putExtra("back_type", "0");
            back.putExtra("token", i.getStringExtra("token"));
            back.putExtra("id", toid);
            back.putExtra("name", name);
            back.putExtra("logo", image);
            // Each key is copied across from this Intent; a key that was never passed is forwarded
            // as null.
            for (String key : new String[]{"about", "region", "town", "opening_hrs", "landmark", "direction",
                    "ghana_post", "latitude", "longitude", "phone", "alt_phone", "website"}) {
                back.putExtra(key, i.getStringExtra(key));
            }
        } else if ("2".equals(back_type)) {
            back = new Intent(getApplicationContext(), NearbyServicesActivity.class);
            // Some values are renamed on the way back: category_token becomes "token" and
            // service_name becomes "name".
            back.putExtra("token", i.getStringExtra("category_token"));
            back.putExtra("service_token", i.getStringExtra("service_token"));
            back.putExtra("category_name", i.getStringExtra("category_name"));
            back.putExtra("name", i.getStringExtra("service_name"));
        } else {
            back = new Intent(getApplicationContext(), MainActivity.class);
        }
        f.resetChatter(getApplicationContext(), "");
        startActivity(back);
        finish();
    }

    private class send_message extends AsyncTask<String, Void, JSONObject> {
        /**
         * The text and its id are fixed when the task is built, because execute() is called
         * without arguments and arg0 stays empty.
         */
        private final String message, mgs_id;

        send_message(String message, String mgs_id) {
            this.message = message;
            this.mgs_id = mgs_id;
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // The push token stored in the default shared preferences, or "" if none was ever
            // saved.
            String push_token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString(Constants.PUSH_TOKEN, "");
            return f.sendMessage(sessionToken, push_token, toid, name, image, message, mgs_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Runs on the UI thread, so sent() can touch views and reload the list.
            sent(json, mgs_id);
        }
    }

    /**
     * Posts the picked file as a multipart request together with the sender and recipient fields,
     * and returns the body as a string.
     */
    private class send_file extends AsyncTask<Void, Integer, String> {
        private final String file_path, mgs_id;

        send_file(String file_path, String mgs_id) {
            this.file_path = file_path;
            this.mgs_id = mgs_id;
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Config.FILE_UPLOAD_URL);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                entity.addPart("file", new FileBody(new File(file_path)));
                // Every text part goes through f.encrypt before it is added; only the file part is
                // sent unchanged.
                entity.addPart("id", new StringBody(f.encrypt(sessionToken)));
                entity.addPart("fid", new StringBody(f.encrypt(PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext()).getString(Constants.PUSH_TOKEN, ""))));
                entity.addPart("to", new StringBody(f.encrypt(toid)));
                entity.addPart("toname", new StringBody(f.encrypt(name)));
                entity.addPart("toimage", new StringBody(f.encrypt(image)));
                entity.addPart("mgs_id", new StringBody(f.encrypt(mgs_id)));
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status or an HTTP exception produces a plain text string rather than
                // the server body.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Converts the string reply so text and file sends share one result path; sent() acts
            // only when a JSON object comes out of the conversion.
            sent(f.changeStringToJson(result), mgs_id);
        }
    }

    //The server took the message (sent, one tick) or refused it
    private void sent(JSONObject json, String mgs_id) {
        // Hidden first on every path, including a null reply, so the upload bar always disappears.
        bar.setVisibility(View.GONE);

        if (json != null) {
            try {
                // With success 1, the row found by mgs_id gets status "1" and the list reloads.
                // Any other value shows the decrypted server message. A missing key ends in
                // JSONException, which only prints a trace.
                if (json.getInt("success") == 1) {
                    db.updateMessageStatus(userid, toid, mgs_id, "1");
                    loadChats();
                } else {
                    String message = f.decrypt(json.getString("message"));
                    Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class update_all_messages_read extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Tells the server that this conversation has been read, using the session token and
            // the partner id.
            return f.allMessagesRead(sessionToken, toid);
        }
    }
}
