/*
 * Shows the list of jobs posted by one company. onCreate reads the company name and id from the
 * launching Intent, sets up a custom action bar with a back button, reads the stored session token
 * and then starts the load task. The task calls f.company_jobs with the session token and company
 * id off the UI thread. On the UI thread it decrypts every field of each job entry into a JobItem
 * and shows them through a JobAdapter, or shows the server's message when the jobs array is empty.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.JobAdapter;
import com.zalrelor.closeapp.other.JobItem;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyJobsActivity extends AppCompatActivity {
    ListView list;
    JobAdapter adapter;
    TextView mgsTxt;
    /**
     * Backing list for the adapter; onPostExecute appends one JobItem per entry of the jobs array.
     */
    ArrayList<JobItem> arraylist = new ArrayList<>();
    RelativeLayout topRel;
    /**
     * name is the company name used in the title; token is the company id from the "id" extra and
     * is sent as the second argument of company_jobs.
     */
    private String name,token;
    private ProgressBar bar;
    /**
     * Read from the local session map in onCreate before the task starts, so doInBackground can
     * use it.
     */
    private String sessionToken;
    private Functions f;
    private SessionManager session;
    private SQLiteHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_jobs);

        f = new Functions();
        Intent i = getIntent();
        // Either extra is null if the launcher did not set it, and the title would then read "null
        // Jobs".
        name = i.getStringExtra("name");
        token = i.getStringExtra("id");


        // The action bar is null under a theme without one, and the custom header setup is then
        // skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // With only DISPLAY_SHOW_CUSTOM set, the default title and home views are hidden and
            // just the actionbar_back layout is shown.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back always opens MainActivity rather than the previous screen, and finish
                    // drops this activity from the back stack.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(name+" Jobs");
        }

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f.resetChatter(getApplicationContext(),"");

        // Must run before load is started, because doInBackground reads sessionToken.
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        topRel = (RelativeLayout) findViewById(R.id.topRel);
        mgsTxt = (TextView) findViewById(R.id.mgsTxt);
        // The bar stays visible until onPostExecute hides it, whatever the response.
        bar.setVisibility(View.VISIBLE);
        list = (ListView)findViewById(R.id.list);

        // Check if device is connected to the network
        if (!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        }


        // An AsyncTask instance can execute only once, so a new one is made on each onCreate.
        load load = new load();
        load.execute();
    }

  //  for loading the company's jobs
    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the UI thread; a null result skips parsing, so no list and no message are
            // shown.
            JSONObject json =  f.company_jobs(sessionToken,token);

            return  json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so the spinner also goes away on null, empty or failing responses.
            bar.setVisibility(View.GONE);
            try {
                if (json != null) {
                    String message="";
                    // message is read for every response, even one with jobs, so a response
                    // without a message key throws before any job is listed.
                    message=f.decrypt(json.getString("message"));
                    // Extract data from json and store into ArrayList
                    JSONArray jArray = json.getJSONArray("jobs");

                    // An empty jobs array shows the topRel panel with the server's message instead
                    // of the list.
                    if(jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            //job details
                            String title = f.decrypt(json_data.getString("title"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String requirement = f.decrypt(json_data.getString("requirement"));
                            String qualification = f.decrypt(json_data.getString("qualification"));
                            String how_to_apply = f.decrypt(json_data.getString("how_to_apply"));
                            String deadline = f.decrypt(json_data.getString("deadline"));

                            //company details
                            String name = f.decrypt(json_data.getString("name"));
                            String logo = f.decrypt(json_data.getString("logo"));
                            String about = f.decrypt(json_data.getString("about"));
                            String region = f.decrypt(json_data.getString("region"));
                            String town = f.decrypt(json_data.getString("town"));
                            String phone = f.decrypt(json_data.getString("phone"));
                            String website = f.decrypt(json_data.getString("website"));
                            String alt_phone = f.decrypt(json_data.getString("alt_phone"));
                            String latitude = f.decrypt(json_data.getString("latitude"));
                            String longitude = f.decrypt(json_data.getString("longitude"));
                            String landmark = f.decrypt(json_data.getString("landmark"));
                            String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));
                            String direction = f.decrypt(json_data.getString("direction"));
                            String ghana_post = f.decrypt(json_data.getString("ghana_post"));

                            String token = f.decrypt(json_data.getString("id"));
                            // cid must decrypt to integer text, for example "12" gives 12; the
                            // job's own id stays a String as token.
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));

                            JobItem item = new JobItem(title,desc,requirement,qualification,how_to_apply,deadline,id,token,name,about,logo,region,
                                    town,landmark,opening_hrs,direction,ghana_post,latitude,longitude,website,phone,alt_phone);
                            arraylist.add(item);


                            adapter = new JobAdapter(CompanyJobsActivity.this, arraylist);
                            // Once the loop ends, the list view holds an adapter over every item
                            // in arraylist.
                            list.setAdapter(adapter);
                        }
                    }else{
                        topRel.setVisibility(View.VISIBLE);
                        mgsTxt.setText(message);
                    }
                }
            } catch (JSONException e2) {
                // A missing key stops parsing here; jobs added before it stay in arraylist and the
                // user gets no message.
                e2.printStackTrace();
            }
        }
    }
}
