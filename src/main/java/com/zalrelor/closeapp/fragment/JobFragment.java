/*
 * Lists job categories fetched from the server and lets the user open either all jobs in a
 * category or only nearby ones. onCreateView reads the session token, sets the list's click
 * handler and, when online, starts job_categories in the background. Its onPostExecute decrypts
 * each category into arraylist and its name into names. It keeps the two lists in the same order,
 * so a tapped list position picks the matching JobCategoryItem. When the category array is empty,
 * the server's message is shown in topRel instead of a list.
 */
package com.zalrelor.closeapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.JobsActivity;
import com.zalrelor.closeapp.activity.NearbyJobsActivity;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.JobCategoryItem;
import com.zalrelor.closeapp.other.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFragment extends Fragment {

    /**
     * Parallel to names: index i in both lists is the same category, which the click handler
     * relies on.
     */
    ArrayList<JobCategoryItem> arraylist = new ArrayList<JobCategoryItem>();
    /**
     * Holds only the display names, which feed the simple list adapter.
     */
    ArrayList<String> names = new ArrayList<String>();
    ListView list;
    private Functions f;
    private SQLiteHandler db;
    private ProgressBar bar;
    RelativeLayout topRel;
    TextView mgsTxt;
    private String sessionToken;

    public JobFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_job, container, false);

        //initialize helpers
        db = new SQLiteHandler(getActivity());
        f = new Functions();

        //initialize widget
        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Shown before the fetch; both the offline branch and onPostExecute hide it.
        bar.setVisibility(View.VISIBLE);

        topRel = (RelativeLayout) view.findViewById(R.id.topRel);
        mgsTxt = (TextView) view.findViewById(R.id.mgsTxt);

        //fetch data from db
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        list = (ListView) view.findViewById(R.id.list);

        //a category: all its jobs or those nearby
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list position maps straight into arraylist because the adapter was built
                // from names in the same order.
                final JobCategoryItem current = arraylist.get(position);
                new AlertDialog.Builder(getActivity())
                        .setTitle(current.getName() + " Jobs")
                        .setItems(new String[]{"All Jobs", "Jobs Nearby"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choice 0 ("All Jobs") opens JobsActivity and choice 1 ("Jobs
                                // Nearby") opens NearbyJobsActivity; both receive the category
                                // name and code.
                                Intent i = new Intent(getActivity(), which == 0 ? JobsActivity.class : NearbyJobsActivity.class);
                                i.putExtra("name", current.getName());
                                i.putExtra("code", current.getCode());
                                startActivity(i);
                                // Finishing the host activity means going back from the jobs
                                // screen does not return here.
                                getActivity().finish();
                            }
                        })
                        .show();
            }
        });

        //check if there is internet
        if (!f.networkAvailable(getActivity())) {
            Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
        }else{
            //fetch job categories from the server here
            new job_categories().execute();
        }

        return view;
    }

    private class job_categories extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = f.job_categories(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Returns early if the fragment is detached, since the adapter needs the activity as
            // context.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                // Both lists are cleared together so they keep the same length and order.
                arraylist.clear();
                names.clear();
                try {
                    // Decrypted before the array is read, so it is ready for the empty case.
                    String message = f.decrypt(json.getString("message"));
                    JSONArray jArray = json.getJSONArray("categories");
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            String name = f.decrypt(json_data.getString("name"));
                            String image = f.decrypt(json_data.getString("image"));
                            String code = f.decrypt(json_data.getString("code"));
                            // Name, image and code are each decrypted. A missing key throws
                            // JSONException, which stops the loop with earlier items added and no
                            // adapter set.
                            arraylist.add(new JobCategoryItem(name, image, code));
                            names.add(name);
                        }
                        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
                    } else {
                        topRel.setVisibility(View.VISIBLE);
                        // With no categories, the server's message appears in the banner and the
                        // list stays empty.
                        mgsTxt.setText(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
