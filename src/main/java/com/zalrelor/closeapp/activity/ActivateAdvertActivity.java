/*
 * Shows one advert's details passed in through Intent extras, fetches the current advert cost from
 * the server, and lets the user submit a new budget to activate the advert. onCreate reads the
 * session token from the local SQLite session store, fills the views and wires three click
 * handlers. Two AsyncTasks make the network calls through Functions and update the views on the UI
 * thread. The fields sessionToken, id and amount are written on the UI thread before a task starts
 * and read inside doInBackground. The progress bar is shown before each call and hidden in each
 * onPostExecute.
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
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAdvertActivity extends AppCompatActivity {
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    private String sessionToken;
    /**
     * id comes from the "id" extra in onCreate, and amount is taken from the input box on each
     * activate tap; activate_advert sends both to the server.
     */
    private String name, id, amount;
    private TextView statusTxt;
    private EditText new_amountTxt;
    /**
     * Kept as a field so activate_advert can hide it after a successful activation.
     */
    RelativeLayout advertRel;
    /**
     * Filled by load_advert_cost once the cost reply arrives; until then it shows whatever the
     * layout set.
     */
    TextView costTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_advert);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        // The stored session map supplies the token under the key "session", and every server call
        // on this screen passes it.
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        Intent i = getIntent();

        // Top Toolbar ***********************************
        if (getSupportActionBar() != null) {
            // Color.parseColor throws if f.colorPrimary() does not return a color string it
            // accepts, such as "#RRGGBB".
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // DISPLAY_SHOW_CUSTOM alone replaces the default title and home views with the custom
            // back layout set on the next line.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back starts AdvertsActivity again and finishes this screen so it leaves the
                    // back stack.
                    Intent i = new Intent(getApplicationContext(), AdvertsActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Activate Advert");
        }
        //************************************************

        //Advert details
        String title = i.getStringExtra("title");
        String image = i.getStringExtra("image");
        String desc = i.getStringExtra("desc");
        String website = i.getStringExtra("website");
        String more = i.getStringExtra("more");
        String budget = i.getStringExtra("amount");
        String balance = i.getStringExtra("balance");
        String status = i.getStringExtra("status");
        String date = i.getStringExtra("date");
        id = i.getStringExtra("id");
        String target = i.getStringExtra("target");

        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        // Each text extra goes through Html.fromHtml, so any markup in the server values renders
        // as styled text rather than as raw tags.
        titleTxt.setText(Html.fromHtml(title));

        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        descTxt.setText(Html.fromHtml(desc));

        TextView websiteTxt = (TextView) findViewById(R.id.websiteTxt);
        TextView moreTxt = (TextView) findViewById(R.id.moreTxt);

        TextView amountTxt = (TextView) findViewById(R.id.amountTxt);
        amountTxt.setText(Html.fromHtml(budget));

        TextView balanceTxt = (TextView) findViewById(R.id.balanceTxt);
        balanceTxt.setText(Html.fromHtml(balance));

        statusTxt = (TextView) findViewById(R.id.statusTxt);
        statusTxt.setText(Html.fromHtml(status));

        TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
        dateTxt.setText(Html.fromHtml(date));

        TextView targetTxt = (TextView) findViewById(R.id.targetTxt);
        targetTxt.setText(Html.fromHtml(target));

        ImageView imageImv = (ImageView) findViewById(R.id.image);
        // Picasso loads the image URL asynchronously and sets it into the ImageView when it
        // arrives.
        Picasso.with(getApplicationContext())
                .load(image)
                .into(imageImv);

        RelativeLayout websiteRel = (RelativeLayout) findViewById(R.id.websiteRel);
        RelativeLayout moreRel = (RelativeLayout) findViewById(R.id.moreRel);
        // Optional rows: a whitespace-only website such as "  " trims to empty, and the whole row
        // is set to GONE so it takes no space; the more row below follows the same rule.
        if(!website.trim().isEmpty()){
            websiteTxt.setText(Html.fromHtml(website));
            websiteRel.setVisibility(View.VISIBLE);
        }else{
            websiteRel.setVisibility(View.GONE);
        }

        if(!more.trim().isEmpty()){
            moreTxt.setText(Html.fromHtml(more));
            moreRel.setVisibility(View.VISIBLE);
        }else{
            moreRel.setVisibility(View.GONE);
        }

        costTxt = (TextView) findViewById(R.id.costTxt);

        // The cost is fetched only when the network is up. The bar is shown just after execute,
        // which still comes before onPostExecute, because that runs later on this same UI thread.
        if(f.networkAvailable(getApplicationContext())){
            new load_advert_cost().execute();
            bar.setVisibility(View.VISIBLE);
        }else{
            View view = getWindow().getDecorView().getRootView();
            String message = "No internet connection";
            Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        new_amountTxt = (EditText)findViewById(R.id.new_amountTxt);

        advertRel = (RelativeLayout)findViewById(R.id.advertRel);
        advertRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(f.networkAvailable(getApplicationContext())){

                    bar.setVisibility(View.VISIBLE);

                    // The entered text is stored in the amount field because activate_advert reads
                    // it from there in doInBackground.
                    amount = new_amountTxt.getText().toString();
                    boolean result = valForm(amount);
                    // On a failed check valForm has already set the field error, so only the bar
                    // needs hiding.
                    if(result){
                        new activate_advert().execute();
                    }else{
                        bar.setVisibility(View.GONE);
                    }

                }else{
                    View rootView = getWindow().getDecorView().getRootView();
                    String message = "No internet connection";
                    Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        });

        // Top up wallet
        RelativeLayout topupwalletRel = (RelativeLayout)findViewById(R.id.topupwalletRel);
        topupwalletRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //navigate to wallet
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.putExtra("tab", "5");
                startActivity(i);
                // Finishing after starting MainActivity with tab "5" means the back button does
                // not return to this screen.
                finish();
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure, each setting an error on the input and
     * focusing it: empty text, then f.valFloat, then sign. parseDouble is reached only after
     * valFloat returns true. Zero passes, so "0" returns true, while "-3" fails the last check if
     * valFloat accepts it.
     */
    public boolean valForm(String amount) {

        //Check amount entered
        if(amount.isEmpty()){
            new_amountTxt.setError("Please enter your new budgeted amount");
            new_amountTxt.requestFocus();
            return false;
        }

        //check if amount is valid
        boolean isAmount = f.valFloat(amount);

        if(!isAmount){
            new_amountTxt.setError("Please amount must be numeric");
            new_amountTxt.requestFocus();
            return false;
        }

        //Check if negative amount entered, invalid
        if(Double.parseDouble(amount) < 0){
            new_amountTxt.setError("Please amount can't be negative");
            new_amountTxt.requestFocus();
            return false;
        }

        return true;

    }

    /**
     * Fetches the current advert cost for the session token; the varargs are not read.
     */
    private class load_advert_cost extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = f.getAdvertCost(sessionToken);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The bar is hidden whatever the result, so a null reply leaves costTxt unchanged and
            // shows no message.
            bar.setVisibility(View.GONE);

            if(json != null){
                try {
                    // The cost arrives under "cost" and is passed through f.decrypt before
                    // display; a missing key throws JSONException, which is only printed.
                    String cost = f.decrypt(json.getString("cost"));

                    costTxt.setText(Html.fromHtml(cost));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Sends the advert id and the new budget amount with the session token to activate the advert.
     */
    private class activate_advert extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = f.activate_advert(sessionToken, id, amount);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if(json != null){
                try {
                    // A missing "success" or "message" key throws JSONException, which is only
                    // printed, so the user then sees nothing.
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    // Only success == 1 counts. On it the status text is set locally and advertRel
                    // is hidden so the activation cannot be sent again. Any other value only shows
                    // the decrypted server message.
                    if(success == 1){
                        statusTxt.setText("Active");
                        advertRel.setVisibility(View.GONE);
                        View view = getWindow().getDecorView().getRootView();
                        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }else{
                        View view = getWindow().getDecorView().getRootView();
                        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }


}
