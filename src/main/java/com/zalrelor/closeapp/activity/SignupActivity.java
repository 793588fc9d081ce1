/*
 * Collects a name and phone number for sign-up and checks them locally. It then asks the server,
 * through Functions.verify_phone, to verify the number, and on success moves on to
 * ConfirmPhoneActivity with the name, the phone and the decrypted id the server returned. A user
 * already logged in according to SessionManager is sent to MainActivity instead. The floating
 * button drives the flow: it copies the three fields into the activity's name, phone and
 * confirm_phone, runs valForm, checks the network, and only then starts the verify_phone task,
 * whose background step reads those same fields. The progress bar is shown on each tap and hidden
 * on each exit path: failed validation, no network, or the end of the task.
 */
package com.zalrelor.closeapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    private TextView termsTxt, copyrightTxt, policyTxt;
    private Functions f = new Functions();
    private SessionManager session;
    private EditText nameTxt, phoneTxt, confirm_phoneTxt;
    private FloatingActionButton fab;
    private String name,phone,confirm_phone;
    private ProgressBar bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        session = new SessionManager(getApplicationContext());
        // When a session exists this starts MainActivity and calls finish(), but the rest of
        // onCreate still runs, so the views and listeners below are set up on an activity that is
        // already finishing.
        if (session.isLoggedIn()) {
            // User is already logged in. Take him to main activity
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
        termsTxt = (TextView)findViewById(R.id.termsTxt);
        copyrightTxt = (TextView)findViewById(R.id.copyrightTxt);
        policyTxt = (TextView)findViewById(R.id.policyTxt);

        nameTxt = (EditText)findViewById(R.id.nameTxt);
        phoneTxt = (EditText)findViewById(R.id.phoneTxt);
        confirm_phoneTxt = (EditText)findViewById(R.id.confirm_phoneTxt);
        fab = (FloatingActionButton)findViewById(R.id.fab);
        Intent i = getIntent();
        // Pre-fills the form from intent extras; a missing or empty extra leaves both the view and
        // the field untouched, so name stays null until the button is tapped.
        if(i.getStringExtra("name")!=null &&!i.getStringExtra("name").isEmpty()){
            name = i.getStringExtra("name");
            nameTxt.setText(name);
        }
        // A supplied phone fills both the phone and the confirmation view, so the pair already
        // matches for the equality check in valForm.
        if(i.getStringExtra("phone")!=null &&!i.getStringExtra("phone").isEmpty()){
            phone = i.getStringExtra("phone");
            phoneTxt.setText(phone);
            confirm_phone = phone;
            confirm_phoneTxt.setText(confirm_phone);
        }

        // Opening the terms screen also finishes this activity, so what has been typed into the
        // form is discarded.
        termsTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), TermsActivity.class);
                startActivity(i);
                finish();
            }
        });

        policyTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), PolicyActivity.class);
                startActivity(i);
                finish();
            }
        });

        copyrightTxt.setText(Html.fromHtml("&#169; " + f.currentYear() + " Northwind Apps"));
        copyrightTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the terms and policy links, this hands the URL to whatever app handles
                // ACTION_VIEW and keeps this activity open.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://northwind-apps.example"));
                startActivity(browserIntent);
            }
        });

        bar = (ProgressBar)findViewById(R.id.progressBar);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is shown before validation, so each early exit below has to hide it
                // again.
                bar.setVisibility(View.VISIBLE);
                name = nameTxt.getText().toString();
                phone = phoneTxt.getText().toString();
                confirm_phone = confirm_phoneTxt.getText().toString();
                if (valForm(name, phone, confirm_phone)) {
                    if(!f.networkAvailable(getApplicationContext())) {
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                        return;
                    }
                    new verify_phone().execute();//end of verification
                }else{
                    bar.setVisibility(View.GONE);
                }//end of else
            }//end of OnClick
        });//end of fab listener
    }//end of oncreate

    /**
     * Checks the fields in a fixed order and stops at the first problem, setting the error on that
     * view and moving focus to it; it returns true only when every check passes. f.validatePhone
     * decides whether the format is accepted, and the length and prefix tests below only choose
     * which error text to show when it rejects the number.
     */
    public boolean valForm(String name, String phone, String confirm_phone) {//method to validate form
        // Math.min keeps substring in range for short input: for "024" both prefixes are "024",
        // and for an empty phone both are empty, so no exception is thrown before the empty check.
        String countrycode = phone.substring(0, Math.min(phone.length(), 4));
        String countrycode_2 = phone.substring(0, Math.min(phone.length(), 5));
        if (name.isEmpty()) {
            nameTxt.setError("Please enter your name");
            nameTxt.requestFocus();
            return false;
        }else if (phone.isEmpty()) {
            phoneTxt.setError("Please enter your phone number");
            phoneTxt.requestFocus();
            return false;
        }else if (!f.validatePhone(phone) && phone.length() < 10) {
            phoneTxt.setError("Phone number is less than 10 numbers.");
            phoneTxt.requestFocus();
            return false;
        }else if (!f.validatePhone(phone) && phone.length() > 10 && countrycode.trim().equals("+233")) {
            phoneTxt.setError("Phone number is less 13 numbers.");
            phoneTxt.requestFocus();
            return false;
        }else if (!f.validatePhone(phone) && phone.length() > 10 && countrycode_2.trim().equals("00233")) {
            phoneTxt.setError("Phone number is less 14 numbers.");
            phoneTxt.requestFocus();
            return false;
        }else if (!f.validatePhone(phone)) {
            phoneTxt.setError("Phone check phone number. Phone number must be either 0......... or +233........ or 00233.........");
            phoneTxt.requestFocus();
            return false;
        }else if (confirm_phone.isEmpty()) {
            confirm_phoneTxt.setError("Please re-enter phone number");
            confirm_phoneTxt.requestFocus();
            return false;
        }else if (!phone.equals(confirm_phone)) {
            confirm_phoneTxt.setError("Please second phone number must be the same as first phone number.");
            confirm_phoneTxt.requestFocus();
            return false;
        }
        return true;
    }//end of method to validate form

    /**
     * Runs one verification request off the main thread; it takes no parameters and uses the
     * activity's name and phone as set by the last button tap.
     */
    private class verify_phone extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.verify_phone(name, phone);
            return json;
        }//end of doinbackground

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so the bar clears on every outcome, including a null response, which
            // shows no message at all.
            bar.setVisibility(View.GONE);
            if(json != null){
                try {
                    int success = json.getInt("success");
                    // message is decrypted before the success check, so it serves both the success
                    // toast and the failure snackbar.
                    String message = f.decrypt(json.getString("message"));
                    if (success == 1) {
                        // The id is read only on success and passed along with name and phone to
                        // the confirmation screen, which replaces this one.
                        String id = f.decrypt(json.getString("id"));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getApplicationContext(), ConfirmPhoneActivity.class);
                        //Passing parameter
                        i.putExtra("name", name);
                        i.putExtra("phone", phone);
                        i.putExtra("id", id);
                        startActivity(i);
                        finish();
                    } else {
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    // A missing or non-numeric success field, or a missing message or id, lands
                    // here and shows a generic snackbar instead of the server text.
                    e.printStackTrace();
                    Snackbar.make(getWindow().getDecorView().getRootView(), "Oops error occurred. Try again later.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        }//end of postexecute
    }
}//end of class
