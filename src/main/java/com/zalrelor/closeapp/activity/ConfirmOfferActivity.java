/*
 * Shows a read-only summary of an offer whose title, description, image path and target arrive as
 * Intent extras, loads the offer price in the background, and on confirmation uploads the offer as
 * one multipart POST. onCreate reads the stored session token, fills the views, decodes a small
 * preview and starts load_offer_cost only when f.networkAvailable reports a connection. The
 * confirm button checks the fields inline and the network again, then starts post_offer.
 * post_offer's onPostExecute opens MyOffersActivity on success and otherwise shows a message. The
 * progress bar is shown on click and hidden on every exit path.
 */
package com.zalrelor.closeapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.AndroidMultiPartEntity;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOfferActivity extends AppCompatActivity {
    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;

    /**
     * Copied from the Intent in onCreate and only read after that, by the click check and by the
     * background upload.
     */
    String title, desc, image_path;

    /**
     * Stays 0 if the "target" extra is missing or not an integer, and the confirm check then
     * fails.
     */
    int target;

    TextView titleTxt, descTxt, targetTxt, offerCostTxt;
    ImageView imagePreview;
    RelativeLayout add_offerRel, cancelRel;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_offer);
        // Reset before parsing so that a failed parse leaves 0, which the click check rejects.
        target = 0;

        // session manager
        session = new SessionManager(getApplicationContext());

        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());

        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        // ProgressBar
        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();

        // Sent as the "id" upload part and passed to f.getOfferCost.
        sessionToken = user.get("session");

        Intent i=getIntent();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            // This local TextView shadows the String field title inside this block only; the field
            // is set from the Intent just below.
            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            title.setText("Confirm Offer");
        }

        title = i.getStringExtra("title");

        desc = i.getStringExtra("desc");

        image_path = i.getStringExtra("image_path");

        String target_string = i.getStringExtra("target");

        // For example "2" gives 2, while null or "x" throws and the empty catch keeps target at 0.
        try {
            target = Integer.parseInt(target_string);
        }catch (Exception e){

        }

        imagePreview = (ImageView)findViewById(R.id.image);

        titleTxt = (TextView)findViewById(R.id.titleTxt);
        titleTxt.setText(Html.fromHtml(title));

        descTxt = (TextView)findViewById(R.id.descTxt);
        descTxt.setText(Html.fromHtml(desc));

        targetTxt = (TextView)findViewById(R.id.targetTxt);
        targetTxt.setText(f.translateOfferTarget(target));

        offerCostTxt = (TextView)findViewById(R.id.offerCostTxt);

        // Decode the selected image into a downsampled bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps every eighth pixel in each direction, so a 4000x3000 image decodes to 500x375 and
        // uses about 1/64 of the memory.
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(image_path, options);
        imagePreview.setImageBitmap(bitmap);

        // Offline, the price is not requested and offerCostTxt keeps its layout text.
        if(!f.networkAvailable(getApplicationContext())){
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }else{
            new load_offer_cost().execute();
        }

        cancelRel = (RelativeLayout)findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        add_offerRel = (RelativeLayout) findViewById(R.id.add_offerRel);
        add_offerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the checks, so the failing branches below must hide it again.
                bar.setVisibility(View.VISIBLE);

                // The title only has to be non-empty, so "  " passes, while the description and
                // image path must be non-blank after trimming. Target must be exactly 1 or 2, so 0
                // or 3 fails, and the only sign of failure is the bar hiding again.
                if (!title.isEmpty() && !desc.trim().isEmpty() && !image_path.trim().isEmpty() && (target == 1 || target == 2)) {

                    if(!f.networkAvailable(getApplicationContext())){
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                        return;
                    }

                    new post_offer().execute();
                }else{
                    bar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Uploads the offer off the UI thread; onPreExecute and onProgressUpdate do nothing extra, so
     * onPostExecute handles all of the UI work.
     */
    private class post_offer extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        /**
         * Sends the image file plus four text parts, each passed through f.encrypt, with the
         * session token as "id". Returns the body for status 200, "Error occurred! Http Status
         * Code: " plus the code for other statuses, or the exception's toString for protocol and
         * I/O errors. These non-JSON texts also reach onPostExecute.
         */
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();


            HttpPost httppost = new HttpPost("https://api.example/offer.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            // Empty, so no progress is ever published.
                            @Override
                            public void transferred(long num) {

                            }
                        });

                File sourceFile = new File(image_path);

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));


                // Extra parameters if you want to pass to server
                entity.addPart("id",
                        new StringBody(f.encrypt(sessionToken)));

                entity.addPart("title",
                        new StringBody(f.encrypt(title)));

                entity.addPart("desc",
                        new StringBody(f.encrypt(desc)));

                // Turns the int into text before encrypting it; for example 1 becomes "1".
                entity.addPart("target",
                        new StringBody(f.encrypt((target + "").trim())));


                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    // Reads off the unused error body before the client is shut down.
                    if (r_entity != null) r_entity.consumeContent();
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // A client is created per upload, so its connection manager is shut down here
                // after both success and failure.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            bar.setVisibility(View.GONE);

            JSONObject json = f.changeStringToJson(result);

            if (json != null) {
                try {
                    // On success == 1 the decrypted message is shown as a toast, then
                    // MyOffersActivity is opened and this screen is finished. Other values show
                    // the message as a toast and keep the form open.
                    if (json.getInt("success") == 1) {

                        String message = f.decrypt(json.getString("message"));

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        Intent i=new Intent(getApplicationContext(), MyOffersActivity.class);
                        startActivity(i);
                        finish();
                    } else {

                        String message = f.decrypt(json.getString("message"));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply missing "success" or "message" shows the JSON parser's message.
                    Snackbar.make(getWindow().getDecorView().getRootView(), e.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Loads the price through f.getOfferCost with the session token on a background thread; the
     * String params are not read.
     */
    private class load_offer_cost extends AsyncTask<String, Void, JSONObject> {
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = f.getOfferCost(sessionToken);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // A null result or one without "cost" leaves offerCostTxt unchanged, and the exception
            // is only printed.
            if (json !=null) {
                try {

                    String cost = f.decrypt(json.getString("cost"));

                    offerCostTxt.setText(Html.fromHtml(cost));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
