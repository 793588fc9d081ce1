/*
 * Runs the app's main screen: a navigation drawer whose items swap one of twelve fragments into a
 * single container, a toolbar search that lists matching companies, offers and jobs, and actions
 * that send the device location and push token to the server. Drawer clicks, the "tab" launch
 * extra, the back key and the settings action each set the static navItemIndex and CURRENT_TAG
 * pair and then call loadHomeFragment. That call keeps the checked drawer item, the toolbar title
 * and the shown fragment in step. Network work runs in AsyncTask subclasses that call Functions on
 * a background thread and update views in onPostExecute, passing server strings through f.decrypt
 * first.
 */
package com.zalrelor.closeapp.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.fragment.AdvertiseFragment;
import com.zalrelor.closeapp.fragment.AnnouncementsFragment;
import com.zalrelor.closeapp.fragment.ChatsFragment;
import com.zalrelor.closeapp.fragment.FeedbackFragment;
import com.zalrelor.closeapp.fragment.HelpFragment;
import com.zalrelor.closeapp.fragment.HomeFragment;
import com.zalrelor.closeapp.fragment.JobFragment;
import com.zalrelor.closeapp.fragment.OfferFragment;
import com.zalrelor.closeapp.fragment.ProfileFragment;
import com.zalrelor.closeapp.fragment.SettingsFragment;
import com.zalrelor.closeapp.fragment.ShareAppFragment;
import com.zalrelor.closeapp.fragment.TopUpWalletFragment;
import com.zalrelor.closeapp.other.CircleTransform;
import com.zalrelor.closeapp.other.CompaniesSearchResultsAdapter;
import com.zalrelor.closeapp.other.CompanyItem;
import com.zalrelor.closeapp.other.DividerItemDecorator;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.GpsTracker;
import com.zalrelor.closeapp.other.JobItem;
import com.zalrelor.closeapp.other.JobsSearchResultsAdapter;
import com.zalrelor.closeapp.other.OfferItem;
import com.zalrelor.closeapp.other.OffersSearchResultsAdapter;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's name, picture, phone, session token and cid are read once in onCreate. They
 * then feed the drawer header, the unread-chat count and each server call made from this class.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawer;
    private View navHeader;
    private ImageView imgNavHeaderBg, imgProfile, logoView;
    private TextView txtName, txtPhone, no_results_foundTxt, search_result_companiesTxt, search_result_offersTxt, search_result_jobsTxt;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private SessionManager session;
    /**
     * Local store that supplies the session map read in onCreate and the unread chat count for the
     * drawer badge.
     */
    private SQLiteHandler db;

    // index to identify current nav menu item
    public static int navItemIndex = 0;

    private Functions f;
    /**
     * Copied from db.getSession() in onCreate. sessionToken goes with every request made here
     * (location, search, push token), and cid selects whose unread chats are counted.
     */
    private String name, pic, phone, sessionToken, cid;
    private ProgressBar bar, search_progress_bar;
    /**
     * Last fix read from gpsTracker in update_current_location. The update task reads them on its
     * background thread, so they are assigned before that task is executed.
     */
    private double lon, lat;
    private GpsTracker gpsTracker;

    // tags used to attach the fragments
    private static final String TAG_HOME = "home";
    private static final String TAG_PROFILE = "profile";
    private static final String TAG_OFFER = "offer";
    private static final String TAG_JOB = "job";
    private static final String TAG_ADVERT = "advert";
    private static final String TAG_TOP_UP_WALLET = "top_up_wallet";
    private static final String TAG_ANNOUNCEMENTS = "announcements";
    private static final String TAG_CHATS = "chats";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_SHARE = "share";
    private static final String TAG_HELP = "help";
    private static final String TAG_FEEDBACK = "feedback";
    /**
     * Paired with navItemIndex. loadHomeFragment uses it as the tag of the fragment it adds, and
     * also to detect that the chosen screen is already showing. Being static, it keeps its value
     * across activity instances in the same process.
     */
    public static String CURRENT_TAG = TAG_HOME;

    // toolbar titles respected to selected nav menu item
    private String[] activityTitles;

    /**
     * Raw value of the "tab" launch extra. It is null when the launching intent carries no such
     * extra.
     */
    private String tab = "";

    private RecyclerView companies_recycler_view;
    private RecyclerView offers_recycler_view;
    private RecyclerView jobs_recycler_view;

    /**
     * Backing lists for the three search adapters. The search task clears and refills them on each
     * response, so they always hold only the latest results.
     */
    private List<CompanyItem> data = new ArrayList<>();
    private List<OfferItem> offer_data = new ArrayList<>();
    private List<JobItem> job_data = new ArrayList<>();

    private CompaniesSearchResultsAdapter companies_results_adapter;
    private OffersSearchResultsAdapter offers_results_adapter;
    private JobsSearchResultsAdapter jobs_results_adapter;

    private SearchView searchView;
    private RelativeLayout search_resultRel;

    // flag to load home fragment when user presses back key
    private boolean shouldLoadHomeFragOnBackPress = true;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main thread
     * once the current message has finished.
     */
    private Handler mHandler;

    private String firebase_token = "";


    /**
     * Builds views and loads the session, then picks the first screen. A "tab" extra of 1 to 11
     * selects that drawer index directly. Without the extra, index 0 is loaded only on a fresh
     * start, because after recreation the fragment manager restores the earlier fragment itself.
     * It ends by sending the push token if it is not yet recorded and by showing the unread chat
     * badge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mHandler = new Handler();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        f = new Functions();
        f.resetChatter(getApplicationContext(),"");

        bar = (ProgressBar)findViewById(R.id.progressBar);
        search_progress_bar = (ProgressBar)findViewById(R.id.searchProgress);

        // Session row from local storage. The keys name, pic, phone, session and cid are read out,
        // and a key that is absent gives null.
        HashMap<String, String> user = db.getSession();

        name = user.get("name");
        pic = user.get("pic");
        phone = user.get("phone");
        sessionToken = user.get("session");
        cid = user.get("cid");

        session.isLoggedIn();

        search_resultRel   = (RelativeLayout)findViewById(R.id.search_resultRel);
        no_results_foundTxt = (TextView)findViewById(R.id.no_results_foundTxt);
        search_result_companiesTxt = (TextView)findViewById(R.id.search_result_companiesTxt);
        search_result_offersTxt    = (TextView)findViewById(R.id.search_result_offersTxt);
        search_result_jobsTxt      = (TextView)findViewById(R.id.search_result_jobsTxt);

        // Each list gets a divider and an adapter over its backing list here. The search task
        // later replaces these adapters and sets the layout managers.
        companies_recycler_view = (RecyclerView) findViewById(R.id.companies);
        companies_recycler_view.addItemDecoration(new DividerItemDecorator(getApplicationContext()));
        companies_results_adapter = new CompaniesSearchResultsAdapter(this, data);

        offers_recycler_view = (RecyclerView) findViewById(R.id.offers);
        offers_recycler_view.addItemDecoration(new DividerItemDecorator(getApplicationContext()));
        offers_results_adapter = new OffersSearchResultsAdapter(this, offer_data);

        jobs_recycler_view = (RecyclerView) findViewById(R.id.jobs);
        jobs_recycler_view.addItemDecoration(new DividerItemDecorator(getApplicationContext()));
        jobs_results_adapter = new JobsSearchResultsAdapter(this, job_data);

        // Navigation view header
        navHeader = navigationView.getHeaderView(0);
        txtName = (TextView) navHeader.findViewById(R.id.nameTxt);
        txtPhone = (TextView) navHeader.findViewById(R.id.phoneTxt);
        logoView = (ImageView) navHeader.findViewById(R.id.imageView);

        // load toolbar titles from string resources
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);

        // load nav menu header data
        loadNavHeader();

        setUpNavigationView();

        // getStringExtra returns null when the intent has no "tab" extra, which sends control to
        // the else branch below.
        tab = getIntent().getStringExtra("tab");

        if(tab != null && !tab.isEmpty()) {

            // Each branch pairs an index with its tag. For example, "3" gives index 3 and TAG_JOB,
            // which getHomeFragment maps to JobFragment. A number outside 1 to 11 matches no
            // branch, so nothing is loaded and both statics keep their values. Text that is not an
            // integer makes parseInt throw NumberFormatException.
            int tab_index = Integer.parseInt(tab);

            if (tab_index == 1) {
                navItemIndex = 1;
                CURRENT_TAG = TAG_PROFILE;

                loadHomeFragment();

            } else if (tab_index == 2) {
                navItemIndex = 2;
                CURRENT_TAG = TAG_OFFER;

                loadHomeFragment();

            }else if(tab_index == 3) {
                navItemIndex = 3;
                CURRENT_TAG = TAG_JOB;

                loadHomeFragment();

            }else if(tab_index == 4) {
                navItemIndex = 4;
                CURRENT_TAG = TAG_ADVERT;

                loadHomeFragment();

            }else if(tab_index == 5) {
                navItemIndex = 5;
                CURRENT_TAG = TAG_TOP_UP_WALLET;

                loadHomeFragment();

            }else if(tab_index == 6) {
                navItemIndex = 6;
                CURRENT_TAG = TAG_ANNOUNCEMENTS;

                loadHomeFragment();

            }else if(tab_index == 7) {
                navItemIndex = 7;
                CURRENT_TAG = TAG_CHATS;

                loadHomeFragment();

            }else if(tab_index == 8) {
                navItemIndex = 8;
                CURRENT_TAG = TAG_SHARE;

                loadHomeFragment();

            }else if(tab_index == 9) {
                navItemIndex = 9;
                CURRENT_TAG = TAG_FEEDBACK;

                loadHomeFragment();

            }else if(tab_index == 10) {
                navItemIndex = 10;
                CURRENT_TAG = TAG_SETTINGS;

                loadHomeFragment();

            }else if(tab_index == 11) {
                navItemIndex = 11;
                CURRENT_TAG = TAG_HELP;

                loadHomeFragment();

            }

        } else {

            // initializing navigation menu
            if (savedInstanceState == null) {
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;

                loadHomeFragment();
            }

        }

        //Check if the firebase token is already sent to server
        if(update_push_token()) {
            //If it's not sent yet, send it now
            new send_firebase_token_to_server().execute();
        }

        //check for unread messages
        int chat_alerts =  db.unread_chats(cid);
        // Puts the count on the chats drawer item. setMenuCounter leaves the item untouched when
        // the count is zero.
        setMenuCounter(R.id.nav_chats,chat_alerts);
    }


    /***
     * Load navigation menu header information
     * like name, phone and logo
     */
    private void loadNavHeader() {

        // Fills the drawer header from the session fields read in onCreate, so it has to run after
        // they are assigned.
        txtName.setText(name);
        txtPhone.setText(phone);

        // Picasso fetches the picture asynchronously and applies CircleTransform before setting it
        // on logoView. trim strips surrounding whitespace from the stored URL before Picasso
        // parses it.
        Picasso.with(this).load(pic.trim())
                .transform(new CircleTransform())
                .into(logoView);

    }


    /***
     * Loads the fragment that user
     * selected from navigation menu
     */
    private void loadHomeFragment() {
        // selecting appropriate nav menu item
        selectNavMenu();

        // set toolbar title
        setToolbarTitle();

        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            // The early return keeps the existing fragment instance and its state. The checked
            // item and the title have still been refreshed above.
            drawer.closeDrawers();

            return;
        }

        // the fragment is loaded through a runnable with cross fade effect
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = getHomeFragment();
                // getHomeFragment and CURRENT_TAG are read when the runnable runs, not when it is
                // posted. replace removes whatever fragment sits in R.id.frame and adds the new
                // one under CURRENT_TAG, which is what the lookup above finds on the next call.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                // commitAllowingStateLoss does not throw if the activity's state has already been
                // saved by the time the posted runnable runs. In that case, though, the change may
                // not survive recreation.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // add to the message queue
        mHandler.post(mPendingRunnable);

        //Closing drawer on item click
        drawer.closeDrawers();

        // refresh toolbar menu
        invalidateOptionsMenu();
    }

    /**
     * Maps navItemIndex to a new fragment instance. The indexes must match those set in onCreate,
     * setUpNavigationView and onOptionsItemSelected and the order of activityTitles. Any index
     * outside 0 to 11 falls back to HomeFragment.
     */
    private Fragment getHomeFragment() {
        switch (navItemIndex) {
            case 0:
                // home fragment
                HomeFragment Status = new HomeFragment();
                return Status;
            case 1:
                // profile fragment
                ProfileFragment Account = new ProfileFragment();
                return Account;
            case 2:
                // offers fragment
                OfferFragment Offers = new OfferFragment();
                return Offers;
            case 3:
                // jobs fragment
                JobFragment Jobs = new JobFragment();
                return Jobs;
            case 4:
                // advertise fragment
                AdvertiseFragment Advert = new AdvertiseFragment();
                return Advert;
            case 5:
                // top up wallet fragment
                TopUpWalletFragment TopUp = new TopUpWalletFragment();
                return TopUp;
            case 6:
                // announcements fragment
                AnnouncementsFragment Announcements = new AnnouncementsFragment();
                return Announcements;
            case 7:
                // chats fragment
                ChatsFragment Chats = new ChatsFragment();
                return Chats;
            case 8:
                // share fragment
                ShareAppFragment Share = new ShareAppFragment();
                return Share;
            case 9:
                // feedback fragment
                FeedbackFragment Feedback = new FeedbackFragment();
                return Feedback;
            case 10:
                // settings fragment
                SettingsFragment Settings = new SettingsFragment();
                return Settings;
            case 11:
                // help fragment
                HelpFragment Help = new HelpFragment();
                return Help;
            default:
                return new HomeFragment();
        }
    }

    /**
     * Indexes the nav_item_activity_titles string array, which needs an entry for every index from
     * 0 to 11. An index past its end throws ArrayIndexOutOfBoundsException.
     */
    private void setToolbarTitle() {
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
    }

    /**
     * Checks the drawer item by position, not by id, so the menu order has to match navItemIndex.
     * For example, index 7 checks the eighth item, which must be the chats entry for the badge and
     * title to agree.
     */
    private void selectNavMenu() {
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    /**
     * Wires up the drawer. Item clicks set the index and tag and load that screen, and the toggle
     * ties the toolbar's menu button to opening and closing the drawer.
     */
    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // These indexes mirror the cases in getHomeFragment and the tab numbers
                    // accepted in onCreate.
                    case R.id.nav_home:
                        navItemIndex = 0;
                        CURRENT_TAG = TAG_HOME;
                        break;

                    case R.id.nav_profile:
                        navItemIndex = 1;
                        CURRENT_TAG = TAG_PROFILE;
                        break;

                    case R.id.nav_offer:
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_OFFER;
                        break;

                    case R.id.nav_job:
                        navItemIndex = 3;
                        CURRENT_TAG = TAG_JOB;
                        break;

                    case R.id.nav_advert:
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_ADVERT;
                        break;

                    case R.id.nav_top_up_wallet:
                        navItemIndex = 5;
                        CURRENT_TAG = TAG_TOP_UP_WALLET;
                        break;

                    case R.id.nav_announcement:
                        navItemIndex = 6;
                        CURRENT_TAG = TAG_ANNOUNCEMENTS;
                        break;

                    case R.id.nav_chats:
                        navItemIndex = 7;
                        CURRENT_TAG = TAG_CHATS;
                        break;

                    case R.id.nav_share:
                        navItemIndex = 8;
                        CURRENT_TAG = TAG_SHARE;
                        break;

                    case R.id.nav_feedback:
                        navItemIndex = 9;
                        CURRENT_TAG = TAG_FEEDBACK;
                        break;

                    case R.id.nav_settings:
                        navItemIndex = 10;
                        CURRENT_TAG = TAG_SETTINGS;
                        break;

                    case R.id.nav_help:
                        navItemIndex = 11;
                        CURRENT_TAG = TAG_HELP;
                        break;

                    default:
                        navItemIndex = 0;
                }

                //Checking if the item is in checked state or not, if not make it in checked state
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                // Whatever the branch above did, the clicked item ends up checked. selectNavMenu
                // in loadHomeFragment then checks the same item again by position.
                menuItem.setChecked(true);

                // Closes the drawer and swaps the fragment, unless a fragment with this tag is
                // already present.
                loadHomeFragment();

                // Returning true tells NavigationView the click was handled, so it shows the item
                // as selected.
                return true;
            }
        });


        // Both overrides only call super. The toggle itself animates the toolbar icon as the
        // drawer slides and opens the drawer on a tap.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();

    }

    /**
     * Back first closes an open drawer, then returns to home from any other screen. Only from home
     * does it fall through to the default handling, which finishes the activity because no
     * fragment is added to the back stack. shouldLoadHomeFragOnBackPress is only set at its
     * declaration, so its check always passes.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // This code loads home fragment when back key is pressed
        // when user is in other fragment than home
        if (shouldLoadHomeFragOnBackPress) {
            // checking if user is on other navigation menu
            // rather than home
            if (navItemIndex != 0) {
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                loadHomeFragment();
                return;
            }
        }

        super.onBackPressed();
    }


    /**
     * Inflates R.menu.main into the toolbar. Returning true makes the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //Inflating the menus

        getMenuInflater().inflate(R.menu.main, menu);


        return true;
    }

    /**
     * Settings reuses the drawer path with index 10. Refresh app starts a new MainActivity with no
     * extras, so the new instance opens on home. Refresh location starts the location upload, and
     * search configures the action's SearchView. Only settings and search return true here; the
     * two refresh actions fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles when a menu item is selected
        // noinspection SimplifiableIfStatement
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            navItemIndex = 10;
            CURRENT_TAG = TAG_SETTINGS;

            loadHomeFragment();

            return true;
        }

        if (id == R.id.action_refresh_app) {

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);

        } else if (id == R.id.action_refresh_location) {

            update_current_location();

        } else if (id == R.id.action_search) {

            // The SearchView is configured each time the search action is selected.
            // setIconified(false) expands it so the user can type at once.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) item.getActionView();
            searchView.setQueryHint("Search...");
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconified(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false lets the SearchView handle submit itself, firing a search
                    // intent built from the searchable info set above.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {

                    // Each non-empty change starts a new search task at once. The progress bar is
                    // shown and every result header hidden until a response arrives, while
                    // clearing the text hides the whole result panel. For example, typing "caf"
                    // starts three searches: "c", "ca" and "caf".
                    if(!s.isEmpty()) {

                        search_progress_bar.setVisibility(View.VISIBLE);
                        search_resultRel.setVisibility(View.VISIBLE);
                        no_results_foundTxt.setVisibility(View.GONE);
                        search_result_companiesTxt.setVisibility(View.GONE);
                        search_result_offersTxt.setVisibility(View.GONE);
                        search_result_jobsTxt.setVisibility(View.GONE);

                        new search(s).execute();
                    } else {
                        search_progress_bar.setVisibility(View.GONE);
                        search_resultRel.setVisibility(View.GONE);
                    }

                    return false;
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a "No internet connection" snackbar and stops when offline. Otherwise it asks for fine
     * location permission if missing, without waiting for the answer, then reads a fix from a new
     * GpsTracker. With a fix it shows the progress bar and starts the update task; without one it
     * asks the user to turn location on.
     */
    public void update_current_location() {

        //check for internet availability
        if (!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return;
        }


        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 101 is the request code that comes back with the permission result.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},101);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        gpsTracker = new GpsTracker(getApplicationContext());

        if(gpsTracker.canGetLocation()){
            lat = gpsTracker.getLatitude();
            lon = gpsTracker.getLongitude();
            bar.setVisibility(View.VISIBLE);

            new update().execute();

        }else {
            Toast.makeText(getApplicationContext(), "Please turn on your location", Toast.LENGTH_LONG).show();
            gpsTracker.showSettingsAlert();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //the screen is gone: stop listening for a location fix
        if (gpsTracker != null) gpsTracker.stopUsingGPS();
    }

    /**
     * Posts lat and lon with the session token. The bar is hidden whatever comes back. A success
     * value of 1 gives a confirmation toast, any other value shows the server's decrypted message,
     * and a null response changes nothing else.
     */
    private class update extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            // Runs off the main thread and uses the lat and lon stored before execute was called.
            JSONObject json = f.update_current_location(sessionToken, lat, lon);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    if (json.getInt("success") == 1) {
                        Toast.makeText(getApplicationContext(), "Successfully updated!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), f.decrypt(json.getString("message")), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Each task keeps its own query, which the no-results text quotes.
     */
    private class search extends AsyncTask<String, Void, JSONObject> {
        String searchQuery;

        public search(String query) {
            this.searchQuery = query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            JSONObject json = f.search(sessionToken,searchQuery);

            return json;
        }

        /**
         * Rebuilds the three result lists from the "companies", "offers" and "jobs" arrays, in
         * that order. Every field of each item is decrypted, and numeric ones are parsed as ints.
         * A missing array or field throws JSONException, which skips every section after it; a
         * section already rebuilt keeps its new contents.
         */
        @Override
        protected void onPostExecute(JSONObject json) {

            search_progress_bar.setVisibility(View.GONE);

            // Becomes true when any of the three arrays has items. For example, one company with
            // empty offers and jobs gives true, so only the companies header shows and the
            // no-results text stays hidden.
            boolean result_found = false;

            if (json != null) {

                try {

                    no_results_foundTxt.setVisibility(View.GONE);

                    //get all companies
                    JSONArray jArray = json.getJSONArray("companies");
                    // Clearing the shared list before refilling it keeps results from an earlier
                    // query out of this one.
                    data.clear();
                    if (jArray.length() > 0) {

                        result_found = true;

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            // These locals shadow the activity's name and phone fields, so the
                            // drawer header values are not touched.
                            String name = f.decrypt(json_data.getString("name"));
                            String logo = f.decrypt(json_data.getString("logo"));
                            String about = f.decrypt(json_data.getString("about"));
                            String region = f.decrypt(json_data.getString("region"));
                            String town = f.decrypt(json_data.getString("town"));
                            String phone = f.decrypt(json_data.getString("phone"));
                            String website = f.decrypt(json_data.getString("website"));
                            String alt_phone = f.decrypt(json_data.getString("alt_phone"));
                            String latitude = f.decrypt(json_data.getString("latitude"));
                            String longitude = f.decrypt(json_data.getString("longitude"));
                            String landmark = f.decrypt(json_data.getString("landmark"));
                            String direction = f.decrypt(json_data.getString("direction"));
                            String ghana_post = f.decrypt(json_data.getString("ghana_post"));
                            String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));
                            // The decrypted "cid" becomes the item's int id, and the decrypted
                            // "id" becomes its token string.
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                            String token = f.decrypt(json_data.getString("id"));

                            // The last four string arguments are passed as empty text for search
                            // results.
                            CompanyItem companyItem = new CompanyItem(id, token, name, about, logo, region, town, landmark,opening_hrs, direction, ghana_post, latitude, longitude, website, phone, alt_phone, "", "", "", "");

                            data.add(companyItem);
                        }
                        search_result_companiesTxt.setVisibility(View.VISIBLE);

                    } else {
                        search_result_companiesTxt.setVisibility(View.GONE);
                    }

                    // A new adapter is built on each response and attached together with a new
                    // LinearLayoutManager. setAdapter makes the list lay out the new rows.
                    companies_results_adapter = new CompaniesSearchResultsAdapter(MainActivity.this, data);
                    companies_results_adapter.notifyDataSetChanged();
                    companies_recycler_view.setAdapter(companies_results_adapter);
                    companies_recycler_view.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    //end

                    //start get our offers
                    JSONArray offer_jArray = json.getJSONArray("offers");
                    offer_data.clear();
                    if (offer_jArray.length() > 0) {
                        result_found = true;
                        for (int i = 0; i < offer_jArray.length(); i++) {
                            JSONObject json_data = offer_jArray.getJSONObject(i);
                            String title = f.decrypt(json_data.getString("title"));
                            String image = f.decrypt(json_data.getString("image"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String fid = f.decrypt(json_data.getString("fid"));
                            // parseInt needs the decrypted status text to be a whole number;
                            // otherwise it throws NumberFormatException.
                            int status = Integer.parseInt(f.decrypt(json_data.getString("status")));
                            String status_text = f.decrypt(json_data.getString("status_text"));
                            String date = f.decrypt(json_data.getString("date"));
                            String target = f.decrypt(json_data.getString("target"));
                            String name = f.decrypt(json_data.getString("name"));
                            String logo = f.decrypt(json_data.getString("logo"));
                            String about = f.decrypt(json_data.getString("about"));
                            String region = f.decrypt(json_data.getString("region"));
                            String town = f.decrypt(json_data.getString("town"));
                            String phone = f.decrypt(json_data.getString("phone"));
                            String website = f.decrypt(json_data.getString("website"));
                            String alt_phone = f.decrypt(json_data.getString("alt_phone"));
                            String latitude = f.decrypt(json_data.getString("latitude"));
                            String longitude = f.decrypt(json_data.getString("longitude"));
                            String landmark = f.decrypt(json_data.getString("landmark"));
                            String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));
                            String direction = f.decrypt(json_data.getString("direction"));
                            String ghana_post = f.decrypt(json_data.getString("ghana_post"));
                            String token = f.decrypt(json_data.getString("id"));
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                            // user_type and subscription are parsed the same way as status and
                            // cid, so their decrypted text must also be whole numbers.
                            int user_type = Integer.parseInt(f.decrypt(json_data.getString("user_type")));
                            int subscription = Integer.parseInt(f.decrypt(json_data.getString("subscription")));

                            OfferItem item = new OfferItem(id, user_type, fid, title, desc, image, date, status_text, target, status, subscription, token, name, about, logo, region, town, landmark, opening_hrs, direction, ghana_post, latitude, longitude, website, phone, alt_phone);

                            offer_data.add(item);
                        }
                        search_result_offersTxt.setVisibility(View.VISIBLE);

                    } else {
                        search_result_offersTxt.setVisibility(View.GONE);
                    }

                    offers_results_adapter = new OffersSearchResultsAdapter(getApplicationContext(), offer_data);
                    offers_results_adapter.notifyDataSetChanged();
                    offers_recycler_view.setAdapter(offers_results_adapter);
                    offers_recycler_view.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    //end

                    //start get job openings
                    job_data.clear();
                    // A missing "jobs" key throws here, after job_data has already been cleared.
                    JSONArray job_jArray = json.getJSONArray("jobs");
                    if (job_jArray.length() > 0) {
                        result_found = true;
                        for (int i = 0; i < job_jArray.length(); i++) {
                            JSONObject json_data = job_jArray.getJSONObject(i);
                            String title = f.decrypt(json_data.getString("title"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String requirement = f.decrypt(json_data.getString("requirement"));
                            String qualification = f.decrypt(json_data.getString("qualification"));
                            String how_to_apply = f.decrypt(json_data.getString("how_to_apply"));
                            String deadline = f.decrypt(json_data.getString("deadline"));
                            String name = f.decrypt(json_data.getString("name"));
                            String logo = f.decrypt(json_data.getString("logo"));
                            String about = f.decrypt(json_data.getString("about"));
                            String region = f.decrypt(json_data.getString("region"));
                            String town = f.decrypt(json_data.getString("town"));
                            String phone = f.decrypt(json_data.getString("phone"));
                            String website = f.decrypt(json_data.getString("website"));
                            String alt_phone = f.decrypt(json_data.getString("alt_phone"));
                            String latitude = f.decrypt(json_data.getString("latitude"));
                            String longitude = f.decrypt(json_data.getString("longitude"));
                            String landmark = f.decrypt(json_data.getString("landmark"));
                            String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));
                            String direction = f.decrypt(json_data.getString("direction"));
                            String ghana_post = f.decrypt(json_data.getString("ghana_post"));
                            String token = f.decrypt(json_data.getString("id"));
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));

                            JobItem item = new JobItem(title, desc, requirement, qualification, how_to_apply, deadline, id, token, name, about, logo, region, town, landmark, opening_hrs, direction, ghana_post, latitude, longitude, website, phone, alt_phone);

                            job_data.add(item);
                        }
                        search_result_jobsTxt.setVisibility(View.VISIBLE);

                    } else {
                        search_result_jobsTxt.setVisibility(View.GONE);
                    }


                    jobs_results_adapter = new JobsSearchResultsAdapter(getApplicationContext(), job_data);
                    jobs_results_adapter.notifyDataSetChanged();
                    jobs_recycler_view.setAdapter(jobs_results_adapter);
                    jobs_recycler_view.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    //end

                    if(!result_found) {
                        //set to no results found
                        no_results_foundTxt.setText("No results found for " + searchQuery);
                        // Shown only when all three arrays were empty. For example, the query
                        // "xyz" gives "No results found for xyz".
                        no_results_foundTxt.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Writes the count into the txtCounter view inside the menu item's action view and makes it
     * visible. A count of zero or less changes nothing, so any badge already showing keeps its
     * earlier text.
     */
    private void setMenuCounter(@IdRes int itemId, int count) {
        if(count > 0) {
            TextView view = (TextView) navigationView.getMenu().findItem(itemId).getActionView().findViewById(R.id.txtCounter);
            view.setText(count > 0 ? String.valueOf(count) : null);
            view.setVisibility(View.VISIBLE);
        }
    }

    //Will check the preferences to see if the firebase token has been sent to server
    private boolean update_push_token() {
        // Returns true until the sent_to_server preference has been written as true. That happens
        // only after the server reports success, and the flag defaults to false, so a fresh
        // install sends the token on its first launch.
        boolean update = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.getString("push_token", "");
        Boolean sent_to_server = preferences.getBoolean("sent_to_server",false);

        if(!sent_to_server) {
            update = true;//yes, we need to update it since it's not sent to server yet
        }

        return update;
    }

    //This is to send firebase token to server
    private class send_firebase_token_to_server extends AsyncTask<String, Void, JSONObject> {
        HttpURLConnection conn;
        URL url = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            //get firebase token from preferences
            String firebase_token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("push_token", "");

            // Sends the push token stored under "push_token" together with the session token, on
            // the background thread.
            JSONObject json = f.record_firebase_token(sessionToken,firebase_token);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hides the progress bar that update_current_location also shows.
            bar.setVisibility(View.GONE);

            if (json != null)
            {
                try
                {
                    if (json.getInt("success") == 1)
                    {

                        //update shared settings
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // Once this is true, update_push_token returns false and later launches
                        // skip this task. Any other outcome leaves the flag false, so the next
                        // onCreate tries again. apply writes to disk asynchronously.
                        editor.putBoolean("sent_to_server", true);
                        editor.apply();

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }

    }

}
