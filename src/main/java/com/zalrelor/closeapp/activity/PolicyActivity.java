/*
 * Shows a privacy policy page in a WebView, loading the address that Config.policyUrl returns,
 * under a custom action bar with a back arrow. onCreate colours the action bar with the primary
 * colour from Functions and sends the back arrow to SignupActivity. It also attaches a
 * WebViewClient that shows the progress bar when a page starts and hides it when the page
 * finishes. The page is loaded only when Functions reports a network; otherwise a Snackbar reports
 * no connection and the WebView stays empty.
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

public class PolicyActivity extends AppCompatActivity {

    /**
     * Loading indicator shown by onPageStarted and hidden by onPageFinished in the WebViewClient
     * set up in onCreate.
     */
    private ProgressBar bar;

    /**
     * Supplies the theme colour string and the network check used in onCreate.
     */
    Functions f = new Functions();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        // getSupportActionBar returns null when the theme has no action bar, so the custom bar is
        // set up only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // With only DISPLAY_SHOW_CUSTOM set, the default title and home views are replaced by
            // the custom layout set on the next line.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome;

            imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow opens SignupActivity and finishes this screen, so this screen
                    // is not left on the back stack.
                    Intent i = new Intent(getApplicationContext(), SignupActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Privacy Policy");
        }

        this.bar = (ProgressBar) this.findViewById(R.id.progressBar);
        final WebView browser = (WebView) findViewById(R.id.webview);

        // Transparent background
        browser.setBackgroundColor(Color.TRANSPARENT);
        browser.setWebViewClient(new WebViewClient() {
            // Loading the pages error

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Loading circle on the layout while loading the webview content
                bar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide the loading circle once the content has loaded
                bar.setVisibility(View.GONE);
                browser.getUrl();
            }
        });

        // When there is no network, no load is attempted, so the WebViewClient callbacks never run
        // and the progress bar keeps the visibility from its layout.
        if(!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {
            Config dom = new Config();
            String siteToLoad = dom.policyUrl();
            browser.loadUrl(siteToLoad);
        }
    }

}
