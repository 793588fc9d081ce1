/*
 * Confirms a phone number change using a verification code that the user types in. The new number
 * and an id come from the launching Intent ("phone" and "id"), and the session token comes from
 * local storage. The update tap reads the code, rejects an empty value, checks connectivity and
 * then runs change_phone, which sends the token, id and code together. Only when the server
 * reports success == 1 is the stored phone replaced with the Intent's number and the button row
 * hidden. Otherwise, the server's message is shown and the user may enter another code.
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
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneActivity extends AppCompatActivity {

    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    /**
     * code is read from the field at tap time. id and phone keep the values delivered by the
     * Intent for the life of the screen.
     */
    private String sessionToken, date, id, phone, code;
    private EditText codeTxt;
    private TextView phoneTxt;
    private RelativeLayout updateRel, cancelRel;
    private RelativeLayout bottomRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);

        f = new Functions();
        session = new SessionManager(getApplicationContext());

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
            txtTitle.setText("Change Phone");
        }

        db = new SQLiteHandler(getApplicationContext());

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        phoneTxt = (TextView)findViewById(R.id.phoneTxt);
        codeTxt = (EditText)findViewById(R.id.codeTxt);

        Intent i = getIntent();
        id = i.getStringExtra("id");
        phone = i.getStringExtra("phone");
        // phoneTxt shows the number being confirmed, which is the Intent's number and not the one
        // currently stored.
        phoneTxt.setText(phone);

        updateRel = (RelativeLayout) findViewById(R.id.updateRel);
        cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);

        bottomRel = (RelativeLayout)findViewById(R.id.bottomRel);

        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        updateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is shown before validation. The empty-code branch and the offline branch
                // each hide it again; otherwise onPostExecute hides it.
                bar.setVisibility(View.VISIBLE);
                code = codeTxt.getText().toString();
                if (valForm(code)) {
                    if (!f.networkAvailable(getApplicationContext())) {
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                        return;
                    }
                    new change_phone().execute();
                } else {
                    bar.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Returns false only for an empty string, so a code of spaces still passes. On failure it sets
     * an error on the field and focuses it.
     */
    private Boolean valForm(String code) {
        if (code.isEmpty()) {
            codeTxt.setError("Please enter the code sent to your phone");
            codeTxt.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private class change_phone extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on the worker thread and reads the sessionToken, id and code fields as they are
            // when the task runs.
            JSONObject json = f.change_phone(sessionToken, id, code);
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    // Any success value other than 1 shows the server's message and leaves the
                    // stored phone and the button row unchanged.
                    if (success == 1) {

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        // The local copy is written only after the server confirms the code, so a
                        // rejected code never changes the stored phone.
                        db.updatePhone(phone);

                        // Hiding the button row stops further submissions from this screen after a
                        // confirmed change.
                        bottomRel.setVisibility(View.GONE);

                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply missing "success" or "message" lands here and is only printed; the
                    // bar has already been hidden.
                    e.printStackTrace();
                }
            }
        }
    }

}
