/*
 * Plots the companies that offer a chosen service near the device's current position on a Google
 * map. onCreate reads the session token from SQLite and the service and category from the intent.
 * It then sets up an action bar with a back link and a map-type menu, asks for fine location
 * permission, requests the map asynchronously and calls findAndLoad. findAndLoad takes a GPS fix
 * and starts the load task, which fetches nearby companies, decrypts each record and places one
 * marker per company with usable coordinates. The map callback and the task can finish in either
 * order, so the task waits for the map when needed. A permission grant with code 101 repeats the
 * location read and the load.
 */
package com.zalrelor.closeapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalrelor.closeapp.other.CompanyItem;
import com.zalrelor.closeapp.other.CustomInfoWindowGoogleMap;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.GpsTracker;
import com.zalrelor.closeapp.other.InfoWindowData;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.ServiceResultAdapter;
import com.zalrelor.closeapp.other.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompaniesLocationsOnMapActivity extends AppCompatActivity implements
        OnMapReadyCallback {
    /**
     * Zoom level createMarker uses when centring the camera on a company marker.
     */
    public static final float INITIAL_ZOOM = 15F;//It's the zoom for the initial position
    private static final String TAG = CompaniesLocationsOnMapActivity.class.getSimpleName();
    /**
     * Request code used by enableMyLocation; onCreate uses 101 instead. A grant with either code
     * re-enables the my-location layer, but only 101 also reloads the companies.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Null until onMapReady runs; the popup menu and the load task both check for null before
     * using it.
     */
    private GoogleMap mMap;
    ArrayList<CompanyItem> arraylist = new ArrayList<CompanyItem>();
    private SQLiteHandler db;
    private SessionManager session;
    private String sessionToken,
            serviceToken, categoryToken, categoryName, serviceName;
    private ProgressBar bar;
    private Functions f;
    private GpsTracker gpsTracker;
    /**
     * Set by findAndLoad from the GPS fix just before the load task starts, and read by that task
     * on its worker thread.
     */
    private Double latitude, longitude;

    ImageView download_im;

    ListView list;
    ServiceResultAdapter adapter;
    private String userid, name;

    TextView totalTxt;
    SupportMapFragment map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companies_locations_on_map);

        session = new SessionManager(getApplicationContext());
        //SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        name = user.get("name");
        userid = user.get("cid");

        Intent i = getIntent();
        serviceToken = i.getStringExtra("service_token");
        categoryToken = i.getStringExtra("token");
        categoryName = i.getStringExtra("category_name");
        // The category token and name are only passed back to ServicesActivity by the back icon;
        // the service token selects the companies and the service name titles the bar.
        serviceName = i.getStringExtra("name");

        /******************* Start Custom ActionBar **************************/

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_company_googlemap_type_options);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), ServicesActivity.class);
                    i.putExtra("token", categoryToken);
                    i.putExtra("name", categoryName);
                    // This activity is not finished here, so it stays on the back stack under
                    // ServicesActivity.
                    startActivity(i);
                }
            });

            TextView actionBarText = (TextView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            actionBarText.setText(serviceName);

            ImageView action = (ImageView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.action);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //creating a popup menu
                    final Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(wrapper, view);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.companies_nearby_googlemap_popup_options, popup.getMenu());
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            //handle menu item click
                            if (mMap == null) return true; // the map is not ready yet
                            switch (menuItem.getItemId()) {
                                case R.id.mapview_style: {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    break;
                                }
                                case R.id.satellite_style: {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    break;
                                }
                                case R.id.terrain_style: {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                    break;
                                }
                                case R.id.hybrid_style: {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                    break;
                                }
                            }

                            return true;
                        }
                    });
                    //displaying the popup menu
                    popup.show();
                }
            });


        }

        /******************* End Custom ActionBar **************************/


        list = (ListView) findViewById(R.id.list);


        // findAndLoad shows the bar again when a fix is available and hides it when it is not.
        bar.setVisibility(View.VISIBLE);


        // A missing connection only shows a notice; the permission request, map request and load
        // still go ahead.
        if (!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        //New permission check
        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Code 101 marks this request so that onRequestPermissionsResult can rerun
                // findAndLoad after a grant.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        map = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady may run before or after the load task finishes; load.onPostExecute covers the
        // case where the map comes second.
        map.getMapAsync(this);

        // Runs right away, even when the permission request above is still pending; a later grant
        // reruns it.
        findAndLoad();
    }

    //read the current location and load the companies near it
    private void findAndLoad() {
        // A new tracker replaces the field on each call; onDestroy stops the one held in the
        // field.
        gpsTracker = new GpsTracker(CompaniesLocationsOnMapActivity.this);

        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();

            bar.setVisibility(View.VISIBLE);
            new load().execute();

        } else {
            // Without a fix no task is started, so the bar is hidden and the settings prompt is
            // the only result.
            gpsTracker.showSettingsAlert();
            bar.setVisibility(View.GONE);
        }
    }


    /**
     * Manipulates the map when it's available.
     * The API invokes this callback when the map is ready for use.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Traffic and zoom controls are set once here; the map-type menu changes only the map
        // type.
        mMap.setTrafficEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        // These three listeners are wired only once the map exists, because each needs the
        // GoogleMap instance.
        setPoiClick(mMap);

        enableMyLocation(mMap);

        setInfoWindowClickToPanorama(mMap);

    }


    /**
     * Adds a long click listener to the map
     */
    private void setMapLongClick(final GoogleMap map) {
        // Each long press adds a new blue marker with the tapped coordinates formatted through
        // R.string.lat_long_snippet; earlier pins are not removed.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A snippet is additional text that's displayed below the title.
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
     * Adds a POI click listener and places showing a popup for a certain POI (place of interest).
     * This listener only draws a marker on the POI.
     */
    private void setPoiClick(final GoogleMap map) {
        map.setOnPoiClickListener(new GoogleMap.OnPoiClickListener() {
            @Override
            public void onPoiClick(PointOfInterest poi) {
                Marker poiMarker = map.addMarker(new MarkerOptions()
                        .position(poi.latLng)
                        .title(poi.name));
                poiMarker.showInfoWindow();
                // The tag is the text of R.string.poi, and setInfoWindowClickToPanorama compares
                // tags with the literal "poi". The panorama therefore opens only when that
                // resource reads exactly "poi".
                poiMarker.setTag(getString(R.string.poi));
            }
        });
    }

    /**
     * Styles the map
     * Sets the map style by way of the GoogleMap object and the map style converted in JSON format.
     * <p>
     * Map style (only when the map is of MAP_TYPE_NORMAL)
     **/
    private void setMapStyle(final GoogleMap map) {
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
     * Checks that the user has allowed the application to access the device's fine location and
     * if so, enables the my-location layer; otherwise requests the permission.
     */
    private void enableMyLocation(GoogleMap map) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Enabling the layer needs the permission already granted, which the check above
            // ensures.
            map.setMyLocationEnabled(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request in this class asks for a single
        // permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null) enableMyLocation(mMap);
            // the location was read before the user allowed it: read it again and load
            if (requestCode == 101) findAndLoad();
        }
    }


    /**
     * Sets an info window click listener that will display a panorama of the clicked POI.
     * <p>
     * Only POI markers will do something when their info window is clicked.
     */
    private void setInfoWindowClickToPanorama(GoogleMap map) {
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Company markers carry an InfoWindowData tag, so "poi".equals is false for them
                // and their info windows do nothing here.
                if ("poi".equals(marker.getTag())) {
                    StreetViewPanoramaOptions options =
                            new StreetViewPanoramaOptions().position(marker.getPosition());
                    SupportStreetViewPanoramaFragment streetViewFragment =
                            SupportStreetViewPanoramaFragment.newInstance(options);

                    // Adding the replacement to the back stack lets the back button bring back the
                    // map fragment.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.map, streetViewFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
    }


    /**
     * Adds one company marker tagged with its InfoWindowData, opens its info window and centres
     * the camera on it. Each call moves the camera, so when load places several companies the
     * camera ends on the last marker created.
     */
    protected Marker createMarker(double latitude, double longitude, String title, String snippet, InfoWindowData info) {
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng)
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.closeapp_map_marker));

        CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(this);
        // The same adapter type is installed again on each call; the newest instance renders every
        // marker's info window.
        mMap.setInfoWindowAdapter(customInfoWindow);


        Marker m = mMap.addMarker(markerOptions);
        m.setTag(info);
        // Google Maps shows one info window at a time, so the last marker created keeps its window
        // open.
        m.showInfoWindow();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, INITIAL_ZOOM));
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        // The camera is first jumped to zoom 15 on the marker, nudged in one level, then animated
        // back to zoom 15 over 2000 ms.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(INITIAL_ZOOM), 2000, null);

        return m;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //the screen is gone: stop listening for a location fix
        if (gpsTracker != null) gpsTracker.stopUsingGPS();
    }

    /* Async task to load companies */
    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Concatenating with "" turns the Double coordinates into decimal strings for the
            // request.
            JSONObject json = f.companies_nearby(sessionToken, serviceToken,
                    (latitude + "").trim(), (longitude + "").trim());
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject json) {

            bar.setVisibility(View.GONE);

            // Re-running onPostExecute with the same response from the map callback makes marker
            // placement independent of which finishes first; the bar is already hidden by then.
            if (mMap == null) { // the map is not ready yet: place the companies once it is
                map.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        onPostExecute(json);
                    }
                });
                return;
            }

            // A null response hides the bar and shows nothing else.
            if (json != null) {
                try {
                    JSONArray jAdArray = json.getJSONArray("companies");
                    // A missing "companies" array or "total" value throws JSONException, which
                    // reaches the catch and shows the error toast.
                    Integer total = json.getInt("total");

                    // The branch follows the server's total, not the array length. A positive
                    // total with an empty array places no markers and shows no message.
                    if (total > 0) {
                        List<CompanyItem> data = new ArrayList<CompanyItem>();

                        for (int i = 0; i < jAdArray.length(); i++) {
                            JSONObject json_data = jAdArray.getJSONObject(i);

                            // Every key is read with getString, so one missing field in any
                            // company throws and aborts the whole parse. Because markers are
                            // placed only after the list is complete, none are drawn in that case.
                            String
                                    name = f.decrypt(json_data.getString("name")),
                                    logo = f.decrypt(json_data.getString("logo")),
                                    about = f.decrypt(json_data.getString("about")),
                                    region = f.decrypt(json_data.getString("region")),
                                    town = f.decrypt(json_data.getString("town")),
                                    phone = f.decrypt(json_data.getString("phone")),
                                    website = f.decrypt(json_data.getString("website")),
                                    alt_phone = f.decrypt(json_data.getString("alt_phone")),
                                    latitude = f.decrypt(json_data.getString("latitude")),
                                    longitude = f.decrypt(json_data.getString("longitude")),
                                    landmark = f.decrypt(json_data.getString("landmark")),
                                    opening_hrs = f.decrypt(json_data.getString("opening_hrs")),
                                    direction = f.decrypt(json_data.getString("direction")),
                                    ghana_post = f.decrypt(json_data.getString("ghana_post")),
                                    token = f.decrypt(json_data.getString("id"));
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));


                            // The last four constructor arguments are passed as empty strings
                            // because the response supplies nothing for them.
                            CompanyItem companyItem = new CompanyItem(
                                    id, token, name, about, logo, region, town, landmark, opening_hrs,
                                    direction, ghana_post, latitude, longitude, website, phone, alt_phone, "",
                                    "", "", "");
                            data.add(companyItem);

                        }


                        // Walking the list backwards makes createMarker run last for the first
                        // company. With three companies, i goes 2, 1, 0, and the camera and open
                        // info window end on the server's first entry.
                        for (int i=data.size()-1; i>=0; i--) {
                            double lat = 0.0, lon = 0.0;
                            // A missing or non-numeric coordinate makes parseDouble throw; that
                            // company is skipped and the rest are still placed.
                            try {
                                lat = Double.parseDouble(data.get(i).getLatitude());
                                lon = Double.parseDouble(data.get(i).getLongitude());

                            }catch (Exception e){
                                continue; // no place to mark without its coordinates
                            }
                            String title = data.get(i).getName();
                            String snippet = data.get(i).getLandmark();
                            String logo = data.get(i).getLogo();
                            String phone = data.get(i).getPhone();

                            // The logo and phone carried in the tag are what the custom info
                            // window adapter reads for this marker.
                            InfoWindowData info = new InfoWindowData(logo, phone);
                            createMarker(lat, lon, title, snippet, info);
                        }

                    }else{
                        // When the total is zero or less, the server's decrypted message explains
                        // the empty result.
                        String message = f.decrypt(json.getString("message"));
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response gets a generic toast, and any markers already added
                    // stay on the map.
                    Toast.makeText(getApplicationContext(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


}
