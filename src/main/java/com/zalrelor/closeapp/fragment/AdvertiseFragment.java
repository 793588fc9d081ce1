/*
 * Collects an advert's amount, title, description, website, extra text, audience choice and
 * optional picture, and sends them to the server for checking before moving on to a confirmation
 * screen. On creation it reads the session token from the local database and fills the audience
 * spinner. When the network is up, it also starts a background fetch of the advert cost for
 * display. Picking a picture goes through the system chooser and comes back through
 * onActivityResult, which stores the file path in image_path. Tapping the advert button copies the
 * form into fields that the validation task reads on its worker thread. On success those same
 * fields go as extras to ConfirmAdvertActivity and the host activity is finished.
 */
package com.zalrelor.closeapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.ConfirmAdvertActivity;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.PathUtil;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SelectOptions;
import com.zalrelor.closeapp.other.SelectSpinAdapter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseFragment extends Fragment {
    /**
     * Ties the picture chooser's result back to onActivityResult; a result with any other request
     * code is ignored there.
     */
    private static final int REQUESTCODE_PICK_IMAGE = 1;

    private EditText amountTxt, titleTxt, descTxt, websiteTxt, moreTxt;
    private TextView costTxt;
    private ImageView imagePreview;
    private Spinner spinner;
    private SelectOptions[] targets;

    /**
     * A snapshot of the form taken on each advert tap; the background task and the confirmation
     * intent both read these instead of the views.
     */
    private String amount, title, desc, website, more, sessionToken;
    /**
     * Starts empty, so an advert with no picture still sends a non-null path. It is replaced only
     * when a chosen file resolves to a path that passes f.isImage.
     */
    private String image_path = "";
    /**
     * Audience code parsed from the selected spinner option: 0 for the prompt entry, 1 or 2 for
     * the two real choices.
     */
    private int target;

    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;

    public AdvertiseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advertise, container, false);

        db = new SQLiteHandler(getActivity());
        HashMap<String, String> session = db.getSession();
        sessionToken = session.get("session");

        f = new Functions();
        bar = (ProgressBar) view.findViewById(R.id.progressBar);

        amountTxt = (EditText) view.findViewById(R.id.amountTxt);
        titleTxt = (EditText) view.findViewById(R.id.titleTxt);
        descTxt = (EditText) view.findViewById(R.id.descTxt);
        websiteTxt = (EditText) view.findViewById(R.id.websiteTxt);
        moreTxt = (EditText) view.findViewById(R.id.moreTxt);
        costTxt = (TextView) view.findViewById(R.id.costTxt);
        imagePreview = (ImageView) view.findViewById(R.id.image);

        // Entry 0 is a prompt with value "0", so the spinner opens on a question. Its value still
        // parses, so a tap with no choice made sends target 0 and leaves the check to the server.
        targets = new SelectOptions[3];
        targets[0] = new SelectOptions();targets[0].setValues("Who should see your advert?","0");
        targets[1] = new SelectOptions();targets[1].setValues(f.translateOfferTarget(1),"1");
        targets[2] = new SelectOptions();targets[2].setValues(f.translateOfferTarget(2),"2");

        SelectSpinAdapter targetsAdapter = new SelectSpinAdapter(getActivity(), R.layout.spinner_dropdown_item, targets);
        targetsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.setAdapter(targetsAdapter);

        RelativeLayout attachRel = (RelativeLayout) view.findViewById(R.id.attachRel);
        attachRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Wraps the GET_CONTENT request in a chooser so the user picks which app supplies
                // the image; the result returns through onActivityResult with
                // REQUESTCODE_PICK_IMAGE.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUESTCODE_PICK_IMAGE);
            }
        });

        RelativeLayout advertRel = (RelativeLayout) view.findViewById(R.id.advertRel);
        advertRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown first and hidden on every path: at once when offline, otherwise
                // in validate_advert_form's onPostExecute.
                bar.setVisibility(View.VISIBLE);
                amount = amountTxt.getText().toString().trim();
                title = titleTxt.getText().toString().trim();
                desc = descTxt.getText().toString().trim();
                website = websiteTxt.getText().toString().trim();
                more = moreTxt.getText().toString().trim();
                // The spinner position indexes straight into targets, so position 2 reads value
                // "2" and target becomes 2.
                target = Integer.parseInt(targets[spinner.getSelectedItemPosition()].getValue());

                if(!f.networkAvailable(getActivity())){
                    Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    bar.setVisibility(View.GONE);
                }else{
                    new validate_advert_form().execute();
                }
            }
        });

        // The cost is fetched only when the view is created; when offline, costTxt keeps whatever
        // the layout gives it.
        if(!f.networkAvailable(getActivity())){
            Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }else{
            new load_advert_cost().execute();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick (any result other than RESULT_OK) or empty data is ignored, leaving any
        // earlier picture and image_path in place.
        if (requestCode == REQUESTCODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            String path = PathUtil.getPath(getActivity(), selectedImageUri);
            if (path != null && f.isImage(path)) {
                image_path = path;
                // Decodes a downsampled bitmap of about 300 by 300 for the preview only; the full
                // path is what gets sent and passed on.
                imagePreview.setImageBitmap(f.decodeSampledBitmapFromResource(image_path, 300, 300));
            } else {
                // A rejected pick leaves image_path as it was, so an earlier picture stays
                // selected.
                Toast.makeText(getActivity(), "Please select a picture.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class validate_advert_form extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the main thread on the fields captured at tap time, so editing the form
            // afterwards does not change this request.
            JSONObject json = f.validate_advert_form(sessionToken, amount, title, desc, image_path, website, more, target);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            // A null reply or a detached fragment only hides the bar; nothing is shown to the
            // user.
            if (json != null && getActivity() != null) {
                try {
                    // A success value of 1 means the form passed. Any other value shows the
                    // decrypted server message in a snackbar so the user can correct the form.
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        Intent i = new Intent(getActivity(), ConfirmAdvertActivity.class);
                        i.putExtra("amount", amount);
                        i.putExtra("title", title);
                        i.putExtra("desc", desc);
                        i.putExtra("image_path", image_path);
                        i.putExtra("website", website);
                        i.putExtra("more", more);
                        // target is sent as a string, so 2 becomes "2"; the other extras are the
                        // trimmed strings.
                        i.putExtra("target", target + "");
                        startActivity(i);
                        // Finishing the host activity takes the form off the back stack, so going
                        // back from the confirmation screen does not return here.
                        getActivity().finish();
                    } else {
                        Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class load_advert_cost extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // Asks the server for the cost, using the session token read in onCreateView.
            JSONObject json = f.getAdvertCost(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    String cost = f.decrypt(json.getString("cost"));
                    // The decrypted cost is parsed as HTML, so markup such as bold tags is
                    // rendered in costTxt.
                    costTxt.setText(Html.fromHtml(cost));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
