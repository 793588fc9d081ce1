/*
 * Confirms a new account's phone number with a code. name, phone and id arrive in the Intent. The
 * verify button checks that a code was typed, records a GPS fix when one is available and runs
 * verify_code, which on success stores the returned session, marks the user logged in and opens
 * MainActivity. The resend button asks the server for the code again, and the change button
 * returns to SignupActivity carrying the name and phone.
 */
package com.zalrelor.closeapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.GpsTracker;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPhoneActivity extends AppCompatActivity {

    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    /**
     * id comes from the Intent and identifies the pending signup to both verify_code and
     * resend_code; code holds the text read at the last tap on verify.
     */
    private String name, id, phone, code;
    /**
     * Stay 0.0 when no location can be read, and are sent that way.
     */
    private double lat, lon;
    private EditText codeTxt;
    private TextView phoneTxt;
    private RelativeLayout verifyRel, resendRel, changeRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_phone);

        f = new Functions();
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        bar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until a request starts.
        bar.setVisibility(View.GONE);

        phoneTxt = (TextView)findViewById(R.id.phoneTxt);
        codeTxt = (EditText)findViewById(R.id.codeTxt);

        Intent i = getIntent();
        name = i.getStringExtra("name");
        phone = i.getStringExtra("phone");
        id = i.getStringExtra("id");
        phoneTxt.setText(phone);

        verifyRel = (RelativeLayout) findViewById(R.id.verifyRel);
        resendRel = (RelativeLayout) findViewById(R.id.resendRel);
        changeRel = (RelativeLayout) findViewById(R.id.changeRel);

        changeRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands name and phone back to SignupActivity and finishes, so the user can
                // correct the number.
                Intent i = new Intent(getApplicationContext(), SignupActivity.class);
                i.putExtra("name", name);
                i.putExtra("phone", phone);
                startActivity(i);
                finish();
            }
        });

        resendRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown here and hidden again by resend_code's onPostExecute.
                bar.setVisibility(View.VISIBLE);
                new resend_code().execute();
            }
        });

        verifyRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before validation and hidden again at once if the code is empty.
                bar.setVisibility(View.VISIBLE);
                code = codeTxt.getText().toString();
                if (valForm(code)) {
                    if (!f.networkAvailable(getApplicationContext())) {
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    // Read just before the request, so the coordinates sent are current.
                    GpsTracker gpsTracker = new GpsTracker(getApplicationContext());
                    if (gpsTracker.canGetLocation()) {
                        lat = gpsTracker.getLatitude();
                        lon = gpsTracker.getLongitude();
                    }
                    new verify_code().execute();
                } else {
                    bar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Only an empty string fails; a code of spaces passes and is left for the server to judge.
     */
    private Boolean valForm(String code) {
        if (code.isEmpty()) {
            // Marks the field with an error and focuses it so the user can type straight away.
            codeTxt.setError("Please enter the code sent to your phone");
            codeTxt.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private class verify_code extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // Sends id, the typed code and the coordinates from the worker thread.
            return f.verify_code(id, code, lat, lon);
        }

        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    String message = f.decrypt(json.getString("message"));
                    // Only success 1 logs the user in; any other value shows the server's message
                    // and stays on this screen.
                    if (json.getInt("success") == 1) {
                        // Stores the decoded name, picture, phone, cid, uid and session, with an
                        // empty string in the sixth position, as the local session that the other
                        // screens read through getSession.
                        db.addSession(f.decrypt(json.getString("name")), f.decrypt(json.getString("pic")),
                                f.decrypt(json.getString("phone")), f.decrypt(json.getString("cid")),
                                f.decrypt(json.getString("uid")), "", f.decrypt(json.getString("session")));
                        // Set only after the session row has been written.
                        session.setLogin(true);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        // Finishing removes this screen from the back stack, so Back from
                        // MainActivity does not return to code entry.
                        finish();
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

    private class resend_code extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // Sends only the id; the reply's message is shown as a toast.
            return f.resend_code(id);
        }

        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // The message is shown whether or not the resend succeeded.
                    Toast.makeText(getApplicationContext(), f.decrypt(json.getString("message")), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
