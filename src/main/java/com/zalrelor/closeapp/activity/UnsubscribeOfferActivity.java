/*
 * Asks the user to confirm unsubscribing from the offer posts of the account named in the
 * launching Intent, then sends the request. onCreate reads the session token, takes the "id" and
 * "name" extras, fills the prompt, and wires a cancel control and an unsubscribe control; cancel
 * and the action bar back control both open MainActivity and finish. The unsubscribe control
 * checks the network and starts the unsubscribe_to_offer task, which calls f.unsubscribe_to_offer
 * with the token and id off the main thread. When success is 1 it hides bottomRel and rewrites the
 * prompt in the primary colour; otherwise it only shows the decrypted message.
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

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeOfferActivity extends AppCompatActivity {
    private TextView mgsTxt;
    /**
     * Both come from Intent extras; userid holds the "id" extra as a String and is sent unchanged
     * in the request.
     */
    private String userid,name;
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private String sessionToken;
    private RelativeLayout bottomRel;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsubscribe_offer);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        f = new Functions();
        f.resetChatter(getApplicationContext(),"");

        bar = (ProgressBar)findViewById(R.id.progressBar);

        // Read once in onCreate and reused by every unsubscribe attempt.
        sessionToken = db.getSession().get("session");

        Intent i = getIntent();

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent main = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(main);
                    finish();
                }
            });

            TextView tv = (TextView)getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            tv.setText("Unsubscribe to offer");
        }

        // getStringExtra returns null when an extra is absent, and string concatenation would then
        // print "null" in the prompt.
        userid = i.getStringExtra("id");
        name = i.getStringExtra("name");

        mgsTxt = (TextView)findViewById(R.id.mgsTxt);
        mgsTxt.setText("Are you sure you want to unsubscribe to offer posts from " + name + "?");

        RelativeLayout cancelRel = (RelativeLayout)findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel behaves like the back control: it opens MainActivity and finishes,
                // sending no request.
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(main);
                finish();
            }
        });

        RelativeLayout unsubscribeRel = (RelativeLayout)findViewById(R.id.unsubscribeRel);
        unsubscribeRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the network check; the early return and onPostExecute both hide it
                // again.
                bar.setVisibility(View.VISIBLE);
                if(!f.networkAvailable(getApplicationContext())) {
                    Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection",
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    bar.setVisibility(View.GONE);
                    return;
                }
                // A new task instance is made for each tap, since an AsyncTask instance can
                // execute only once.
                new unsubscribe_to_offer().execute();
            }
        });

        // Assigned at the end of onCreate, yet onPostExecute reads it only after a tap, when it is
        // already set.
        bottomRel = (RelativeLayout) findViewById(R.id.bottomRel);

    }

    private class unsubscribe_to_offer extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the main thread with the token and the id extra as given; the outcome is
            // judged only from the response's "success" field.
            JSONObject json = f.unsubscribe_to_offer(sessionToken, userid);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so every outcome, including a null response, clears the bar.
            bar.setVisibility(View.GONE);
            //*******checking if json has some data*****\\
            if(json != null) {

                try {
                    // Both keys must be present; a missing one throws JSONException, which is only
                    // logged, so the user sees no result.
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    // Only the value 1 counts as success; 0 or any other integer shows the message
                    // and leaves the prompt and bottomRel unchanged.
                    if(success == 1) {
                        // Hiding bottomRel on success leaves only the confirmation text on screen.
                        bottomRel.setVisibility(View.GONE);

                        Snackbar.make(getWindow().getDecorView().getRootView(), message,
                                Snackbar.LENGTH_LONG).setAction("Action", null).show();

                        mgsTxt.setText("You've successfully unsubscribed to receive offer posts from " + name);
                        mgsTxt.setTextColor(Color.parseColor(f.colorPrimary()));
                    }

                    else {
                        Snackbar.make(getWindow().getDecorView().getRootView(), message,
                                Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
