/*
 * Screen where a signed-in user picks a job category from a spinner, adds it as a job interest,
 * and sees the numbered list of saved interests below. onCreate reads the session token from the
 * local SQLite session, wires the spinner and the add and delete rows, and starts load_job_data.
 * That task fills the spinner from the response's "categories" array and lists its "interests".
 * Tapping the add row checks the selected code and connectivity, then runs add_job_interest, whose
 * response rebuilds the list. Both tasks call Functions on a worker thread, touch views only in
 * onPostExecute, and pass every server text field through f.decrypt before use.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SelectOptions;
import com.zalrelor.closeapp.other.SelectSpinAdapter;
import com.zalrelor.closeapp.other.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddJobInterestActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private Spinner spinner;
    private SessionManager session;
    private SQLiteHandler db;
    private LinearLayout interestsL;
    /**
     * Set only by onItemSelected from the category array. It stays null until the spinner reports
     * a selection; the add handler turns null into an empty string so valForm refuses it.
     */
    private String job_code;
    /**
     * Read once in onCreate and sent by both background tasks; it is null when the stored session
     * map has no "session" key.
     */
    private String sessionToken;
    /**
     * Shared by the UI thread and both tasks for network calls, decryption and the theme colour.
     */
    private Functions f = new Functions();
    private RelativeLayout delRel;
    private ProgressBar bar;
    private static String KEY_SESSION = "session";

    private JSONArray jSonCategoriesArray;
    /**
     * Indexed by spinner position, so its order must match the adapter built in getCategories.
     */
    private SelectOptions[]categories;
    private SelectSpinAdapter categoryAdapter;

    private SelectOptions[] agencies;
    private SelectSpinAdapter agencyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_job_interest);

        db = new SQLiteHandler(getApplicationContext());

        //reset chatter
        f = new Functions();
        String rm = "";
        f.resetChatter(getApplicationContext(), rm);

        //Action bar
        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing after starting MainActivity keeps this screen off the back stack.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Add Job Interest");
        }

        // getSession returns a map keyed by column name; only the "session" entry is used here.
        HashMap<String,String> user = db.getSession();
        sessionToken = user.get("session");

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        interestsL = (LinearLayout) findViewById(R.id.interested_jobs);

        bar = (ProgressBar) findViewById(R.id.progressBar);

        RelativeLayout updateRel = (RelativeLayout) findViewById(R.id.updateRel);
        updateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown before validation, so each early exit below must hide it again;
                // on the success path onPostExecute hides it.
                bar.setVisibility(View.VISIBLE);
                // Mapping null to "" lets valForm call isEmpty safely; trimming makes a
                // whitespace-only code count as empty.
                if (valForm(job_code == null ? "" : job_code.trim())) {
                    // Check if user is connected to internet
                    if(!f.networkAvailable(getApplicationContext())){
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                        return;
                    }
                    // An AsyncTask instance can execute only once, so each tap creates a new one.
                    new add_job_interest().execute();
                }else{
                    bar.setVisibility(View.GONE);
                }
            }
        });
        delRel = (RelativeLayout) findViewById(R.id.delRel);
        delRel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves this screen for the delete screen and finishes, like the home button.
                Intent i = new Intent(getApplicationContext(), DeleteJobInterestActivity.class);
                startActivity(i);
                finish();
            }
        });

        // Runs on every onCreate, so a recreated activity fetches categories and interests again.
        new load_job_data().execute();
    }

    /**
     * Returns false only for an empty code, showing a toast; the caller has already trimmed it.
     */
    private Boolean valForm(String code){
        if (code.isEmpty()){
            Toast.makeText(getApplicationContext(), "Please select a job interest.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // This activity is the listener, so the id check limits handling to the category spinner.
        if(parent.getId() == R.id.spinner) {
            job_code = categories[position].getValue();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private class add_job_interest extends AsyncTask<String, Void, JSONObject>{
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            // Runs off the UI thread and reads job_code at that moment; a null result is ignored
            // in onPostExecute.
            json = f.add_job_interest(sessionToken, job_code);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden before the null check, so the bar clears even when the request fails.
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // Clearing first makes the response replace the list. If "message" or
                    // "interests" is missing, the JSONException leaves the list empty and only
                    // logs.
                    interestsL.removeAllViews();
                    String message = f.decrypt(json.getString("message"));
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    JSONArray jAdArray_interests = json.getJSONArray("interests");
                    if(jAdArray_interests.length() > 0) {
                        delRel.setVisibility(View.VISIBLE);
                        // i_counter is always i + 1, so two interests render as "1. name" and "2.
                        // name".
                        int i_counter = 0;
                        // a malformed entry ends the listing
                        try {
                            for (int i = 0; i < jAdArray_interests.length(); i++) {
                                i_counter++;
                                JSONObject json_interests = jAdArray_interests.getJSONObject(i);
                                String name = f.decrypt(json_interests.getString("name"));
                                TextView valueTV = new TextView(getApplicationContext());
                                valueTV.setText(i_counter+". "+name);
                                // Entries are built in code rather than inflated, so colour and
                                // full-width layout are set here for each one.
                                valueTV.setTextColor(Color.parseColor(f.colorPrimary()));
                                valueTV.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                                interestsL.addView(valueTV);
                            }
                        } catch (JSONException e) {
                        }
                    }else{
                        // An empty array hides the delete row, since nothing can be removed, and
                        // shows a placeholder line instead.
                        delRel.setVisibility(View.GONE);
                        TextView valueTV = new TextView(getApplicationContext());
                        valueTV.setText("No job interest on record");
                        valueTV.setTextColor(Color.parseColor(f.colorPrimary()));
                        valueTV.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                        interestsL.addView(valueTV);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class load_job_data extends AsyncTask<String, Void, JSONObject>{
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            json = f.load_job_data(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden whatever the outcome, so a null response leaves an empty screen without a
            // spinner adapter.
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // A missing "categories" key throws straight to the outer catch, which also
                    // skips the interests listing.
                    JSONArray jAdArray = json.getJSONArray("categories");
                    // With no categories no adapter is set, so job_code stays null and the add row
                    // only shows the validation toast.
                    if(jAdArray.length() > 0) {
                        try {
                            // Fetches the same array again and keeps it in a field; parse errors
                            // inside getCategories are caught there per entry.
                            jSonCategoriesArray = json.getJSONArray("categories");
                            getCategories(jSonCategoriesArray);
                        }catch (JSONException e) {
                        }
                    }

                    // Unlike add_job_interest, this does not clear interestsL; it runs once per
                    // onCreate on a freshly inflated layout.
                    JSONArray jAdArray_interests = json.getJSONArray("interests");
                    if(jAdArray_interests.length() > 0) {
                        delRel.setVisibility(View.VISIBLE);
                        int i_counter = 0;
                        // a malformed entry ends the listing
                        try {
                            // Same rendering as in add_job_interest: numbered from 1, and stopping
                            // at the first entry that fails to parse.
                            for (int i = 0; i < jAdArray_interests.length(); i++) {
                                i_counter++;
                                JSONObject json_interests = jAdArray_interests.getJSONObject(i);
                                String name = f.decrypt(json_interests.getString("name"));
                                TextView valueTV = new TextView(getApplicationContext());
                                valueTV.setText(i_counter+". "+name);
                                valueTV.setTextColor(Color.parseColor(f.colorPrimary()));
                                valueTV.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                                interestsL.addView(valueTV);
                            }
                        } catch (JSONException e) {
                        }
                    }else{
                        // Same empty-list handling as after adding: hide delete, show the
                        // placeholder.
                        delRel.setVisibility(View.GONE);
                        TextView valueTV = new TextView(getApplicationContext());
                        valueTV.setText("No job interest on record");
                        valueTV.setTextColor(Color.parseColor(f.colorPrimary()));
                        valueTV.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                        interestsL.addView(valueTV);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Get Categories
    private void getCategories(JSONArray j){
        // Sized to the input, so each JSON entry keeps its index as the spinner position.
        categories = new SelectOptions[j.length()];
        for(int i=0;i<j.length();i++){
            try {
                JSONObject json = j.getJSONObject(i);
                categories[i] = new SelectOptions();
                // Both display name and code are decrypted before storage; setValues gets the name
                // first, then the code.
                categories[i].setValues(f.decrypt(json.getString("name")),f.decrypt(json.getString("code")));
            } catch (JSONException e) {
                // A bad entry leaves a null slot at that index and the loop goes on to the next
                // one.
                e.printStackTrace();
            }
        }
        // The same item layout serves the closed spinner and its dropdown rows.
        categoryAdapter = new SelectSpinAdapter(getApplicationContext(), R.layout.spinner_dropdown_item, categories);
        categoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(categoryAdapter);
    }
}
