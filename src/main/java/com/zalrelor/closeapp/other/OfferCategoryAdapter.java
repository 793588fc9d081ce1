/*
 * Lists offer categories in a RecyclerView from OfferCategoryData rows, each with a name and a
 * drawable resource id, and sends a tap to an offers screen chosen by the row's numeric id. Rows
 * are inflated once in onCreateViewHolder and refilled for each position in onBindViewHolder. The
 * switch in the click listener is the only code here that gives the ids 1, 2 and 3 a meaning. A
 * new category therefore needs both a data entry and a case in that switch.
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
import com.zalrelor.closeapp.activity.NearbyOffersActivity;
import com.zalrelor.closeapp.activity.SubscribedOffersActivity;

import java.util.Collections;
import java.util.List;

public class OfferCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    List<OfferCategoryData> data = Collections.emptyList();
    private Context context;

    public OfferCategoryAdapter(Context context, List<OfferCategoryData> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.offer_category_item, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyHolder myHolder = (MyHolder) holder;
        final OfferCategoryData current = data.get(position);
        myHolder.nameTxt.setText(current.getName());
        // getImage holds a resource id that is set directly with no network load, so it must refer
        // to an existing drawable.
        myHolder.image.setImageResource(current.getImage());

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                // For example, id 2 builds the NearbyOffersActivity Intent with the boolean extra
                // country set to true, while id 1 builds the same screen without that extra.
                switch (current.getId()) {
                    case 1: // Near Me
                        i = new Intent(context, NearbyOffersActivity.class);
                        break;
                    case 2: // The Whole Country: the nearby offers screen, told to load the country's offers
                        i = new Intent(context, NearbyOffersActivity.class).putExtra("country", true);
                        break;
                    case 3: // Subscribed
                        i = new Intent(context, SubscribedOffersActivity.class);
                        break;
                    default:
                        // Any other id returns before startActivity, so tapping that row does
                        // nothing.
                        return;
                }
                // The flag is added once after the switch, so every case gets it; it lets a
                // non-Activity context start the screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView nameTxt;
        ImageView image;

        public MyHolder(View itemView) {
            super(itemView);
            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
