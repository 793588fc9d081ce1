/*
 * Shows each CompanyItem as a list row with its name, phone, landmark and town, and opens a popup
 * of actions when a row is tapped. getCount, getItem and getItemId read from the list passed to
 * the constructor. getView either inflates a new row or reuses a recycled one through the
 * ViewHolder kept in the row's tag. It then binds the texts and attaches a click listener that
 * builds the menu. Each menu choice builds an Intent from the item at the position captured when
 * the row was bound: message, save contact, call or view profile.
 */
package com.zalrelor.closeapp.other;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.MessageActivity;

import java.util.ArrayList;
import java.util.List;

public class ServiceResultAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference rather than copied, so adding to or removing from it
     * changes what getCount and getView return.
     */
    private List<CompanyItem> companylist = null;
    LayoutInflater inflater;
    Context mContext;
    /**
     * A separate copy of the items taken once in the constructor, so later changes to companylist
     * are not reflected in it.
     */
    private ArrayList<CompanyItem> arraylist;

    /**
     * companylist must not be null: getCount would fail on it, and addAll throws
     * NullPointerException for a null argument.
     */
    public ServiceResultAdapter(Context context, List<CompanyItem> companylist) {
        this.mContext = context;
        this.companylist = companylist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(companylist);
    }

    /**
     * Caches a row's child views so a recycled row is bound without calling findViewById again;
     * one holder lives in each inflated row's tag.
     */
    public class ViewHolder {
        TextView nameTxt, phoneTxt, landmarkTxt, townTxt;
        ImageView action;
        RelativeLayout serviceRel;
    }

    @Override
    public int getCount() {
        return companylist.size();
    }

    @Override
    public CompanyItem getItem(int position) {
        return companylist.get(position);
    }

    /**
     * The id is just the position, so the same item gets a different id once the list is reordered
     * or shortened.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is no recycled row to reuse, so the layout is inflated and its
        // views are looked up once and stored in a new holder.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.service_results, null);
            holder.nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            holder.phoneTxt = (TextView) view.findViewById(R.id.phoneTxt);
            holder.landmarkTxt = (TextView) view.findViewById(R.id.landmarkTxt);
            holder.townTxt = (TextView) view.findViewById(R.id.townTxt);
            holder.action = (ImageView) view.findViewById(R.id.action);
            holder.serviceRel = (RelativeLayout) view.findViewById(R.id.serviceRel);
            view.setTag(holder);
        } else {
            // A recycled row always carries the holder set when it was first inflated, so the cast
            // is to the same ViewHolder type.
            holder = (ViewHolder) view.getTag();
        }
        holder.nameTxt.setText(companylist.get(position).getName());
        // Html.fromHtml turns the character entity before the number into its symbol; the phone
        // itself is appended as given.
        holder.phoneTxt.setText(Html.fromHtml("&#9742; " + " " + companylist.get(position).getPhone()));
        // Landmark and town are also parsed as HTML, so any markup in them is rendered rather than
        // shown as text, while the name is set as plain text.
        holder.landmarkTxt.setText(Html.fromHtml(companylist.get(position).getLandmark()));
        holder.townTxt.setText(Html.fromHtml(companylist.get(position).getTown()));
        // A new listener is set on every bind and replaces the one from the row's previous use, so
        // a tap always acts on this call's position.
        holder.serviceRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is themed through a ContextThemeWrapper with R.style.PopupMenu and
                // anchored to the row's action icon, so it appears next to that icon.
                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, holder.action);
                popup.getMenuInflater().inflate(R.menu.company_result_popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning true after the switch marks every menu click as handled,
                        // including ids that match no case.
                        switch (item.getItemId()) {
                            case R.id.message:
                                Intent intent = new Intent(mContext, MessageActivity.class);
                                // mContext may not be an Activity, and starting an activity from a
                                // non-Activity context needs FLAG_ACTIVITY_NEW_TASK; each branch
                                // adds it for that reason.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Concatenating with an empty string makes the id a String extra;
                                // this branch uses the key "toid", while view_profile sends the
                                // same value under "id".
                                intent.putExtra("toid", ""+companylist.get(position).getId());
                                intent.putExtra("token", companylist.get(position).getToken());
                                intent.putExtra("back_type", "2");
                                intent.putExtra("name", companylist.get(position).getName());
                                intent.putExtra("logo", companylist.get(position).getLogo());
                                intent.putExtra("about", companylist.get(position).getAbout());
                                intent.putExtra("region", companylist.get(position).getRegion());
                                intent.putExtra("town", companylist.get(position).getTown());
                                intent.putExtra("landmark", companylist.get(position).getLandmark());
                                intent.putExtra("opening_hrs", companylist.get(position).getOpeningHrs());
                                intent.putExtra("direction", companylist.get(position).getDirection());
                                intent.putExtra("ghana_post", companylist.get(position).getGhana_post());
                                intent.putExtra("latitude", companylist.get(position).getLatitude());
                                intent.putExtra("longitude", companylist.get(position).getLongitude());
                                intent.putExtra("phone", companylist.get(position).getPhone());
                                intent.putExtra("alt_phone", companylist.get(position).getAlt_phone());
                                intent.putExtra("website", companylist.get(position).getWebsite());
                                intent.putExtra("service_token", companylist.get(position).getServiceToken());
                                intent.putExtra("service_name", companylist.get(position).getServiceName());
                                intent.putExtra("category_token", companylist.get(position).getCategoryToken());
                                intent.putExtra("category_name", companylist.get(position).getCategoryName());
                                mContext.startActivity(intent);
                                break;

                            case R.id.save_contact:
                                // Opens the contacts app's insert screen prefilled with the item's
                                // name and phone, rather than writing a contact directly.
                                Intent intentContact = new Intent(ContactsContract.Intents.Insert.ACTION);
                                intentContact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentContact.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                intentContact.putExtra(ContactsContract.Intents.Insert.NAME, companylist.get(position).getName());
                                intentContact.putExtra(ContactsContract.Intents.Insert.PHONE, companylist.get(position).getPhone());
                                mContext.startActivity(intentContact);
                                break;

                            case R.id.call:
                                // ACTION_CALL places the call without showing the dialer, so it
                                // needs the CALL_PHONE runtime permission checked below.
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + companylist.get(position).getPhone()));
                                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Without the permission the call is not placed. An Activity
                                // context asks for it with request code 1, any other context does
                                // nothing, and the user must tap Call again once it is granted.
                                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    if (mContext instanceof Activity) ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    break;
                                }
                                mContext.startActivity(callIntent);
                                break;

                            case R.id.view_profile:
                                // Sends the same extras as the message branch, in the same order,
                                // except the id key.
                                Intent intent2 = new Intent(mContext, CompanyActivity.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent2.putExtra("id", ""+companylist.get(position).getId());
                                intent2.putExtra("token", companylist.get(position).getToken());
                                intent2.putExtra("back_type", "2");
                                intent2.putExtra("name", companylist.get(position).getName());
                                intent2.putExtra("logo", companylist.get(position).getLogo());
                                intent2.putExtra("about", companylist.get(position).getAbout());
                                intent2.putExtra("region", companylist.get(position).getRegion());
                                intent2.putExtra("town", companylist.get(position).getTown());
                                intent2.putExtra("landmark", companylist.get(position).getLandmark());
                                intent2.putExtra("opening_hrs", companylist.get(position).getOpeningHrs());
                                intent2.putExtra("direction", companylist.get(position).getDirection());
                                intent2.putExtra("ghana_post", companylist.get(position).getGhana_post());
                                intent2.putExtra("latitude", companylist.get(position).getLatitude());
                                intent2.putExtra("longitude", companylist.get(position).getLongitude());
                                intent2.putExtra("phone", companylist.get(position).getPhone());
                                intent2.putExtra("alt_phone", companylist.get(position).getAlt_phone());
                                intent2.putExtra("website", companylist.get(position).getWebsite());
                                intent2.putExtra("service_token", companylist.get(position).getServiceToken());
                                intent2.putExtra("service_name", companylist.get(position).getServiceName());
                                intent2.putExtra("category_token", companylist.get(position).getCategoryToken());
                                intent2.putExtra("category_name", companylist.get(position).getCategoryName());
                                mContext.startActivity(intent2);
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // The returned row is either the fresh inflation or the recycled view, now bound to this
        // position.
        return view;
    }
}
