/*
 * Shows job search results in a RecyclerView, each row giving the company name, job title and
 * description. Tapping a row's result area opens SearchedJobActivity with every field of that
 * JobItem passed as intent extras. The adapter keeps the list it was given and reads rows from it
 * by position.
 */
package com.zalrelor.closeapp.other;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.SearchedJobActivity;

import java.util.Collections;
import java.util.List;

public class JobsSearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Starts as an empty list but the constructor always replaces it with the caller's list, which
     * must be non-null for getItemCount and binding to work.
     */
    List<JobItem> data = Collections.emptyList();
    private Context context;

    public JobsSearchResultsAdapter(Context context, List<JobItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent only for layout params; attachToRoot is false because
        // RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.jobs_search_results_item, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns MyHolder.
        final MyHolder myHolder = (MyHolder) holder;
        // Captured as final so the click listener opens the item bound at this moment.
        final JobItem current = data.get(position);
        myHolder.nameTxt.setText(current.getName());
        myHolder.titleTxt.setText(current.getTitle());
        myHolder.descTxt.setText(current.getDesc());

        // Set again on each bind so a recycled holder always opens the item it currently shows.
        myHolder.result_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SearchedJobActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Appending "" turns a null value into the text "null", so a missing deadline
                // arrives as "null". Extras without this, such as token, can still arrive as null.
                i.putExtra("title", current.getTitle()+"");
                i.putExtra("desc", current.getDesc()+"");
                i.putExtra("requirement", current.getRequirement()+"");
                i.putExtra("qualification", current.getQualification()+"");
                i.putExtra("how_to_apply", current.getHowToApply()+"");
                i.putExtra("deadline", current.getDeadline()+"");

                // Converts the int id to text, for example 42 becomes "42".
                i.putExtra("id", current.getId()+"");
                i.putExtra("token", current.getToken());
                i.putExtra("name", current.getName());
                i.putExtra("logo", current.getLogo());
                i.putExtra("about", current.getAbout());

                i.putExtra("region", current.getRegion());
                i.putExtra("town", current.getTown());
                i.putExtra("landmark", current.getLandmark());
                i.putExtra("opening_hrs", current.getOpeningHrs());
                i.putExtra("direction", current.getDirection());

                i.putExtra("ghana_post", current.getGhana_post());
                i.putExtra("latitude",current.getLatitude());
                i.putExtra("longitude", current.getLongitude());
                i.putExtra("phone", current.getPhone());
                i.putExtra("alt_phone", current.getAlt_phone());
                i.putExtra("website", current.getWebsite());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the three text views and the clickable result area once per created holder.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, titleTxt, descTxt;
        RelativeLayout result_area;

        public MyHolder(View itemView) {
            super(itemView);
            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            titleTxt = (TextView) itemView.findViewById(R.id.titleTxt);
            descTxt = (TextView) itemView.findViewById(R.id.descTxt);

            result_area = (RelativeLayout) itemView.findViewById(R.id.result_area);
        }
    }
}
