/*
 * Shows one offer's details from Intent extras, fetches the offer cost from the server, and lets
 * the user activate the offer or cancel back to the offer list. onCreate stores the session token
 * from the local SQLite session and the offer id from the "id" extra, fills the views and attaches
 * the handlers. Two AsyncTasks call Functions off the UI thread and update the views in
 * onPostExecute. The progress bar is tied only to the activate request.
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

public class ActivateOfferActivity extends AppCompatActivity {
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    private String sessionToken;
    /**
     * Taken from the "id" extra in onCreate and sent by activate_offer.
     */
    private String offer_token;
    /**
     * Kept as a field so activate_offer can hide it once activation succeeds.
     */
    private RelativeLayout buttonsRel;
    private TextView offerCostTxt;
    private TextView statusTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_offer);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        HashMap<String, String> user = db.getSession();
        // The token is read once under the key "session" and reused by both server calls.
        sessionToken = user.get("session");

        Intent i = getIntent();
        offer_token = i.getStringExtra("id");

        // Top Toolbar ***********************************
        if (getSupportActionBar() != null) {
            // Same custom action bar as the other activation screen; Color.parseColor throws if
            // f.colorPrimary() does not return a valid color string.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back starts MyOffersActivity and finishes this screen so it is not left on
                    // the back stack.
                    Intent i = new Intent(getApplicationContext(), MyOffersActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Activate Offer");
        }
        //************************************************

        bar = (ProgressBar) findViewById(R.id.progressBar);

        offerCostTxt = (TextView) findViewById(R.id.offerCostTxt);

        String title = i.getStringExtra("title");
        String image = i.getStringExtra("image");
        String desc = i.getStringExtra("desc");
        String status = i.getStringExtra("status");
        String date = i.getStringExtra("date");
        String target = i.getStringExtra("target");

        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        statusTxt = (TextView) findViewById(R.id.statusTxt);
        TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
        TextView targetTxt = (TextView) findViewById(R.id.targetTxt);

        // Title, description, status and date go through Html.fromHtml so markup renders as styled
        // text; target is set as plain text.
        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        statusTxt.setText(Html.fromHtml(status));
        dateTxt.setText(Html.fromHtml(date));
        targetTxt.setText(target);

        // Picasso gets the activity as its context here and loads the image asynchronously.
        Picasso.with(this).load(image)
                .into(imageView);

        // The cost request starts only with a network; without one a Snackbar appears and
        // offerCostTxt stays as the layout set it.
        if(!f.networkAvailable(getApplicationContext())){
            View view = getWindow().getDecorView().getRootView();
            String message = "No internet connection";
            Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }else{
            new load_offer_cost().execute();
        }

        buttonsRel = (RelativeLayout)findViewById(R.id.buttonsRel);

        RelativeLayout activateRel = (RelativeLayout)findViewById(R.id.activateRel);
        activateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bar is shown first and hidden again on the offline branch, so it stays
                // visible only while activate_offer runs.
                bar.setVisibility(View.VISIBLE);
                if(!f.networkAvailable(getApplicationContext())){
                    View rootView = getWindow().getDecorView().getRootView();
                    String message = "No internet connection";
                    Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    bar.setVisibility(View.GONE);
                    return;
                }
                new activate_offer().execute();

            }
        });

        RelativeLayout cancelRel = (RelativeLayout)findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //navigate back to offers
                Intent i = new Intent(getApplicationContext(), MyOffersActivity.class);
                startActivity(i);
                finish();

            }
        });

    }

    /**
     * Fetches the offer cost for the session token; unlike the activate task it never touches the
     * progress bar.
     */
    private class load_offer_cost extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = f.getOfferCost(sessionToken);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // A null reply leaves offerCostTxt unchanged with no message.
            if(json != null){
                try {

                    // The value under "cost" is passed through f.decrypt before display; a missing
                    // key is only logged.
                    String cost = f.decrypt(json.getString("cost"));

                    offerCostTxt.setText(Html.fromHtml(cost));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Activates the offer named by offer_token for the session token.
     */
    private class activate_offer extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = f.activate_offer(sessionToken, offer_token);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden before any parsing so it never stays visible, even when json is null.
            bar.setVisibility(View.GONE);

            if(json != null){
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    // Only success == 1 marks the status "Active" locally and hides buttonsRel;
                    // any other value leaves the screen as it is. The decrypted server message is
                    // shown in both cases.
                    if(success == 1){
                        statusTxt.setText("Active");
                        buttonsRel.setVisibility(View.GONE);

                        View view = getWindow().getDecorView().getRootView();
                        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }else{
                        View view = getWindow().getDecorView().getRootView();
                        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                } catch (JSONException e) {
                    // A missing "success" or "message" key is only logged, and the user gets no
                    // message.
                    e.printStackTrace();
                }

            }

        }

    }


}
