/*
 * Sends the user's feedback and an optional suggestion to the server and shows the server's reply
 * as a toast. Tapping send reads both fields and checks through valForm that the feedback is not
 * blank. If the network is up, it then runs send_feedback in the background. The progress bar is
 * shown for the request and hidden again, at once when offline or in onPostExecute.
 */
package com.zalrelor.closeapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {

    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    private EditText feedbackTxt, suggestionTxt;
    private RelativeLayout sendRel;
    private String sessionToken, feedback, suggestion;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        db = new SQLiteHandler(getActivity());
        sessionToken = db.getSession().get("session");
        f = new Functions();

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        bar.setVisibility(View.GONE);

        feedbackTxt = (EditText) view.findViewById(R.id.feedbackTxt);
        suggestionTxt = (EditText) view.findViewById(R.id.suggestionTxt);

        sendRel = (RelativeLayout) view.findViewById(R.id.sendRel);
        sendRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored untrimmed; only valForm's blank check trims, so "  hi " is sent with its
                // spaces.
                feedback = feedbackTxt.getText().toString();
                suggestion = suggestionTxt.getText().toString();

                // Only the feedback field is required; an empty suggestion still goes through.
                if (valForm(feedback)) {
                    bar.setVisibility(View.VISIBLE);
                    if (!f.networkAvailable(getActivity())) {
                        Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        bar.setVisibility(View.GONE);
                    } else {
                        new send_feedback().execute();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Returns false, and puts an error and focus on feedbackTxt, when the text is empty or only
     * whitespace such as "   "; otherwise returns true.
     */
    public boolean valForm(String feedback) {
        boolean form_ok = true;
        if (feedback.trim().isEmpty()) {
            feedbackTxt.setError("Please enter your feedback");
            feedbackTxt.requestFocus();
            form_ok = false;
        }
        return form_ok;
    }

    private class send_feedback extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs on a worker thread with the strings captured at tap time and the session token
            // from the local database.
            JSONObject json = f.feedback(sessionToken, feedback, suggestion);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Skips the UI work if the fragment was detached while the request ran.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // The server message is decrypted before display; a null reply shows nothing.
                    Toast.makeText(getActivity(), f.decrypt(json.getString("message")), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
