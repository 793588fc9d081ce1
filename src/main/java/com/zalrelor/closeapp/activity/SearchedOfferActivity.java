/*
 * Shows one offer passed in as Intent extras, with a popup menu whose visible actions depend on
 * who is viewing. onCreate reads the local session's cid and the poster and offer extras. It then
 * sets a custom back-arrow action bar and fills the title, description, date and image. Each tap
 * on the action icon rebuilds the menu and hides items in three passes: by user_type, by
 * subscription state, and by whether the poster id equals cid. The last pass overrides the earlier
 * ones. Chosen items forward stored extras to the subscription, pause, delete, profile or message
 * screens, dial the poster, or prefill a new contact.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class SearchedOfferActivity extends AppCompatActivity {
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * status and status_text are separate extras: status decides whether Pause is shown, while
     * status_text is what the pause and delete screens receive under the key "status".
     */
    private String sessionToken, cid, status_text, name, logo, about, region, town, landmark, opening_hrs, direction, ghana_post, latitude, longitude, phone, alt_phone, website, subscription, status, token, user_token, user_type;
    private Functions f;
    /**
     * userid holds the poster id from extra "id"; image is a Picasso load source and is also
     * forwarded to the delete and pause screens.
     */
    private String title, desc, userid, image, target, date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searched_offer);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        // Reset Chat Session
        f.resetChatter(getApplicationContext(), "");

        final HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        // cid is compared with the poster id each time the menu is built, to tell the viewer's own
        // offers from other posters' offers.
        cid = user.get("cid");

        // The menu code calls equals on subscription, status, user_type and userid, so the
        // launching screen is expected to supply all four extras.
        Intent i = getIntent();
        userid = i.getStringExtra("id");
        subscription = i.getStringExtra("subscription");
        name = i.getStringExtra("name");
        status = i.getStringExtra("status");
        status_text = i.getStringExtra("status_text");
        target = i.getStringExtra("target");
        user_token = i.getStringExtra("token");
        user_type = i.getStringExtra("user_type");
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
            // Color.parseColor throws IllegalArgumentException unless the string is an accepted
            // color format such as "#RRGGBB".
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(f.colorPrimary()));

            // Change background color
            getSupportActionBar().setBackgroundDrawable(colorDrawable);

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // The custom view replaces the default title and home arrow; the back image and title
            // are found inside it.
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Back goes to MainActivity and closes this screen rather than returning to
                    // the previous one.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            // With a name of "Acme" the bar reads "Acme Offer".
            actionBarText.setText(name + " Offer");
        }

        title = i.getStringExtra("title");
        image = i.getStringExtra("image");
        desc = i.getStringExtra("desc");
        date = i.getStringExtra("date");
        // The offer's own id arrives under "fid", because "id" already holds the poster id; it is
        // forwarded as "id" only to the delete and pause screens.
        token = i.getStringExtra("fid");

        final TextView titleTxt = findViewById(R.id.titleTxt);
        ImageView imageView = findViewById(R.id.image);
        final TextView descTxt = findViewById(R.id.descTxt);
        final TextView dateTxt = findViewById(R.id.dateTxt);

        ImageView action = findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The styled wrapper themes the popup, and the whole menu is rebuilt on every tap
                // of the action icon.
                Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
                final PopupMenu popup = new PopupMenu(wrapper, v);
                popup.getMenuInflater().inflate(R.menu.searched_offer_popup, popup.getMenu());

                // Handling PopupMenu More click event
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.subscribe:
                                // The subscribe and unsubscribe screens get only the poster id and
                                // name, and both choices close this screen.
                                Intent subscribe = new Intent(getApplicationContext(), OfferSubscriptionActivity.class);
                                subscribe.putExtra("id", userid);
                                subscribe.putExtra("name", name);

                                startActivity(subscribe);
                                finish();
                                break;

                            case R.id.unsubscribe:
                                Intent unsubscribe = new Intent(getApplicationContext(), UnsubscribeOfferActivity.class);
                                unsubscribe.putExtra("id", userid);
                                unsubscribe.putExtra("name", name);

                                startActivity(unsubscribe);
                                finish();
                                break;

                            case R.id.delete:
                                // Delete and pause receive the same seven offer extras, with the
                                // "fid" value sent as "id" and status_text sent as "status".
                                Intent delete = new Intent(getApplicationContext(), DeleteOfferActivity.class);
                                delete.putExtra("title", title);
                                delete.putExtra("image", image);
                                delete.putExtra("desc", desc);
                                delete.putExtra("status", status_text);
                                delete.putExtra("date", date);
                                delete.putExtra("target", target);
                                delete.putExtra("id", token);

                                startActivity(delete);
                                finish();
                                break;

                            case R.id.pause:
                                Intent pause = new Intent(getApplicationContext(), PauseOfferActivity.class);
                                pause.putExtra("title", title);
                                pause.putExtra("image", image);
                                pause.putExtra("desc", desc);
                                pause.putExtra("status", status_text);
                                pause.putExtra("date", date);
                                pause.putExtra("target", target);
                                pause.putExtra("id", token);

                                startActivity(pause);
                                finish();
                                break;

                            case R.id.view_profile:
                                Intent intent = new Intent(getApplicationContext(), CompanyActivity.class);
                                // The profile screen gets the poster id, token, back_type "0" and
                                // every profile extra this screen received.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("id", userid);
                                intent.putExtra("token", user_token);
                                intent.putExtra("back_type", "0");
                                intent.putExtra("name", name);
                                intent.putExtra("logo", logo);
                                intent.putExtra("about", about);
                                intent.putExtra("region", region);
                                intent.putExtra("town", town);
                                intent.putExtra("landmark", landmark);
                                intent.putExtra("opening_hrs", opening_hrs);
                                intent.putExtra("direction", direction);
                                intent.putExtra("ghana_post", ghana_post);
                                intent.putExtra("latitude", latitude);
                                intent.putExtra("longitude", longitude);
                                intent.putExtra("phone", phone);
                                intent.putExtra("alt_phone", alt_phone);
                                intent.putExtra("website", website);

                                startActivity(intent);
                                finish();
                                break;

                            case R.id.message:
                                Intent message = new Intent(getApplicationContext(), MessageActivity.class);
                                message.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The message screen takes the poster id under "toid" and the logo
                                // under "image".
                                message.putExtra("toid", userid);
                                message.putExtra("token", user_token);
                                message.putExtra("back_type", "0");
                                message.putExtra("name", name);
                                message.putExtra("image", logo);

                                startActivity(message);
                                finish();
                                break;

                            case R.id.call:
                                // ACTION_CALL needs CALL_PHONE; without it only the permission
                                // prompt (request code 1) appears and no call is placed, so the
                                // user chooses Call again after granting.
                                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(SearchedOfferActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    break;
                                }
                                startActivity(call);
                                break;

                            case R.id.save_contact:
                                // Opens a new-contact form prefilled with the poster name and
                                // phone; unlike the navigating items, this leaves the screen open.
                                Intent saveIntent = new Intent(Intent.ACTION_INSERT);
                                saveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                saveIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                saveIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                                saveIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                                startActivity(saveIntent);
                                break;

                        }
                        // Every tapped item counts as handled, including ids with no matching
                        // case.
                        return true;
                    }
                });

                // Visibility is set on the freshly inflated menu after the listener and before
                // show(), so no hiding from an earlier tap carries over.
                Menu popupMenu = popup.getMenu();

                // A user_type of "2" hides the three items that rely on the poster's profile or
                // phone; later passes may hide more.
                if (user_type.equals("2")) {
                    popupMenu.findItem(R.id.view_profile).setVisible(false);
                    popupMenu.findItem(R.id.save_contact).setVisible(false);
                    popupMenu.findItem(R.id.call).setVisible(false);
                }

                // With "0" only Subscribe stays visible, and with "1" only Unsubscribe; any other
                // value leaves both shown unless the next pass hides them.
                if (subscription.equals("0")) {
                    popupMenu.findItem(R.id.unsubscribe).setVisible(false);
                } else if (subscription.equals("1")) {
                    popupMenu.findItem(R.id.subscribe).setVisible(false);
                }

                // Own offer: hide contact actions, keep management actions
                if (userid.equals(cid)) {
                    // When the poster id matches cid, all six subscription and contact items are
                    // hidden whatever the earlier passes did, leaving Delete plus Pause. Pause is
                    // shown only while status is "1"; for example, status "0" on one's own offer
                    // leaves Delete alone.
                    popupMenu.findItem(R.id.subscribe).setVisible(false);
                    popupMenu.findItem(R.id.unsubscribe).setVisible(false);
                    popupMenu.findItem(R.id.view_profile).setVisible(false);
                    popupMenu.findItem(R.id.message).setVisible(false);
                    popupMenu.findItem(R.id.save_contact).setVisible(false);
                    popupMenu.findItem(R.id.call).setVisible(false);
                    if (!status.equals("1"))
                        popupMenu.findItem(R.id.pause).setVisible(false);
                } else {
                    // For another poster's offer, Pause and Delete are always hidden, so within
                    // this menu those two screens are reachable only by the offer's poster.
                    popupMenu.findItem(R.id.pause).setVisible(false);
                    popupMenu.findItem(R.id.delete).setVisible(false);
                }

                popup.show();
            }
        });

        // Title, description and date are parsed as HTML, so markup in them shows as formatting
        // rather than literal tags.
        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        dateTxt.setText(Html.fromHtml(date));

        // Picasso loads the "image" source into the view in the background, so the text may appear
        // before the picture does.
        Picasso.with(this).load(image).into(imageView);
    }
}
