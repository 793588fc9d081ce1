/*
 * Shows one company's profile, built entirely from the string extras of the launching Intent. Text
 * fields are rendered as HTML, and blank optional fields are hidden: opening hours, second phone,
 * website and postal code. onCreate sets up the custom action bar, the detail rows and the
 * navigation rows, then asks for the map asynchronously. Most navigation rows start another screen
 * with some of the company's details as string extras and finish this activity. onMapReady stores
 * the map in mMap, which the popup's map-type items need, centres it on the company with a marker,
 * and installs the POI, my-location and Street View listeners. Both the call and location
 * permission requests use request code 1.
 */
package com.zalrelor.closeapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the company details read once in onCreate so that the click listeners and onMapReady,
 * which run later, can reuse them.
 */
public class CompanyActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = CompanyActivity.class.getSimpleName();
    //*********Progress**********
    private ProgressBar bar;
    //*********End Progress**********

    //*********Session**********
    private SessionManager session;
    /**
     * Source of the signed-in user's session row; onCreate reads its "session" and "uid" entries.
     */
    private SQLiteHandler db;
    private Functions f;
    private String sessionToken;
    //*********End Session**********

    private int go_back=0;
    /**
     * Filled only when go_back is 2, so that the back button can rebuild the extras
     * NearbyServicesActivity needs.
     */
    private String category_name,category_token,service_name,service_token;

    //*********Intent Vars**********
    String name,about,direction,user_token,company_token;
    /**
     * Numeric company id parsed from the "id" extra; it is turned back into a string (42 becomes
     * "42") whenever it is passed on.
     */
    private int cid;
    String logo;
    String region;
    String town;
    String landmark;
    String phone;
    String alt_phone;
    private String website;
    String ghana_post;
    String opening_hrs;
    /**
     * Company coordinates parsed from string extras; they position the camera and marker and build
     * the navigation URIs.
     */
    private double latitude;
    private double longitude;
    //*********End Intent Vars**********

    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Null until onMapReady runs, which is why the popup menu ignores map-type items before then.
     */
    private GoogleMap mMap;
    SupportMapFragment map;

    /**
     * Camera zoom for the company location on the Maps zoom scale, where larger values are closer;
     * used both for the first jump and for the final animated zoom.
     */
    public static final float INITIAL_ZOOM = 17;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, otherwise those views would
        // come back null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        session = new SessionManager(this.getApplicationContext());
        db = new SQLiteHandler(this.getApplicationContext());
        f = new Functions();
        f.resetChatter(this.getApplicationContext(),"");

        bar=(ProgressBar)findViewById(R.id.progressBar);

        //***************************User Details**********************
        HashMap<String, String> user = db.getSession();
        // The session map is expected to hold "session" and "uid"; user_token must be non-null,
        // because it is compared with equals() further down.
        sessionToken = user.get("session");
        user_token = user.get("uid");
        //***************************End User Details**********************

        //***************************Update Values**********************
        Intent i = getIntent();
        name=i.getStringExtra("name");
        // Precondition: the "id" extra must be a decimal integer string, or parseInt throws and
        // the activity fails to start.
        cid=Integer.parseInt(i.getStringExtra("id"));
        company_token=i.getStringExtra("token");

        // Both coordinate extras must be present and parseable as doubles; a missing extra makes
        // parseDouble throw.
        latitude=Double.parseDouble(i.getStringExtra("latitude"));
        longitude=Double.parseDouble(i.getStringExtra("longitude"));

        String back_type=i.getStringExtra("back_type");
        try{
            // If back_type is missing or not a number, the exception is swallowed and go_back
            // keeps its default of 0, which the back button treats as "return to MainActivity".
            go_back=Integer.parseInt(back_type);
        }catch(Exception e){

        }
        // A value of 2 marks a launch from the nearby-services list; only then are the extras
        // needed to return there copied.
        if (go_back==2){
            service_token=i.getStringExtra("service_token");
            service_name=i.getStringExtra("service_name");
            category_token=i.getStringExtra("category_token");
            category_name=i.getStringExtra("category_name");
        }

        if(getSupportActionBar()!=null)
        {
            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException for anything it cannot parse, so f.colorPrimary() must
            // return such a string.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the standard
            // title and home icon are replaced by the custom view inflated next.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_company_googlemap_type_options);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only go_back values 2 and 0 start a new screen; for 2 the service and
                    // category extras captured earlier are sent back. Either branch finishes this
                    // activity so it does not stay under the new one.
                    if (go_back==2){
                        Intent i = new Intent(getApplicationContext(), NearbyServicesActivity.class);
                        i.putExtra("token",category_token);
                        i.putExtra("service_token",service_token);
                        i.putExtra("category_name",category_name);
                        i.putExtra("name", service_name);
                        startActivity(i);
                        finish();
                    }else if(go_back==0){
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        finish();
                    }


                }
            });
            TextView nameTxt= (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            nameTxt.setText("Company Detail");

            ImageView action= (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.action);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is themed through a ContextThemeWrapper so that R.style.PopupMenu
                    // applies to it.
                    ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(ctw, view);
                    // Inflate the menu from xml
                    popup.getMenuInflater().inflate(R.menu.company_googlemap_popup_options, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // the map styles need the map, which may not be ready yet
                            if (mMap == null && item.getItemId() != R.id.route_direction) return true;
                            // Each style item switches the base map type on mMap. The route item
                            // needs only the stored coordinates, which is why the null-map guard
                            // above lets it through.
                            switch (item.getItemId()) {
                                case R.id.mapview_style:
                                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    break;
                                // The navigation URI is built from Double.toString output. For
                                // example, latitude 5.6 and longitude -0.18 give
                                // "google.navigation:q=5.6,-0.18", which asks the Maps app for
                                // turn-by-turn directions.
                                case R.id.route_direction:
                                    /* Create a Uri from an intent string. Use the result to create an Intent.  */
                                    Uri gmmIntentUri = Uri.parse("google.navigation:q="+latitude+","+longitude);

                                    /* Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW */
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    /* Make the Intent explicit by setting the Google Maps package */
                                    mapIntent.setPackage("com.google.android.apps.maps");

                                    /* Attempt to start an activity that can handle the Intent */
                                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(mapIntent);
                                    }else{
                                        // Used when no installed app handles the Maps package
                                        // intent; the same destination is opened as a web URL with
                                        // daddr, so a browser can show the route.
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                Uri.parse("http://maps.google.com/maps?daddr="
                                                        + latitude
                                                        + ","
                                                        + longitude));
                                        startActivity(intent);
                                    }
                                    break;
                                case R.id.satellite_style:
                                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    break;
                                case R.id.terrain_style:
                                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                    break;
                                case R.id.hybrid_style:
                                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                    break;
                                default:
                                    break;
                            }

                            // Returning true marks the click as consumed for every item, including
                            // ignored ones.
                            return true;
                        }
                    });

                    popup.show();
                }
            });
        }


        logo=i.getStringExtra("logo");
        ImageView logo_im=(ImageView) findViewById(R.id.logo_im);
        // Picasso loads the logo URL asynchronously and fills the ImageView when it arrives, so
        // onCreate does not wait for the download.
        Picasso.with(this)
                .load(logo)
                .into(logo_im);

        TextView nameTxt=(TextView) findViewById(R.id.nameTxt);
        nameTxt.setText(name);

        about=i.getStringExtra("about");
        TextView aboutTxt=(TextView) findViewById(R.id.aboutTxt);
        // Html.fromHtml renders any markup in the field; this and the other detail fields are
        // shown as formatted text, not raw strings.
        aboutTxt.setText(Html.fromHtml(about));

        region=i.getStringExtra("region");
        TextView regionTxt=(TextView) findViewById(R.id.regionTxt);
        regionTxt.setText(Html.fromHtml(region));

        town=i.getStringExtra("town");
        TextView townTxt=(TextView) findViewById(R.id.townTxt);
        townTxt.setText(Html.fromHtml(town));

        landmark=i.getStringExtra("landmark");
        TextView landmarkTxt=(TextView) findViewById(R.id.landmarkTxt);
        landmarkTxt.setText(Html.fromHtml(landmark));

        //***************OPENING HOURS*****************
        opening_hrs=i.getStringExtra("opening_hrs");
        TextView openingHrsTxt=(TextView) findViewById(R.id.openingHrsTxt);
        // Precondition: the extra must be present, or trim() throws. A value of only spaces counts
        // as empty here, so both the label and the value are hidden.
        if (opening_hrs.trim().isEmpty()){
            TextView openingHrsDesc=(TextView) findViewById(R.id.openingHrsDesc);
            openingHrsDesc.setVisibility(View.GONE);
            openingHrsTxt.setVisibility(View.GONE);
        }else{
            openingHrsTxt.setText(Html.fromHtml(opening_hrs));
        }

        //************************************Phone
        phone=i.getStringExtra("phone");
        TextView phoneTxt=(TextView) findViewById(R.id.phoneTxt);
        phoneTxt.setText(Html.fromHtml(phone));
        RelativeLayout callPhoneRel=(RelativeLayout) findViewById(R.id.callPhoneRel);
        callPhoneRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials straight away and needs the CALL_PHONE permission. The number
                // is the raw extra, not the HTML-rendered text shown in phoneTxt.
                Intent phone_number = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                phone_number.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 1 is shared with the location request, so
                // onRequestPermissionsResult does not rely on the code alone.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // not yet allowed: ask, and call once the user taps again
                    ActivityCompat.requestPermissions(CompanyActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                startActivity(phone_number);
            }
        });
        //************************************END Phone


//************************************Alt Phone
        alt_phone=i.getStringExtra("alt_phone");
        RelativeLayout callPhone2Rel=(RelativeLayout) findViewById(R.id.callPhone2Rel);

        // The second-phone label, text and tappable row are shown only when alt_phone has
        // non-space characters; otherwise all three are set to GONE.
        if (!alt_phone.trim().isEmpty()) {
            TextView phone2Desc = (TextView) findViewById(R.id.phone2Desc);
            phone2Desc.setVisibility(View.VISIBLE);
            TextView phone2Txt = (TextView) findViewById(R.id.phone2Txt);
            phone2Txt.setText(Html.fromHtml(alt_phone));
            phone2Txt.setVisibility(View.VISIBLE);

            callPhone2Rel.setVisibility(View.VISIBLE);
            callPhone2Rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same permission flow as the main phone row, but dialing alt_phone.
                    Intent phone_number = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + alt_phone));
                    phone_number.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // not yet allowed: ask, and call once the user taps again
                        ActivityCompat.requestPermissions(CompanyActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        return;
                    }
                    startActivity(phone_number);
                }
            });
        }else{
            TextView phone2Desc=(TextView) findViewById(R.id.phone2Desc);
            phone2Desc.setVisibility(View.GONE);
            TextView phone2Txt=(TextView) findViewById(R.id.phone2Txt);
            phone2Txt.setVisibility(View.GONE);

            callPhone2Rel.setVisibility(View.GONE);
        }
        //************************************END Alt Phone

        //************************************WEBSITE
        website=i.getStringExtra("website");
        // A blank website hides both the label and the link. Otherwise tapping the text opens the
        // raw website extra with ACTION_VIEW, so the app chosen depends on how that string parses
        // as a Uri.
        if (!website.trim().isEmpty()) {
            TextView webDesc = (TextView) findViewById(R.id.websiteDesc);
            webDesc.setVisibility(View.VISIBLE);
            TextView webTxt = (TextView) findViewById(R.id.websiteTxt);
            webTxt.setText(Html.fromHtml(website));
            webTxt.setVisibility(View.VISIBLE);
            webTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                    startActivity(browserIntent);
                }
            });
        }else{
            TextView webDesc=(TextView) findViewById(R.id.websiteDesc);
            webDesc.setVisibility(View.GONE);
            TextView webTxt=(TextView) findViewById(R.id.websiteTxt);
            webTxt.setVisibility(View.GONE);
        }
        //************************************END WEBSITE

        //************************************Address
        direction=i.getStringExtra("direction");
        TextView directionTxt=(TextView) findViewById(R.id.directionTxt);
        // Like the other always-shown fields, direction is rendered without a blank check, so the
        // extra is expected to be present.
        directionTxt.setText(Html.fromHtml(direction));

        //*****Ghana Post
        ghana_post=i.getStringExtra("ghana_post");
        TextView ghana_postTxt=(TextView) findViewById(R.id.ghanaPostTxt);
        TextView ghanaPostDesc=(TextView) findViewById(R.id.ghanaPostDesc);
        // Postal code rows follow the same rule as opening hours: a value of only spaces hides
        // both label and value.
        if (!ghana_post.trim().isEmpty()) {
            ghana_postTxt.setText(Html.fromHtml(ghana_post));
        }else{
            ghana_postTxt.setVisibility(View.GONE);
            ghanaPostDesc.setVisibility(View.GONE);
        }
        //************************************Google Maps
        map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync returns immediately; onMapReady is called later on the main thread, and
        // until then mMap stays null.
        map.getMapAsync(this);


        //************************************Services
        RelativeLayout servicesRel=(RelativeLayout) findViewById(R.id.servicesRel);
        servicesRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards every detail this screen received, with the id and coordinates turned
                // back into strings, so the next screen can show and later return the same
                // company. finish() removes this activity from the back stack.
                Intent i = new Intent(getApplicationContext(), CompanyServicesActivity.class);
                //******NEXT PARAMETERS
                i.putExtra("id",cid+"");
                i.putExtra("token",company_token);
                i.putExtra("name",name);
                i.putExtra("logo",logo);
                i.putExtra("about",about);
                i.putExtra("region",region);
                i.putExtra("town",town);
                i.putExtra("landmark",landmark);
                i.putExtra("direction",direction);
                i.putExtra("ghana_post",ghana_post);
                i.putExtra("opening_hrs",opening_hrs);
                i.putExtra("latitude",latitude+"");
                i.putExtra("longitude",longitude+"");
                i.putExtra("phone",phone);
                i.putExtra("alt_phone",alt_phone);
                i.putExtra("website",website);
                startActivity(i);
                finish();
            }
        });
        //************************************END Services

        //************************************Message
        RelativeLayout messageRel=(RelativeLayout) findViewById(R.id.messageRel);
        //************************************CHECK IF CURRENT USER IS THE CREATOR OF THE COMPANY PROFILE
        if(!user_token.equals(company_token)){
            // The message row is shown only when the signed-in user's uid differs from the company
            // token, so a user viewing their own company profile cannot message it.
            messageRel.setVisibility(View.VISIBLE);
        }else{
            messageRel.setVisibility(View.GONE);
        }
        //************************************END CHECK IF CURRENT USER IS THE CREATOR OF THE COMPANY PROFILE

        messageRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carries the same company details as the services row, but the logo goes under
                // "image", and the recipient id and type are added so the message screen knows the
                // conversation target and can rebuild this profile.
                Intent i = new Intent(getApplicationContext(), MessageActivity.class);

                i.putExtra("back_type","1");//from source
                i.putExtra("toid",cid+"");
                i.putExtra("totype","1");//company
                i.putExtra("token",company_token);
                i.putExtra("name",name);
                i.putExtra("image",logo);
                i.putExtra("about",about);
                i.putExtra("region",region);
                i.putExtra("town",town);
                i.putExtra("landmark",landmark);
                i.putExtra("opening_hrs",opening_hrs);
                i.putExtra("direction",direction);
                i.putExtra("ghana_post",ghana_post);
                i.putExtra("latitude",latitude+"");
                i.putExtra("longitude",longitude+"");
                i.putExtra("phone",phone);
                i.putExtra("alt_phone",alt_phone);
                i.putExtra("website",website);
                startActivity(i);
                finish();
            }
        });
        //************************************END Message


        //************************************More
        RelativeLayout moreRel=(RelativeLayout) findViewById(R.id.moreRel);
        moreRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the expanded state on each tap, starting from false: the first tap shows
                // moreContentRel and the second hides it again.
                if (moreRel_is_visible){
                    moreRel_is_visible=false;
                }else{
                    moreRel_is_visible=true;
                }
                RelativeLayout moreContentRel=(RelativeLayout) findViewById(R.id.moreContentRel);

                if (moreRel_is_visible){
                    moreContentRel.setVisibility(View.VISIBLE);
                }else{
                    moreContentRel.setVisibility(View.GONE);
                }

            }
        });
        //************************************END MORE

        //************************************Offers
        RelativeLayout offersRel=(RelativeLayout) findViewById(R.id.offersRel);
        offersRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the company name and the numeric id are passed here, not the full details.
                Intent i = new Intent(getApplicationContext(), MemberOffersActivity.class);
                i.putExtra("name",name);
                i.putExtra("id",(cid+"").trim());
                startActivity(i);
                finish();
            }
        });
        //************************************END Offers


        //************************************Jobs
        RelativeLayout jobsRel=(RelativeLayout) findViewById(R.id.jobsRel);
        jobsRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the offers and news-feed rows, this row sends the company token under the
                // "id" key, not the numeric cid.
                Intent i = new Intent(getApplicationContext(), CompanyJobsActivity.class);
                i.putExtra("name",name);
                i.putExtra("id",company_token);
                startActivity(i);
                finish();
            }
        });
        //************************************END Jobs



        //************************************News Feed
        RelativeLayout newsfeedRel=(RelativeLayout) findViewById(R.id.newsfeedRel);
        newsfeedRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the company name and numeric id, like the offers row, and finishes this
                // activity.
                Intent i = new Intent(getApplicationContext(), NewsFeedActivity.class);
                i.putExtra("name",name);
                i.putExtra("id",(cid+"").trim());
                startActivity(i);
                finish();
            }
        });
        //************************************END News Feed

    }

    /**
     * Instance field backing the "more" toggle; it is declared here but read and written only
     * inside the click listener in onCreate.
     */
    boolean moreRel_is_visible=false;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map here is what lets the popup's map-type items act; before this line those
        // items are ignored.
        mMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The traffic layer is turned on for every map shown here, together with the normal map
        // type.
        googleMap.setTrafficEnabled(true);

        // Move the camera to the company location.
        LatLng home = new LatLng(latitude, longitude);
        // The camera jumps without animation to the company at INITIAL_ZOOM, so the map never
        // shows its default world view first.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(home, INITIAL_ZOOM));

        mMap.getUiSettings().setZoomControlsEnabled(true);

        // Zoom in, animating the camera.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(home, INITIAL_ZOOM));
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        // The last call zooms to INITIAL_ZOOM over 2000 ms with no completion callback, so the
        // camera ends at zoom 17 on the company.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(INITIAL_ZOOM), 2000, null);


        // Add a marker at the company location
        Marker currentSpot =googleMap.addMarker(new MarkerOptions()
                .position(home)
                .title(name)
                .snippet(landmark)
                .draggable(true)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.closeapp_map_marker)));



        // Opening the info window at once shows the company name and landmark snippet without a
        // tap. This marker has no tag, so clicking its info window does not open Street View.
        currentSpot.showInfoWindow();
        // Set the listeners for points of interest and info windows

        setPoiClick(googleMap);

        // Runs only after mMap is set, so that a later permission grant handled in
        // onRequestPermissionsResult can enable the layer on the same map.
        enableMyLocation(googleMap);

        // Installed last; it reacts only to markers created by setPoiClick, because it checks
        // their tag.
        setInfoWindowClickToPanorama(googleMap);

    }

    /**
     * Adds a long press listener to the map.
     * @param map The GoogleMap to attach the listener to.
     */
    private void setMapLongClick(final GoogleMap map) {
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                String snippet = String.format(Locale.getDefault(),
                        getString(R.string.lat_long_snippet),
                        latLng.latitude,
                        latLng.longitude);

                map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(getString(R.string.dropped_pin))
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            }
        });
    }

    /**
     * Sets click listeners for points of interest and draws a marker at the poi
     * of interest and show an info window.
     * @param map The GoogleMap to attach the listener to.
     */
    private void setPoiClick(final GoogleMap map) {
        // Every POI tap adds a new marker, so tapping the same place twice stacks two markers
        // there. The tag set below is what marks a marker as eligible for Street View.
        map.setOnPoiClickListener(new GoogleMap.OnPoiClickListener() {
            @Override
            public void onPoiClick(PointOfInterest poi) {
                Marker poiMarker = map.addMarker(new MarkerOptions()
                        .position(poi.latLng)
                        .title(poi.name));
                poiMarker.showInfoWindow();
                // The tag is the string resource value itself; setInfoWindowClickToPanorama
                // compares against the same resource, so changing the string keeps both sides in
                // step.
                poiMarker.setTag(getString(R.string.poi));
            }
        });
    }

    /**
     * Styles the map.
     * @param map The GoogleMap to style.
     */
    private void setMapStyle(GoogleMap map) {
        try {
            // Customize the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_style));

            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }
    }

    /**
     * Checks for the fine location permission.
     * If the permission has been granted, sets up the my-location overlay and shows the button
     * to navigate to the user's current location.
     * If the permission has not been granted, requests permission.
     * @param map The GoogleMap to enable the location layer on.
     */
    private void enableMyLocation(GoogleMap map) {
        // With the permission already granted, the blue my-location layer and its button are
        // enabled at once. Otherwise the request is sent and the result arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {

            map.setMyLocationEnabled(true);


        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the user allowed the location the map asked for: show the my-location layer now
        if (requestCode == REQUEST_LOCATION_PERMISSION && mMap != null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
    }


    private void setInfoWindowClickToPanorama(GoogleMap map) {
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Only markers tagged by setPoiClick match; other markers, such as the company
                // marker whose tag is null, leave the click with no effect.
                if (getString(R.string.poi).equals(marker.getTag())) {
                    // Create StreetViewPanoramaOptions object
                    StreetViewPanoramaOptions options =
                            new StreetViewPanoramaOptions().position(marker.getPosition());
                    // Street View opens at the tapped marker's position. Adding the replace to the
                    // back stack means Back pops this transaction and shows the map again instead
                    // of leaving the activity.
                    SupportStreetViewPanoramaFragment streetViewFragment
                            = SupportStreetViewPanoramaFragment.newInstance(options);

                    // Show StreetView - replace contents of whole fragment.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.map, streetViewFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
    }

}
