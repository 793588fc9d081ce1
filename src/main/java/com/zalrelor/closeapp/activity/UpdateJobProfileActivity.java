/*
 * Lets the signed-in user edit a free-text job profile and send it to the server. The current
 * profile arrives as HTML in the "profile" Intent extra and is shown as plain text; the name,
 * phone and picture come from the stored session. On tapping update, the edited text is copied
 * into the profile field and checked for emptiness. If the device is online, the
 * update_job_profile task then sends it together with the session token. The server's reply
 * message is shown as a toast whatever the outcome, and the screen stays open.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.CircleTransform;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateJobProfileActivity extends AppCompatActivity {

    /**
     * Initialised at declaration because the action bar setup below calls f.colorPrimary before
     * the later assignment in onCreate.
     */
    Functions f = new Functions();
    /**
     * profile first holds the incoming HTML, then is overwritten with the edited text on each
     * update tap. doInBackground sends whatever it holds at that moment.
     */
    private String sessionToken, profile;
    private SQLiteHandler db;
    private ProgressBar bar;
    private EditText profileTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_job_profile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView txtTitle = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Update Job Profile");
        }

        db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        String name = user.get("name");
        String pic = user.get("pic");
        String phone = user.get("phone");

        TextView nameTxt = (TextView)findViewById(R.id.nameTxt);
        nameTxt.setText(name);

        TextView phoneTxt = (TextView)findViewById(R.id.phoneTxt);
        phoneTxt.setText(phone);

        ImageView picView = (ImageView)findViewById(R.id.image);
        // Picasso loads the stored picture URL asynchronously, and CircleTransform reshapes the
        // image before it is set on the ImageView. trim strips whitespace around the stored URL
        // first.
        Picasso.with(getApplicationContext()).load(pic.trim()).transform(new CircleTransform()).into(picView);

        profileTxt = (EditText)findViewById(R.id.profileTxt);
        profile = getIntent().getStringExtra("profile");
        // Html.fromHtml turns markup and entities into text: for example, "a &amp; b<br>c" becomes
        // "a & b", a line break, then "c". The user therefore edits plain text, and plain text is
        // what gets sent back.
        profileTxt.setText(Html.fromHtml(profile).toString());

        // Asks the input method manager to hide the soft keyboard for the window that holds the
        // profile field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        LinearLayout l = (LinearLayout)findViewById(R.id.profileTxtWrapper);
        imm.hideSoftInputFromWindow(l.getWindowToken(), 0);

        f = new Functions();
        bar = (ProgressBar) findViewById(R.id.progressBar);

        RelativeLayout updateRel = (RelativeLayout) findViewById(R.id.updateRel);
        updateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is shown before validation. The invalid branch and the offline branch
                // each hide it again; otherwise onPostExecute hides it.
                bar.setVisibility(View.VISIBLE);
                profile = profileTxt.getText().toString();
                if (valForm(profile)) {
                    if (!f.networkAvailable(getApplicationContext())) {
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                        return;
                    }
                    new update_job_profile().execute();
                } else {
                    bar.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Returns false only for an empty string, so whitespace-only text such as "  " passes. On
     * failure it sets an error on the field and moves focus there.
     */
    private Boolean valForm(String profile) {
        if (profile.isEmpty()) {
            profileTxt.setError("Please enter job personal profile");
            profileTxt.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private class update_job_profile extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the main thread and sends the profile text as last copied from the field by
            // the click handler.
            JSONObject json = f.update_job_profile(sessionToken, profile);
            return json;
        }

        /**
         * No success flag is checked: the "message" value, passed through f.decrypt, is toasted
         * for either outcome. A null result, or a reply without "message", only hides the bar.
         */
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    String message = f.decrypt(json.getString("message"));
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
