/*
 * Shows the signed-in user's wallet, a list of entries plus a balance, fetched once when the
 * screen opens. onCreate reads the session token, checks connectivity and starts the load task. If
 * the device is offline, it shows a snackbar and stops with the list empty. load fetches the data
 * via f.wallet and passes each entry's desc, amount, date and time through f.decrypt. It wraps
 * these in WalletItem objects collected in arraylist, then decrypts and shows the balance.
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
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;
import com.zalrelor.closeapp.other.WalletAdapter;
import com.zalrelor.closeapp.other.WalletItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {

    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    private String sessionToken;
    ListView list;
    WalletAdapter adapter;
    /**
     * Collects the entries of the load and is handed to each WalletAdapter. It is never cleared
     * here, so it holds the entries from the single load that onCreate starts.
     */
    ArrayList<WalletItem> arraylist = new ArrayList<WalletItem>();
    private TextView balanceTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView txtTitle = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("My Wallet");
        }

        // The bar is shown before the connectivity check. The offline branch hides it, and
        // otherwise onPostExecute hides it on every outcome.
        bar.setVisibility(View.VISIBLE);

        list = (ListView)findViewById(R.id.list);
        balanceTxt = (TextView)findViewById(R.id.balanceTxt);

        if (!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
            // Returning here skips the task, so the list and the balance text keep whatever the
            // layout gives them.
            return;
        }

        new load().execute();

    }

    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.wallet(sessionToken);
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    // A reply without a "wallet" array, or an entry missing any of the four keys,
                    // throws a JSONException and ends in the error toast.
                    JSONArray jArray = json.getJSONArray("wallet");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        String desc = f.decrypt(json_data.getString("desc"));
                        String amount = f.decrypt(json_data.getString("amount"));
                        String date = f.decrypt(json_data.getString("date"));
                        String time = f.decrypt(json_data.getString("time"));

                        // WalletItem takes its values in the order (desc, date, amount, time),
                        // which differs from the order in which they were read.
                        WalletItem item = new WalletItem(desc, date, amount, time);
                        arraylist.add(item);
                        // A fresh adapter over the growing list is set after every item, so after
                        // n items the list shows all n. An empty array sets no adapter at all.
                        adapter = new WalletAdapter(getApplicationContext(), arraylist);
                        list.setAdapter(adapter);

                    }

                    // The balance is read after the entries. If the loop throws, the entries
                    // already added stay listed and the balance text is left unchanged.
                    String balance = f.decrypt(json.getString("balance"));
                    balanceTxt.setText(balance);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                }
            } else {
                // A null result from f.wallet gets the same generic toast as a parse failure.
                Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
