/*
 * Shows a form where the signed-in user types a new phone number twice, and submits it to the
 * server once it passes the local checks. The current number and session token come from the local
 * SQLite session when the screen is created, and the current number is used to reject an unchanged
 * entry. The update button runs valForm, then a network check, then the change_phone background
 * task. That task sends the session token and the number held in the shared phone field, and on
 * success hands the number and a server-returned id to UpdatePhoneActivity.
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
import android.widget.EditText;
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

public class ChangePhoneActivity extends AppCompatActivity {
    private SQLiteHandler db;
    private SessionManager session;
    private Functions f;
    private ProgressBar bar;
    /**
     * phone is written by the update button handler and read later by change_phone, both in the
     * background and in onPostExecute; current_phone is the number stored in the local session.
     */
    private String sessionToken,
                    phone,
                    current_phone,
                    date;

    private EditText phoneTxt, cphoneTxt;

    private RelativeLayout updateRel, changeNameRel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);

        f = new Functions();
        session = new SessionManager(getApplicationContext());

        /******************* Start Custom ActionBar **************************/

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // Passing only DISPLAY_SHOW_CUSTOM replaces every other display flag, so just the
            // inflated actionbar_back layout is shown, without the default title or home icon.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    // Finishing here keeps this screen off the back stack, so back from
                    // MainActivity does not return to the half-filled form.
                    finish();
                }
            });

            TextView actionBarText = (TextView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            actionBarText.setText("Change Phone");

        }

        /******************* End Custom ActionBar **************************/



        //SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        // If the session map has no "phone" entry, current_phone is null; phone.equals(null) is
        // false, so the same-number check in valForm then never fails.
        current_phone = user.get("phone");


        phoneTxt = (EditText) findViewById(R.id.phoneTxt);
        cphoneTxt = (EditText) findViewById(R.id.cphoneTxt);

        updateRel = (RelativeLayout) findViewById(R.id.updateRel);

        bar = (ProgressBar) findViewById(R.id.progressBar);

        changeNameRel = (RelativeLayout) findViewById(R.id.changeNameRel);

        changeNameRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), EditProfileActivity.class);
                startActivity(i);
                finish();
            }
        });


        //Update button
        updateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bar is shown before validation, so each failing branch must hide it again;
                // on the request path it stays visible until onPostExecute.
                bar.setVisibility(View.VISIBLE);

                //get strings from edittext views
                phone = phoneTxt.getText().toString();
                String cphone = cphoneTxt.getText().toString();

                // Validate the form
                if (valForm(phone, cphone)) {

                    if (!f.networkAvailable(getApplicationContext())) {
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                        return;
                    }

                    // A new task object is created per click because an AsyncTask instance can be
                    // executed only once.
                    new change_phone().execute();

                }else {
                    bar.setVisibility(View.GONE);
                }
            }
        });


    }


    /**
     * form validation
     */
    private Boolean valForm(String phone, String cphone) {

        // The checks run in a fixed order and stop at the first failure, which sets the error and
        // focus on the field at fault. An empty first field reports only the first error, even if
        // the second field is also empty.
        if (phone.isEmpty()) {
            phoneTxt.setError("Please enter your phone number");
            phoneTxt.requestFocus();
            return false;
        }

        if (!f.validatePhone(phone)){
            phoneTxt.setError("Please phone number is not in the correct format.");
            phoneTxt.requestFocus();
            return false;
        }

        if (phone.equals(current_phone)){
            phoneTxt.setError("Please phone number is the same as your current phone number.");
            phoneTxt.requestFocus();
            return false;
        }

        if (cphone.isEmpty()) {
            cphoneTxt.setError("Please re-enter phone number");
            cphoneTxt.requestFocus();
            return false;
        }

        // Comparison is exact, so a confirmation that differs only by a space or a separator is
        // rejected.
        if (!phone.equals(cphone)){
            cphoneTxt.setError("Please second phone number must be the same as first phone number.");
            cphoneTxt.requestFocus();
            return false;
        }


        return true;
    }



    /**
     *
     * Asyntask to update phone
     */
    private class change_phone extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Runs on a worker thread and reads the sessionToken and phone fields that the UI
            // thread set before execute().
            JSONObject json = f.update_phone(sessionToken, phone);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // The bar is hidden for every outcome, including a null response, which otherwise
            // shows nothing.
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    // optString returns an empty string when "id" is absent, so a missing id does
                    // not throw. A missing "success" or "message" does throw, and that exception
                    // is only printed.
                    String id = f.decrypt(json.optString("id"));

                    // Only success == 1 moves on to UpdatePhoneActivity with the new number and
                    // id; any other value shows the server's decrypted message and leaves the form
                    // open.
                    if (success == 1) {
                        Intent i = new Intent(getApplicationContext(), UpdatePhoneActivity.class);
                        i.putExtra("phone", phone);
                        i.putExtra("id", id);
                        startActivity(i);
                        finish();
                    }else{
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
