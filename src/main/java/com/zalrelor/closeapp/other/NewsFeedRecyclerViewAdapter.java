/*
 * Shows news feed entries in a RecyclerView, one row per NewsFeedItem, with HTML-formatted name,
 * title, description and date, and an optional picture. The row views are inflated and cached in
 * MyHolder, and onBindViewHolder fills them for each position. Because holders are reused, each
 * bind sets every view it owns, including the picture's visibility. Tapping a row opens
 * NewsFeedActivity with the entry's name and id.
 */
package com.zalrelor.closeapp.other;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.NewsFeedActivity;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class NewsFeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    List<NewsFeedItem> data = Collections.emptyList();
    private Context context;

    public NewsFeedRecyclerViewAdapter(Context context, List<NewsFeedItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.newsfeed_recycler_item, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyHolder myHolder = (MyHolder) holder;
        final NewsFeedItem current = data.get(position);
        // Html.fromHtml parses each field as markup, so tags and entities in the text appear as
        // styled characters rather than raw text.
        myHolder.nameTxt.setText(Html.fromHtml(current.getName()));
        myHolder.titleTxt.setText(Html.fromHtml(current.getTitle()));
        myHolder.descTxt.setText(Html.fromHtml(current.getDesc()));
        myHolder.dateTxt.setText(Html.fromHtml(current.getDate()));

        if (current.getImage() != null && !current.getImage().trim().isEmpty()) {
            // Visibility is set back to VISIBLE on every bind because this holder may have been
            // hidden for an earlier entry that had no picture.
            myHolder.image.setVisibility(View.VISIBLE);
            Picasso.with(context).load(current.getImage()).into(myHolder.image);
        } else {
            // GONE collapses the picture's space, so an entry without a picture shows no blank
            // gap.
            myHolder.image.setVisibility(View.GONE);
        }

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, NewsFeedActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("name", current.getName());
                // Only the name and id are sent in the Intent; title, description, date and image
                // are not passed.
                i.putExtra("id", current.getId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the four text views and the picture view once per inflated row.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, titleTxt, descTxt, dateTxt;
        ImageView image;

        public MyHolder(View itemView) {
            super(itemView);
            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            titleTxt = (TextView) itemView.findViewById(R.id.titleTxt);
            descTxt = (TextView) itemView.findViewById(R.id.descTxt);
            dateTxt = (TextView) itemView.findViewById(R.id.dateTxt);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
