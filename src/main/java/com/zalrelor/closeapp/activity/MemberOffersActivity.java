/*
 * Lists the offers of one member, identified by the "id" and "name" extras of the launching
 * Intent. onCreate loads the session token and the signed-in user's numeric id from SQLiteHandler,
 * builds the custom back-button action bar, and starts the load task when a network is available.
 * The task fetches with f.member_offers off the UI thread. onPostExecute decrypts each offer and
 * its business fields into an OfferItem and rebinds the list through MemberOffersAdapter, which
 * also receives the user id and this activity. An empty offers array shows a fixed message in the
 * panel.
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

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.MemberOffersAdapter;
import com.zalrelor.closeapp.other.OfferItem;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberOffersActivity extends AppCompatActivity {

    MemberOffersAdapter adapter;
    ListView list;
    ArrayList<OfferItem> arraylist = new ArrayList<OfferItem>();

    /**
     * id is the member id from the Intent and is the second argument to f.member_offers. The field
     * name is never assigned, because onCreate reads the title into a local variable of the same
     * name.
     */
    private String id, sessionToken, name;

    private ProgressBar bar;
    RelativeLayout topRel;
    TextView mgsTxt;

    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;

    private double lon, lat;

    /**
     * The signed-in user's numeric id from the session's "cid" value, passed to every
     * MemberOffersAdapter built in onPostExecute.
     */
    private int userid;

    /**
     * Set to this in onCreate and given to the adapter as its Activity, alongside the application
     * context.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_offers);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        f.resetChatter(getApplicationContext(),"");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        topRel = (RelativeLayout) findViewById(R.id.topRel);
        mgsTxt = (TextView) findViewById(R.id.mgsTxt);



        HashMap<String, String> user = db.getSession();

        sessionToken = user.get("session");
        // parseInt throws NumberFormatException if the stored "cid" is missing or not numeric,
        // which stops onCreate before the action bar and list are set up.
        userid =Integer.parseInt( user.get("cid"));


        Intent i = getIntent();
        String name = i.getStringExtra("name");
        id = i.getStringExtra("id");

        if (getSupportActionBar() != null) {


            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome= (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            // The title is the member name plus " Offers", so "Bakery" gives "Bakery Offers".
            actionBarText.setText(name+" Offers");

        }


        list = (ListView) findViewById(R.id.list);
         // activity is assigned before execute() below, so it is already set when onPostExecute
         // passes it to the adapter.
         activity = this;

        bar.setVisibility(View.VISIBLE);

        // With no network a Snackbar appears, the spinner is hidden, and the list stays empty with
        // no message panel.
        if(!f.networkAvailable(getApplicationContext())){
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
                bar.setVisibility(View.GONE);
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
        protected JSONObject doInBackground(String... params) {

            // Runs on the background thread. sessionToken and id were assigned in onCreate before
            // execute(), so they hold their values here.
            JSONObject json = f.member_offers(sessionToken, id);


            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {


            // The spinner is hidden first. A null response leaves the screen blank, with no list
            // and no panel.
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {

                    // A missing "offers" key throws JSONException and goes to the handler below.
                    JSONArray jArray = json.getJSONArray("offers");
                    if(jArray.length() > 0){


                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            String title         = f.decrypt(json_data.getString("title"));
                            String image         = f.decrypt(json_data.getString("image"));
                            String desc          = f.decrypt(json_data.getString("desc"));
                            String fid           = f.decrypt(json_data.getString("fid"));
                            // status is parsed as an int, while status_text and the offer id fid
                            // stay strings. A non-numeric status, cid, user_type or subscription
                            // throws NumberFormatException, which the JSONException handler does
                            // not catch.
                            int status           = Integer.parseInt(f.decrypt(json_data.getString("status")));
                            String status_text   = f.decrypt(json_data.getString("status_text"));
                            String date          = f.decrypt(json_data.getString("date"));
                            String target        = f.decrypt(json_data.getString("target"));

                            String name          = f.decrypt(json_data.getString("name"));
                            String logo          = f.decrypt(json_data.getString("logo"));
                            String about         = f.decrypt(json_data.getString("about"));
                            String region        = f.decrypt(json_data.getString("region"));
                            String town          = f.decrypt(json_data.getString("town"));
                            String phone         = f.decrypt(json_data.getString("phone"));
                            String website       = f.decrypt(json_data.getString("website"));
                            String alt_phone     = f.decrypt(json_data.getString("alt_phone"));
                            String latitude      = f.decrypt(json_data.getString("latitude"));
                            String longitude     = f.decrypt(json_data.getString("longitude"));
                            String landmark      = f.decrypt(json_data.getString("landmark"));
                            String opening_hrs   = f.decrypt(json_data.getString("opening_hrs"));
                            String direction     = f.decrypt(json_data.getString("direction"));
                            String ghana_post    = f.decrypt(json_data.getString("ghana_post"));

                            // token comes from "id" and id from "cid". This local id shadows the
                            // activity's member id field, which stays unchanged.
                            String token = f.decrypt(json_data.getString("id"));
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                            int user_type = Integer.parseInt(f.decrypt(json_data.getString("user_type")));
                            int subscription = Integer.parseInt(f.decrypt(json_data.getString("subscription")));


                            // The argument order must match the OfferItem constructor: the numeric
                            // ids and offer fields, then status, subscription and token, then the
                            // business fields.
                            OfferItem pItem = new OfferItem(
                                    id,
                                    user_type,
                                    fid,
                                    title,
                                    desc,
                                    image,
                                    date,
                                    status_text,
                                    target,
                                    status,
                                    subscription,
                                    token,

                                    name,
                                    about,
                                    logo,
                                    region,
                                    town,
                                    landmark,
                                    opening_hrs,
                                    direction,
                                    ghana_post,
                                    latitude,
                                    longitude,
                                    website,
                                    phone,
                                    alt_phone
                            );
                            arraylist.add(pItem);
                            // Each pass builds an adapter over the whole list with userid,
                            // activity and the application context, so after the last pass every
                            // offer is shown in response order.
                            adapter = new MemberOffersAdapter(userid, activity, getApplicationContext(), arraylist);
                            list.setAdapter(adapter);

                        }


                    } else {

                        topRel.setVisibility(View.VISIBLE);
                        // A fixed text, not the server's message; this response's message field is
                        // never read.
                        mgsTxt.setText("No offer on record yet.");

                        }

                    } catch (JSONException e) {
                        // Parse errors only print the stack trace. The spinner is gone, no panel
                        // is shown, and items added before the failure remain.
                        e.printStackTrace();
                    }

            }

        }

    }
}
