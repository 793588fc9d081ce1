/*
 * Lets a logged-in user pay for a subscription of one to five years out of a wallet balance. On
 * creation it reads the session token from SQLiteHandler and, when online, starts the load task,
 * which fetches and decrypts the yearly cost and the wallet balance into the cost and wallet
 * fields. The spinner listener multiplies cost by the chosen number of years to show the bill and
 * to show or hide the subscribe button. Tapping subscribe runs the subscribe task with the token
 * and the chosen years and shows the server's message in a dialog. A single AlertDialog.Builder is
 * shared by all three places that show a dialog, and each one sets the title, message and button
 * before showing it.
 */
package com.zalrelor.closeapp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SelectOptions;
import com.zalrelor.closeapp.other.SelectSpinAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private SQLiteHandler db;
    private String sessionToken;
    Functions f = new Functions();
    private ProgressBar bar;
    private TextView subscription_costTxt, billTxt, walletTxt;
    private RelativeLayout topupwalletRel, subscribeRel;
    /**
     * Reused builder; each show() call builds a new dialog from whatever title, message and button
     * were last set.
     */
    AlertDialog.Builder alert;
    /**
     * Per-year price and wallet balance, both 0 until the load task has parsed the server
     * response.
     */
    private double cost, wallet;

    // Spinner element
    Spinner spinner;

    // Spinner options
    private int subscription_years = 1;
    private SelectSpinAdapter yearsAdapter;
    /**
     * Holds the five year choices; each value is the year count as a string, which onItemSelected
     * parses.
     */
    private SelectOptions[] years_options;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        // Set up the action bar with a custom back view
        if (getSupportActionBar() != null) {
            // The colour string comes from Functions.colorPrimary and must be in a form
            // Color.parseColor accepts, or the call throws.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // Passing DISPLAY_SHOW_CUSTOM on its own turns off the default title and home display,
            // so the title and the back button are wired through the actionbar_back views below.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Subscribe");
        }

        //global variables
        db = new SQLiteHandler(getApplicationContext());
        cost = 0;
        wallet = 0;
        // A missing "session" key leaves sessionToken null, and that null is still sent with both
        // server calls.
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        f = new Functions();

        //progressbar
        bar = (ProgressBar) findViewById(R.id.progressBar);

        alert = new AlertDialog.Builder(this);

        subscription_costTxt = (TextView) findViewById(R.id.subscription_costTxt);
        walletTxt = (TextView) findViewById(R.id.walletTxt);
        subscribeRel = (RelativeLayout) findViewById(R.id.subscribeRel);
        topupwalletRel = (RelativeLayout) findViewById(R.id.topupwalletRel);
        // Top-up goes through MainActivity with the extra tab set to "5" and finishes this screen,
        // so cost and wallet are fetched again the next time this screen is created.
        topupwalletRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                //Passing parameter
                i.putExtra("tab", "5");
                // Starting MainActivity
                startActivity(i);
                finish();
            }
        });


        billTxt = (TextView) findViewById(R.id.billTxt);

        // Spinner Drop down elements
        years_options = new SelectOptions[5];
        years_options[0] = new SelectOptions();
        years_options[0].setValues("1 Year", "1");
        years_options[1] = new SelectOptions();
        years_options[1].setValues("2 Years", "2");
        years_options[2] = new SelectOptions();
        years_options[2].setValues("3 Years", "3");
        years_options[3] = new SelectOptions();
        years_options[3].setValues("4 Years", "4");
        years_options[4] = new SelectOptions();
        years_options[4].setValues("5 Years", "5");
        // Creating adapter for spinner
        yearsAdapter = new SelectSpinAdapter(getApplicationContext(), R.layout.spinner_dropdown_item, years_options);
        // Drop down layout style
        yearsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner = (Spinner) findViewById(R.id.spinner);
        // Every selection recomputes the bill from the current cost and wallet, including a
        // selection made before load has finished.
        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(yearsAdapter);

        // When offline the task is never started, so cost and wallet stay 0 and the amount labels
        // are not filled in.
        if (!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
        }else{
            new load().execute();
        }

        subscribeRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The bar is shown before the network check and hidden again either on the offline
                // path or when the task ends.
                bar.setVisibility(View.VISIBLE);
                if (!f.networkAvailable(getApplicationContext())) {
                    Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    bar.setVisibility(View.GONE);
                    return;
                }
                // Each tap starts a new task; the button is hidden only after a successful reply.
                new subscribe().execute();
            }
        });
    }//end of oncreate

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        if (parent.getId() == R.id.spinner) {
            try {
                // A parse failure is swallowed and leaves subscription_years at its previous
                // value, which is 1 on first use.
                subscription_years = Integer.parseInt(years_options[position].getValue());
            } catch (Exception e) {
            }
            // Example: a cost of 50 with the 3-year option gives a total of 150.
            double total_cost = cost * subscription_years;
            billTxt.setText(f.currency() + " " + f.formatAmount(total_cost));

            // With a wallet of 100 and a total of 150, the dialog explains the shortfall and the
            // subscribe button is hidden; equal amounts count as enough. While cost and wallet are
            // still 0 the total is 0, so the button is shown.
            if (wallet < total_cost) {
                alert.setTitle("Subscription Payment");
                alert.setMessage(Html.fromHtml("You don't have enough cash on your wallet to subscribe. Please top up your wallet. The subscription cost is " + f.currency() + " " + f.formatAmount(total_cost) + " and your current wallet balance is " + f.currency() + " " + f.formatAmount(wallet)));
                alert.setPositiveButton("OK", null);
                alert.show();
                subscribeRel.setVisibility(View.GONE);
            }else{
                subscribeRel.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Sends one payment request with the token and the number of years chosen at the moment the
     * task runs.
     */
    private class subscribe extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.subscribe(sessionToken, subscription_years);
            return json;
        }//end of doinbackground

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so the bar clears even for a null response, in which case nothing else
            // is shown.
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    alert.setTitle("Subscription Payment");
                    // The decrypted message is rendered as HTML, so markup sent by the server
                    // appears as formatted text.
                    alert.setMessage(Html.fromHtml(message));
                    alert.setPositiveButton("OK", null);
                    alert.show();
                    // Hiding the button after success stops a second payment from this screen; on
                    // failure it stays visible for another attempt.
                    if (success == 1) {
                        subscribeRel.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the user sees the bar disappear with no
                    // message.
                    e.printStackTrace();
                }
            }
        }//end of postexecute
    }//end of background task


    /**
     * Fetches the yearly cost and the wallet balance, started from onCreate only when the network
     * is available.
     */
    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.subscription_cost(sessionToken);
            return json;
        }//end of doinbackground

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // Both values arrive as encrypted strings and are decrypted before parsing;
                    // they become the base for every later bill worked out in onItemSelected.
                    cost = Double.parseDouble(f.decrypt(json.getString("cost")));
                    wallet = Double.parseDouble(f.decrypt(json.getString("wallet")));
                    // The comparison is strictly greater, so a cost of 100 with a wallet of 100
                    // shows the button. The shortfall branch leaves the visibility of subscribeRel
                    // as it was.
                    if (cost > wallet) {
                        alert.setTitle("Subscription Payment");
                        alert.setMessage(Html.fromHtml("You don't have enough cash on your wallet to subscribe. Please top up your wallet. The subscription cost is " + f.currency() + " " + f.formatAmount(cost) + " and your current wallet balance is " + f.currency() + " " + f.formatAmount(wallet)));
                        alert.setPositiveButton("OK", null);
                        alert.show();
                    }else{
                        subscribeRel.setVisibility(View.VISIBLE);
                    }
                    subscription_costTxt.setText(f.currency() + " " + f.formatAmount(cost));
                    walletTxt.setText(f.currency() + " " + f.formatAmount(wallet));
                    // The bill is reset to the one-year cost, whatever the spinner shows at that
                    // moment.
                    billTxt.setText(f.currency() + " " + f.formatAmount(cost));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }//end of postexecute
    }//end of background task
}//end of class
