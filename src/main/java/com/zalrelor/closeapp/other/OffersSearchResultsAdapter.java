/*
 * Shows offer search results in a RecyclerView, one row per OfferItem, with name, title,
 * description and an optional thumbnail. The rows are inflated and cached in MyHolder, and
 * onBindViewHolder fills them for each position and resets the thumbnail's visibility for recycled
 * holders. A tap on the row's result_area opens SearchedOfferActivity and passes every field of
 * the offer as a string extra. Because the item travels through those extras, the extra names here
 * form the contract with that screen.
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
import com.zalrelor.closeapp.activity.SearchedOfferActivity;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class OffersSearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    List<OfferItem> data = Collections.emptyList();
    private Context context;

    public OffersSearchResultsAdapter(Context context, List<OfferItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.offers_search_results_item, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyHolder myHolder = (MyHolder) holder;
        final OfferItem current = data.get(position);
        // Unlike the news feed adapter, these fields are set as plain text with no HTML parsing.
        myHolder.nameTxt.setText(current.getName());
        myHolder.titleTxt.setText(current.getTitle());
        myHolder.descTxt.setText(current.getDesc());

        if (current.getImage() != null && !current.getImage().trim().isEmpty()) {
            // Visibility is restored on every bind because a reused holder may have been hidden
            // for an earlier result with no image.
            myHolder.thumbnail.setVisibility(View.VISIBLE);
            Picasso.with(context).load(current.getImage()).into(myHolder.thumbnail);
        } else {
            myHolder.thumbnail.setVisibility(View.GONE);
        }

        // The listener is attached to result_area rather than to itemView, so only taps that land
        // inside that layout open the offer.
        myHolder.result_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of OfferItem's 26 fields is copied below, so a field added to OfferItem
                // must also be added here before it can reach SearchedOfferActivity.
                Intent i = new Intent(context, SearchedOfferActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Appending "" turns the int into a String, for example 42 becomes "42", so these
                // extras are stored as Strings; reading them with getIntExtra would return the
                // default value.
                i.putExtra("id", current.getId() + "");
                i.putExtra("subscription", current.getSubscription() + "");
                i.putExtra("status", current.getStatus() + "");
                i.putExtra("user_type", current.getUser_type() + "");
                i.putExtra("name", current.getName());
                i.putExtra("status_text", current.getStatusText());
                i.putExtra("target", current.getTarget());
                i.putExtra("token", current.getToken());
                i.putExtra("logo", current.getLogo());
                i.putExtra("about", current.getAbout());

                i.putExtra("region", current.getRegion());
                i.putExtra("town", current.getTown());
                i.putExtra("landmark", current.getLandmark());
                i.putExtra("opening_hrs", current.getOpeningHrs());
                i.putExtra("direction", current.getDirection());

                i.putExtra("ghana_post", current.getGhana_post());
                i.putExtra("latitude", current.getLatitude());
                i.putExtra("longitude", current.getLongitude());
                i.putExtra("phone", current.getPhone());
                i.putExtra("alt_phone", current.getAlt_phone());
                i.putExtra("website", current.getWebsite());

                i.putExtra("title", current.getTitle());
                i.putExtra("image", current.getImage());
                i.putExtra("desc", current.getDesc());
                i.putExtra("date", current.getDate());
                i.putExtra("fid", current.getFid());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * thumbnail is bound to the view with id image, and result_area must be a RelativeLayout in
     * the row layout or the cast fails.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, titleTxt, descTxt;
        ImageView thumbnail;
        RelativeLayout result_area;

        public MyHolder(View itemView) {
            super(itemView);
            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            titleTxt = (TextView) itemView.findViewById(R.id.titleTxt);
            descTxt = (TextView) itemView.findViewById(R.id.descTxt);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            result_area = (RelativeLayout) itemView.findViewById(R.id.result_area);
        }
    }
}
