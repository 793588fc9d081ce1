package com.zalrelor.closeapp.fragment;

import android.app.Activity;
import android.content.Intent;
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

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.ConfirmOfferActivity;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.PathUtil;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SelectOptions;
import com.zalrelor.closeapp.other.SelectSpinAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferFragment extends Fragment {
    private static final int REQUESTCODE_PICK_IMAGE = 1;

    private EditText titleTxt, descTxt;
    private TextView offerCostTxt;
    private ImageView imagePreview;
    private Spinner spinner;
    private SelectOptions[] targets;

    private String sessionToken, title, desc, image_path = "";
    private int target;

    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;

    public OfferFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer, container, false);

        db = new SQLiteHandler(getActivity());
        sessionToken = db.getSession().get("session");

        f = new Functions();
        bar = (ProgressBar) view.findViewById(R.id.progressBar);

        titleTxt = (EditText) view.findViewById(R.id.titleTxt);
        descTxt = (EditText) view.findViewById(R.id.descTxt);
        offerCostTxt = (TextView) view.findViewById(R.id.offerCostTxt);
        imagePreview = (ImageView) view.findViewById(R.id.image);

        targets = new SelectOptions[3];
        targets[0] = new SelectOptions(); targets[0].setValues("Who should see your offer?", "0");
        targets[1] = new SelectOptions(); targets[1].setValues(f.translateOfferTarget(1), "1");
        targets[2] = new SelectOptions(); targets[2].setValues(f.translateOfferTarget(2), "2");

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
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUESTCODE_PICK_IMAGE);
            }
        });

        RelativeLayout nextRel = (RelativeLayout) view.findViewById(R.id.nextRel);
        nextRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar.setVisibility(View.VISIBLE);
                title = titleTxt.getText().toString();
                desc = descTxt.getText().toString();
                target = Integer.parseInt(((SelectOptions) spinner.getSelectedItem()).getValue());

                if (!f.networkAvailable(getActivity())) {
                    Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    bar.setVisibility(View.GONE);
                } else {
                    new validate_offer_form().execute();
                }
            }
        });

        if (!f.networkAvailable(getActivity())) {
            Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }else{
            new load_offer_cost().execute();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUESTCODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            image_path = PathUtil.getPath(getActivity(), data.getData());
            imagePreview.setImageBitmap(f.decodeSampledBitmapFromResource(image_path, 200, 200));
        }
    }

    private class load_offer_cost extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.getOfferCost(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    String cost = f.decrypt(json.getString("cost"));
                    offerCostTxt.setText(Html.fromHtml(cost));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class validate_offer_form extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.validate_offer_form(sessionToken, title, desc, image_path, target);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        Intent i = new Intent(getActivity(), ConfirmOfferActivity.class);
                        i.putExtra("title", title);
                        i.putExtra("desc", desc);
                        i.putExtra("image_path", image_path);
                        i.putExtra("target", target + "");
                        startActivity(i);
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
}
