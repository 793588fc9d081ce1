/*
 * Asks the user to confirm a subscription to offer posts from one account, whose id and display
 * name arrive as intent extras. Tapping the subscribe panel checks the network and then starts a
 * task that sends the stored session token and that id. When the task finishes, it shows the
 * server's message and, when success is 1, hides bottomRel and rewrites the prompt as a
 * confirmation. The back icon and the cancel panel both open MainActivity and finish this screen.
 */
package com.zalrelor.closeapp.activity;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferSubscriptionActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private SessionManager session;
    private String sessionToken, name;
    private String userid;
    private Functions functions;
    private ProgressBar bar;
    private TextView mgsTxt;
    private RelativeLayout bottomRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_subscription);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        functions = new Functions();
        functions.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user;
        user = db.getSession();
        // The "session" value from the local database is the token sent with the subscription
        // request.
        sessionToken = user.get("session");

        Intent i = getIntent();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(functions.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do your stuff here when home icon is touched
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText("Subscribe to offer");
        }

        // Read after the action bar is set up but before the prompt uses name; a missing extra
        // gives null, which string concatenation shows as "null".
        userid = i.getStringExtra("id");
        name = i.getStringExtra("name");

        mgsTxt = (TextView) findViewById(R.id.mgsTxt);
        mgsTxt.setText("Subscribe to offer posts from " + name);

        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        RelativeLayout subscribeRel = (RelativeLayout) findViewById(R.id.subscribeRel);
        subscribeRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar.setVisibility(View.VISIBLE);
                //check network connection
                if (!functions.networkAvailable(getApplicationContext())) {
                    Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // Without a connection the spinner is hidden again and the handler returns, so
                    // no task is started.
                    bar.setVisibility(View.GONE);
                    return;
                }

                // Each click builds a fresh task because an AsyncTask instance runs only once;
                // repeated taps can start several requests.
                new subscribe_to_offer().execute();
            }
        });

        // Assigned last in onCreate, but it is read only in onPostExecute, which can run only
        // after a click, so it is set by then.
        bottomRel = (RelativeLayout) findViewById(R.id.bottomRel);
    }


    /**
     * doInBackground only performs the network call off the main thread; onPostExecute handles the
     * views on the UI thread.
     */
    private class subscribe_to_offer extends AsyncTask<String, Void, JSONObject> {
        URL url = null;

        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = functions.subscribe_to_offer(sessionToken, userid);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden before the null check, so a null response stops the spinner with no other
            // feedback.
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    // Decrypted before the branch so both outcomes show the server's text; a
                    // missing "success" or "message" key lands in the catch below.
                    String message = functions.decrypt(json.getString("message"));

                    // Only exactly 1 counts as success; any other value shows the message and
                    // leaves bottomRel and the prompt as they were.
                    if (success == 1) {
                        bottomRel.setVisibility(View.GONE);

                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                        mgsTxt.setText("You've successfully subscribed to receive offer posts from " + name);
                    } else {
                        //show message
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(getWindow().getDecorView().getRootView(), "Oops error occurred. Try again later.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        }
    }

}
