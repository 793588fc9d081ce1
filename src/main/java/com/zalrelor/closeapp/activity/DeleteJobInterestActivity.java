/*
 * Shows the signed-in user's job interests in a list and lets them remove one. onCreate reads the
 * session token from the local SQLite session, wires the action bar and the add-interest link,
 * then starts the load task. load asks Functions for the interests and fills arraylist with
 * DeleteItem entries whose name and id are both passed through f.decrypt. Long-pressing a row
 * toggles that row's delete control, and tapping the control stores the row's id in interestID and
 * starts delete_job_interest, whose reply carries the remaining interests and replaces arraylist.
 * Both tasks share sessionToken, arraylist, adapter and the progress bar, and they touch the views
 * only in onPostExecute, which runs on the main thread.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.DeleteAdapter;
import com.zalrelor.closeapp.other.DeleteItem;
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

public class DeleteJobInterestActivity extends AppCompatActivity {
    DeleteAdapter adapter;
    ListView list;
    private String sessionToken;
    private SQLiteHandler db;
    /**
     * Backing list for the adapter. load appends to it, and a successful delete clears and refills
     * it, so ListView positions index straight into it.
     */
    ArrayList<DeleteItem> arraylist = new ArrayList<DeleteItem>();
    private ProgressBar bar;
    private Functions f;
    RelativeLayout add_interestRel;
    /**
     * Id of the row picked for deletion. The click handler sets it just before delete_job_interest
     * starts, and the task reads it on its background thread.
     */
    String interestID;
private SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_job_interest);
session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");
        bar = (ProgressBar) findViewById(R.id.progressBar);
        add_interestRel = (RelativeLayout) findViewById(R.id.add_job_interestRel);
        // Opening the add screen also finishes this one, so going back from there does not return
        // to this list.
        add_interestRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), AddJobInterestActivity.class);
                startActivity(i);
                finish();
            }
        });
        // The token from the locally stored session map is sent with both the load request and the
        // delete request.
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        // The custom bar is set up only when the theme supplies an action bar; without one the
        // screen has no back button.
        if (getSupportActionBar() != null) {
            // f.colorPrimary must return a string Color.parseColor accepts, such as "#RRGGBB", or
            // parseColor throws IllegalArgumentException.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // Passing only DISPLAY_SHOW_CUSTOM turns off the default title and home items, so only
            // the inflated actionbar_back layout is shown.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Delete Job Interest");
        }

        // The bar stays visible until load's onPostExecute hides it.
        bar.setVisibility(View.VISIBLE);
        list = (ListView) findViewById(R.id.list);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int pos, long id) {
                Log.v("long clicked","pos: " + pos);
                // delRel is looked up inside the pressed row's view, so each row has its own
                // delete control, and a second long press hides it again.
                RelativeLayout delRel = (RelativeLayout)arg1.findViewById(R.id.delRel);
                if(delRel.getVisibility() == View.VISIBLE)
                {
                    delRel.setVisibility(View.INVISIBLE);
                }
                else { delRel.setVisibility(View.VISIBLE);  }
                // The listener is replaced on every long press and captures pos, so a tap deletes
                // the row that was last long-pressed.
                delRel.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View view) {
                                bar.setVisibility(View.VISIBLE);
                              // pos matches arraylist's index because the adapter is built from
                              // that same list.
                              interestID = arraylist.get(pos).getId();
                              // With no connection the spinner is hidden again and no request is
                              // made.
                              if (!f.networkAvailable(getApplicationContext()))
                              {
                                  Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                  bar.setVisibility(View.GONE);
                                  return;
                              }
                              // A new task instance is needed for every tap, because an AsyncTask
                              // can be executed only once.
                              new delete_job_interest().execute();
                          }
                      });

                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        // It is started last so that list, bar and sessionToken are all set before its result
        // arrives.
        new load().execute();
    }

    /**
     * Sends the delete for interestID and rebuilds the list from the interests array returned in
     * the reply.
     */
    private class delete_job_interest extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(final String... args) {
            // Runs off the main thread and reads sessionToken and interestID as they stand when it
            // runs.
            JSONObject json = f.delete_job_interest(sessionToken, interestID);
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject json) {
            bar.setVisibility(View.GONE);
            // A null result leaves the list as it was; only the spinner is hidden.
            if(json != null)
            {
                try {
                    int success = json.getInt("success");
                    // getInt throws JSONException when the success key is missing, which lands in
                    // the catch with nothing shown.
                    if(success == 1)
                    {
                        JSONArray jArray = json.getJSONArray("interests");
                        // The list is cleared before refilling so it shows exactly the server's
                        // remaining interests; for example, three interests minus the deleted one
                        // leaves two rows.
                        arraylist.clear();
                        if(jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                // Name and id both arrive encoded and go through f.decrypt, and
                                // the decrypted id is what a later delete sends.
                                String name = f.decrypt(json_data.getString("name"));
                                String id = f.decrypt(json_data.getString("id"));
                                DeleteItem item = new DeleteItem(name, id);
                                arraylist.add(item);
                                // A new adapter is built and attached on each pass of the loop, so
                                // after the last pass the list shows every entry.
                                adapter = new DeleteAdapter(getApplicationContext(), arraylist);
                                list.setAdapter(adapter);
                            }
                        }
                        else {
                            // With zero interests left, the cleared list is redrawn through the
                            // existing adapter and a snackbar reports that none remain.
                            adapter.notifyDataSetChanged();
                            Snackbar.make(getWindow().getDecorView().getRootView(), "No job interest on record", Snackbar.LENGTH_LONG).setAction("Job Interests", null).show();
                        }
                    }
                    else {
                        // On failure the server's decrypted message is shown and the list is left
                        // unchanged.
                        String message = f.decrypt(json.getString("message"));
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).setAction("Delete job interest response.", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the current interests once at start-up and appends them to arraylist.
     */
    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(final String... args) {
            // This reply is not checked for a success flag; only its interests array is read.
            JSONObject json = f.job_interests(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject json) {
            bar.setVisibility(View.GONE);
            if(json != null)
            {
                try {
                    // getJSONArray throws when the interests key is absent, so a reply without it
                    // ends in the catch with an empty list.
                    JSONArray jArray = json.getJSONArray("interests");
                    if(jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                String name = f.decrypt(json_data.getString("name"));
                                String id = f.decrypt(json_data.getString("id"));
                                DeleteItem item = new DeleteItem(name, id);
                                arraylist.add(item);
                                adapter = new DeleteAdapter(getApplicationContext(), arraylist);
                                list.setAdapter(adapter);
                            }


                    }
                    else {
                        // A reply with an empty array leaves the list empty and only shows this
                        // snackbar.
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No job interest on record", Snackbar.LENGTH_LONG).setAction("Job Interests", null).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
