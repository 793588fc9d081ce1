/*
 * Binds a list of offer items to rows of a list view. Each row shows the offer's title,
 * description and date rendered as HTML, plus an image that Picasso loads. Tapping the image opens
 * a dialog with a zoomable copy of it. Tapping the action icon opens a popup menu whose entries
 * start the contacts insert screen, the dialer or other app screens, passing the tapped item's
 * fields as extras. Which entries show depends on the item's user type and subscription, and on
 * whether the item's id equals the adapter's userid.
 */
package com.zalrelor.closeapp.other;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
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
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.DeleteOfferActivity;
import com.zalrelor.closeapp.activity.MessageActivity;
import com.zalrelor.closeapp.activity.OfferSubscriptionActivity;
import com.zalrelor.closeapp.activity.PauseOfferActivity;
import com.zalrelor.closeapp.activity.UnsubscribeOfferActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows all read from offerlist by position, so the list and the positions the view
 * asks for must stay in step.
 */
public class MemberOffersAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    /**
     * The caller's own list, not a copy; getCount, getItem and getView all read it, so changes the
     * caller makes to it show up here.
     */
    private List<OfferItem> offerlist = null;
    /**
     * Filled once in the constructor with the same item references as offerlist; later additions
     * to or removals from offerlist do not change it.
     */
    private ArrayList<OfferItem> arraylist;
    /**
     * Compared with each item's getId to decide whether the popup shows the owner actions (pause,
     * delete) or the visitor actions.
     */
    private int userid;
    /**
     * Needed where a plain Context will not do: building dialogs, requesting runtime permissions
     * and finishing the screen after delete or pause.
     */
    Activity activity;
    private Functions f = new Functions();




    public MemberOffersAdapter(int userid, Activity activity, Context context, List<OfferItem> offerlist) {
        this.activity = activity;
        mContext = context;
        this.offerlist = offerlist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<OfferItem>();
        this.arraylist.addAll(offerlist);
        this.userid = userid;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById on each bind.
     */
    public class ViewHolder {
        TextView titleTxt;
         TextView descTxt;
        TextView dateTxt;
        ImageView image;
        ImageView action;

    }

    @Override
    public int getCount() {
        return offerlist.size();
    }

    @Override
    public OfferItem getItem(int position) {
        return offerlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means no row is available for recycling, so a new one is inflated and its
        // holder built; otherwise the holder stored in the tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent; the list view attaches the returned row itself.
            view = inflater.inflate(R.layout.member_offers_item, null);
            // Locate the views in member_offers_item.xml
            holder.titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            holder.descTxt = (TextView) view.findViewById(R.id.descTxt);
            holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.action = (ImageView) view.findViewById(R.id.action);
            // Storing the holder in the tag is what lets the else branch below find it again on a
            // recycled row.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
        holder.titleTxt.setText(Html.fromHtml(offerlist.get(position).getTitle()));
        // Set the results into ImageView
        Picasso.with(mContext)
                .load(offerlist.get(position).getImage())
                .into(holder.image);

        // Listeners are set again on every bind, so a recycled row's listener captures the current
        // position, not the one the row first showed.
        holder.image.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                                                // The dialog is built from the activity, since a
                                                // dialog window needs an activity to attach to.
                                                AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                        View mView = activity.getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                        PhotoView mPhotoView = (PhotoView) mView.findViewById(R.id.imageView);

                        // Loads the same image URL as the row into the PhotoView, which lets the
                        // user pinch to zoom.
                        Picasso.with(mContext)
                        .load(offerlist.get(position).getImage())
                        .into(mPhotoView);
                        mBuilder.setView(mView);
                        AlertDialog mDialog = mBuilder.create();
                        mDialog.show();
                    }
                });



        holder.descTxt.setText(Html.fromHtml(offerlist.get(position).getDesc()));
        holder.dateTxt.setText(Html.fromHtml(offerlist.get(position).getDate()));

        holder.action.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Wrapping the context applies the PopupMenu style to the menu; the menu
                        // is anchored to the tapped action icon.
                        ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                        PopupMenu popup = new PopupMenu(ctw,view);
                        popup.getMenuInflater().inflate(R.menu.offer_popup_menu, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Each case reads the item at the captured position and starts a
                                // screen with NEW_TASK, because mContext may not be an activity.
                                switch (item.getItemId()) {
                                    case R.id.save_contact:
                                        // Opens the system insert-contact screen with the offer's
                                        // name and phone filled in; the user still confirms the
                                        // save there.
                                        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                                        contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                                        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, offerlist.get(position).getName());
                                        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, offerlist.get(position).getPhone());

                                        mContext.startActivity(contactIntent);
                                        break;
                                    case R.id.call:
                                        // Builds a tel URI from the raw phone string, for example
                                        // phone 5550100 gives tel:5550100.
                                        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + offerlist.get(position).getPhone()));
                                        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // Without CALL_PHONE granted, the permission is requested
                                        // with request code 1 and the call is not placed; the user
                                        // has to choose Call again after granting it.
                                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                            break;
                                        }
                                        mContext.startActivity(call);
                                        break;
                                    case R.id.view_profile:
                                        Intent mainIntent = new Intent(mContext, CompanyActivity.class);
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The numeric id is turned into a String by concatenating
                                        // it with an empty string, so the receiving screen must
                                        // read it as a String extra.
                                        mainIntent.putExtra("id", "" + offerlist.get(position).getId());
                                        mainIntent.putExtra("token", offerlist.get(position).getToken());
                                        mainIntent.putExtra("back_type","0");
                                        mainIntent.putExtra("name", offerlist.get(position).getName());
                                        mainIntent.putExtra("logo", offerlist.get(position).getLogo());
                                        mainIntent.putExtra("about", offerlist.get(position).getAbout());
                                        mainIntent.putExtra("region", offerlist.get(position).getRegion());
                                        mainIntent.putExtra("town", offerlist.get(position).getTown());
                                        mainIntent.putExtra("landmark", offerlist.get(position).getLandmark());
                                        mainIntent.putExtra("opening_hrs", offerlist.get(position).getOpeningHrs());
                                        mainIntent.putExtra("direction", offerlist.get(position).getDirection());
                                        mainIntent.putExtra("ghana_post", offerlist.get(position).getGhana_post());
                                        mainIntent.putExtra("latitude", offerlist.get(position).getLatitude());
                                        mainIntent.putExtra("longitude", offerlist.get(position).getLongitude());
                                        mainIntent.putExtra("phone", offerlist.get(position).getPhone());
                                        mainIntent.putExtra("alt_phone", offerlist.get(position).getAlt_phone());
                                        mainIntent.putExtra("website", offerlist.get(position).getWebsite());

                                        mContext.startActivity(mainIntent);
                                        break;

                                    // Delete and pause send getFid under the id key, while the
                                    // profile, message and subscribe cases send getId.
                                    case R.id.delete:
                                        Intent deleteIntent = new Intent(mContext, DeleteOfferActivity.class);
                                        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        deleteIntent.putExtra("title", offerlist.get(position).getTitle());
                                        deleteIntent.putExtra("image", offerlist.get(position).getImage());
                                        deleteIntent.putExtra("desc", offerlist.get(position).getDesc());
                                        deleteIntent.putExtra("status", offerlist.get(position).getStatusText());
                                        deleteIntent.putExtra("date", offerlist.get(position).getDate());
                                        deleteIntent.putExtra("target", offerlist.get(position).getTarget());
                                        deleteIntent.putExtra("id", offerlist.get(position).getFid());

                                        mContext.startActivity(deleteIntent);

                                        // The current screen is finished right after the delete
                                        // screen starts, so returning does not land on this list.
                                        activity.finish();
                                        break;

                                    case R.id.pause:
                                        Intent pauseIntent = new Intent(mContext, PauseOfferActivity.class);
                                        pauseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        pauseIntent.putExtra("title", offerlist.get(position).getTitle());
                                        pauseIntent.putExtra("image", offerlist.get(position).getImage());
                                        pauseIntent.putExtra("desc", offerlist.get(position).getDesc());
                                        pauseIntent.putExtra("status", offerlist.get(position).getStatusText());
                                        pauseIntent.putExtra("date", offerlist.get(position).getDate());
                                        pauseIntent.putExtra("target", offerlist.get(position).getTarget());
                                        pauseIntent.putExtra("id", offerlist.get(position).getFid());

                                        mContext.startActivity(pauseIntent);

                                        activity.finish();
                                        break;
                                    case R.id.message:
                                        Intent messageIntent = new Intent(mContext, MessageActivity.class);
                                        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The message screen takes the id under toid, not id, and
                                        // the logo under image.
                                        messageIntent.putExtra("toid", "" + offerlist.get(position).getId());
                                        messageIntent.putExtra("token", offerlist.get(position).getToken());
                                        messageIntent.putExtra("back_type","0");
                                        messageIntent.putExtra("name", offerlist.get(position).getName());
                                        messageIntent.putExtra("image", offerlist.get(position).getLogo());

                                        mContext.startActivity(messageIntent);
                                        break;

                                    case R.id.subscribe:

                                        Intent subscribeIntent = new Intent(mContext, OfferSubscriptionActivity.class);
                                        subscribeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        subscribeIntent.putExtra("id", "" + offerlist.get(position).getId());
                                        subscribeIntent.putExtra("token", offerlist.get(position).getToken());
                                        subscribeIntent.putExtra("name", offerlist.get(position).getName());
                                        mContext.startActivity(subscribeIntent);
                                        break;

                                    case R.id.unsubscribe:

                                        Intent unsubscribeIntent = new Intent(mContext, UnsubscribeOfferActivity.class);
                                        unsubscribeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        unsubscribeIntent.putExtra("id", "" + offerlist.get(position).getId());
                                        unsubscribeIntent.putExtra("token", offerlist.get(position).getToken());
                                        unsubscribeIntent.putExtra("name", offerlist.get(position).getName());
                                        mContext.startActivity(unsubscribeIntent);
                                        break;
                                }

                                // True is returned for every item, known or not, so the click
                                // always counts as handled.
                                return true;
                            }
                        });
                        // Visibility is set on the menu after its listener is attached and before
                        // it is shown, so hidden entries can never be clicked.
                        Menu popupMenu = popup.getMenu();
                        // For example, user type 2, subscription 1 and an id that differs from
                        // userid leave message and unsubscribe visible among the switch's entries.
                        int user_type = offerlist.get(position).getUser_type();
                        int subscription = offerlist.get(position).getSubscription();

                        // User type 2 hides the profile, save contact and call entries; other
                        // values leave them to the rules below.
                        if(user_type == 2){
                            popupMenu.findItem(R.id.view_profile).setVisible(false);
                            popupMenu.findItem(R.id.save_contact).setVisible(false);
                            popupMenu.findItem(R.id.call).setVisible(false);

                        }
                        // Subscription 0 hides unsubscribe and 1 hides subscribe; any other value
                        // leaves both visible.
                        if(subscription == 0){
                            popupMenu.findItem(R.id.unsubscribe).setVisible(false);
                        }else if(subscription == 1){
                            popupMenu.findItem(R.id.subscribe).setVisible(false);
                        }

                        // An item whose id equals userid gets only pause and delete among the
                        // switch's entries. This also overrides the subscription choice above. Any
                        // other item hides pause and delete.
                        if(userid == offerlist.get(position).getId()){
                            popupMenu.findItem(R.id.subscribe).setVisible(false);
                            popupMenu.findItem(R.id.unsubscribe).setVisible(false);
                            popupMenu.findItem(R.id.view_profile).setVisible(false);
                            popupMenu.findItem(R.id.message).setVisible(false);
                            popupMenu.findItem(R.id.save_contact).setVisible(false);
                            popupMenu.findItem(R.id.call).setVisible(false);
                        }else{
                            popupMenu.findItem(R.id.pause).setVisible(false);
                            popupMenu.findItem(R.id.delete).setVisible(false);
                        }

                        popup.show();
                    }
                });



        // The same view, whether new or recycled, is returned with its fields and listeners
        // refreshed for this position.
        return view;
    }
}
