/*
 * Lists companies that offer one service near the device's current position. onCreate reads the
 * session token from the local database and the service and category tokens and names from the
 * launching intent. It then styles the action bar, asks for fine location permission and calls
 * findAndLoad. findAndLoad stores latitude and longitude in fields and starts the load task, which
 * sends them with the two tokens and then fills the list, the totals, the PDF download action and
 * the map button. A granted permission result runs findAndLoad again, and onDestroy stops the
 * tracker it created.
 */
package com.zalrelor.closeapp.activity;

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
import com.zalrelor.closeapp.other.CompanyItem;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.GpsTracker;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.ServiceResultAdapter;
import com.zalrelor.closeapp.other.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyServicesActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private SessionManager session;
    ListView list;
    ServiceResultAdapter adapter;
    ImageView download_im;
    /**
     * These come from intent extras in onCreate and are passed on unchanged to the back, map and
     * company items; getStringExtra returns null for a missing extra, and that null travels along
     * with them.
     */
    private String sessionToken, categoryToken, categoryName, serviceName, serviceToken;
    private GpsTracker gpsTracker;
    /**
     * Set only by findAndLoad when a location can be read; the load task reads them, so they must
     * be assigned before it starts.
     */
    private Double latitude, longitude;
    private Functions functions;
    private ProgressBar bar;
    TextView totalTxt;
    ImageView pin_drop_location_barImv;

    /**
     * Backing list for the adapter; it lives as long as the activity, which is why a load with
     * results clears it before adding rows.
     */
    ArrayList<CompanyItem> arraylist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_services);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        functions = new Functions();
        functions.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        HashMap<String, String> user;
        user = db.getSession();
        // The "session" entry of the stored user map is the token sent with every nearby request.
        sessionToken = user.get("session");

        Intent i = getIntent();
        serviceToken = i.getStringExtra("service_token");
        categoryToken = i.getStringExtra("token");
        categoryName = i.getStringExtra("category_name");
        serviceName = i.getStringExtra("name");

        if (getSupportActionBar() != null) {
            // Color.parseColor expects a string such as "#RRGGBB" from colorPrimary and throws
            // IllegalArgumentException for one it cannot parse.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(functions.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_company_search);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do your stuff here when home icon is touched
                    Intent i = new Intent(getApplicationContext(), ServicesActivity.class);
                    i.putExtra("token", categoryToken);
                    i.putExtra("name", categoryName);
                    startActivity(i);
                }
            });

            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(serviceName);


            pin_drop_location_barImv = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.pin_drop);
            pin_drop_location_barImv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map screen gets the same four extras, so it can query the same service
                    // and build its own way back; this activity finishes, so pressing back on the
                    // map does not return here.
                    Intent i = new Intent(getApplicationContext(), CompaniesLocationsOnMapActivity.class);
                    i.putExtra("token", categoryToken);
                    i.putExtra("service_token", serviceToken);
                    i.putExtra("name", serviceName);
                    i.putExtra("category_name", categoryName);
                    startActivity(i);
                    finish();
                }
            });
        }

        list = (ListView) findViewById(R.id.list);

        // The spinner is shown before the network check; the check only warns, and loading still
        // goes ahead.
        bar.setVisibility(View.VISIBLE);
        //check network connection
        if (!functions.networkAvailable(getApplicationContext()))
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        try {
            //ask for permission of gps access
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findAndLoad();
    }

    //read the current location and load the companies near it
    private void findAndLoad() {
        // Each call makes a new tracker and overwrites the field, so onDestroy stops only the last
        // one.
        gpsTracker = new GpsTracker(NearbyServicesActivity.this);

        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();

            //load search results
            bar.setVisibility(View.VISIBLE);
            // An AsyncTask instance can execute only once, so every load builds a new one.
            new load().execute();
        } else {
            // No request is made in this branch, so the list stays empty until findAndLoad runs
            // again after a permission grant.
            gpsTracker.showSettingsAlert();
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the location was read before the user allowed it: read it again and load
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findAndLoad();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //the screen is gone: stop listening for a location fix
        if (gpsTracker != null) gpsTracker.stopUsingGPS();
    }

    /**
     * doInBackground runs off the main thread and only makes the request; onPostExecute runs on
     * the UI thread, which is why all view lookups and list changes happen there.
     */
    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;

        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Coordinates are sent as strings built by Double concatenation, so 5.6037 becomes
            // "5.6037"; trim leaves such values unchanged.
            JSONObject json = functions.companies_nearby(sessionToken, serviceToken,
                    (latitude + "").trim(), (longitude + "").trim());
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so the spinner stops even when the request returned null, in which case
            // nothing else changes on screen.
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    //array companies
                    JSONArray jAdArray = json.getJSONArray("companies");
                    // total comes from the response's own field, not from the array length; it
                    // decides which branch runs, while the loop below walks the array itself.
                    Integer total = json.getInt("total");

                    totalTxt = (TextView) findViewById(R.id.totalTxt);
                    totalTxt.setText(total + "");

                    TextView resultDesc = (TextView) findViewById(R.id.resultDesc);
                    resultDesc.setText("Result" + functions.plural(total));

                    final RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.bottomPanel);
                    // The bottom panel is shown for every parsed response, including one with a
                    // zero total, so the count is visible either way.
                    bottomPanel.setVisibility(View.VISIBLE);

                    RelativeLayout downloadRel = (RelativeLayout) findViewById (R.id.downloadRel);

                    if (total > 0) {
                        downloadRel.setVisibility(View.VISIBLE);

                        // The listener captures this final reference, so a PDF built on click uses
                        // the companies from this response.
                        final JSONArray array = jAdArray;

                        downloadRel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String heading = serviceName + " Companies Nearby";
                                String filename = serviceName + "_companies_nearby";

                                // genContactsPDF reports failure by returning false, and only then
                                // is the toast shown.
                                if (!functions.genContactsPDF(NearbyServicesActivity.this, filename, heading, array)) {
                                    Toast.makeText(getApplicationContext(), "Error downloading file. Please try again later.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        arraylist.clear(); // a load after the location is allowed replaces the first one
                        for (int i = 0; i < jAdArray.length(); i++) {
                            //parse json data
                            JSONObject json_data = jAdArray.getJSONObject(i);
                            // Every field is read with getString and passed through decrypt; a
                            // missing key throws JSONException, which stops the loop and shows the
                            // error toast, while rows added before it stay on screen because the
                            // adapter is set on each pass.
                            String name = functions.decrypt(json_data.getString("name"));
                            String logo = functions.decrypt(json_data.getString("logo"));
                            String about = functions.decrypt(json_data.getString("about"));
                            String region = functions.decrypt(json_data.getString("region"));
                            String town = functions.decrypt(json_data.getString("town"));
                            String phone = functions.decrypt(json_data.getString("phone"));
                            String website = functions.decrypt(json_data.getString("website"));
                            String alt_phone = functions.decrypt(json_data.getString("alt_phone"));
                            String latitude = functions.decrypt(json_data.getString("latitude"));
                            String longitude = functions.decrypt(json_data.getString("longitude"));
                            String landmark = functions.decrypt(json_data.getString("landmark"));
                            String opening_hrs = functions.decrypt(json_data.getString("opening_hrs"));
                            String direction = functions.decrypt(json_data.getString("direction"));
                            String ghana_post = functions.decrypt(json_data.getString("ghana_post"));
                            String token = functions.decrypt(json_data.getString("id"));
                            // The numeric id comes from the "cid" key and is parsed after decrypt,
                            // while the token comes from the "id" key.
                            int id = Integer.parseInt(functions.decrypt(json_data.getString("cid")));

                            //add item to adapter
                            CompanyItem companyItem = new CompanyItem(id, token, name, about, logo, region,
                                    town, landmark, opening_hrs, direction, ghana_post, latitude, longitude, website,
                                    phone, alt_phone, serviceToken, serviceName, categoryToken, categoryName);
                            arraylist.add(companyItem);

                            adapter = new ServiceResultAdapter(NearbyServicesActivity.this, arraylist);
                            // Binds the Adapter to the ListView
                            list.setAdapter(adapter);
                        }

                        // Null check because the pin view is looked up only when the action bar
                        // exists; the map button appears only once there are results to place.
                        if (pin_drop_location_barImv != null)
                            pin_drop_location_barImv.setVisibility(View.VISIBLE);
                    }
                    else {
                        //show message
                        String message = functions.decrypt(json.getString("message"));
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing key or wrong value type in the response ends up here with a
                    // generic toast.
                    Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
