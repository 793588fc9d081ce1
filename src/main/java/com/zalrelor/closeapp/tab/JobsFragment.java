/*
 * Shows the signed-in user's job listings, loading them from the server on a background task.
 * onCreateView binds the widgets, reads the session token from the local database and, when a
 * network is available, starts load; otherwise it hides the progress bar and shows a snackbar.
 * load passes the token to f.fragment_jobs off the main thread. Back on the main thread it
 * decrypts the reply and, by its feedback code, either shows a message (with or without the
 * subscribe button) or fills the list with JobItem rows.
 */
package com.zalrelor.closeapp.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.SubscribeActivity;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.JobAdapter;
import com.zalrelor.closeapp.other.JobItem;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsFragment extends Fragment {

    /**
     * Backing data for the adapter; it is cleared before each reply is parsed, so a reload does
     * not duplicate rows.
     */
    ArrayList<JobItem> arraylist = new ArrayList<JobItem>();
    ListView list;
    private Functions f;
    private SessionManager session;
    private SQLiteHandler db;
    private ProgressBar bar;
    RelativeLayout topRel, subscribeJobRel;
    JobAdapter adapter;
    private int userid;
    private String sessionToken;
    TextView mgsTxt;

    public JobsFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_jobs, container, false);

        //initialize helpers
        session = new SessionManager(getActivity());
        db = new SQLiteHandler(getActivity());
        f = new Functions();

        //initialize widget
        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Shown from the start because the fetch begins at the end of this method; the no-network
        // branch and onPostExecute each hide it again.
        bar.setVisibility(View.VISIBLE);

        topRel = (RelativeLayout) view.findViewById(R.id.topRel);
        subscribeJobRel = (RelativeLayout) view.findViewById(R.id.subscribeJobRel);
        mgsTxt = (TextView) view.findViewById(R.id.mgsTxt);

        //fetch data from db
        HashMap<String, String> user = db.getSession();
        // Kept in a field because load reads it on its background thread, so it must be set before
        // the task is started below.
        sessionToken = user.get("session");


        list = (ListView) view.findViewById(R.id.list);

        //subscribe page
        subscribeJobRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //take them to the subscribe page
                Intent i = new Intent(getActivity(), SubscribeActivity.class);
                startActivity(i);
                // Finishing the host activity removes it from the back stack, so pressing back
                // from the subscribe screen does not return here.
                getActivity().finish();
            }
        });

        //check if there is internet
        if (!f.networkAvailable(getActivity())) {
            Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            // No fetch is started in this branch, so nothing else would hide the bar.
            bar.setVisibility(View.GONE);
        }else{
            //fetch jobs from the server here
            new load().execute();
        }


        return view;
    }


    /**
     * doInBackground runs the request off the main thread, and onPostExecute runs on the main
     * thread, where views may be touched; each execute call needs a new instance.
     */
    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = f.fragment_jobs(sessionToken);
            return json;

        }


        @Override
        protected void onPostExecute(JSONObject json) {
            // The fragment may have been detached while the request ran; with no activity for the
            // adapter or the Toast, the reply is dropped.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            try {
                // A null reply only hides the bar; no message is shown.
                if (json != null) {
                    arraylist.clear();
                    //get[feedback]
                    int feedback = json.getInt("feedback");
                    // The message is decrypted for every feedback code, including 3, where it is
                    // used only when the job array is empty.
                    String message = f.decrypt(json.getString("message"));

                    //feedback=1: show the message and the subscribe button
                    if (feedback == 1) {

                        topRel.setVisibility(View.VISIBLE);
                        mgsTxt.setText(message);
                        subscribeJobRel.setVisibility(View.VISIBLE);
                    } else if (feedback == 2) {
                        // Feedback 2 shows the message but leaves the subscribe button hidden; any
                        // code other than 1, 2 or 3 changes nothing on screen.
                        topRel.setVisibility(View.VISIBLE);
                        mgsTxt.setText(message);

                    } else if (feedback == 3) {
                        // Feedback 3 carries the jobs; every field of each entry is decrypted, and
                        // cid is parsed as an int after decryption.
                        JSONArray jArray = json.getJSONArray("jobs");
                        if (jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject json_data = jArray.getJSONObject(i);

                                //fetch basic job data here
                                String title = f.decrypt(json_data.getString("title"));
                                String desc = f.decrypt(json_data.getString("desc"));
                                String requirement = f.decrypt(json_data.getString("requirement"));
                                String qualification = f.decrypt(json_data.getString("qualification"));
                                String how_to_apply = f.decrypt(json_data.getString("how_to_apply"));
                                String deadline = f.decrypt(json_data.getString("deadline"));
                                int cid = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                                String id = f.decrypt(json_data.getString("id"));

                                //fetch data about the poster here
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

                                JobItem item = new JobItem(title, desc,
                                        requirement, qualification, how_to_apply, deadline, cid,
                                        id, name, about, logo, region, town,
                                        landmark, opening_hrs, direction, ghana_post, latitude, longitude, website, phone, alt_phone);
                                arraylist.add(item);

                                // The adapter is rebuilt over the whole list after each item, so
                                // once the loop ends the list shows every parsed job; with two
                                // jobs it is set twice, the second time holding both.
                                adapter = new JobAdapter(getActivity(), arraylist);
                                list.setAdapter(adapter);
                            }
                        } else {
                            // An empty job array falls back to the server's message.
                            topRel.setVisibility(View.VISIBLE);
                            mgsTxt.setText(message);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing key or wrongly typed value anywhere in the reply ends parsing here;
                // jobs added before it stay on screen because the adapter was already set with
                // them.
                Toast.makeText(getActivity(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
            }

        }
    }


}
