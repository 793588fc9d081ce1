/*
 * Shows the services offered by one company and lets the user go back to that company's page.
 * onCreate reads the company token and a full set of company details from the Intent, keeping them
 * in final locals so the back button can rebuild the same extras for CompanyActivity. After
 * reading the session token it starts the load task, but only when the network is available. The
 * task calls f.company_services off the UI thread and turns each decrypted name and image pair
 * into a CompanyServiceItem shown by a CompanyServiceAdapter. When the reply's total is zero or
 * less, the server's message appears in a Snackbar instead.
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

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.CompanyServiceAdapter;
import com.zalrelor.closeapp.other.CompanyServiceItem;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyServicesActivity extends AppCompatActivity {
    ListView list;
    CompanyServiceAdapter adapter;
    /**
     * company_token comes from the "token" extra and is sent to company_services; name is the
     * company name, used in the title and passed back on return.
     */
    private String company_token,name;
    private String sessionToken;
    private Functions f;
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * Backing list for the adapter, filled once per load run.
     */
    ArrayList<CompanyServiceItem> arraylist = new ArrayList<>();
    private ProgressBar bar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_services);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(),"");
        bar = (ProgressBar) findViewById(R.id.progressBar);

        // Read before load starts, since doInBackground sends sessionToken.
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

         Intent i=getIntent();
        name=i.getStringExtra("name");
        company_token=i.getStringExtra("token");

        // These details are not used on this screen except to be sent back unchanged to
        // CompanyActivity; they are final because the anonymous click listener captures them.
        final String id=i.getStringExtra("id");
        final String logo=i.getStringExtra("logo");
        final String about=i.getStringExtra("about");
        final String region=i.getStringExtra("region");
        final String town=i.getStringExtra("town");
        final String landmark=i.getStringExtra("landmark");
        final String phone=i.getStringExtra("phone");
        final String alt_phone=i.getStringExtra("alt_phone");
        final String website=i.getStringExtra("website");
        final String direction=i.getStringExtra("direction");
        final String ghana_post=i.getStringExtra("ghana_post");
        // The latitude and longitude extras must be decimal text; a missing extra or text such as
        // "abc" throws here, before the views are set up.
        final Double latitude=Double.parseDouble(i.getStringExtra("latitude"));
        final Double longitude=Double.parseDouble(i.getStringExtra("longitude"));
        final String opening_hrs=i.getStringExtra("opening_hrs");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            // Back rebuilds every company extra so CompanyActivity can show the same company
            // again, then finish removes this screen.
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
                    i.putExtra("back_type","0");
                    i.putExtra("token",company_token);
                    i.putExtra("id",id);
                    i.putExtra("name",name);
                    i.putExtra("logo",logo);
                    i.putExtra("about",about);
                    i.putExtra("region",region);
                    i.putExtra("town",town);
                    i.putExtra("opening_hrs",opening_hrs);
                    i.putExtra("landmark",landmark);
                    i.putExtra("direction",direction);
                    i.putExtra("ghana_post",ghana_post);
                    // The parsed Double is turned back into text, so "5.600" arrives as "5.6" and
                    // "-0" as "-0.0"; the empty-string prefix changes nothing.
                    i.putExtra("latitude",""+String.valueOf(latitude));
                    i.putExtra("longitude",""+String.valueOf(longitude));
                    i.putExtra("phone",phone);
                    i.putExtra("alt_phone",alt_phone);
                    i.putExtra("website",website);

                    startActivity(i);
                    finish();
                }
            });

            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(name+" Services");
        }

        list = (ListView)findViewById(R.id.list);

        // Shown until the offline branch or onPostExecute hides it.
        bar.setVisibility(View.VISIBLE);

        // Check if device is connected to the network
        if (!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

            bar.setVisibility(View.GONE);
            return;
        }

        // A fresh AsyncTask is needed because each instance can execute only once.
        load load = new load();
        load.execute();

    }

    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the UI thread; a null reply skips parsing, so the screen shows neither a
            // list nor a message.
            JSONObject json =  f.company_services(sessionToken,company_token);

            return  json;
        }

        URL url = null;
        HttpURLConnection conn;
        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so the spinner goes away on every outcome, including null and failing
            // replies.
            bar.setVisibility(View.GONE);
            try {
                if (json != null) {
                    // Extract data from json and store into ArrayList as class objects
                   JSONArray jServicesArray = json.getJSONArray("services");
                    // Extract number of services
                    Integer total=json.getInt("total");

                    // The choice uses the server's total, not the array length: with total 3 and
                    // an empty array nothing is listed and no message appears, while total 0 shows
                    // the message even if services holds entries.
                    if(total > 0) {
                        for (int a = 0; a < jServicesArray.length(); a++) {
                            JSONObject json_data = jServicesArray.getJSONObject(a);

                            // Get name and image from JSONObject
                            String name =  f.decrypt(json_data.getString("name"));
                            String image = f.decrypt(json_data.getString("image"));

                            // The item's fields are set directly after the no-argument constructor
                            // runs.
                            CompanyServiceItem item = new CompanyServiceItem();
                            item.service = name;
                            item.image = image;

                            // Adds the item to the list
                            arraylist.add(item);


                            // Pass results to CompanyServiceAdapter Class
                            adapter = new CompanyServiceAdapter(getApplicationContext(), arraylist);
                            // Binds the Adapter to the ListView
                            list.setAdapter(adapter);
                        }
                    }else{
                        // message is read only on this branch, so a reply with a positive total
                        // needs no message key.
                        String message="";
                        message= f.decrypt(json.getString("message"));
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                }
            } catch (JSONException e2) {
                // A missing key or a wrongly typed value stops parsing; services added before it
                // stay in arraylist, and the user gets no message.
                e2.printStackTrace();
            }
        }
    }
}
