/*
 * Shows the companies that offer one service in a chosen region and town, with a PDF download of
 * the results. onCreate reads the service and category extras and the stored session token, then
 * starts NetCheck. NetCheck probes the server and then AddRegionToCombo fills the region spinner.
 * Picking a region clears the town and runs FetchTowns, which probes again and then
 * AddTownsToCombo fills the town spinner. The search panel validates both choices and runs Search,
 * which lists the companies and wires up the download button. Selection handlers and tasks share
 * the region/town code and name fields and the progress bar.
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

/**
 * Both spinners register this activity as their listener, so every selection arrives in
 * onItemSelected, which tells them apart by view id.
 */
public class ServicesInTownActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    /**
     * serviceToken is sent with the search and stored in each CompanyItem; region_name and
     * town_name are the display texts used only for the download heading and file name.
     */
    private  String sessionToken,categoryToken,categoryName,serviceToken,serviceName,region_name,town_name;
    private ProgressBar bar;
    ServiceResultAdapter adapter;
    /**
     * region and town hold the codes of the selected spinner entries; both are null until a
     * selection arrives, and town is reset to null whenever the region changes.
     */
    private String latitude,longitude,town,region;
    private RelativeLayout bottomPanel;
    /**
     * One list is reused for every search: Search clears it, refills it and wraps it in a fresh
     * adapter.
     */
    ArrayList<CompanyItem> arraylist = new ArrayList<CompanyItem>();
    ListView list;
    /**
     * These arrays are indexed by spinner position in onItemSelected and are replaced whenever new
     * region or town data arrives.
     */
    private SelectOptions[] region_options,town_options;
    private SelectSpinAdapter region_optionsAdapter,town_optionsAdapter;
    private Spinner spinner,town_spinner;
    private RelativeLayout downloadRel;
    ImageView download_im; TextView totalTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_in_town);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(),""); //should clear all chats
        bar = (ProgressBar)findViewById(R.id.progressBar);
        // The session token is read once from the local database and passed to every server
        // request below.
        HashMap<String, String> session_ = db.getSession();
        sessionToken=session_.get("session");

        //cat token, cat name,name
        Intent i = getIntent();
        // service_token and name describe the chosen service; token and category_name describe its
        // category, which is carried into each CompanyItem and back through the back button.
        serviceToken = i.getStringExtra("service_token");
        categoryToken = i.getStringExtra("token");
        categoryName = i.getStringExtra("category_name");
        serviceName = i.getStringExtra("name");
        //---------------- Action Bar Styling
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView im = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button starts ServicesActivity with the category extras so that it
                    // reopens the same category; this activity is not finished here.
                    Intent i = new Intent(getApplicationContext(), ServicesActivity.class);
                    i.putExtra("token", categoryToken);
                    i.putExtra("name", categoryName);
                    startActivity(i);
                }
            });
            final TextView actionBarText = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(serviceName);
        }
        //------------- End Action Bar Styling
        list = (ListView)findViewById(R.id.list);
        totalTxt = (TextView) findViewById(R.id.totalTxt);
        download_im = (ImageView)findViewById(R.id.download);

        // The bar stays visible until NetCheck fails or AddRegionToCombo receives its response.
        bar.setVisibility(View.VISIBLE);//show loading bar
        // An offline warning does not stop the start-up chain; NetCheck then returns false and
        // only hides the bar.
        if(!f.networkAvailable(getApplicationContext())){
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        spinner = (Spinner)findViewById(R.id.regionCombo);
        town_spinner = (Spinner)findViewById(R.id.townCombo);
        spinner.setOnItemSelectedListener(this);
        town_spinner.setOnItemSelectedListener(this);
        bottomPanel = (RelativeLayout)findViewById(R.id.bottomPanel);
        downloadRel = (RelativeLayout) findViewById(R.id.downloadRel);
        // Starts the chain that fills the region spinner.
        NetAsync();

        final RelativeLayout searchRel = (RelativeLayout) findViewById(R.id.searchRel);
        searchRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bar.setVisibility(View.VISIBLE);//show loading bar
                // region/town stay null until the spinners have loaded
                if(valForm(region == null ? "" : region.trim(),town == null ? "" : town.trim())){
                    // When offline, the bar is hidden and the click returns before any Search task
                    // is created.
                    if(!f.networkAvailable(getApplicationContext())){
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                        return;}
                    new Search().execute();}//execute asynctask
                else{bar.setVisibility(View.GONE);}//hide loading bar
            }
        });
    }

    /**
     * Region is checked before town and only the first missing choice is reported, e.g. region ""
     * with town "" shows only "Please select a region".
     */
    private boolean valForm(String region,String town){
        if(region.isEmpty())
        {Snackbar.make(getWindow().getDecorView().getRootView(), "Please select a region", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
            return false;}
        else{ // check town
            if(town.isEmpty() )
            {Snackbar.make(getWindow().getDecorView().getRootView(), "Please select a town", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();return false;}
            else{return true;}
        }
    }
    //-----------------------------------------------------------------------

    private class Search extends AsyncTask<String,Void,JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json;
            // The region and town fields are read when the task runs, not when the search panel
            // was clicked.
            json = f.companies_in_town(sessionToken,serviceToken, region,town);
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            // A null response only hides the bar; the previous results stay on screen.
            if (json != null){
                try {
                    JSONArray jAdArray = json.getJSONArray("companies");
                    // The count shown comes from the server's "total" field, while the rows are
                    // built from the length of the "companies" array.
                    Integer total = json.getInt("total");
                    totalTxt.setText(""+total);
                    TextView resultDesc = (TextView) ServicesInTownActivity.this.findViewById(R.id.resultDesc);
                    resultDesc.setText("Result"+f.plural(total));
                    bottomPanel.setVisibility(View.VISIBLE);

                    list.setVisibility(View.VISIBLE);
                    arraylist.clear();
                    if(total>0){
                        downloadRel.setVisibility(View.VISIBLE);//show download button
                        // The listener is set again on every search with results. It captures this
                        // search's array, but reads town_name and region_name when clicked, so
                        // they reflect the spinners at click time.
                        downloadRel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String heading = serviceName +" In " + town_name+" - "+region_name;
                                String filename = serviceName +"_companies_in_"+town_name+"_"+region_name;

                                // genContactsPDF reports failure through its boolean result, which
                                // is shown as a toast.
                                if(!f.genContactsPDF(ServicesInTownActivity.this,filename,heading,jAdArray)){
                                    Toast.makeText(getApplicationContext(),"Error downloading file. Please try again later.",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        for (int i = 0; i < jAdArray.length(); i++) {

                            // Every field is passed through f.decrypt, and cid is decrypted before
                            // being parsed. A missing key throws JSONException, which ends the
                            // loop and skips the adapter update. A non-numeric cid throws
                            // NumberFormatException, which the catch below does not handle.
                            JSONObject json_data = jAdArray.getJSONObject(i);
                            String name = f.decrypt(json_data.getString("name"));
                            String logo = f.decrypt(json_data.getString("logo"));
                            String about = f.decrypt(json_data.getString("about"));
                            // These locals hold the company's own region and town and shadow the
                            // selection fields only inside the loop.
                            String region = f.decrypt(json_data.getString("region"));
                            String town = f.decrypt(json_data.getString("town"));
                            String phone = f.decrypt(json_data.getString("phone"));
                            String website = f.decrypt(json_data.getString("website"));
                            String alt_phone = f.decrypt(json_data.getString("alt_phone"));
                            String lat = f.decrypt(json_data.getString("latitude"));
                            String lng = f.decrypt(json_data.getString("longitude"));
                            String landmark = f.decrypt(json_data.getString("landmark"));
                            String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));
                            String direction = f.decrypt(json_data.getString("direction"));
                            String postal_address = f.decrypt(json_data.getString("ghana_post"));
                            String token = f.decrypt(json_data.getString("id")); int cid=Integer.parseInt(f.decrypt(json_data.getString("cid")));

                            CompanyItem cItem = new CompanyItem(cid,token,name,about,logo,region,town,landmark,opening_hrs, direction,
                                    postal_address,lat,lng,website,phone,alt_phone,serviceToken,serviceName,categoryToken,categoryName);
                            arraylist.add(cItem);
                        }
                    }
                    else{ //no companies found
                        // When total is zero or less, the list and download button are hidden and
                        // the server's decrypted message is shown. The list was already cleared,
                        // so the adapter set below is empty.
                        list.setVisibility(View.INVISIBLE);
                        downloadRel.setVisibility(View.INVISIBLE);//hide download button
                        String message = f.decrypt(json.getString("message"));
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    // A new adapter is built on every successful parse instead of notifying the
                    // old one.
                    adapter = new ServiceResultAdapter(ServicesInTownActivity.this,arraylist);
                    list.setAdapter(adapter);

                } catch (JSONException e) {
                    // On a parse error the bottom panel and count may already be updated while the
                    // list keeps its old adapter.
                    e.printStackTrace();
                }
            }//end ifjson not null
        }
    }

    //--------------------------------------------- AUTOFILL REGION AND TOWN COMBO
    private class AddTownsToCombo extends AsyncTask<String,Void,JSONObject> {
        String token = sessionToken;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Uses the sessionToken field directly; the token copy above is not read.
            JSONObject json = f.townsJson(sessionToken, region);
            return json;

        }
        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null){
                try {
                    // hide loading
                    bar.setVisibility(View.GONE);

                    // Getting JSON Array from URL
                    JSONArray j = json.getJSONArray("towns");

                    // An empty towns array leaves the town spinner without an adapter, so town
                    // stays null and valForm blocks the search.
                    if (j.length() > 0) {
                        try {
                            town_options = new SelectOptions[j.length()];
                            for (int i = 0; i < j.length(); i++) {
                                JSONObject js = j.getJSONObject(i);
                                town_options[i] = new SelectOptions();
                                town_options[i].setValues(f.decrypt(js.getString("name")), f.decrypt(js.getString("code")));
                            }

                            // Setting an adapter normally makes the spinner select position 0 and
                            // fire onItemSelected, so town is set to the first town without user
                            // action.
                            town_optionsAdapter = new SelectSpinAdapter(getApplicationContext(),
                                    R.layout.spinner_dropdown_item, town_options);
                            town_optionsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                            town_spinner.setAdapter(town_optionsAdapter);
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();

                        }
                    }

                } catch(JSONException e){
                    e.printStackTrace();
                }
            } else {
                bar.setVisibility(View.GONE);
            }//end ifjson not null
        }
    }
    /**
     * Repeats the server probe that NetCheck makes and, on success, loads towns; on failure it
     * only hides the bar.
     */
    private class FetchTowns extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Boolean doInBackground(String... args) {
            /**
             * Gets current device state and checks for working internet connection by contacting the app server.
             **/
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    int code = urlc.getResponseCode();
                    urlc.disconnect();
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
        protected void onPostExecute(Boolean th) {

            if (th == true) {

                    // The next task starts only from onPostExecute, so towns are requested after
                    // the probe has finished.
                    new AddTownsToCombo().execute();

            } else {
                bar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the region list and puts it into the region spinner; this also triggers the first town
     * fetch once the spinner selects position 0.
     */
    private class AddRegionToCombo extends AsyncTask<String,Void,JSONObject> {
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
            if (json != null){
                try {
                    // hide loading
                    bar.setVisibility(View.GONE);

                // The decision to build options rests on "total"; the array size then decides how
                // many options are built.
                int total = json.getInt("total");
                    if(total>0){
                        try {
                            JSONArray j = json.getJSONArray("regions");
                            region_options = new SelectOptions[j.length()];
                            for(int i=0;i<j.length();i++){
                                JSONObject js = j.getJSONObject(i);
                                region_options[i] = new SelectOptions();
                                region_options[i].setValues(f.decrypt(js.getString("name")),f.decrypt(js.getString("code")));
                            }

                            region_optionsAdapter = new SelectSpinAdapter(getApplicationContext(),
                                    R.layout.spinner_dropdown_item, region_options);
                            region_optionsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                            // As with towns, setting the adapter normally fires onItemSelected for
                            // position 0, which starts FetchTowns for the first region.
                            spinner.setAdapter(region_optionsAdapter);
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();

                        }
                    }
                } catch(JSONException e){
                    e.printStackTrace();
                }
            } else {
                bar.setVisibility(View.GONE);
            }//end ifjson not null
        }
    }
    /**
     * Server probe run once at start-up; success leads to AddRegionToCombo.
     */
    private class NetCheck extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Boolean doInBackground(String... args) {
            /**
             * Gets current device state and checks for working internet connection by contacting the app server.
             **/
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    int code = urlc.getResponseCode();
                    urlc.disconnect();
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
        protected void onPostExecute(Boolean th) {

            if (th == true) {

                    // Regions are requested only after a successful probe; on failure the bar is
                    // hidden and the region spinner stays empty.
                    new AddRegionToCombo().execute();

            } else {
                bar.setVisibility(View.GONE);
            }
        }
    }
    //-----------------------------Network checks and auto fill combo
    public void NetAsync() {
        new NetCheck().execute();
    }
    /**
     * Starts the town chain for the region already stored in the region field.
     */
    public void FetTownsAsync(View v) {
        new FetchTowns().execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Both spinners share this handler, so the view id decides which field is updated.
        switch(parent.getId()){
            case R.id.regionCombo:
                // position indexes the option array that backs the spinner's adapter; getValue
                // gives the code sent to the server and getText the display name.
                region = region_options[position].getValue();
                region_name = region_options[position].getText();
                town = null; // the old region's towns are not the new one's
                // Removing the adapter stops towns of the previous region from being picked while
                // the new list loads.
                town_spinner.setAdapter(null);
                // An option with a blank code fetches no towns and leaves the town spinner empty;
                // valForm then rejects the search with the region message.
                if(!region.trim().isEmpty()){
                    bar.setVisibility(View.VISIBLE);//show loading bar
                    FetTownsAsync(view);//fetch towns under region
                }
                break;
            case R.id.townCombo:
                // Only the town code and name change here; no request is made until the search
                // panel is clicked.
                town = town_options[position].getValue();
                town_name = town_options[position].getText();
                break;

        }

    }

    /**
     * When nothing is selected, the previous region and town values are kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
