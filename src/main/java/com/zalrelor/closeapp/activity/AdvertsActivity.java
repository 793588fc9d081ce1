/*
 * Lists the signed-in user's own adverts. onCreate reads the session token, shows a progress bar
 * and, when online, runs load, which fetches the adverts through f.adverts, decrypts each entry
 * into an AdvertsItem and hands the full list to an AdvertsAdapter on the ListView. An empty array
 * shows a snackbar instead, and a null reply leaves the list blank.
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
import com.zalrelor.closeapp.other.AdvertsAdapter;
import com.zalrelor.closeapp.other.AdvertsItem;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertsActivity extends AppCompatActivity {

    AdvertsAdapter adapter;
    ListView list;
    /**
     * Filled only by load's onPostExecute and bound to the adapter once every item has been added.
     */
    ArrayList<AdvertsItem> arraylist = new ArrayList<AdvertsItem>();

    private String sessionToken;

    private ProgressBar bar;

    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adverts);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        f.resetChatter(getApplicationContext(),"");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();

        // Sent to the server to pick whose adverts come back.
        sessionToken = user.get("session");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome= (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            // Back opens MainActivity and finishes this screen.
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
            actionBarText.setText("My Adverts");
        }

        // Shown before the network check; the offline branch and load's onPostExecute each hide it
        // again.
        bar.setVisibility(View.VISIBLE);

        list = (ListView) findViewById(R.id.list);

        if(!f.networkAvailable(getApplicationContext())){
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
            // Offline, the screen stays empty and no request is made.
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
            // Runs on a worker thread; the reply is handled on the UI thread in onPostExecute.
            JSONObject json = f.adverts(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first, so it goes away whatever the reply.
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    // A reply without an adverts array throws here and is caught below, leaving
                    // the list without an adapter.
                    JSONArray jArray = json.getJSONArray("adverts");
                    if(jArray.length() > 0){
                        // Each entry has to carry all twelve keys read below; a missing one throws
                        // JSONException and drops the whole list, because the adapter is set only
                        // after the loop.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            // Every value is passed through f.decrypt before use.
                            String id            = f.decrypt(json_data.getString("id"));
                            String title         = f.decrypt(json_data.getString("title"));
                            String desc          = f.decrypt(json_data.getString("desc"));
                            String image         = f.decrypt(json_data.getString("image"));
                            String website       = f.decrypt(json_data.getString("website"));
                            String more          = f.decrypt(json_data.getString("more"));
                            String target        = f.decrypt(json_data.getString("target"));
                            String status        = f.decrypt(json_data.getString("status"));
                            String status_text   = f.decrypt(json_data.getString("status_text"));
                            String date          = f.decrypt(json_data.getString("date"));
                            String amount        = f.decrypt(json_data.getString("amount"));
                            String balance       = f.decrypt(json_data.getString("balance"));

                            // Default for a status that is not a whole number.
                            int status2 = 0;

                            try {
                                // A numeric status such as "2" becomes 2; text such as "active"
                                // throws and leaves 0.
                                status2 = Integer.parseInt(status);
                            } catch (Exception e){}

                            // The item keeps both the status_text string and the parsed status
                            // number.
                            AdvertsItem pItem = new AdvertsItem(id, title, desc, image, website, more,
                                    target, status_text, status2, date, amount, balance);
                            arraylist.add(pItem);
                        }
                        // Built once, after the loop has added every entry.
                        adapter = new AdvertsAdapter(AdvertsActivity.this, AdvertsActivity.this, arraylist);
                        list.setAdapter(adapter);
                    } else {
                        // Shown when the server returns an empty array.
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No advert on record.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
