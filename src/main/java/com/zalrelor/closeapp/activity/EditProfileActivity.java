/*
 * Lets the user change their display name. The current name comes from the local SQLite session
 * and prefills the field. The update button validates the name with valForm, checks connectivity,
 * then runs update_profile, which sends the session token and the new name through f.update_name.
 * The local copy is changed with db.updateName only when the reply's success is 1, and the
 * decrypted server message is shown as a toast either way. A separate link opens
 * ChangePhoneActivity and finishes this screen.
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

public class EditProfileActivity extends AppCompatActivity {
    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private String date;
    private EditText nameTxt;
    /**
     * Shared between the click handler and update_profile: it is set from the field right before
     * the task starts and is used both for the request and for the local update.
     */
    private String name;
    private RelativeLayout updateRel;
    private ProgressBar bar;
    private RelativeLayout changePhoneRel;
private SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        f = new Functions();
        session = new SessionManager(getApplicationContext());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Change Name");
        }
        db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        // Prefills the field with the name held in the local session.
        name = user.get("name");
        bar = (ProgressBar) findViewById(R.id.progressBar);
        nameTxt = (EditText) findViewById(R.id.nameTxt);
        nameTxt.setText(name);
        updateRel = (RelativeLayout) findViewById(R.id.updateRel);
        changePhoneRel = (RelativeLayout) findViewById(R.id.changePhoneRel);
        changePhoneRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ChangePhoneActivity.class);
                startActivity(i);
                finish();
            }
        });
        updateRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The spinner is shown first and hidden again on every path that does not start
                // the task.
                bar.setVisibility(View.VISIBLE);
                name = nameTxt.getText().toString();
                if(valForm(name))
                {
                    if (!f.networkAvailable(getApplicationContext()))
                    {
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                        return;
                    }
                    new update_profile().execute();
                }
                else
                {
                    bar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rejects only an empty string, so a value of spaces such as " " passes; on rejection it puts
     * an error on the field and focuses it.
     */
    public Boolean valForm(String name) {
        if (name.isEmpty())
        {
            nameTxt.setError("Please enter your name");
            nameTxt.requestFocus();
            return false;
        }
        return true;
    }

    private class update_profile extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(final String... args) {
            // Runs off the main thread and reads the name and sessionToken fields as they stand
            // then.
            JSONObject json = f.update_name(sessionToken, name);
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject json) {
            bar.setVisibility(View.GONE);
            // A null result only hides the spinner, and no toast is shown.
            if(json != null)
            {
                try {
                    int success = json.getInt("success");
                    // message is decrypted before success is checked, so a reply without it throws
                    // into the catch and nothing is shown or stored.
                    String message = f.decrypt(json.getString("message"));
                    if(success == 1)
                    {
                        // The local store gets the new name only after the server reports success.
                        db.updateName(name);
                    }
                    // The toast appears for both success and failure, carrying the server's
                    // message.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
