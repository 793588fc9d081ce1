/*
 * Fetches the session's announcements from the server and lists them inside announcementsL, one
 * text view each. When the network is up, onCreateView starts the announcements task with the
 * progress bar showing. The task's onPostExecute hides the bar, decrypts each entry's title,
 * description and date, and appends a view for it. An empty array shows a fixed message in mgsTxt
 * instead.
 */
package com.zalrelor.closeapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementsFragment extends Fragment {

    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    private LinearLayout announcementsL;
    private TextView mgsTxt;
    private String sessionToken;

    public AnnouncementsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcements, container, false);

        db = new SQLiteHandler(getActivity());
        sessionToken = db.getSession().get("session");
        f = new Functions();

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Shown before the network check so it covers the fetch; both the offline branch and
        // onPostExecute hide it.
        bar.setVisibility(View.VISIBLE);

        announcementsL = (LinearLayout) view.findViewById(R.id.announcementsL);
        mgsTxt = (TextView) view.findViewById(R.id.mgsTxt);

        if (!f.networkAvailable(getActivity())) {
            Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            bar.setVisibility(View.GONE);
        }else{
            new announcements().execute();
        }

        return view;
    }

    private class announcements extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs on a worker thread, using the session token read from the local database.
            JSONObject json = f.announcements(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Returns early once the fragment is detached, because building TextViews needs the
            // activity as context.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    JSONArray jArray = json.getJSONArray("announcements");
                    // An empty array reaches the else branch. A missing "announcements" key throws
                    // JSONException instead and leaves the list blank with no message.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            String title = f.decrypt(json_data.getString("title"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String date = f.decrypt(json_data.getString("date"));

                            final TextView valueTV = new TextView(getActivity());
                            // Each entry is rendered as HTML on three lines: a bold title, the
                            // description, then the date in small text, e.g.
                            // "<b>Hi</b><br/>Text<br/><small>Mon</small>".
                            valueTV.setText(Html.fromHtml("<b>" + title + "</b><br/>" + desc + "<br/><small>" + date + "</small>"));
                            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            valueTV.setLayoutParams(lparams);
                            // Views are appended in server order; the task runs once per
                            // onCreateView, so rows go into a freshly inflated layout.
                            announcementsL.addView(valueTV);
                        }
                    } else {
                        mgsTxt.setText("No announcement on record yet.");
                        mgsTxt.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
