/*
 * Shows a list of job postings, one row per JobItem, with the title, description, requirements,
 * qualifications, how to apply, deadline and company name each rendered from HTML. Rows are
 * recycled through a ViewHolder kept in the view tag, so child views are looked up only when a row
 * is first inflated. Each row's action icon opens a themed popup menu whose handler reads the
 * JobItem at that row's position. From the chosen entry it starts the company profile screen, the
 * message screen, the contacts insert screen or a phone call.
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
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.MessageActivity;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to theme the popup and to start every activity; a call-permission
     * request is only made when it is an Activity.
     */
    Context mContext;
    LayoutInflater inflater;
    /**
     * The caller's list, kept by reference; count, items and row contents all read from it, so the
     * caller's later edits to it show up here.
     */
    private List<JobItem> joblist = null;
    /**
     * A separate copy filled once in the constructor; nothing else in this class reads it.
     */
    private ArrayList<JobItem> arraylist;

    public JobAdapter(Context context, List<JobItem> joblist) {
        mContext = context;
        this.joblist = joblist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<JobItem>();
        this.arraylist.addAll(joblist);
    }

    /**
     * Holds a row's child views so rebinding a recycled row skips findViewById.
     */
    public class ViewHolder {
        TextView titleTxt, descTxt, requirementTxt, qualificationTxt, application_deadlineTxt, how_to_applyTxt, companyTxt;
        ImageView action;
    }

    @Override
    public int getCount() {
        return joblist.size();
    }

    @Override
    public JobItem getItem(int position) {
        return joblist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift in the list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is no recycled row to reuse, so one is inflated and its views
        // are cached. Otherwise the holder stored in its tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.job_item, null);
            // Locate the views in job_item.xml
            holder.titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            holder.descTxt = (TextView) view.findViewById(R.id.descTxt);
            holder.requirementTxt = (TextView) view.findViewById(R.id.requirementTxt);
            holder.qualificationTxt = (TextView) view.findViewById(R.id.qualificationTxt);
            holder.application_deadlineTxt = (TextView) view.findViewById(R.id.application_deadlineTxt);
            holder.how_to_applyTxt = (TextView) view.findViewById(R.id.how_to_applyTxt);
            holder.companyTxt = (TextView) view.findViewById(R.id.companyTxt);
            holder.action = (ImageView) view.findViewById(R.id.action);
            // Without this tag the else branch below would have no holder to read back.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.titleTxt.setText(Html.fromHtml(joblist.get(position).getTitle()));
        // Every field goes through Html.fromHtml, so any markup in the data is rendered and not
        // shown as raw tags.
        holder.descTxt.setText(Html.fromHtml(joblist.get(position).getDesc()));
        holder.requirementTxt.setText(Html.fromHtml(joblist.get(position).getRequirement()));
        holder.qualificationTxt.setText(Html.fromHtml(joblist.get(position).getQualification()));
        holder.how_to_applyTxt.setText(Html.fromHtml(joblist.get(position).getHowToApply()));
        holder.application_deadlineTxt.setText(Html.fromHtml(joblist.get(position).getDeadline()));
        holder.companyTxt.setText(Html.fromHtml(joblist.get(position).getName()));

        // The listener is set again on every bind, so a recycled row's icon acts on its current
        // position and not the one it was first built for.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps the context in the PopupMenu style so the popup uses that theme and not
                // the host's default.
                ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, view);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.job_item_popup_menu, popup.getMenu());
//registering popup with OnMenuItemClickListener

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // Returns true for every item, so each click counts as handled, even an item
                    // that matches no case.
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.view_profile:
                                Intent i = new Intent(mContext, CompanyActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The int id becomes a String by concatenation, for example 42
                                // becomes "42"; the message case sends the same value under
                                // "toid".
                                i.putExtra("id", "" + joblist.get(position).getId());
                                i.putExtra("token", joblist.get(position).getToken());
                                i.putExtra("back_type", "0");
                                i.putExtra("name", joblist.get(position).getName());
                                i.putExtra("logo", joblist.get(position).getLogo());
                                i.putExtra("about", joblist.get(position).getAbout());
                                i.putExtra("region", joblist.get(position).getRegion());
                                i.putExtra("town", joblist.get(position).getTown());
                                i.putExtra("landmark", joblist.get(position).getLandmark());
                                i.putExtra("opening_hrs", joblist.get(position).getOpeningHrs());
                                i.putExtra("direction", joblist.get(position).getDirection());
                                i.putExtra("ghana_post", joblist.get(position).getGhana_post());
                                i.putExtra("latitude", joblist.get(position).getLatitude());
                                i.putExtra("longitude", joblist.get(position).getLongitude());
                                i.putExtra("phone", joblist.get(position).getPhone());
                                i.putExtra("alt_phone", joblist.get(position).getAlt_phone());
                                i.putExtra("website", joblist.get(position).getWebsite());
                                mContext.startActivity(i);
                                break;

                            case R.id.message:
                                Intent messageIntent = new Intent(mContext, MessageActivity.class);
                                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                messageIntent.putExtra("toid", "" + joblist.get(position).getId());
                                messageIntent.putExtra("token", joblist.get(position).getToken());
                                messageIntent.putExtra("back_type", "0");
                                messageIntent.putExtra("name", joblist.get(position).getName());
                                messageIntent.putExtra("logo", joblist.get(position).getLogo());
                                mContext.startActivity(messageIntent);
                                break;

                            case R.id.save_contact:
                                // Opens the contacts app's insert screen prefilled with the
                                // company name and phone; the user still confirms the save there.
                                Intent mIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                mIntent.putExtra(ContactsContract.Intents.Insert.NAME, joblist.get(position).getName());
                                mIntent.putExtra(ContactsContract.Intents.Insert.PHONE, joblist.get(position).getPhone());
                                mContext.startActivity(mIntent);
                                break;

                            case R.id.call:
                                // Builds a tel: URI from the stored phone, for example
                                // "0241234567" gives "tel:0241234567".
                                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + joblist.get(position).getPhone()));
                                phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // ACTION_CALL needs CALL_PHONE. Without that grant the permission
                                // is requested with request code 1, no call is placed, and this
                                // handler does not retry, so the user must tap Call again.
                                if (ActivityCompat.checkSelfPermission(mContext,
                                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    // A non-Activity context cannot request permissions, so in
                                    // that case the tap does nothing.
                                    if (mContext instanceof Activity) ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    break;
                                }
                                mContext.startActivity(phoneIntent);

                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        return view;
    }
}
