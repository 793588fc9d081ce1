/*
 * Lists offers near the user's current position, fetched from the server with the session token
 * and the device's latitude and longitude. onCreateView binds the widgets and reads the token and
 * the user's cid from the local database. If location permission is missing it requests it and
 * returns, and onRequestPermissionsResult calls findAndLoad once it is granted; otherwise it calls
 * findAndLoad directly. findAndLoad stores a fix from GpsTracker in lat and lon, checks the
 * network and starts load, which calls f.nearby_offers in the background and then decrypts each
 * offer into an OfferItem for the list. onDestroyView stops the tracker.
 */
package com.zalrelor.closeapp.tab;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.GpsTracker;
import com.zalrelor.closeapp.other.OfferAdapter;
import com.zalrelor.closeapp.other.OfferItem;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends Fragment {

    /**
     * Backing data for OfferAdapter; it is cleared before each reply is parsed, so a reload does
     * not duplicate rows.
     */
    ArrayList<OfferItem> arraylist = new ArrayList<OfferItem>();
    ListView list;
    private Functions f;
    private SessionManager session;
    private SQLiteHandler db;
    private ProgressBar bar;
    RelativeLayout topRel;
    OfferAdapter adapter;
    private int userid;
    private String sessionToken;
    TextView mgsTxt;

    private GpsTracker gpsTracker;
    /**
     * Written by findAndLoad before load is started and read by load on its background thread, so
     * they must be set first.
     */
    private double lat, lon;


    public OffersFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        //initialize helpers
        session = new SessionManager(getActivity());
        db = new SQLiteHandler(getActivity());
        f = new Functions();

        //initialize widget
        bar = (ProgressBar) view.findViewById(R.id.progressBar);

        topRel = (RelativeLayout) view.findViewById(R.id.topRel);

        mgsTxt = (TextView) view.findViewById(R.id.mgsTxt);

        //fetch data from db
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        // Parsed from the session's cid entry and passed to OfferAdapter, which is the only place
        // this class uses it.
        userid = Integer.parseInt(user.get("cid"));//get logged in user's uid


        list = (ListView) view.findViewById(R.id.list);


        //ask for location permission if it has not been granted
        try {
            // The request code 101 must match the one checked in onRequestPermissionsResult, or a
            // grant would never trigger a load.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //if they have not grant access then show permission screen; the offers load once it is granted
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        101);
                // Returning early leaves the bar hidden and the list empty until the user answers;
                // a refusal leaves it that way, since only a grant calls findAndLoad.
                return view;
            }
        } catch (Exception e) {
            // If the check throws, the error is printed and loading goes ahead below as if
            // permission were granted.
            e.printStackTrace();
        }

        findAndLoad();

        return view;

    }

    //Start finding user's current location here, and the offers near it
    private void findAndLoad() {
        // Stored in a field so onDestroyView can stop it.
        gpsTracker = new GpsTracker(getActivity());

        if (gpsTracker.canGetLocation()) {
            // The fix is read once, when loading starts, so later movement does not refresh the
            // offers.
            lat = gpsTracker.getLatitude();
            lon = gpsTracker.getLongitude();

            // The bar is shown only once a fix is available, so with location off no progress is
            // shown.
            bar.setVisibility(View.VISIBLE);
            //check if there is internet
            if (!f.networkAvailable(getActivity())) {
                Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // No fetch is started in this branch, so nothing else would hide the bar.
                bar.setVisibility(View.GONE);
            }else{
                //fetch nearby offers from the server here
                new load().execute();
            }

        } else {
            Toast.makeText(getActivity(), "Please turn on your location", Toast.LENGTH_LONG).show();
            // No fetch starts here, and nothing in this class retries once the user changes the
            // setting.
            gpsTracker.showSettingsAlert();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //location granted: find the user's current location and the offers near it, as at the start
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // grantResults is empty when the request was cancelled, so its length is checked
            // before the first entry is read; a denial or another request code does nothing.
            findAndLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // gpsTracker stays null when permission was never granted, because only findAndLoad
        // creates it.
        super.onDestroyView();
        //the screen is gone: stop listening for a location fix
        if (gpsTracker != null) gpsTracker.stopUsingGPS();
    }

    /**
     * Each execute call needs a new instance, so findAndLoad creates one per call.
     */
    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Uses lat and lon as they were when findAndLoad started the task.
            JSONObject json = f.nearby_offers(sessionToken, lat, lon);
            return json;

        }


        @Override
        protected void onPostExecute(JSONObject json) {
            // The fragment may have been detached while the request ran; with no activity for the
            // adapter or the Toast, the reply is dropped.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            try {
                // A null reply only hides the bar. There is no feedback code here: the offers
                // array is read directly, and a reply without it goes to the catch below.
                if (json != null) {
                    arraylist.clear();
                    //get[offers]
                    JSONArray jArray = json.getJSONArray("offers");

                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            //fetch basic offer data here
                            String title = f.decrypt(json_data.getString("title"));
                            String image = f.decrypt(json_data.getString("image"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String fid = f.decrypt(json_data.getString("fid"));
                            // status, cid, user_type and subscription are decrypted first and then
                            // parsed as ints.
                            int status = Integer.parseInt(f.decrypt(json_data.getString("status")));
                            String status_text = f.decrypt(json_data.getString("status_text"));
                            String date = f.decrypt(json_data.getString("date"));
                            String target = f.decrypt(json_data.getString("target"));

                            //fetch data about the posting business here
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
                            String id = f.decrypt(json_data.getString("id"));
                            int cid = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                            int user_type = Integer.parseInt(f.decrypt(json_data.getString("user_type")));
                            int subscription = Integer.parseInt(f.decrypt(json_data.getString("subscription")));

                            OfferItem item = new OfferItem(cid, user_type, fid, title, desc, image,
                                    date, status_text, target, status, subscription, id, name, about, logo, region, town,
                                    landmark, opening_hrs, direction, ghana_post, latitude, longitude, website, phone, alt_phone);
                            arraylist.add(item);

                            // The adapter is rebuilt over the whole list after each item, so after
                            // the loop it holds every parsed offer.
                            adapter = new OfferAdapter(userid, getActivity(), getActivity(), arraylist);
                            list.setAdapter(adapter);
                        }
                    } else {
                        // An empty array shows a fixed text instead of a message from the server.
                        topRel.setVisibility(View.VISIBLE);
                        mgsTxt.setText("No offer nearby yet.");
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Offers added before a bad entry stay on screen, since the adapter was already
                // set with them.
                Toast.makeText(getActivity(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
            }

        }
    }


}
