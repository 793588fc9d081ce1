/*
 * Shows the list of services for one category chosen on the previous screen. onCreate reads the
 * stored session token, takes the category token and name from the launching intent, and sets up
 * the action bar with a back button to MainActivity. It starts the background load only when a
 * network is available. The load task fetches JSON through Functions.services off the main thread.
 * Back on the main thread, it decrypts each field of every entry, collects ServiceItem objects in
 * arraylist and binds them to the ListView.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.ServiceItem;
import com.zalrelor.closeapp.other.ServiceListAdapter;
import com.zalrelor.closeapp.other.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private SessionManager session;
    private Functions f;
    /**
     * sessionToken comes from the local database and the other two come from the launching intent;
     * all are set in onCreate before the load task starts and reads them from its worker thread.
     */
    private String sessionToken, categoryToken, categoryName;
    private ProgressBar bar;
    ListView list;
    ServiceListAdapter adapter;
    /**
     * Gets one ServiceItem per JSON entry and is never cleared here, so it holds everything the
     * single load run added.
     */
    ArrayList<ServiceItem> arraylist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), ""); //Reset chat session

        bar = (ProgressBar)findViewById(R.id.progressBar);

        //Get session
        HashMap<String, String> sessionkey = db.getSession();
        // The "session" entry of the map from getSession is the token sent with the services
        // request; if the key is absent the token is null.
        sessionToken = sessionkey.get("session");

        Intent i = getIntent();
        // Either extra is null when the launching intent did not supply it.
        categoryToken = i.getStringExtra("token");
        categoryName = i.getStringExtra("name");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing after starting MainActivity keeps this screen off the back stack,
                    // so pressing back from home does not return here.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView actionBarText = (TextView)  getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(categoryName);
        }

        //Show progress bar
        bar.setVisibility(View.VISIBLE);

        //Instantiate object
        list = (ListView) findViewById(R.id.list);

        //Show message if internet connection is lost
        if (!f.networkAvailable(getApplicationContext())) {
            // The early return means the load task never runs and the list stays empty; reopening
            // the screen is the only retry.
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
            return;
        }

        //Load data
        new load().execute();

    }


    /**
     * Async Task class to get json by making HTTP call to get data
     */
    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg) {

            // Runs on the worker thread so the network call does not block the UI; a null result
            // is handled in onPostExecute.
            JSONObject json = f.services(sessionToken, categoryToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            //Hide progress bar
            bar.setVisibility(View.GONE);
            // A null result only hides the progress bar and shows the user no message.
            if (json != null) {
                try {
                    // A missing or non-array "services" key throws JSONException, which goes to
                    // the catch and its toast.
                    JSONArray jArray = json.getJSONArray("services");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);

                        // Each field is read as a string and passed through f.decrypt; a missing
                        // key throws JSONException and stops the loop at that entry.
                        String name = f.decrypt(json_data.getString("name"));
                        String image = f.decrypt(json_data.getString("image"));
                        String catid = f.decrypt(json_data.getString("catid"));
                        String id = f.decrypt(json_data.getString("id"));
                        String category = f.decrypt(json_data.getString("category"));
                        String service = f.decrypt(json_data.getString("service"));
                        String category_name = f.decrypt(json_data.getString("category_name"));

                        ServiceItem item = new ServiceItem();

                        item.name = name;
                        item.image = image;
                        item.id = id;
                        item.category =category;
                        item.service = service;
                        item.catId = catid;
                        item.categoryName = category_name;

                        // After each add, a new adapter over the whole list is bound to the
                        // ListView. If a later entry fails to parse, the items already added stay
                        // on screen next to the error toast.
                        arraylist.add(item);
                        // Pass results to the adapter
                        adapter = new ServiceListAdapter(ServicesActivity.this, arraylist);
                        // Binds the Adapter to the ListView
                        list.setAdapter(adapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }

    }
}
