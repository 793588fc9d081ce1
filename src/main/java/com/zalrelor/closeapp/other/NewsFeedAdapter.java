/*
 * Binds NewsFeedItem records to list rows that show an HTML-formatted title, description and date,
 * plus an image when one is given. getView inflates a new row on every call and stores a holder in
 * its tag. Tapping the image shows it enlarged in a dialog. The action icon opens a popup offering
 * subscribe or unsubscribe according to the item's subscription string, and either choice starts
 * an activity with the item's id and name.
 */
package com.zalrelor.closeapp.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.SubscribeToNewsFeedActivity;
import com.zalrelor.closeapp.activity.UnsubscribeToNewsFeedActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedAdapter extends BaseAdapter {

    Context mContext;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Held by reference, so the adapter always reads the caller's current list. Positions must
     * stay within its size between notifications.
     */
    private List<NewsFeedItem> newsfeedlist = null;
    private ArrayList<NewsFeedItem> arraylist;
    private Functions f = new Functions();

    public NewsFeedAdapter(Activity activity, Context context, List<NewsFeedItem> newsfeedlist) {
        this.activity = activity;
        mContext = context;
        this.newsfeedlist = newsfeedlist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<NewsFeedItem>();
        this.arraylist.addAll(newsfeedlist);
    }

    public class ViewHolder {
        ImageView image , action;
        TextView titleTxt , descTxt , dateTxt;
    }

    @Override
    public int getCount() {
        return newsfeedlist.size();
    }

    @Override
    public NewsFeedItem getItem(int position) {
        return newsfeedlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

            // No reuse check is made, so every bind inflates a fresh row. State set on one row,
            // such as a hidden image, therefore never carries over to another position.
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.newsfeed_item, null);
            // Locate the views in newsfeed_item.xml
            holder.titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            holder.descTxt = (TextView) view.findViewById(R.id.descTxt);
            holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.action = (ImageView) view.findViewById(R.id.action);

            view.setTag(holder);
         holder.titleTxt.setText(Html.fromHtml(newsfeedlist.get(position).getTitle()));

        // An image string that is empty or only whitespace hides the image view instead of loading
        // it. trim() is used only for this test, and Picasso loads the untrimmed string.
        if(!newsfeedlist.get(position).getImage().trim().isEmpty()) {
            Picasso.with(mContext).load(newsfeedlist.get(position).getImage()).into(holder.image);
        }else{
            holder.image.setVisibility(View.GONE);
        }

        // The listener is attached even when the image is GONE. A gone view receives no taps, so
        // it only acts on rows that have an image.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                View mView = activity.getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                PhotoView photoView = (PhotoView) mView.findViewById(R.id.imageView);

                Picasso.with(mContext).load(newsfeedlist.get(position).getImage()).into(photoView);

                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        holder.descTxt.setText(Html.fromHtml(newsfeedlist.get(position).getDesc()));
        holder.dateTxt.setText(Html.fromHtml(newsfeedlist.get(position).getDate()));

        holder.action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Creating the instance of PopupMenu

                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                // The popup takes its style from the themed wrapper and is anchored to the tapped
                // action icon.
                PopupMenu popup = new PopupMenu(wrapper, v);

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.newsfeed_popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.subscribe:
                                Intent subscribe = new Intent(mContext, SubscribeToNewsFeedActivity.class);

                                // FLAG_ACTIVITY_NEW_TASK lets the launch work when mContext is not
                                // an Activity context. The host activity stays open, so going back
                                // returns to the feed.
                                subscribe.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                subscribe.putExtra("id", newsfeedlist.get(position).getId());
                                // Only id and name are passed on; the title, description and image
                                // are not sent to the subscription screens.
                                subscribe.putExtra("name", newsfeedlist.get(position).getName());

                                mContext.startActivity(subscribe);
                                break;

                            case R.id.unsubscribe:
                                Intent unsubscribe = new Intent(mContext, UnsubscribeToNewsFeedActivity.class);
                                unsubscribe.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                unsubscribe.putExtra("id", newsfeedlist.get(position).getId());
                                unsubscribe.putExtra("name", newsfeedlist.get(position).getName());

                                mContext.startActivity(unsubscribe);
                                break;

                        }
                        // Returns true for any item, so the click counts as handled even when no
                        // case matched.
                        return true;
                    }
                });

                Menu popupMenu = popup.getMenu();

                String subscription = newsfeedlist.get(position).getSubscription();

                // Subscription "0" hides unsubscribe, and "1" hides subscribe. Any other string
                // leaves both visible. equals is called on the value itself, so it must not be
                // null.
                if (subscription.equals("0")) {
                    popupMenu.findItem(R.id.unsubscribe).setVisible(false);
                } else if (subscription.equals("1")) {
                    popupMenu.findItem(R.id.subscribe).setVisible(false);
                }

                popup.show();//showing popup menu
            }
        });
        return view;
    }
}
