/*
 * Shows nearby people in a RecyclerView, one row per PeopleNearbyItem, with a name, a distance
 * string and an optional profile picture. Rows are inflated and cached in MyHolder, and each bind
 * either starts a Picasso load or clears the picture, so a reused row never keeps a stale picture.
 * Tapping a row opens MessageActivity addressed to that person.
 */
package com.zalrelor.closeapp.other;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.MessageActivity;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class PeopleNearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    List<PeopleNearbyItem> data = Collections.emptyList();
    private Context context;

    public PeopleNearbyAdapter(Context context, List<PeopleNearbyItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.people_nearby_item, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyHolder myHolder = (MyHolder) holder;
        final PeopleNearbyItem current = data.get(position);
        myHolder.nameTxt.setText(current.getName());
        // The distance is shown exactly as the item stores it, with no formatting here.
        myHolder.distanceTxt.setText(current.getDistance());

        if (current.getPic() != null && !current.getPic().trim().isEmpty()) {
            // The picture passes through CircleTransform before Picasso places it in the view.
            Picasso.with(context).load(current.getPic()).transform(new CircleTransform())
                    .into(myHolder.image);
        } else {
            // Canceling the request stops a load still pending from an earlier bind of this reused
            // view from arriving later, and clearing the drawable removes any picture already
            // shown.
            Picasso.with(context).cancelRequest(myHolder.image);
            myHolder.image.setImageDrawable(null);
        }

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, MessageActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("name", current.getName());
                i.putExtra("image", current.getPic());
                // Appending "" stores the id as a String extra, whatever type getId returns.
                i.putExtra("toid", current.getId() + "");
                // back_type is always the string "0" for taps from this list.
                i.putExtra("back_type", "0");
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, distanceTxt;
        ImageView image;

        public MyHolder(View itemView) {
            super(itemView);
            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            distanceTxt = (TextView) itemView.findViewById(R.id.distanceTxt);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
