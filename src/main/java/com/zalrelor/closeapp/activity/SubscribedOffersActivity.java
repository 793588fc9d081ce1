/*
 * Shows the offers the signed-in user is subscribed to. onCreate reads the session token and
 * numeric cid from the local session store, sets up an action bar whose back control returns to
 * MainActivity, and starts the load task only when the network check passes. The task fetches a
 * JSONObject with the token off the main thread. onPostExecute decrypts each entry of its "offers"
 * array into an OfferItem, appends it to arraylist and binds an OfferAdapter that also receives
 * userid. An empty array shows the decrypted "message" in a toast and in mgsTxt, while null
 * responses and JSON errors only hide the progress bar.
 */
package com.zalrelor.closeapp.activity;

import android.app.Activity;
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
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.OfferAdapter;
import com.zalrelor.closeapp.other.OfferItem;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedOffersActivity extends AppCompatActivity {
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private String sessionToken;
    ListView list;
    OfferAdapter adapter;
    private ProgressBar bar;
    private String name;
    private int userid;
    /**
     * Filled only in onPostExecute on the UI thread; every adapter built below wraps this same
     * list.
     */
    ArrayList<OfferItem> arraylist = new ArrayList<OfferItem>();
    private double lat;
    private double lon;
    Activity activity;
    RelativeLayout topRel;
    TextView mgsTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_nearby_offers layout; this code relies only on the progressBar,
        // topRel, mgsTxt and list ids in it.
        setContentView(R.layout.activity_nearby_offers);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        f = new Functions();
        f.resetChatter(getApplicationContext(),"");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        topRel = (RelativeLayout)findViewById(R.id.topRel);
        mgsTxt = (TextView)findViewById(R.id.mgsTxt);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        // The session's "cid" must be integer text, for example "42" gives 42; a null or
        // non-numeric value makes Integer.parseInt throw NumberFormatException during onCreate.
        userid = Integer.parseInt(user.get("cid"));

        Intent i = getIntent();

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts MainActivity and finishes this activity so it is removed from the
                    // back stack.
                    Intent main = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(main);
                    finish();
                }
            });

            TextView tv = (TextView)getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            tv.setText("Subscribed Offers");
        }

        list = (ListView) findViewById(R.id.list);

        activity = this;

        // Shown before the network check; the early return below and the first line of
        // onPostExecute both hide it.
        bar.setVisibility(View.VISIBLE);

        if(!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection",
                    Snackbar.LENGTH_LONG).setAction("Action", null).show();
            bar.setVisibility(View.GONE);
            // Without a connection the task never runs, so neither the list nor an empty-state
            // message appears.
            return;
        }
        new load().execute();
    }

    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = f.subscribed_offers(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so the bar disappears even when json is null or parsing throws.
            bar.setVisibility(View.GONE);
            JSONArray jArray;
            // A null response is dropped with no toast or message; only the bar is hidden.
            if(json != null) {

                try {
                    jArray = json.getJSONArray("offers");

                    // Read before the length check, so a response lacking "message" throws even
                    // when offers are present; it is decrypted only in the empty branch.
                    String message = json.getString("message");

                    if(jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            String title = f.decrypt(json_data.getString("title"));
                            String image = f.decrypt(json_data.getString("image"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String fid = f.decrypt(json_data.getString("fid"));
                            // status, cid, user_type and subscription must decrypt to integer
                            // text; Integer.parseInt throws NumberFormatException on anything
                            // else, and that exception is not a JSONException.
                            int status = Integer.parseInt(f.decrypt(json_data.getString("status")));
                            String status_text = f.decrypt(json_data.getString("status_text"));
                            String date = f.decrypt(json_data.getString("date"));
                            String target = f.decrypt(json_data.getString("target"));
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
                            // The response's "id" becomes the string token, while "cid" becomes
                            // the integer id passed first to OfferItem.
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                            int user_type = Integer.parseInt(f.decrypt(json_data.getString("user_type")));
                            int subscription = Integer.parseInt(f.decrypt(json_data.getString("subscription")));

                            // Argument order must match the OfferItem constructor exactly; many
                            // neighbouring parameters are Strings, so swapping two still compiles.
                            OfferItem data = new OfferItem(id, user_type, fid, title, desc, image, date,
                                    status_text, target, status, subscription, token, name, about, logo, region,
                                    town, landmark, opening_hrs, direction, ghana_post, latitude, longitude,
                                    website, phone, alt_phone);

                            // Binds all strings into an array
                            arraylist.add(data);

                            // Rebuilt over the shared arraylist with the session's userid on each
                            // pass; five entries mean five rebuilds, the last holding all five
                            // offers.
                            adapter = new OfferAdapter(userid, activity, getApplicationContext(),
                                    arraylist);

                            list.setAdapter(adapter);
                        }
                    }
                    else {
                        // A length of 0 shows topRel and puts the decrypted message both in a
                        // toast and in mgsTxt.
                        topRel.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), f.decrypt(message), Toast.LENGTH_LONG).show();
                        mgsTxt.setText(f.decrypt(message));
                    }

                    
                } catch (JSONException e) {
                    // Only logged: the bar is already hidden and the user sees no message.
                    e.printStackTrace();
                }
            }
        }
    }
}
