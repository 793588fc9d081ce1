/*
 * Builds the search tab: inflates the layout, wires the floating button and the advert hide/show
 * toggle, and fills a fixed row of three offer categories. It then runs the inner AsyncTask
 * `load`, which calls `f.searchFragment` with the stored session token off the main thread. On the
 * main thread, `load` fills the business categories, job categories, people nearby, the latest
 * newsfeed item, the latest company card and the advert from that one JSON response. The task
 * shares this fragment's view and list fields, so `onCreateView` must look up every view and
 * create every list before the task starts.
 */
package com.zalrelor.closeapp.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.AdvertActivity;
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.MainActivity;
import com.zalrelor.closeapp.activity.SubscribedNewsfeedActivity;
import com.zalrelor.closeapp.other.BusinessCategoryRecyclerViewAdapter;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.JobCategoryAdapter;
import com.zalrelor.closeapp.other.JobCategoryItem;
import com.zalrelor.closeapp.other.NewsFeedItem;
import com.zalrelor.closeapp.other.NewsFeedRecyclerViewAdapter;
import com.zalrelor.closeapp.other.OfferCategoryAdapter;
import com.zalrelor.closeapp.other.OfferCategoryData;
import com.zalrelor.closeapp.other.PeopleNearbyAdapter;
import com.zalrelor.closeapp.other.PeopleNearbyItem;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.ServerHorizontalRecyclerviewItem;
import com.zalrelor.closeapp.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    private ImageView hide_show_ad;
    private RelativeLayout ad_layout;
    /**
     * Starts true because the advert box is visible when the layout first shows; the chevron
     * listener flips it on each tap.
     */
    private boolean ad_is_visible = true;
    private RelativeLayout jobRel;
    private RelativeLayout people_nearbyRel;
    private RelativeLayout newsfeedRel;
    private RelativeLayout view_all_newsfeedRel;
    private TextView people_nearby_resultTxt;
    /**
     * Views for the latest-company card, filled in `onPostExecute` from the "company" array.
     */
    TextView nameTxt;
    TextView phoneTxt;
    TextView landmarkTxt;
    TextView aboutTxt;
    ImageView logoimv;
    RelativeLayout latest_companyRel;
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    /**
     * Written by the advert loop in `onPostExecute` and read later by the advert click listener.
     * If several adverts arrive they hold the last one's values; if none arrive they stay null.
     */
    String title,desc,image,link,more,ad_token;
    private TextView titleTxt,descTxt;
    private ImageView ad_image;
    private RecyclerView business_category_recycler_view;
    private BusinessCategoryRecyclerViewAdapter business_category_Adapter;
    /**
     * Each list starts empty in `onCreateView` and is filled only by `load.onPostExecute`. Its
     * adapter is created after the list is filled, so the adapter never starts empty.
     */
    private ArrayList<ServerHorizontalRecyclerviewItem> business_category_List; private RecyclerView job_category_recycler_view;
    private JobCategoryAdapter job_category_Adapter;
    private ArrayList<JobCategoryItem> job_category_List; private RecyclerView people_nearby_recycler_view;
    private PeopleNearbyAdapter people_nearby_Adapter;
    private ArrayList<PeopleNearbyItem> people_nearby_List; private RecyclerView newsfeed_recycler_view;
    private NewsFeedRecyclerViewAdapter newsfeed_Adapter;
    private ArrayList<NewsFeedItem> newsfeed_List; private RecyclerView horizontal_offer_recycler_view;
    private OfferCategoryAdapter horizontal_offer_Adapter;
    private ArrayList<OfferCategoryData> horizontal_offer_List;
    private FloatingActionButton fab;
    /**
     * Read from the local session store in `onCreateView` and passed to `f.searchFragment` on the
     * background thread.
     */
    private String sessionToken;
    private ProgressBar bar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search,
                container, false);
        db = new SQLiteHandler(getActivity());
        f = new Functions();
        // Reads the "session" entry from the map that `db.getSession()` returns. This must happen
        // before `load` runs, because `doInBackground` reads the field.
        sessionToken = db.getSession().get("session");
        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Stays visible until `onPostExecute` runs. That method hides it whether or not the
        // response is null.
        bar.setVisibility(View.VISIBLE);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Starts `MainActivity` with extra "tab" = "2" and finishes the current host activity, so
        // Back does not return to it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.putExtra("tab", "2");
                startActivity(i);
                getActivity().finish();
            }
        });
        fab.show();
        hide_show_ad = (ImageView) view.findViewById(R.id.hide_show_ad_imageView);
        ad_layout = (RelativeLayout) view.findViewById(R.id.ad_box);
        jobRel = (RelativeLayout) view.findViewById(R.id.jobRel);
        people_nearbyRel = (RelativeLayout) view.findViewById(R.id.people_nearbyRel);
        newsfeedRel = (RelativeLayout) view.findViewById(R.id.newsfeedRel);
        ad_image = (ImageView) view.findViewById(R.id.ad_imageView); titleTxt = (TextView) view.findViewById(R.id.ad_title);
        descTxt = (TextView) view.findViewById(R.id.ad_detail); people_nearby_resultTxt = (TextView) view.findViewById(R.id.people_nearby_resultTxt);
        // Toggles the advert box. Visible becomes GONE with an up chevron, and GONE becomes
        // visible with a down chevron. The boolean keeps the icon and the state in step.
        hide_show_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ad_is_visible){
                    ad_layout.setVisibility(View.GONE); hide_show_ad.setImageResource(R.drawable.chevron_up); ad_is_visible = false;
                }
                else{
                    ad_layout.setVisibility(View.VISIBLE); hide_show_ad.setImageResource(R.drawable.chevron_down); ad_is_visible = true;
                }
            }
        }
        );
        business_category_recycler_view = (RecyclerView) view.findViewById(R.id.categories);
        business_category_List = new ArrayList<>();
        job_category_recycler_view = (RecyclerView) view.findViewById(R.id.job_categories);
        // Every list is created fresh here, so a recreated view does not keep items from an
        // earlier load.
        job_category_List = new ArrayList<>(); people_nearby_recycler_view = (RecyclerView) view.findViewById(R.id.people_nearby);
        people_nearby_List = new ArrayList<>(); newsfeed_recycler_view = (RecyclerView) view.findViewById(R.id.newsfeed);
        newsfeed_List = new ArrayList<>(); view_all_newsfeedRel = (RelativeLayout)view.findViewById(R.id.view_all_newsfeedRel);
        horizontal_offer_recycler_view = (RecyclerView) view.findViewById(R.id.offer_categories);
        horizontal_offer_List = new ArrayList<>();
        // Set values
        OfferCategoryData item_1 = new OfferCategoryData("Near Me", R.drawable.near_me, 1);
        horizontal_offer_List.add(item_1);
        OfferCategoryData item_2 = new OfferCategoryData("The Whole Country", R.drawable.whole_country, 2);
        horizontal_offer_List.add(item_2);
        OfferCategoryData item_3 = new OfferCategoryData("Subscribed", R.drawable.deliver, 3);
        horizontal_offer_List.add(item_3);
        // Set adapter
        horizontal_offer_Adapter = new OfferCategoryAdapter(getActivity(), horizontal_offer_List);
        // A horizontal, non-reversed layout. The category, job, people and newsfeed rows set the
        // same kind later.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontal_offer_recycler_view.setLayoutManager(horizontalLayoutManagaer);
        horizontal_offer_recycler_view.setAdapter(horizontal_offer_Adapter);
        // This only warns. The load below still runs, and a null result from it just hides the
        // progress bar.
        if (!f.networkAvailable(getActivity()))    {
            Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        nameTxt = (TextView) view.findViewById(R.id.nameTxt);
        phoneTxt = (TextView) view.findViewById(R.id.phoneTxt);
        landmarkTxt = (TextView) view.findViewById(R.id.landmarkTxt);
        aboutTxt = (TextView) view.findViewById(R.id.aboutTxt);
        logoimv = (ImageView) view.findViewById(R.id.logo);
        // Hidden or shown later, depending on whether the "company" array has entries.
        latest_companyRel = (RelativeLayout) view.findViewById(R.id.latest_companyRel);
        // Runs last, so every view field and list that `onPostExecute` touches is already
        // assigned.
        new load().execute();
        return view;
    }
    /**
     * A non-static inner task, so it reads the fragment's `f`, `sessionToken`, views and lists
     * directly. `doInBackground` runs on a worker thread, and `onPostExecute` runs on the main
     * thread, where views may be changed.
     */
    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(final String... args) {
            // The whole screen comes from this single returned object; the other sections make no
            // further request.
            return f.searchFragment(sessionToken);
        }
        @Override
        protected void onPostExecute(final JSONObject json) {
            // The fragment may be detached by the time the result arrives. Returning here avoids
            // calls that need an activity or context.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            // A null result skips every section, so only the locally built offer row and the
            // hidden progress bar remain.
            if (json != null) {
                // `getJSONArray` and `getString` throw `JSONException` for a missing key. One
                // missing key skips every later section and shows the error toast, while sections
                // already filled stay as they are.
                try {
                    JSONArray jArray = json.getJSONArray("categories");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        // Each field is passed through `f.decrypt` before use. The same is done
                        // for every field read below.
                        String cat_name = f.decrypt( json_data.getString("name") );
                        String cat_image = f.decrypt(json_data.getString("image"));
                        String cat_token = f.decrypt(json_data.getString("id"));
                        ServerHorizontalRecyclerviewItem result = new ServerHorizontalRecyclerviewItem(cat_name, cat_image, cat_token);
                        business_category_List.add(result);
                    }
                    business_category_Adapter = new BusinessCategoryRecyclerViewAdapter(getContext(), business_category_List);
                    LinearLayoutManager layoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    business_category_recycler_view.setLayoutManager(layoutManagaer);  // set LayoutManager to RecyclerView
                    business_category_recycler_view.setAdapter(business_category_Adapter);
                    // Only the exact string "1" shows job categories. Any other value hides the
                    // section, and then "job_categories" is not read at all.
                    String subscribed = json.getString("subscription");
                    if(subscribed.equals("1")) {
                        JSONArray jobArray = json.getJSONArray("job_categories");
                        for (int i = 0; i < jobArray.length(); i++) {
                            JSONObject json_data = jobArray.getJSONObject(i);
                            String name = f.decrypt(json_data.getString("name"));
                            String img = f.decrypt(json_data.getString("image"));
                            String code = f.decrypt(json_data.getString("code"));
                            JobCategoryItem result = new JobCategoryItem(name, img, code);
                            job_category_List.add(result);
                        }
                        job_category_Adapter = new JobCategoryAdapter(getContext(), job_category_List);
                        LinearLayoutManager job_cat_layoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                        job_category_recycler_view.setLayoutManager(job_cat_layoutManagaer);  // set LayoutManager to RecyclerView
                        job_category_recycler_view.setAdapter(job_category_Adapter);
                        jobRel.setVisibility(View.VISIBLE);
                    }
                    else{
                        jobRel.setVisibility(View.GONE);
                    }
                    String public_chat = json.getString("chat");
                    // Only "1" shows the people section. For any other value its visibility is
                    // left as the layout sets it, and "people_nearby" is not read.
                    if(public_chat.equals("1")) {
                        people_nearbyRel.setVisibility(View.VISIBLE);
                        JSONArray peopleArray = json.getJSONArray("people_nearby");
                        // An empty array shows the fixed message and hides the list instead of
                        // attaching an empty adapter.
                        if(peopleArray.length() > 0) {
                            for (int i = 0; i < peopleArray.length(); i++) {
                                JSONObject json_data = peopleArray.getJSONObject(i);
                                String name = f.decrypt(json_data.getString("name"));
                                String pic = f.decrypt(json_data.getString("pic"));
                                String distance = f.decrypt(json_data.getString("distance"));
                                // The decrypted id must be an integer string for `parseInt`.
                                int id = Integer.parseInt( f.decrypt(json_data.getString("id")) );
                                PeopleNearbyItem result = new PeopleNearbyItem(id, name, pic, distance);
                                people_nearby_List.add(result);
                            }
                            people_nearby_Adapter = new PeopleNearbyAdapter(getContext(), people_nearby_List);
                            LinearLayoutManager people_layoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                            people_nearby_recycler_view.setLayoutManager(people_layoutManagaer);  // set LayoutManager to RecyclerView
                            people_nearby_recycler_view.setAdapter(people_nearby_Adapter);
                        }
                        else{
                            people_nearby_resultTxt.setText("No one available for a chat at the moment."); people_nearby_resultTxt.setVisibility(View.VISIBLE); people_nearby_recycler_view.setVisibility(View.GONE);
                        }
                    }
                    JSONArray newsfeedArray = json.getJSONArray("newsfeeds");
                    if(newsfeedArray.length() > 0) {
                        // The bound is 1, not the array length. For example, with 3 entries only
                        // index 0 is added, and the "view all" row below opens the rest.
                        for (int i = 0; i < 1; i++) { // only the latest
                            JSONObject json_data = newsfeedArray.getJSONObject(i);
                            String name = f.decrypt(json_data.getString("name"));
                            String pic = f.decrypt(json_data.getString("image"));
                            String title = f.decrypt(json_data.getString("title"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String date = f.decrypt(json_data.getString("date"));
                            String id = f.decrypt(json_data.getString("id"));
                            String subscribe = f.decrypt(json_data.getString("subscription"));
                            NewsFeedItem item = new NewsFeedItem(name, title, desc, pic, date, id, subscribe);
                            newsfeed_List.add(item);
                        }
                        newsfeed_Adapter = new NewsFeedRecyclerViewAdapter(getContext(), newsfeed_List);
                        LinearLayoutManager newsfeed_layoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                        newsfeed_recycler_view.setLayoutManager(newsfeed_layoutManagaer);  // set LayoutManager to RecyclerView
                        newsfeed_recycler_view.setAdapter(newsfeed_Adapter);
                        newsfeedRel.setVisibility(View.VISIBLE);
                        // With exactly 1 entry the card shows but the "view all" row keeps its
                        // layout visibility and gets no listener. With 2 or more it is shown and
                        // wired.
                        if(newsfeedArray.length() > 1) {
                            view_all_newsfeedRel.setVisibility(View.VISIBLE);
                            view_all_newsfeedRel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(getActivity(), SubscribedNewsfeedActivity.class);
                                    // Finishes the host activity after starting the full newsfeed
                                    // screen, as the floating button does.
                                    getActivity().startActivity(i); getActivity().finish();
                                }
                            });
                        }
                    }
                    else{
                        newsfeedRel.setVisibility(View.GONE);
                    }
                    JSONArray jlcomArray = json.getJSONArray("company");
                    if(jlcomArray.length() > 0) {
                        // Each pass overwrites the card's text, logo and click listener. With
                        // several entries, the card ends up showing and opening the last one.
                        for (int i = 0; i < jlcomArray.length(); i++) {
                            JSONObject json_data = jlcomArray.getJSONObject(i);
                            final String name = f.decrypt(json_data.getString("name"));
                            final String logo = f.decrypt(json_data.getString("logo"));
                            final String about = f.decrypt(json_data.getString("about"));
                            final String region = f.decrypt(json_data.getString("region"));
                            final String town = f.decrypt(json_data.getString("town"));
                            final String phone = f.decrypt(json_data.getString("phone"));
                            final String website = f.decrypt(json_data.getString("website"));
                            final String alt_phone = f.decrypt(json_data.getString("alt_phone"));
                            final String latitude = f.decrypt(json_data.getString("latitude"));
                            final String longitude = f.decrypt(json_data.getString("longitude"));
                            final String landmark = f.decrypt(json_data.getString("landmark"));
                            final String direction = f.decrypt(json_data.getString("direction"));
                            final String ghana_post = f.decrypt(json_data.getString("ghana_post"));
                            final String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));
                            final String token = f.decrypt(json_data.getString("id"));
                            // "cid" becomes the numeric id passed as "id", while the "id" field
                            // becomes the "token" extra.
                            final int id = Integer.parseInt( f.decrypt(json_data.getString("cid")) );

                            // The listener captures this pass's final locals. Each one is copied
                            // into an Intent extra when the card is tapped.
                            latest_companyRel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(getActivity(), CompanyActivity.class);
                                    // Passes "0" as "back_type" to `CompanyActivity`. Unlike the
                                    // newsfeed and advert paths, this does not finish the host
                                    // activity.
                                    i.putExtra("back_type", "0");
                                    // Appending "" turns the parsed int back into a string, so
                                    // every extra is sent as a String.
                                    i.putExtra("id", id+"");
                                    i.putExtra("token", token);
                                    i.putExtra("name", name);
                                    i.putExtra("logo", logo);
                                    i.putExtra("about", about);
                                    i.putExtra("region", region);
                                    i.putExtra("town", town);
                                    i.putExtra("landmark", landmark);
                                    i.putExtra("direction", direction);
                                    i.putExtra("ghana_post", ghana_post);
                                    i.putExtra("opening_hrs", opening_hrs);
                                    i.putExtra("latitude", latitude);
                                    i.putExtra("longitude", longitude);
                                    i.putExtra("phone", phone);
                                    i.putExtra("alt_phone", alt_phone);
                                    i.putExtra("website", website);
                                    getActivity().startActivity(i);
                                }
                            });

                            // The text fields are parsed as HTML, so any markup in them is
                            // rendered rather than shown as raw text.
                            nameTxt.setText(Html.fromHtml(name));
                            phoneTxt.setText(Html.fromHtml(phone));
                            landmarkTxt.setText(Html.fromHtml(landmark));
                            aboutTxt.setText(Html.fromHtml(about));
                            // Picasso loads the logo URL asynchronously into the image view.
                            Picasso.with(getActivity()).load(logo).into(logoimv);
                        }
                        latest_companyRel.setVisibility(View.VISIBLE);
                    }
                    else{
                        latest_companyRel.setVisibility(View.GONE);
                    }
                    // Only the last advert in the array is kept, because each pass overwrites the
                    // shared fields.
                    JSONArray jAddArray = json.getJSONArray("advert");
                    for (int i = 0; i < jAddArray.length(); i++) {
                        JSONObject json_data = jAddArray.getJSONObject(i);
                        title = f.decrypt(json_data.getString("title")); desc = f.decrypt(json_data.getString("desc"));
                        image = f.decrypt(json_data.getString("image")); link = f.decrypt(json_data.getString("link"));
                        more = f.decrypt(json_data.getString("more")); ad_token = f.decrypt(json_data.getString("id"));
                    }
                    // These run even when the advert array is empty, in which case the fields
                    // still hold null.
                    titleTxt.setText(title); descTxt.setText(desc);
                    Picasso.with(getContext()).load(image).into(ad_image);
                    // Set once per load and reads the fields at tap time, so it always acts on the
                    // latest stored advert.
                    ad_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(link == null) return; // no active advert: nothing to open
                            // A non-blank link opens in an external viewer through ACTION_VIEW. A
                            // blank one opens the in-app advert screen with the stored fields.
                            if(!link.trim().isEmpty()) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(browserIntent);
                            }
                            else {
                                Intent i = new Intent(getActivity(), AdvertActivity.class);
                                i.putExtra("image", image); i.putExtra("token", ad_token); i.putExtra("title", title);
                                i.putExtra("desc", desc); i.putExtra("more", more); startActivity(i);
                                // Closes the host activity after opening the advert screen. The
                                // external-link path above leaves it open.
                                getActivity().finish();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shown only for JSON parsing failures, after the stack trace is printed. Any
                    // sections filled before the failure stay on screen.
                    Toast.makeText(getActivity(), "Oops error occurred. Try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
