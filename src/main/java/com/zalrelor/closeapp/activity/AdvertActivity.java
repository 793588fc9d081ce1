/*
 * Shows one sponsored advert. onCreate first fills the views from the Intent extras, then, when
 * online, starts ad_clicked and load_advert; load_advert replaces the shown content with the
 * server's copy and reveals the website row if one is given. Tapping that row opens the website in
 * a browser. token, taken from the Intent, names the advert in both requests, and sessionToken
 * identifies the user.
 */
package com.zalrelor.closeapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertActivity extends AppCompatActivity {

    private TextView titleTxt, descTxt, moreTxt, websiteTxt;
    private RelativeLayout moreRel, websiteRel;
    private ImageView imageImv;

    /**
     * website starts empty, so the click handler never sees null, and is overwritten only by a
     * successful load_advert.
     */
    private String token, website = "";
    private String sessionToken;

    private SQLiteHandler db;
    private Functions f;
    private SessionManager session;

    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        f.resetChatter(getApplicationContext(), "");

        this.bar = (ProgressBar) this.findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        // Read from the local SQLiteHandler session and sent with both server calls.
        sessionToken = user.get("session");

        Intent i = getIntent();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            // Back opens MainActivity and finishes this screen.
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Sponsored");
        }

        // Identifies the advert to both server calls.
        token = i.getStringExtra("token");

        titleTxt = (TextView) findViewById(R.id.titleTxt);
        descTxt = (TextView) findViewById(R.id.descTxt);
        moreTxt = (TextView) findViewById(R.id.moreTxt);
        websiteTxt = (TextView) findViewById(R.id.websiteTxt);
        imageImv = (ImageView) findViewById(R.id.image);
        moreRel = (RelativeLayout) findViewById(R.id.moreRel);
        websiteRel = (RelativeLayout) findViewById(R.id.websiteRel);

        // Shows the copy passed in the Intent at once, so the screen is filled before any network
        // reply; title, desc, more and image are all read from the extras.
        show(i.getStringExtra("title"), i.getStringExtra("desc"), i.getStringExtra("more"), i.getStringExtra("image"));
        // Kept hidden until the server supplies a non-empty website.
        websiteRel.setVisibility(View.GONE);

        websiteRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((website.contains("://") ? "" : "http://") + website));
                startActivity(browserIntent);
            }
        });

        // When offline, only the Intent copy is shown and neither request is made.
        if(!f.networkAvailable(getApplicationContext())){
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }else{
            bar.setVisibility(View.VISIBLE);
            // AsyncTask.execute queues both tasks on one shared serial executor, so the click is
            // reported before the advert is fetched; only load_advert hides the progress bar.
            new ad_clicked().execute();
            new load_advert().execute();
        }
    }

    /**
     * Fills the views from already decoded text; title, desc and more are read as HTML.
     */
    private void show(String title, String desc, String more, String image) {
        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        // more has to be non-null; a blank value hides its row instead of showing an empty box.
        if(!more.trim().isEmpty()) {
            moreTxt.setText(Html.fromHtml(more));
            moreRel.setVisibility(View.VISIBLE);
        } else {
            moreRel.setVisibility(View.GONE);
        }
        Picasso.with(getApplicationContext()).load(image).into(imageImv);
    }

    /**
     * Reports that this advert was opened; it has no onPostExecute, so its reply is not used.
     */
    private class ad_clicked extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject json = f.ad_clicked(sessionToken, token);
            return json;
        }
    }

    private class load_advert extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject json = f.advert(sessionToken, token);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");

                    // On success every field is decrypted and passed through show, replacing the
                    // Intent copy.
                    if (success == 1) {
                        show(f.decrypt(json.getString("title")), f.decrypt(json.getString("desc")),
                                f.decrypt(json.getString("more")), f.decrypt(json.getString("image")));
                        website = f.decrypt(json.getString("website"));
                        // A blank website leaves the row hidden, as onCreate set it.
                        if(!website.trim().isEmpty()) {
                            websiteTxt.setText(website);
                            websiteRel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any other success value shows the server's decrypted message and keeps
                        // the Intent copy on screen.
                        Snackbar.make(getWindow().getDecorView().getRootView(), f.decrypt(json.getString("message")), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    // A missing key ends here, leaving whatever was already shown.
                    e.printStackTrace();
                }
            }
        }
    }
}
