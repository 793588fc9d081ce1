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
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.CompanyItem;
import com.zalrelor.closeapp.other.Functions;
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

/**
 * Lists the companies offering one service, chosen by the "service_token" and "name" extras. The
 * category extras are kept only to rebuild the intent for going back.
 */
public class ServicesInCountryActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private SessionManager session;
    private Functions f;
    private String sessionToken, serviceToken, categoryToken, categoryName, serviceName;
    private ProgressBar bar;
    ListView list;
    ServiceResultAdapter adapter;
    TextView totalTxt;
    ArrayList<CompanyItem> arraylist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_in_country);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), ""); //Reset chat session

        bar = (ProgressBar)findViewById(R.id.progressBar);

        //Get session
        HashMap<String, String> sessionkey = db.getSession();
        sessionToken = sessionkey.get("session");

        Intent i = getIntent();
        serviceToken = i.getStringExtra("service_token");
        categoryToken = i.getStringExtra("token");
        categoryName = i.getStringExtra("category_name");
        serviceName = i.getStringExtra("name");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the category under the keys ServicesActivity reads, "token" and
                    // "name". This screen is not finished, so it stays on the back stack.
                    Intent i = new Intent(getApplicationContext(), ServicesActivity.class);
                    i.putExtra("token", categoryToken);
                    i.putExtra("name", categoryName);
                    startActivity(i);
                }
            });

            TextView actionBarText = (TextView)  getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(serviceName);
        }

        //Instantiate object
        list = (ListView) findViewById(R.id.list);

        //Show progress bar
        bar.setVisibility(View.VISIBLE);

        //Show message if internet connection is lost
        if (!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            // No task will run to hide the bar, so it is hidden here before returning.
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

            // Runs on a background thread. Views are touched only in onPostExecute, on the UI
            // thread.
            JSONObject json = f.companies_in_country(sessionToken, serviceToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            //Hide progress bar
            bar.setVisibility(View.GONE);
            // A null response only hides the progress bar and shows no message.
            if (json != null) {
                try {
                    JSONArray jAdArray = json.getJSONArray("companies");

                    //Set total
                    Integer total = json.getInt("total");
                    // The count comes from the "total" key, not from the array length, and it
                    // decides which branch runs below.
                    totalTxt = (TextView)findViewById(R.id.totalTxt);
                    // Appending "" passes a String. setText(int) would look the number up as a
                    // string resource id instead. A total of 5 shows "5".
                    totalTxt.setText(total + "");

                    //Set result description
                    TextView resultDesc = (TextView)findViewById(R.id.resultDesc);
                    resultDesc.setText("Result" + f.plural(total));

                    //Show result description
                    RelativeLayout bottomRel = (RelativeLayout)findViewById(R.id.bottomPanel);
                    // The panel is shown before the branch, so a count of 0 is shown as well.
                    bottomRel.setVisibility(View.VISIBLE);

                    //Show and hide download icon
                    RelativeLayout downloadRel = (RelativeLayout)findViewById(R.id.downloadRel);
                    if (total > 0) {
                        downloadRel.setVisibility(View.VISIBLE);

                        // The listener reads the array through a final local. It receives the
                        // entries as received, before the f.decrypt calls below.
                        final JSONArray finalArray = jAdArray;

                        downloadRel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String heading = serviceName + " Companies";
                                // A serviceName of "Plumbing" gives "Plumbing_companies" and the
                                // heading "Plumbing Companies". A null name becomes
                                // "null_companies".
                                String fileName = serviceName + "_companies";
                                // A false return only shows a toast and nothing is retried.
                                if (!f.genContactsPDF(ServicesInCountryActivity.this, fileName, heading, finalArray)) {
                                    Toast.makeText(getApplicationContext(),
                                            "Error downloading file. Please try again later.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        // Each entry needs all fifteen keys, or JSONException ends the loop with
                        // the earlier companies still listed.
                        for (int i = 0; i < jAdArray.length(); i++) {
                            JSONObject json_data = jAdArray.getJSONObject(i);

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
                            // The "cid" value must decode to a decimal integer string for
                            // Integer.parseInt.
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));

                            // The arguments are positional and mostly Strings, so swapping two
                            // still compiles. Keep this order in step with the CompanyItem
                            // constructor.
                            CompanyItem companyItem = new CompanyItem(id, token, name, about, logo, region, town, landmark, opening_hrs, direction, ghana_post, latitude, longitude, website, phone, alt_phone, serviceToken, serviceName, categoryToken, categoryName);

                            arraylist.add(companyItem);
                            // Pass results to the adapter
                            adapter = new ServiceResultAdapter(ServicesInCountryActivity.this, arraylist);
                            // Binds the Adapter to the ListView
                            list.setAdapter(adapter);

                        }
                    } else {
                        //Get and show message
                        String message = f.decrypt(json.getString("message"));
                        // When the total is 0 or less, the response must carry "message". Without
                        // it, JSONException leads to the error toast.
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

}
