/*
 * Shows the signed-in user's subscribed news feed entries in a list. onCreate reads the session
 * token from the local session store and sets up an action bar with a back control. If the network
 * check passes it starts the load task; otherwise it shows a snackbar and stops. The task fetches
 * a JSONObject with that token off the main thread, then on the main thread decrypts each entry of
 * its "newsfeeds" array into a NewsFeedItem, appends it to arraylist and binds the list. An empty
 * array shows the topRel message instead, and a null response or JSON error shows a toast.
 */
package com.zalrelor.closeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.NewsFeedAdapter;
import com.zalrelor.closeapp.other.NewsFeedItem;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedNewsfeedActivity extends AppCompatActivity {
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private String sessionToken;
    ListView list;
    NewsFeedAdapter adapter;
    private ProgressBar bar;
    private String name;
    private int userid;
    /**
     * Backing list shared with the adapter; items are only appended, on the UI thread in
     * onPostExecute.
     */
    ArrayList<NewsFeedItem> arraylist = new ArrayList<NewsFeedItem>();
    Activity activity;
    RelativeLayout topRel;
    TextView mgsTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribed_newsfeed);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        f = new Functions();
        f.resetChatter(getApplicationContext(),"");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        topRel = (RelativeLayout)findViewById(R.id.topRel);
        mgsTxt = (TextView)findViewById(R.id.mgsTxt);

        // Read once here and reused by the background task, before any network call is made.
        sessionToken = db.getSession().get("session");

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts MainActivity and finishes this activity so it leaves the back stack
                    // instead of staying beneath the main screen.
                    Intent main = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(main);
                    finish();
                }
            });

            TextView tv = (TextView)getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            tv.setText("Subscribed News Feeds");
        }

        list = (ListView) findViewById(R.id.list);

        activity = this;

        // Shown before the network check so it covers the task's lifetime; both the early return
        // below and the first line of onPostExecute hide it again.
        bar.setVisibility(View.VISIBLE);

        if(!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection",
                    Snackbar.LENGTH_LONG).setAction("Action", null).show();
            bar.setVisibility(View.GONE);
            // Returning here means the task never starts, so the list stays empty and no
            // empty-state message appears.
            return;
        }
        new load().execute();
    }

    /**
     * doInBackground runs on a worker thread and hands its result to onPostExecute on the UI
     * thread, which is the only place views are touched.
     */
    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the main thread; a null result is treated below as a failure.
            JSONObject json = f.subscribed_newsfeed(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so the bar goes away on every outcome, including a null response and
            // the JSON error path.
            bar.setVisibility(View.GONE);
            JSONArray jArray;
            if(json != null) {

                try {
                    // A missing "newsfeeds" key throws JSONException and lands in the toast path
                    // below.
                    jArray = json.getJSONArray("newsfeeds");

                    if(jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            // Each of the seven keys must be present; a missing one throws and
                            // ends the loop, but items bound on earlier passes stay listed.
                            String title = f.decrypt(json_data.getString("title"));
                            String image = f.decrypt(json_data.getString("image"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String date = f.decrypt(json_data.getString("date"));
                            String token = f.decrypt(json_data.getString("id"));
                            String name = f.decrypt(json_data.getString("name"));
                            String subscription = f.decrypt(json_data.getString("subscription"));

                            NewsFeedItem data = new NewsFeedItem(name, title, desc, image, date,
                                    token, subscription);

                            // Binds all strings into an array
                            arraylist.add(data);

                            // The adapter is rebuilt over the same arraylist and set on the list
                            // on every pass, so with three entries it is set three times and
                            // finally holds all three.
                            adapter = new NewsFeedAdapter(activity, getApplicationContext(),
                                    arraylist);

                            list.setAdapter(adapter);
                        }
                    }
                    else {
                        // A length of 0 reveals topRel with a fixed message instead of leaving an
                        // empty list.
                        topRel.setVisibility(View.VISIBLE);
                        mgsTxt.setText("No news feed on record yet.");
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Same text as the null-response case, so the user sees one message for both a
                    // malformed response and a failed request.
                    Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
