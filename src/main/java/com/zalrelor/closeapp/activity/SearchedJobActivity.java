/*
 * Shows one job posting. Its text and the poster's details all arrive as string extras on the
 * launching Intent, and a popup menu offers follow-up actions on the poster. onCreate reads the
 * local session record and pulls the poster's profile extras. It then configures a custom
 * back-arrow action bar and renders the six job fields as HTML. The poster extras are kept in
 * fields so the menu listener, which runs later on a tap, can forward them to the profile or
 * message screen, or use the phone number for a call or a new contact. The profile and message
 * choices also close this screen; calling and saving a contact leave it open.
 */
package com.zalrelor.closeapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.HashMap;

public class SearchedJobActivity extends AppCompatActivity {
    private ProgressBar bar;
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * Poster profile and job values copied from the launch Intent in onCreate; each is null when
     * its extra was absent, and the menu listener reads them only on a tap, after onCreate has
     * filled them.
     */
    private String sessionToken, cid, user_token, userid, name, logo, about, region, town, landmark, opening_hrs, direction, ghana_post, latitude, longitude, phone, alt_phone, website, title, desc, deadline, requirement, qualification, how_to_apply;
    private Functions f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searched_job);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        // Reset Chat Session
        f.resetChatter(getApplicationContext(), "");

        // Only the "session" and "cid" entries of the locally stored session map are read here.
        final HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        cid = user.get("cid");

        // The poster keys read here are the same ones put again on the CompanyActivity Intent in
        // the menu handler, so renaming a key means changing it in both places.
        Intent i = getIntent();
        userid = i.getStringExtra("id");
        name = i.getStringExtra("name");
        user_token = i.getStringExtra("token");
        logo = i.getStringExtra("logo");
        about = i.getStringExtra("about");
        region = i.getStringExtra("region");
        town = i.getStringExtra("town");
        landmark = i.getStringExtra("landmark");
        opening_hrs = i.getStringExtra("opening_hrs");
        direction = i.getStringExtra("direction");
        ghana_post = i.getStringExtra("ghana_post");
        latitude = i.getStringExtra("latitude");
        longitude = i.getStringExtra("longitude");
        phone = i.getStringExtra("phone");
        alt_phone = i.getStringExtra("alt_phone");
        website = i.getStringExtra("website");

        // Action Bar settings
        if (getSupportActionBar() != null) {
            // Color.parseColor throws IllegalArgumentException unless the returned string is a
            // color format it accepts, such as "#RRGGBB", which would end onCreate before any view
            // is filled.
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(f.colorPrimary()));

            // Change background color
            getSupportActionBar().setBackgroundDrawable(colorDrawable);

            // DISPLAY_SHOW_CUSTOM as the only option replaces the default title and home arrow
            // with the custom view set next; the back image and title text are then looked up
            // inside that view.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The back image starts MainActivity and closes this screen instead of
                    // returning to whatever screen opened it.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            // With a name of "Acme" the bar reads "Acme Job".
            actionBarText.setText(name + " Job");
        }

        title = i.getStringExtra("title");
        desc = i.getStringExtra("desc");
        requirement = i.getStringExtra("requirement");
        qualification = i.getStringExtra("qualification");
        how_to_apply = i.getStringExtra("how_to_apply");
        deadline = i.getStringExtra("deadline");

        final TextView titleTxt = findViewById(R.id.titleTxt);
        final TextView descTxt = findViewById(R.id.descTxt);
        final TextView requirementTxt = findViewById(R.id.requirementTxt);
        final TextView qualificationTxt = findViewById(R.id.qualificationTxt);
        final TextView how_to_applyTxt = findViewById(R.id.how_to_applyTxt);
        final TextView application_deadlineTxt = findViewById(R.id.application_deadlineTxt);

        // Each field is parsed as HTML, so markup in the posting such as <b> or <br> renders as
        // styling and line breaks rather than literal tags.
        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        requirementTxt.setText(Html.fromHtml(requirement));
        qualificationTxt.setText(Html.fromHtml(qualification));
        how_to_applyTxt.setText(Html.fromHtml(how_to_apply));
        application_deadlineTxt.setText(Html.fromHtml(deadline));

        ImageView action = findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Wrapping the context in R.style.PopupMenu applies that style to the popup; the
                // menu is inflated anew on every tap of the action icon.
                Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
                final PopupMenu popup = new PopupMenu(wrapper, v);
                popup.getMenuInflater().inflate(R.menu.job_item_popup_menu, popup.getMenu());

                // Handling PopupMenu More click event
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.view_profile:
                                Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
                                // The profile screen gets the poster id, token and every profile
                                // extra this screen received, plus a back_type of "0".
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("id", userid);
                                i.putExtra("token", user_token);
                                i.putExtra("back_type", "0");
                                i.putExtra("name", name);
                                i.putExtra("logo", logo);
                                i.putExtra("about", about);
                                i.putExtra("region", region);
                                i.putExtra("town", town);
                                i.putExtra("landmark", landmark);
                                i.putExtra("opening_hrs", opening_hrs);
                                i.putExtra("direction", direction);
                                i.putExtra("ghana_post", ghana_post);
                                i.putExtra("latitude", latitude);
                                i.putExtra("longitude", longitude);
                                i.putExtra("phone", phone);
                                i.putExtra("alt_phone", alt_phone);
                                i.putExtra("website", website);

                                startActivity(i);
                                finish();
                                break;

                            case R.id.message:
                                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The message screen takes the poster id under "toid" and the logo
                                // under "image", unlike the keys used for the profile Intent.
                                intent.putExtra("toid", userid);
                                intent.putExtra("token", user_token);
                                intent.putExtra("back_type", "0");
                                intent.putExtra("name", name);
                                intent.putExtra("image", logo);

                                startActivity(intent);
                                finish();
                                break;

                            case R.id.call:
                                // ACTION_CALL dials at once and needs CALL_PHONE; without it the
                                // permission prompt is shown with request code 1 and no call is
                                // placed on this tap, so the user picks Call again after granting.
                                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(SearchedJobActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    break;
                                }
                                startActivity(call);
                                break;

                            case R.id.save_contact:
                                // ACTION_INSERT with the raw-contact MIME type opens a new-contact
                                // form prefilled with the poster name and phone, and this screen
                                // stays open behind it.
                                Intent saveIntent = new Intent(Intent.ACTION_INSERT);
                                saveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                saveIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                saveIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                                saveIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                                startActivity(saveIntent);
                                break;

                        }
                        // Returning true marks every tapped item as handled, including ids that
                        // match no case.
                        return true;
                    }
                });

                popup.show();
            }
        });
    }
}
