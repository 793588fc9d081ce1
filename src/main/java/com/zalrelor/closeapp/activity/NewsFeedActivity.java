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
import com.zalrelor.closeapp.other.NewsFeedAdapter;
import com.zalrelor.closeapp.other.NewsFeedItem;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the news feed for the id passed in the launching intent.
 */
public class NewsFeedActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private SessionManager session;
    ListView list;
    NewsFeedAdapter adapter;
    private String sessionToken, name;
    String id;
    private int userid;
    private Functions functions;
    private ProgressBar bar;
    ArrayList<NewsFeedItem> arraylist = new ArrayList<>();
    Activity activity;
    RelativeLayout topRel;
    TextView mgsTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        functions = new Functions();
        functions.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        topRel = (RelativeLayout) findViewById(R.id.topRel);
        mgsTxt = (TextView) findViewById(R.id.mgsTxt);

        HashMap<String, String> user;
        user = db.getSession();
        sessionToken = user.get("session");
        // "cid" must be present and numeric. Otherwise parseInt throws before any view is set up.
        userid = Integer.parseInt(user.get("cid"));

        Intent i = getIntent();
        // This local name is used only for the title. The field of the same name stays unset.
        String name = i.getStringExtra("name");
        id = i.getStringExtra("id");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(functions.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do your stuff here when home icon is touched
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(name + " News Feeds");
        }

        list = (ListView) findViewById(R.id.list);

        // Kept for the adapter, which takes both this activity and the application context.
        activity = this;

        bar.setVisibility(View.VISIBLE);
        //check network connection
        if (!functions.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
            return;
        }

        //load news feeds
        new load().execute();
    }

    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = functions.newsfeed(sessionToken, id);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    //array news feeds
                    JSONArray jArray = json.getJSONArray("newsfeeds");
                    // An empty array shows the "no news feed" panel instead of the list.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            //parse json data
                            JSONObject json_data = jArray.getJSONObject(i);
                            String title = functions.decrypt(json_data.getString("title"));
                            String image = functions.decrypt(json_data.getString("image"));
                            String desc = functions.decrypt(json_data.getString("desc"));
                            String date = functions.decrypt(json_data.getString("date"));
                            // These locals shadow the outer id and name. They belong to the feed
                            // item.
                            String id = functions.decrypt(json_data.getString("id"));
                            String name = functions.decrypt(json_data.getString("name"));
                            String subscription = functions.decrypt(json_data.getString("subscription"));

                            //add item to adapter
                            NewsFeedItem item = new NewsFeedItem(name, title, desc, image, date, id, subscription);
                            arraylist.add(item);

                            // The adapter is rebuilt on each pass. The one bound after the last
                            // pass holds every item.
                            adapter = new NewsFeedAdapter(activity, getApplicationContext(), arraylist);
                            // Binds the Adapter to the ListView
                            list.setAdapter(adapter);
                        }
                    } else {
                        topRel.setVisibility(View.VISIBLE);

                        mgsTxt.setText("No news feed on record yet.");
                    }

                } catch (JSONException e) {
                    // Items parsed before the bad entry stay in the list.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                }
            } else {
                // A null response, i.e. a failed request, gets the same message as a parse error.
                Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
