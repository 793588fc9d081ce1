/*
 * Loads help text from the server and shows it as HTML, and offers a button that opens a contact
 * page in whatever app handles the address. When the network is up, onCreateView runs the help
 * task. Its onPostExecute hides the progress bar and decrypts the "help" value into helpTxt.
 */
package com.zalrelor.closeapp.fragment;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Config;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment {

    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    private TextView helpTxt;
    private RelativeLayout contactRel;
    private String sessionToken;

    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        db = new SQLiteHandler(getActivity());
        sessionToken = db.getSession().get("session");
        f = new Functions();

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Visible from the start so it covers the fetch; both the offline branch and onPostExecute
        // hide it.
        bar.setVisibility(View.VISIBLE);

        helpTxt = (TextView) view.findViewById(R.id.helpTxt);

        //reach the makers of the app
        contactRel = (RelativeLayout) view.findViewById(R.id.contactRel);
        contactRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with a parsed URI lets the system choose which app opens the contact
                // address from Config.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(new Config().contactUsUrl()));
                startActivity(i);
            }
        });

        if (!f.networkAvailable(getActivity())) {
            Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
        }else{
            new help().execute();
        }

        return view;
    }

    private class help extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Background call made with the session token read from the local database in
            // onCreateView.
            JSONObject json = f.help(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // Decrypted first, then parsed as HTML so the server can send formatted help.
                    // A missing "help" key throws JSONException and leaves the text as the layout
                    // set it.
                    helpTxt.setText(Html.fromHtml(f.decrypt(json.getString("help"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
