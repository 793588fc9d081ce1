/*
 * Lets the user pick a region from a spinner and lists the companies offering one service there,
 * with an option to export the results. Start-up first probes connectivity with NetCheck; only if
 * that succeeds does AddRegionToCombo fetch and decrypt the region list into the spinner. The
 * spinner listener copies the chosen option into the region and region_name fields, which the
 * search button then reads before starting Search. Search fetches the companies for the session,
 * service and region, decrypts each record into the shared arraylist and rebinds the list adapter.
 * The progress bar is shown before each background chain and hidden at its end or on failure.
 */
package com.zalrelor.closeapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.CompanyItem;
import com.zalrelor.closeapp.other.Config;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SelectOptions;
import com.zalrelor.closeapp.other.SelectSpinAdapter;
import com.zalrelor.closeapp.other.ServiceResultAdapter;
import com.zalrelor.closeapp.other.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesInRegionActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private SQLiteHandler db;
    private Functions f;
    /**
     * Tokens and names come from the launching intent, the session from SQLite; region and
     * region_name stay null until the spinner reports a selection.
     */
    private String sessionToken, categoryToken, categoryName, region_name, serviceToken, serviceName, region;
    private SessionManager session;
    private ProgressBar bar;
    private RelativeLayout bottomPanel;

    ServiceResultAdapter adapter;
    private RelativeLayout downloadRel;
    /**
     * Reused across searches: cleared and refilled on every successful Search result, then handed
     * to a fresh adapter.
     */
    ArrayList<CompanyItem> arraylist = new ArrayList<CompanyItem>();

    private SelectSpinAdapter region_optionsAdapter;
    /**
     * Parallel to the spinner's adapter, so a spinner position indexes directly into this array.
     */
    private SelectOptions[] region_options;
    private Spinner spinner;
    ImageView download_im;
    TextView totalTxt;
    ListView list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_in_region);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        // Called before any view is bound, with the application context and an empty string.
        f.resetChatter(getApplicationContext(),"");
        bar = (ProgressBar) findViewById(R.id.progressBar);
        HashMap<String, String> session_info = db.getSession();
        sessionToken = session_info.get("session");
        Intent i = getIntent();
        serviceToken = i.getStringExtra("service_token");
        categoryToken = i.getStringExtra("token");
        categoryName = i.getStringExtra("category_name");
            // The incoming "name" extra is the service name here, while the back button below
            // passes the category name under that same key.
            serviceName = i.getStringExtra("name");
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the service list for the same category by resending its token and
                    // name.
                    Intent i = new Intent(getApplicationContext(), ServicesActivity.class);
                    i.putExtra("token",categoryToken);
                    i.putExtra("name",categoryName);
                    startActivity(i);
                }
            });

            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(serviceName);
        }
        list = (ListView) findViewById(R.id.list);
        totalTxt = (TextView) findViewById(R.id.totalTxt);
        // Stays visible through the NetCheck and AddRegionToCombo chain; each failure branch there
        // hides it again.
        bar.setVisibility(View.VISIBLE);
        // Only warns; NetAsync still runs and does its own check before loading regions.
        if(!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        spinner = (Spinner)findViewById(R.id.regionCombo);
        spinner.setOnItemSelectedListener(this);
        bottomPanel = findViewById(R.id.bottomPanel);
        downloadRel = findViewById(R.id.downloadRel);
        // Region loading starts here, so the spinner is empty until NetCheck and AddRegionToCombo
        // both finish.
        NetAsync();

        RelativeLayout searchRel = (RelativeLayout) findViewById(R.id.searchRel);
        searchRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bar.setVisibility(View.VISIBLE);
                // A null region means no spinner selection has arrived yet (for example no regions
                // were loaded); it becomes "" so valForm rejects it instead of throwing.
                String selectedRegion = ServicesInRegionActivity.this.region == null ? "" : ServicesInRegionActivity.this.region.trim();
                if(ServicesInRegionActivity.this.valForm(selectedRegion)){
                    // The bar was shown above, so both early exits must hide it again.
                    if(!f.networkAvailable(getApplicationContext())) {
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                        return;
                    }
                    new Search().execute();
                }else{
                    bar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns false and shows a prompt only for an empty string; the caller has already trimmed it
     * and mapped null to "".
     */
    private boolean valForm(String region){
        if(region.isEmpty()) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "Please select a region", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return false;
        }
        return true;
    }

    public void NetAsync()
    {
        new NetCheck().execute();
    }
    /**
     * Treats the network as usable only if an active connection exists and the app's main URL
     * answers with HTTP 200.
     */
    private class NetCheck extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override

        protected Boolean doInBackground(String... args){
        /*
          Gets current device state and checks for working internet connection by trying the app's main URL.
         */
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    Config con = new Config();
                    // Local String named URL shadows the java.net.URL class name; the next line
                    // still resolves URL as the type because it is in a type position.
                    final String URL = con.appMainUrl();
                    URL url = new URL(URL);
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Bounds only connecting, at 3000 ms; reading the response code has no
                    // explicit timeout set here.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    int code = urlc.getResponseCode();
                    urlc.disconnect();
                    // Any status but 200, including redirects such as 301, counts as no
                    // connection.
                    if (code == 200) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;

        }
        @Override
        protected void onPostExecute(Boolean th){
            // Success chains straight into region loading; failure just hides the bar, leaving the
            // spinner empty and the search button reporting that no region is selected.
            if(th==true){
                new AddRegionToCombo().execute();
            }else{
                bar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The switch lets this one listener serve more spinners by id; only regionCombo is
        // handled.
        switch(parent.getId()) {
            case R.id.regionCombo:
                // Setting the spinner's adapter normally triggers an initial selection, so region
                // is usually filled with the first option before the user touches it.
                region = region_options[position].getValue();
                region_name = region_options[position].getText();
                break;

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs one company search for the current service and region and renders the results.
     */
    private class Search extends AsyncTask<String, Void, JSONObject> {

        /**
         * Declared but not used by this task's methods.
         */
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Reads the region field on the background thread at execution time, so it uses
            // whatever the spinner held when the task began.
            JSONObject json = f.companies_in_region(sessionToken,serviceToken,region);


            return json;

        }

        @Override
        protected void onPostExecute(final JSONObject json) {
             // Hidden first so it disappears even when json is null or parsing fails; a null
             // result shows nothing further.
             bar.setVisibility(View.GONE);
            if (json != null) {
                try {

                    // A missing "companies" array or "total" throws JSONException, which skips to
                    // the toast below without touching the list.
                    JSONArray jAdArray = json.getJSONArray("companies");
                    final Integer total = json.getInt("total");
                    totalTxt.setText(total +"");
                    TextView resultDesc = (TextView)findViewById(R.id.resultDesc);
                    // The text is "Result" plus whatever f.plural returns for the total.
                    resultDesc.setText("Result"+f.plural(total));
                    bottomPanel.setVisibility(View.VISIBLE);
                    list.setVisibility(View.VISIBLE);

                    // Cleared before either branch so a zero-result search does not leave the
                    // previous region's companies in the list.
                    arraylist.clear();
                    if (total > 0) {
                        downloadRel.setVisibility(View.VISIBLE);
                        // The listener captures this search's jAdArray, so a download always
                        // exports the last results shown; e.g. service "Plumbing" and region
                        // "North" give heading "Plumbing Companies In North" and filename
                        // "Plumbing_companies_in__North".
                        downloadRel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String heading = serviceName+" Companies In "+region_name;
                                String filename = serviceName+"_companies_in__"+region_name;
                                if(!f.genContactsPDF(ServicesInRegionActivity.this,filename,heading,jAdArray)){
                                    Toast.makeText(getApplicationContext(), "Error downloading file. Please try again later.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // Iterates the array's actual length, not total, so the two need not
                        // match.
                        for (int i = 0; i < jAdArray.length(); i++) {
                            JSONObject json_data = jAdArray.getJSONObject(i);
                            String name = f.decrypt(json_data.getString("name"));
                            String logo = f.decrypt(json_data.getString("logo"));
                            String about = f.decrypt(json_data.getString("about"));
                            // This local region shadows the field of the same name, so decoding
                            // each company never changes the selected search region.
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
                            // cid is decrypted then parsed as an int; the decrypted "id" is kept
                            // separately as the string token.
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                            // Each item also carries the service and category tokens and names so
                            // later screens can navigate back.
                            CompanyItem companyItem = new CompanyItem(id,token, name, about, logo, region, town, landmark, opening_hrs, direction, ghana_post, latitude, longitude, website, phone, alt_phone, serviceToken, serviceName,categoryToken,categoryName);
                            arraylist.add(companyItem);
                        }
                    } else {
                        // On zero results the list and download panel are hidden, but bottomPanel
                        // stays visible with the total of 0.
                        list.setVisibility(View.INVISIBLE);
                        downloadRel.setVisibility(View.INVISIBLE);
                        // The server's message is decrypted like the other fields before being
                        // shown.
                        String message = f.decrypt(json.getString("message"));
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    // Rebuilt on every successful parse, including the empty case, so the list
                    // always reflects arraylist.
                    adapter = new ServiceResultAdapter(ServicesInRegionActivity.this, arraylist);
                    list.setAdapter(adapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Loads the region list for the session and binds it to the spinner, replacing any earlier
     * options.
     */
    private class AddRegionToCombo extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = f.regionsJson(sessionToken);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {

                try {
                    // The bar is hidden before parsing so it goes away even if "total" is missing.
                    bar.setVisibility(View.GONE);
                    int total = json.getInt("total");
                    // With total 0 no adapter is set, so the spinner stays empty and region stays
                    // null.
                    if(total>0){
                        try {
                            JSONArray j = json.getJSONArray("regions");

                            // Sized from the array's length rather than total, so every returned
                            // entry gets a slot.
                            region_options=new SelectOptions[j.length()];

                            for(int i=0; i<j.length(); i++){
                                JSONObject js = j.getJSONObject(i);
                                region_options[i]=new SelectOptions();
                                // Each option is built from the decrypted "name" and "code";
                                // onItemSelected later reads these back through getValue and
                                // getText.
                                region_options[i].setValues(f.decrypt(js.getString("name")),
                                        f.decrypt(js.getString("code")));
                            }
                            region_optionsAdapter = new SelectSpinAdapter(
                                    getApplicationContext(), R.layout.spinner_dropdown_item, region_options);
                            region_optionsAdapter
                                    .setDropDownViewResource(R.layout.spinner_dropdown_item);
                            spinner.setAdapter(region_optionsAdapter);
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(),"Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                bar.setVisibility(View.GONE);
            }
        }

    }

}
