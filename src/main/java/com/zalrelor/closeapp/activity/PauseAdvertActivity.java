/*
 * Shows one advert from values passed in the launching Intent and lets the user ask the server to
 * pause it. The session token comes from the local database and the advert id from the "id" extra.
 * A tap on the pause row checks the network, shows the progress bar and runs pause_advert in the
 * background. On success the status text becomes "Paused", and the server's decrypted message
 * appears either way. The back arrow and the cancel row both open AdvertsActivity and finish this
 * screen.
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

public class PauseAdvertActivity extends AppCompatActivity {

    private TextView statusTxt;

    /**
     * The advert id from the "id" extra; it is the only advert detail sent with the pause request.
     */
    private String id;
    private String sessionToken;

    private SQLiteHandler db;
    private Functions f;
    private SessionManager session;

    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pause_advert);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        // Clears the chat partner marker, since this screen is not a conversation.
        f.resetChatter(getApplicationContext(), "");

        // Its visibility is not set here, so the start state comes from the layout; it is shown on
        // a pause tap and hidden when the task ends.
        this.bar = (ProgressBar) this.findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        final Intent i = getIntent();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome;

            imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new AdvertsActivity and finishes this one, rather than only popping
                    // back to the previous screen.
                    Intent i = new Intent(getApplicationContext(), AdvertsActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Pause Advert");
        }

        // All values arrive as strings, and most are shown through Html.fromHtml, so they may
        // carry HTML markup.
        String title = i.getStringExtra("title");
        String image = i.getStringExtra("image");
        String desc = i.getStringExtra("desc");
        String website = i.getStringExtra("website");
        String more = i.getStringExtra("more");
        String amount = i.getStringExtra("amount");
        String balance = i.getStringExtra("balance");
        String status = i.getStringExtra("status");
        String date = i.getStringExtra("date");
        this.id = i.getStringExtra("id");
        String target = i.getStringExtra("target");

        final TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText(Html.fromHtml(title));

        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        descTxt.setText(Html.fromHtml(desc));

        final TextView websiteTxt = (TextView) findViewById(R.id.websiteTxt);
        final TextView moreTxt = (TextView) findViewById(R.id.moreTxt);

        TextView amountTxt = (TextView) findViewById(R.id.amountTxt);
        amountTxt.setText(Html.fromHtml(amount));

        final TextView balanceTxt = (TextView) findViewById(R.id.balanceTxt);
        balanceTxt.setText(Html.fromHtml(balance));

        this.statusTxt = (TextView) findViewById(R.id.statusTxt);
        statusTxt.setText(Html.fromHtml(status));

        TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
        dateTxt.setText(Html.fromHtml(date));

        TextView targetTxt = (TextView) findViewById(R.id.targetTxt);
        targetTxt.setText(Html.fromHtml(target));

        ImageView imageImv = (ImageView) findViewById(R.id.image);
        // Picasso loads the image URL in the background and fills the view when the download
        // finishes.
        Picasso.with(getApplicationContext()).load(image).into(imageImv);

        RelativeLayout websiteRel = (RelativeLayout) findViewById(R.id.websiteRel);
        RelativeLayout moreRel = (RelativeLayout) findViewById(R.id.moreRel);

        // trim() is called on website and more directly, so both extras must be present. Their
        // rows show only when the text is non-blank, and an empty or whitespace-only value hides
        // the row.
        if(!website.trim().isEmpty()) {
            websiteTxt.setText(Html.fromHtml(website));
            websiteRel.setVisibility(View.VISIBLE);
        } else {
            websiteRel.setVisibility(View.GONE);
        }

        if(!more.trim().isEmpty()) {
            moreTxt.setText(Html.fromHtml(more));
            moreRel.setVisibility(View.VISIBLE);
        } else {
            moreRel.setVisibility(View.GONE);
        }

        RelativeLayout advertRel = (RelativeLayout) findViewById(R.id.advertRel);
        advertRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the bar is shown, so when offline only the
                // snackbar appears and no request is made.
                if(f.networkAvailable(getApplicationContext())) {
                    bar.setVisibility(View.VISIBLE);
                    new pause_advert().execute();
                } else {
                    Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AdvertsActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    private class pause_advert extends AsyncTask<String, Void, JSONObject> {

        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Runs off the UI thread; the result goes to onPostExecute on the UI thread.
            JSONObject json = f.pause_advert(sessionToken, id);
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
                        // The status is updated on screen only, without reloading the advert. The
                        // pause row stays visible and can be tapped again.
                        statusTxt.setText("Paused");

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
