/*
 * Shows one offer from values passed in the launching Intent and lets the user ask the server to
 * pause it. The session token comes from the local database and the offer id from the "id" extra.
 * A tap on the action row runs pause_offer in the background, with the progress bar shown while it
 * runs. On success the status text becomes "Paused" and the buttons row is hidden, and the
 * server's decrypted message appears either way. The back arrow and the cancel row both open
 * MyOffersActivity and finish this screen.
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
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PauseOfferActivity extends AppCompatActivity {

    private TextView statusTxt;
    private ProgressBar bar;

    /**
     * Holds the action buttons; it is hidden once a pause succeeds.
     */
    private RelativeLayout buttonsRel;

    private String sessionToken;
    /**
     * Taken from the "id" extra and sent with the pause request.
     */
    private String offer_token;

    private SQLiteHandler db;
    private SessionManager session;
    private Functions f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pause_offer);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        // Clears the chat partner marker, since this screen is not a conversation.
        f.resetChatter(getApplicationContext(), "");

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        final Intent i = getIntent();
        this.offer_token = i.getStringExtra("id");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome;

            imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new MyOffersActivity and finishes this one, rather than only popping
                    // back to the previous screen.
                    Intent i = new Intent(getApplicationContext(), MyOffersActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Pause Offer");
        }

        this.bar = (ProgressBar) this.findViewById(R.id.progressBar);

        String title = i.getStringExtra("title");
        String image = i.getStringExtra("image");
        String desc = i.getStringExtra("desc");
        String status = i.getStringExtra("status");
        String date = i.getStringExtra("date");
        String target = i.getStringExtra("target");
        
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        ImageView imageImv = (ImageView) findViewById(R.id.image);
        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        this.statusTxt = (TextView) findViewById(R.id.statusTxt);
        TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
        TextView targetTxt = (TextView) findViewById(R.id.targetTxt);

        // Title, description, status and date are parsed as HTML, while target is set as plain
        // text, so markup in target shows literally.
        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        statusTxt.setText(Html.fromHtml(status));
        dateTxt.setText(Html.fromHtml(date));
        targetTxt.setText(target);

        // Picasso loads the image URL in the background and fills the view when the download
        // finishes.
        Picasso.with(this).load(image).into(imageImv);

        this.buttonsRel = (RelativeLayout) findViewById(R.id.buttonsRel);

        RelativeLayout activateRel = (RelativeLayout) findViewById(R.id.activateRel);
        // A tap on this row starts the pause request.
        activateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown before the network check and hidden again on the offline path,
                // where no request is made.
                bar.setVisibility(View.VISIBLE);
                if (!f.networkAvailable(getApplicationContext())) {
                    Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    bar.setVisibility(View.GONE);
                    return;
                }

                new pause_offer().execute();
            }
        });

        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MyOffersActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    private class pause_offer extends AsyncTask<String, Void, JSONObject> {

        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Sends the session token and the offer id from the UI thread's fields; the reply goes
            // to onPostExecute on the UI thread.
            JSONObject json = f.pause_offer(sessionToken, offer_token);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden on every path, so a null reply just ends the spinner and changes nothing
            // else.
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    // Both keys are read before branching, so a reply missing either one ends in
                    // JSONException and only prints a trace.
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        statusTxt.setText("Paused");
                        // Hiding the buttons once the pause succeeds leaves only the back arrow to
                        // leave the screen.
                        buttonsRel.setVisibility(View.GONE);
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
