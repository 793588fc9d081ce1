package com.zalrelor.closeapp.other;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

import java.util.List;

public class OfferAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    private List<OfferItem> offerlist = null;
    private int userid;
    Activity activity;

    public OfferAdapter(int userid, Activity activity, Context context, List<OfferItem> offerlist) {
        this.activity = activity;
        mContext = context;
        this.offerlist = offerlist;
        inflater = LayoutInflater.from(mContext);
        this.userid = userid;
    }

    public class ViewHolder {
        TextView nameTxt;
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.offer_item, null);
            // Locate the views in offer_item.xml
            holder.nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            holder.titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            holder.descTxt = (TextView) view.findViewById(R.id.descTxt);
            holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.action = (ImageView) view.findViewById(R.id.action);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final OfferItem current = offerlist.get(position);

        holder.nameTxt.setText(Html.fromHtml(current.getName()));
        holder.titleTxt.setText(Html.fromHtml(current.getTitle()));
        holder.descTxt.setText(Html.fromHtml(current.getDesc()));
        holder.dateTxt.setText(Html.fromHtml(current.getDate()));

        // Set the results into ImageView
        if (current.getImage() != null && !current.getImage().trim().isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load(current.getImage())
                    .into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.image.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                        View mView = activity.getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                        PhotoView mPhotoView = (PhotoView) mView.findViewById(R.id.imageView);

                        Picasso.with(mContext)
                                .load(current.getImage())
                                .into(mPhotoView);
                        mBuilder.setView(mView);
                        AlertDialog mDialog = mBuilder.create();
                        mDialog.show();
                    }
                });

        holder.action.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                        PopupMenu popup = new PopupMenu(ctw, view);
                        popup.getMenuInflater().inflate(R.menu.offer_popup_menu, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.save_contact:
                                        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                                        contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                                        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, current.getName());
                                        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, current.getPhone());

                                        mContext.startActivity(contactIntent);
                                        break;
                                    case R.id.call:
                                        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + current.getPhone()));
                                        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
                                        mContext.startActivity(call);
                                        break;
                                    case R.id.view_profile:
                                        Intent mainIntent = new Intent(mContext, CompanyActivity.class);
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mainIntent.putExtra("id", "" + current.getId());
                                        mainIntent.putExtra("token", current.getToken());
                                        mainIntent.putExtra("back_type", "0");
                                        mainIntent.putExtra("name", current.getName());
                                        mainIntent.putExtra("logo", current.getLogo());
                                        mainIntent.putExtra("about", current.getAbout());
                                        mainIntent.putExtra("region", current.getRegion());
                                        mainIntent.putExtra("town", current.getTown());
                                        mainIntent.putExtra("landmark", current.getLandmark());
                                        mainIntent.putExtra("opening_hrs", current.getOpeningHrs());
                                        mainIntent.putExtra("direction", current.getDirection());
                                        mainIntent.putExtra("ghana_post", current.getGhana_post());
                                        mainIntent.putExtra("latitude", current.getLatitude());
                                        mainIntent.putExtra("longitude", current.getLongitude());
                                        mainIntent.putExtra("phone", current.getPhone());
                                        mainIntent.putExtra("alt_phone", current.getAlt_phone());
                                        mainIntent.putExtra("website", current.getWebsite());

                                        mContext.startActivity(mainIntent);
                                        break;

                                    case R.id.delete:
                                        Intent deleteIntent = new Intent(mContext, DeleteOfferActivity.class);
                                        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        deleteIntent.putExtra("title", current.getTitle());
                                        deleteIntent.putExtra("image", current.getImage());
                                        deleteIntent.putExtra("desc", current.getDesc());
                                        deleteIntent.putExtra("status", current.getStatusText());
                                        deleteIntent.putExtra("date", current.getDate());
                                        deleteIntent.putExtra("target", current.getTarget());
                                        deleteIntent.putExtra("id", current.getFid());

                                        mContext.startActivity(deleteIntent);

                                        activity.finish();
                                        break;

                                    case R.id.pause:
                                        Intent pauseIntent = new Intent(mContext, PauseOfferActivity.class);
                                        pauseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        pauseIntent.putExtra("title", current.getTitle());
                                        pauseIntent.putExtra("image", current.getImage());
                                        pauseIntent.putExtra("desc", current.getDesc());
                                        pauseIntent.putExtra("status", current.getStatusText());
                                        pauseIntent.putExtra("date", current.getDate());
                                        pauseIntent.putExtra("target", current.getTarget());
                                        pauseIntent.putExtra("id", current.getFid());

                                        mContext.startActivity(pauseIntent);

                                        activity.finish();
                                        break;

                                    case R.id.message:
                                        Intent messageIntent = new Intent(mContext, MessageActivity.class);
                                        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        messageIntent.putExtra("toid", "" + current.getId());
                                        messageIntent.putExtra("token", current.getToken());
                                        messageIntent.putExtra("back_type", "0");
                                        messageIntent.putExtra("name", current.getName());
                                        messageIntent.putExtra("image", current.getLogo());

                                        mContext.startActivity(messageIntent);
                                        break;

                                    case R.id.subscribe:
                                        Intent subscribeIntent = new Intent(mContext, OfferSubscriptionActivity.class);
                                        subscribeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        subscribeIntent.putExtra("id", "" + current.getId());
                                        subscribeIntent.putExtra("token", current.getToken());
                                        subscribeIntent.putExtra("name", current.getName());
                                        mContext.startActivity(subscribeIntent);
                                        break;

                                    case R.id.unsubscribe:
                                        Intent unsubscribeIntent = new Intent(mContext, UnsubscribeOfferActivity.class);
                                        unsubscribeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        unsubscribeIntent.putExtra("id", "" + current.getId());
                                        unsubscribeIntent.putExtra("token", current.getToken());
                                        unsubscribeIntent.putExtra("name", current.getName());
                                        mContext.startActivity(unsubscribeIntent);
                                        break;
                                }

                                return true;
                            }
                        });
                        Menu popupMenu = popup.getMenu();
                        int user_type = current.getUser_type();
                        int subscription = current.getSubscription();

                        if (user_type == 2) {
                            popupMenu.findItem(R.id.view_profile).setVisible(false);
                            popupMenu.findItem(R.id.save_contact).setVisible(false);
                            popupMenu.findItem(R.id.call).setVisible(false);
                        }
                        if (subscription == 0) {
                            popupMenu.findItem(R.id.unsubscribe).setVisible(false);
                        } else if (subscription == 1) {
                            popupMenu.findItem(R.id.subscribe).setVisible(false);
                        }

                        if (userid == current.getId()) {
                            popupMenu.findItem(R.id.subscribe).setVisible(false);
                            popupMenu.findItem(R.id.unsubscribe).setVisible(false);
                            popupMenu.findItem(R.id.view_profile).setVisible(false);
                            popupMenu.findItem(R.id.message).setVisible(false);
                            popupMenu.findItem(R.id.save_contact).setVisible(false);
                            popupMenu.findItem(R.id.call).setVisible(false);
                        } else {
                            popupMenu.findItem(R.id.pause).setVisible(false);
                            popupMenu.findItem(R.id.delete).setVisible(false);
                        }

                        popup.show();
                    }
                });

        return view;
    }
}
