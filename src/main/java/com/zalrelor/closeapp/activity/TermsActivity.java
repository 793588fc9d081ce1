/*
 * Shows the terms of use in a WebView loaded from Config's terms URL, with an action bar whose
 * back control opens SignupActivity. A WebViewClient shows the progress bar when a page starts,
 * hides it when the page finishes, and toasts the error description when a load fails. Without a
 * network connection a snackbar is shown and no page is loaded.
 */
package com.zalrelor.closeapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Config;
import com.zalrelor.closeapp.other.Functions;

public class TermsActivity extends AppCompatActivity {
    /**
     * Created at construction, so it is ready before onCreate styles the action bar with it.
     */
    Functions f = new Functions();
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back leads to SignupActivity rather than MainActivity, and this activity is
                    // finished so it leaves the back stack.
                    Intent signup = new Intent(getApplicationContext(), SignupActivity.class);
                    startActivity(signup);
                    finish();
                }
            });

            TextView txtLogo = (TextView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);

            txtLogo.setText("Terms of Use");
        }

        bar = (ProgressBar)findViewById(R.id.progressBar);

        // Declared final so the anonymous WebViewClient below can refer to it.
        final WebView browser = (WebView) findViewById(R.id.webview);
        browser.setBackgroundColor(Color.TRANSPARENT);


        browser.setWebViewClient(new WebViewClient() {

            // Shows the WebView's error description as a short toast without otherwise changing
            // the screen.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handle the error
                Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Paired with onPageFinished, so the bar is visible for the span of each page
                // load.
                bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                bar.setVisibility(View.GONE);
                String current_url = browser.getUrl();
            }

        });

        // Checked only after the client is set, so when connected the first load already goes
        // through it and drives the progress bar.
        if(!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection",
                    Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
        else {
            browser.loadUrl(new Config().termsUrl());
        }


    }
}
