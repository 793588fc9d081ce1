/*
 * Shows the signed-in user's profile screen with a map of their stored location. onCreateView
 * reads name, phone, picture and session token from the local SQLite session, fills the header,
 * and wires the tiles that open other screens. If a network is available it starts the profile
 * task, which fetches the profile with the session token off the main thread. Its result handler
 * decrypts each field, shows or hides the subscription and CV tiles, fills the job profile text
 * and the numbered interests list, then stores the coordinates and requests the map. onMapReady
 * reads those stored latitude and longitude fields, so they must be set before getMapAsync is
 * called.
 */
package com.zalrelor.closeapp.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.AddCVActivity;
import com.zalrelor.closeapp.activity.AddJobInterestActivity;
import com.zalrelor.closeapp.activity.AddPictureActivity;
import com.zalrelor.closeapp.activity.AdvertsActivity;
import com.zalrelor.closeapp.activity.DeleteJobInterestActivity;
import com.zalrelor.closeapp.activity.EditProfileActivity;
import com.zalrelor.closeapp.activity.MyOffersActivity;
import com.zalrelor.closeapp.activity.SubscribeActivity;
import com.zalrelor.closeapp.activity.UpdateJobProfileActivity;
import com.zalrelor.closeapp.activity.WalletActivity;
import com.zalrelor.closeapp.other.CircleTransform;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the background task can pass this fragment to getMapAsync once
 * coordinates are known.
 */
public class ProfileFragment extends Fragment implements OnMapReadyCallback {
    private ProgressBar bar;
    private TextView descTxt;
    private ImageView ad_image, hide_show_ad;
    private RelativeLayout ad_layout;
    private RelativeLayout jobAreaRel, subscribeJobRel;
    private TextView job_profileTxt;
    /**
     * Filled from the decrypted server response in onPostExecute; the CV and update-profile click
     * listeners read these fields when clicked, not when created.
     */
    private String job_profile, cv;
    private RelativeLayout del_job_interestRel, updateJobProfileRel;
    private LinearLayout interestsL;
    private RelativeLayout view_cvRel;
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Created in onCreateView; its session map supplies the token that the profile task sends to
     * the server.
     */
    private SQLiteHandler db;
    // TODO: Rename and change types of parameters
    private String mParam1, name;
    private String mParam2, sessionToken;
    private Functions functions;
    private SessionManager session;
    /**
     * Default to 0.0 and are set only in onPostExecute, just before getMapAsync; if parsing fails
     * the map is never requested, so onMapReady never runs with these defaults.
     */
    private double latitude, longitude;
    LatLng home;
    SupportMapFragment map;
    private boolean ad_is_visible = true;
    /**
     * Mirrors whether the extra-content panel is shown; since it starts false, the first tap on
     * the more tile takes the branch that shows the panel.
     */
    private boolean moreContent_is_visible = false;
    private RelativeLayout defaultPicRel;

    private OnFragmentInteractionListener mListener;

    private GoogleMap mMap;
    /**
     * Request code passed to ActivityCompat.requestPermissions on the host activity, so the
     * permission result is delivered to that activity.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Initial zoom value for the map.
     * 0 = the entire world.
     * 20 = the buildings.
     */
    public static final float INITIAL_ZOOM = 17.0f;

    /**
     * The system recreates fragments through this no-argument constructor, so any input must
     * travel in the arguments bundle.
     */
    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ProfileFragment newInstance(String param1, String param2) {
        // Stores both values in the arguments bundle rather than in fields, so they survive
        // recreation of the fragment and are read back in onCreate.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor directly, in which
        // case both param fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        db = new SQLiteHandler(getActivity());
        functions = new Functions();
        // The session map is keyed by "session", "name", "pic" and "phone"; the token is kept in a
        // field for the background task.
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        // Fetching user details from sqlite
        name = user.get("name");
        String pic = user.get("pic");
        String phone = user.get("phone");


        TextView nameTxt = (TextView) view.findViewById(R.id.nameTxt);
        nameTxt.setText(name);

        TextView phoneTxt = (TextView) view.findViewById(R.id.phoneTxt);
        phoneTxt.setText(phone);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // The picture URL is trimmed before loading, and CircleTransform turns the image round
        // before Picasso places it in the view.
        Picasso.with(getContext())
                .load(pic.trim())
                .transform(new CircleTransform())
                .into(imageView);

        job_profileTxt = (TextView) view.findViewById(R.id.personal_profile);

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The spinner stays visible until either the no-network branch below or the task's
        // onPostExecute hides it.
        bar.setVisibility(View.VISIBLE);

        jobAreaRel = (RelativeLayout) view.findViewById(R.id.jobArea);
        view_cvRel = (RelativeLayout) view.findViewById(R.id.view_cvRel);
        subscribeJobRel = (RelativeLayout) view.findViewById(R.id.subscribeJobRel);
        del_job_interestRel = (RelativeLayout) view.findViewById(R.id.del_job_interestRel);
        // This tile's visibility is switched on only when the server returns at least one job
        // interest.
        del_job_interestRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getActivity(), DeleteJobInterestActivity.class);
                startActivity(i);
                // Finishing the host activity after starting the new one removes it from the back
                // stack, so Back from the new screen does not land on this profile; every
                // navigation tile here follows the same pattern.
                getActivity().finish();
            }
        });
        interestsL = (LinearLayout) view.findViewById(R.id.interested_jobs);

        RelativeLayout add_job_interestRel = (RelativeLayout) view.findViewById(R.id.add_job_interestRel);
        add_job_interestRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getActivity(), AddJobInterestActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        RelativeLayout offersRel = (RelativeLayout) view.findViewById(R.id.offersRel);
        offersRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getActivity(), MyOffersActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        RelativeLayout advertsRel = (RelativeLayout) view.findViewById(R.id.advertsRel);
        advertsRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getActivity(), AdvertsActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        // The map lives in this fragment's own layout, so it is looked up through the child
        // fragment manager; getMapAsync is deferred until the coordinates arrive.
        map = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // Declared final so the anonymous click listener below can capture it.
        final  RelativeLayout moreContentRel = (RelativeLayout)view.findViewById(R.id.moreContentRel);
        RelativeLayout moreRel = (RelativeLayout)view.findViewById(R.id.moreRel);

        moreRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain toggle: the visible panel is hidden and the flag cleared, otherwise the
                // panel is shown and the flag set, so the flag always matches the panel's state
                // after a tap.
                if (moreContent_is_visible) {
                    moreContentRel.setVisibility(View.GONE);
                    moreContent_is_visible = false;

                } else {
                    moreContentRel.setVisibility(View.VISIBLE);
                    moreContent_is_visible = true;
                }
            }
        });
        // Whether this tile is visible at all is decided later by the subscription value in the
        // server response.
        subscribeJobRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getActivity(), SubscribeActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        RelativeLayout walletRel = (RelativeLayout) view.findViewById(R.id.walletRel);
        walletRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getActivity(), WalletActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        RelativeLayout addCVRel = (RelativeLayout) view.findViewById(R.id.add_cvRel);
        addCVRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getActivity(), AddCVActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        updateJobProfileRel = (RelativeLayout) view.findViewById(R.id.update_ProfileRel);

        defaultPicRel = (RelativeLayout) view.findViewById(R.id.defaultPicRel);
        defaultPicRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getActivity(), AddPictureActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        RelativeLayout editRel = (RelativeLayout) view.findViewById(R.id.editRel);
        editRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getActivity(), EditProfileActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        // Without a connection a snackbar is shown on the window's root view and the spinner
        // hidden; the task never runs, so the job profile, interests, CV tile and map stay
        // unfilled.
        if (!functions.networkAvailable(getActivity())) {
            Snackbar snackbar = Snackbar
                    .make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            snackbar.show();
            bar.setVisibility(View.GONE);
        }else{
            // A new task is started each time the view is created, so the profile is fetched again
            // whenever the view is rebuilt.
            new profile().execute();
        }


        return view;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // The listener is null when the host does not implement the interface or after detach, so
        // the call is skipped then.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface gets wired in; any other host leaves mListener
        // null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding on to an activity it is no longer
        // attached to.
        mListener = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called by the map fragment only after getMapAsync, which onPostExecute issues once
        // latitude and longitude have been parsed.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setTrafficEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Built from the fields set just before getMapAsync; for example, stored values 6.5 and
        // 3.3 give LatLng(6.5, 3.3), and the camera jumps there at zoom 17 without animation.
        home = new LatLng(latitude, longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                home, INITIAL_ZOOM));
        // The marker is titled with the user's name from the local session and uses the app's own
        // drawable as its icon.
        Marker m = mMap.addMarker(new MarkerOptions()
                .position(home)
                .title(name)
                .snippet("My Current Location")
                .draggable(true)
                .draggable(true)
                .icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.closeapp_map_marker)));
        // Opens the marker's info window at once so the title shows without a tap.
        m.showInfoWindow();

        // Listener setup comes after the home marker is added; enableMyLocation may trigger a
        // permission request through the host activity.
        setPoiClick(mMap);
        enableMyLocation(mMap);
        setInfoWindowClickToPanorama(mMap);

    }

    /**
     * On a long press, adds a blue marker at the pressed point whose snippet is the resource
     * format string filled with the point's latitude and longitude in the default locale.
     */
    private void setMapLongClick(final GoogleMap map) {
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A Snippet is Additional text that's displayed below the title.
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
     * Each tap on a built-in point of interest adds a new default marker titled with its name,
     * opens its info window and tags it with the poi string resource.
     */
    private void setPoiClick(final GoogleMap map) {
        map.setOnPoiClickListener(new GoogleMap.OnPoiClickListener() {
            @Override
            public void onPoiClick(PointOfInterest poi) {
                Marker poiMarker = map.addMarker(new MarkerOptions()
                        .position(poi.latLng)
                        .title(poi.name));
                poiMarker.showInfoWindow();
                poiMarker.setTag(getString(R.string.poi));
            }

        });
    }

    /**
     * Loads a JSON style from a raw resource; a false return means the style could not be parsed
     * and a missing resource throws NotFoundException, and both cases are only logged, leaving the
     * default map style.
     */
    private void setMapStyle(GoogleMap map) {
        try {
            // Customize the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            getActivity(), R.raw.map_style));

            if (!success) {
                Log.e("ContentValues", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("ContentValues", "Can't find style. Error: ", e);
        }
    }
    /**
     * setMyLocationEnabled needs the fine location permission, so it is called only after the
     * check passes; otherwise the permission is requested through the host activity using request
     * code 1.
     */
    private void enableMyLocation(GoogleMap map) {
        // 1. Check if permissions are granted, if so, enable the my location layer
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            // 2. Otherwise, request location permissions from the user.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs the profile request on a background thread and applies the result to the views on the
     * main thread; it is executed without arguments.
     */
    private class profile extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json;
            // The session token read from SQLite in onCreateView is the only input; a null result
            // leaves the screen with the spinner hidden and nothing else filled.
            json = functions.profileFragment(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject json) {
            // getActivity returns null once the fragment is detached, so a late result is dropped
            // before it touches views or builds intents.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // Every string field is stored encrypted and passed through functions.decrypt
                    // before use; the longitude is read from the "long" key.
                    String lat = functions.decrypt(json.getString("lat"));
                    String lon = functions.decrypt(json.getString("long"));
                    String subscription = functions.decrypt(json.getString("subscription"));
                    cv = functions.decrypt(json.getString("cv"));
                    // Subscription code "0" shows the subscribe tile, "1" hides it and reveals the
                    // job area, and any other value leaves both as the layout set them.
                    if (subscription.equals("0")) {
                        subscribeJobRel.setVisibility(View.VISIBLE);

                    } else if (subscription.equals("1")) {
                        subscribeJobRel.setVisibility(View.GONE);
                        jobAreaRel.setVisibility(View.VISIBLE);
                    } else if (subscription.equals("2")) {
                    }
                    // A CV value that is blank after trimming hides the view tile; otherwise a tap
                    // opens the URL that functions.cv_url builds from it with ACTION_VIEW, without
                    // finishing the host.
                    if (cv.trim().isEmpty()) {
                        //There is no cv;
                        view_cvRel.setVisibility(View.GONE);
                    } else {
                        view_cvRel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(functions.cv_url(cv)));
                                startActivity(i);

                            }
                        });

                    }
                    job_profile = functions.decrypt(json.getString("job_profile"));
                    // The listener is attached only after job_profile is set, and it passes that
                    // text on as the "profile" extra.
                    updateJobProfileRel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent i = new Intent(getActivity(), UpdateJobProfileActivity.class);
                            i.putExtra("profile", job_profile);
                            startActivity(i);
                            getActivity().finish();
                        }
                    });
                    // Server text is rendered with Html.fromHtml, so markup in the job profile is
                    // shown formatted; an empty value shows the fixed placeholder sentence
                    // instead.
                    if (job_profile.isEmpty()) {
                        job_profileTxt.setText(Html.fromHtml("You have not updated your job profile yet."));

                    } else {
                        job_profileTxt.setText(Html.fromHtml(job_profile));

                    }
                    // Parsing has its own catch, so a non-numeric lat or long only skips
                    // getMapAsync, leaving the map without a camera move or marker while the
                    // interests below are still filled.
                    try {
                        latitude = Double.parseDouble(lat);
                        longitude = Double.parseDouble(lon);
                        map.getMapAsync(ProfileFragment.this);
                    } catch (Exception r) {

                    }

                    // getJSONArray throws JSONException when the key is missing, which jumps to
                    // the outer catch and leaves the interests list empty.
                    JSONArray interestsArray = json.getJSONArray("interests");
                    if (interestsArray.length() > 0) {
                        del_job_interestRel.setVisibility(View.VISIBLE);

                        // count runs one ahead of i, so rows are numbered from 1; two interests
                        // "A" and "B" become "1. A" and "2. B".
                        int count = 0;
                        // A malformed entry ends the loop at that point, keeping the rows already
                        // added.
                        try {
                            for (int i = 0; i < interestsArray.length(); i++) {
                                count++;
                                JSONObject json_interests = interestsArray.getJSONObject(i);
                                String name = functions.decrypt(json_interests.getString("name"));
                                final TextView valueTV = new TextView(getActivity());
                                valueTV.setText(count + ". " + name);
                                valueTV.setTextColor(Color.parseColor(functions.colorPrimary()));
                                ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                valueTV.setLayoutParams(lparams);
                                // Each row fills the container's width and is appended in server
                                // order.
                                interestsL.addView(valueTV);
                            }
                        } catch (JSONException e) {
                        }
                    } else {
                        // An empty array gets a single placeholder row in the same colour and
                        // layout as the interest rows.
                        final TextView valueTV = new TextView(getActivity());
                        valueTV.setText("No job interest on record");
                        valueTV.setTextColor(Color.parseColor(functions.colorPrimary()));
                        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        valueTV.setLayoutParams(lparams);
                        interestsL.addView(valueTV);

                    }

                } catch (JSONException e) {
                    // Fields are read in sequence, so a missing key aborts every later step; for
                    // example, a missing "job_profile" leaves the update-profile tile without a
                    // listener and the map never requested.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Registers a listener for taps on any marker's info window; it reads the tapped marker's tag
     * and takes no further action.
     */
    private void setInfoWindowClickToPanorama(GoogleMap map) {
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.getTag();
            }
        });
    }
}
