/*
 * Shows company search results in a RecyclerView, one row per CompanyItem with its name, landmark,
 * phone and logo, and opens CompanyActivity for the tapped company. onCreateViewHolder inflates a
 * row and wraps it in MyHolder, which looks up its views once. onBindViewHolder fills those views
 * from the list element at that position and attaches a click listener that copies every field of
 * the item into Intent extras. getItemCount tells the RecyclerView how many rows to request.
 */
package com.zalrelor.closeapp.other;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class CompaniesSearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts as an empty list, then the constructor stores the caller's list by reference; edits
     * to that list appear only after the RecyclerView is notified.
     */
    List<CompanyItem> data = Collections.emptyList();

    public CompaniesSearchResultsAdapter(Context context, List<CompanyItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // INFLATE THE VIEW and RETURN VIEW HOLDER
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the row gets the RecyclerView's layout
        // params while the RecyclerView itself decides when to attach it.
        View view = inflater.inflate(R.layout.companies_search_results_item, parent, false);

        MyHolder holder = new MyHolder(view);
        return holder;

    }

    // BIND THE DATA
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // CAST THE HOLDER to MyHolder
        MyHolder myHolder = (MyHolder) holder;

        // GET ONE Item FROM LIST AT THE POSITION
        final CompanyItem current = data.get(position);

        // CHANGE THE NAME AND IMAGE ON THE HOLDER INSTANCE
        myHolder.nameTxt.setText(current.getName());
        // The location line shows the landmark field, not the town or region.
        myHolder.locationTxt.setText(current.getLandmark());
        myHolder.phoneTxt.setText(current.getPhone());

        // Picasso loads the logo asynchronously and targets this holder's ImageView, so a recycled
        // holder picks up the newest request.
        Picasso.with(context).load(current.getLogo()).into(myHolder.thumbnail);


        // The listener captures current, the item bound right now, so after recycling a later bind
        // replaces it with a listener for the correct company.
        myHolder.result_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(context, CompanyActivity.class);
                i.putExtra("token", current.getToken());
                i.putExtra("back_type", "0");
                // The int id is turned into a String so CompanyActivity reads it like the other
                // text extras.
                i.putExtra("id", "" + current.getId());
                i.putExtra("name", current.getName());
                i.putExtra("logo", current.getLogo());
                i.putExtra("about", current.getAbout());
                i.putExtra("region", current.getRegion());
                i.putExtra("town", current.getTown());
                i.putExtra("landmark", current.getLandmark());
                i.putExtra("direction", current.getDirection());
                i.putExtra("ghana_post", current.getGhana_post());
                i.putExtra("opening_hrs", current.getOpeningHrs());
                i.putExtra("latitude", current.getLatitude());
                i.putExtra("longitude", current.getLongitude());
                i.putExtra("phone", current.getPhone());
                i.putExtra("alt_phone", current.getAlt_phone());
                i.putExtra("website", current.getWebsite());
                i.putExtra("service_token", current.getServiceToken());
                i.putExtra("service_name", current.getServiceName());
                i.putExtra("category_token", current.getCategoryToken());
                i.putExtra("category_name", current.getCategoryName());
                context.startActivity(i);
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // INNER VIEW HOLDER CLASS FOR ONE SEARCH RESULT
    class MyHolder extends RecyclerView.ViewHolder {

        TextView nameTxt;
        TextView locationTxt;
        TextView phoneTxt;
        ImageView thumbnail;
        RelativeLayout result_area;

        // INITIALIZE VIEWS
        public MyHolder(View itemView) {
            super(itemView);

            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            locationTxt = (TextView) itemView.findViewById(R.id.locationTxt);
            phoneTxt = (TextView) itemView.findViewById(R.id.phoneTxt);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            result_area = (RelativeLayout) itemView.findViewById(R.id.result_area);

        }

    }

}
