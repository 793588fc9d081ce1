package com.zalrelor.closeapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {

    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    private Switch publicChatSwitch;
    private String sessionToken;
    private int public_chat;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        db = new SQLiteHandler(getActivity());
        sessionToken = db.getSession().get("session");
        f = new Functions();

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        bar.setVisibility(View.VISIBLE);

        publicChatSwitch = (Switch) view.findViewById(R.id.publicChatSwitch);

        if (!f.networkAvailable(getActivity())) {
            Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
        }else{
            new settings().execute();
        }

        return view;
    }

    private class settings extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = f.settings(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    if (json.getInt("success") == 1) {
                        //show the public chat setting, then listen to its changes
                        publicChatSwitch.setChecked(json.getString("chat").equals("1"));
                        publicChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                public_chat = isChecked ? 1 : 0;
                                bar.setVisibility(View.VISIBLE);
                                if (!f.networkAvailable(getActivity())) {
                                    Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    bar.setVisibility(View.GONE);
                                } else {
                                    new update_public_chat().execute();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), f.decrypt(json.getString("message")), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class update_public_chat extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = f.update_public_chat(sessionToken, public_chat);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    Toast.makeText(getActivity(), f.decrypt(json.getString("message")), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
