/*
 * Shows job postings near the device for the category named in the launching intent. onCreate
 * reads the session token from the local database and styles the action bar with a back button to
 * MainActivity. It then asks for fine-location permission if it is not yet granted, takes one
 * location fix, and starts the load task only if a location and a network connection are both
 * available. Otherwise it shows a Snackbar, or a Toast plus the tracker's settings alert. The load
 * task sends the token, category code and coordinates to the server off the main thread, decrypts
 * each returned job into a JobItem shown through JobAdapter, and shows the server's message in
 * topRel when no jobs come back. onDestroy stops the tracker.
 */
package com.zalrelor.closeapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.GpsTracker;
import com.zalrelor.closeapp.other.JobAdapter;
import com.zalrelor.closeapp.other.JobItem;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyJobsActivity extends AppCompatActivity {
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;

    JobAdapter adapter;
    ListView list;
    /**
     * Filled only by the load task, which runs at most once per onCreate, so the list starts empty
     * on each creation and is never cleared.
     */
    ArrayList<JobItem> arraylist = new ArrayList<>();
    TextView mgsTxt;
    RelativeLayout topRel;

    private String sessionToken;
    private String name;
    private GpsTracker gpsTracker;
    /**
     * Set once in onCreate before the task starts; doInBackground reads these values, so later
     * fixes never change the request.
     */
    private double lat,lon;
    /**
     * Taken from the "code" extra and sent to the server as the job category; null if the extra is
     * absent.
     */
    private String job_cat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_jobs);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        topRel = (RelativeLayout) findViewById(R.id.topRel);
        mgsTxt = (TextView) findViewById(R.id.mgsTxt);

        HashMap<String, String> user = db.getSession();
        // Token kept under the "session" key of the locally stored session; it goes with the
        // server request in doInBackground.
        sessionToken = user.get("session");

        Intent i = getIntent();
        String job_name = i.getStringExtra("name");
        job_cat = i.getStringExtra("code");

        //action bar styling
        if (getSupportActionBar()!=null) {
            // Color.parseColor throws IllegalArgumentException if the returned string is not a
            // colour it understands.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting MainActivity and finishing this screen means back from there does
                    // not return here.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            // A "name" extra of "Driver" gives the title "Driver Jobs Nearby".
            actionBarText.setText(job_name+ " Jobs Nearby");
        }

        list = (ListView) findViewById(R.id.list);

        //check location permission
        try {

            // requestPermissions returns at once, and onCreate goes on to read the location below
            // without waiting for the user's answer.
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        101);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //get location
        gpsTracker = new GpsTracker(getApplicationContext());
        // check if GPS enabled
        if (gpsTracker.canGetLocation()) {
            // Coordinates are captured a single time here.
            lat = gpsTracker.getLatitude();
            lon = gpsTracker.getLongitude();

            // The bar is shown before the network check, so the no-network path below must hide it
            // again.
            bar.setVisibility(View.VISIBLE);

            if (!f.networkAvailable(getApplicationContext())){
                Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                bar.setVisibility(View.GONE);
                // Returning here skips the task, leaving an empty list with only the Snackbar.
                return;
            }

            // doInBackground runs on a worker thread and onPostExecute on the UI thread, so views
            // are touched only in onPostExecute.
            load objLoad = new load();
            objLoad.execute();
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            Toast.makeText(getApplicationContext(),"Please turn on your location", Toast.LENGTH_LONG).show();
            // Nothing is loaded in this branch; the list stays empty.
            gpsTracker.showSettingsAlert();
        }




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //the screen is gone: stop listening for a location fix
        if (gpsTracker != null) gpsTracker.stopUsingGPS();
    }

    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The network call runs here so the UI thread is not blocked; a null result is handled
            // in onPostExecute.
            JSONObject json = f.jobs_nearby(sessionToken, job_cat, lat, lon);
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {

            //hide progress bar
            bar.setVisibility(View.GONE);
            // With a null response only the progress bar is hidden; no message is shown.
            if(json!=null) {
            try {
                // The message is read before the jobs array, so a response without a "message" key
                // throws JSONException and no jobs are listed.
                String message = f.decrypt(json.getString("message"));

                JSONArray jArray = json.getJSONArray("jobs");

                if (jArray.length()>0) {
                    // Every key read below must exist; getString throws JSONException on a missing
                    // key, which ends the loop. For example, if the third job lacks "logo", only
                    // the first two stay listed.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        String title = f.decrypt(json_data.getString("title"));
                        String desc = f.decrypt(json_data.getString("desc"));
                        String requirement = f.decrypt(json_data.getString("requirement"));
                        String qualification = f.decrypt(json_data.getString("qualification"));
                        String how_to_apply = f.decrypt(json_data.getString("how_to_apply"));
                        String deadline = f.decrypt(json_data.getString("deadline"));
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
                        int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));

                        // Arguments follow the JobItem constructor order, with id before token and
                        // latitude and longitude near the end, not their read order.
                        JobItem item = new JobItem(title,desc,requirement,qualification,how_to_apply,deadline,id,token,name,about,logo,
                                region,town,landmark,opening_hrs,direction,ghana_post,latitude,longitude,website,phone, alt_phone);
                        arraylist.add(item);
                        // Pass results to the adapter
                        adapter = new JobAdapter(
                                NearbyJobsActivity.this, arraylist);
                        // Binds the Adapter to the ListView
                        list.setAdapter(adapter);

                    }
                }else{
                    // An empty array reveals topRel with the server-supplied message instead of
                    // the list.
                    topRel.setVisibility(View.VISIBLE);
                    mgsTxt.setText(message);
                }

            } catch (JSONException e) {
                // Logged only; items added before the error remain displayed.
                e.printStackTrace();
            }
            }
        }
    }




}
