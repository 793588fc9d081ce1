/*
 * Binds a list of MyOfferItem records to list rows and reuses row views through a ViewHolder kept
 * in each view's tag. Each row shows the item's HTML-formatted title, description, date, status
 * text and target, plus an image loaded by Picasso. Tapping the image opens a zoomable copy in a
 * dialog. Tapping the action icon opens a popup menu whose entries depend on the item's numeric
 * status. Choosing an entry starts one of four offer activities with the item's fields as extras,
 * then finishes the hosting activity.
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
import com.zalrelor.closeapp.activity.ActivateOfferActivity;
import com.zalrelor.closeapp.activity.DeleteOfferActivity;
import com.zalrelor.closeapp.activity.PauseOfferActivity;
import com.zalrelor.closeapp.activity.ResumeOfferActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyOfferAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load images with Picasso, theme the popup and start activities. The
     * separate activity field is used for the dialog and for finish().
     */
    Context mContext;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Held by reference, not copied, so getCount and getView read the caller's list as it is at
     * each call. The list should not shrink without notifyDataSetChanged, or a stale position can
     * go out of range.
     */
    private List<MyOfferItem> offerlist = null;
    private ArrayList<MyOfferItem> arraylist;
    private Functions f = new Functions();

    public MyOfferAdapter(Activity activity, Context context, List<MyOfferItem> offerlist) {
        this.activity = activity;
        mContext = context;
        this.offerlist = offerlist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<MyOfferItem>();
        this.arraylist.addAll(offerlist);
    }

    /**
     * Caches a row's child views so a reused row skips findViewById. One instance lives in each
     * row's tag.
     */
    public class ViewHolder {
        ImageView image , action;
        TextView targetTxt , titleTxt , descTxt , dateTxt, statusTxt;
    }

    @Override
    public int getCount() {
        return offerlist.size();
    }

    @Override
    public MyOfferItem getItem(int position) {
        return offerlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes order or
        // size.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means no row is available for reuse, so a new one is inflated and its views
        // are looked up once. Otherwise the holder saved in the tag is taken back.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.my_offer_item, null);
            // Locate the views in my_offer_item.xml
            holder.titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            holder.descTxt = (TextView) view.findViewById(R.id.descTxt);
            holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            holder.statusTxt = (TextView) view.findViewById(R.id.statusTxt);

            holder.targetTxt = (TextView) view.findViewById(R.id.targetTxt);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.action = (ImageView) view.findViewById(R.id.action);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleTxt.setText(Html.fromHtml(offerlist.get(position).getTitle()));

        Picasso.with(mContext).load(offerlist.get(position).getImage()).into(holder.image);

        // Listeners are set again on every bind, so a reused row's listeners refer to the position
        // it now shows, not the one it was first built for.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built from the activity and uses its inflater. The PhotoView
                // inside loads the same image URL and allows pinch zoom.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                View mView = activity.getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                PhotoView photoView = (PhotoView) mView.findViewById(R.id.imageView);

                Picasso.with(mContext).load(offerlist.get(position).getImage()).into(photoView);

                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        holder.descTxt.setText(Html.fromHtml(offerlist.get(position).getDesc()));
        holder.dateTxt.setText(Html.fromHtml(offerlist.get(position).getDate()));
        holder.statusTxt.setText(Html.fromHtml(offerlist.get(position).getStatusText()));
        holder.targetTxt.setText(Html.fromHtml(offerlist.get(position).getTarget()));

        holder.action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Creating the instance of PopupMenu

                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                // The popup is built on a themed wrapper so it takes the R.style.PopupMenu style,
                // and it is anchored to the tapped action icon.
                PopupMenu popup = new PopupMenu(wrapper, v);

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.my_offer_popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Each of the four cases sends the same seven extras (title, image, desc,
                        // status, date, target, id) to a different activity. The "status" extra
                        // carries the display text, not the numeric code.
                        switch (item.getItemId()) {

                            case R.id.activate:
                                Intent activate = new Intent(mContext, ActivateOfferActivity.class);

                                activate.putExtra("title", offerlist.get(position).getTitle());
                                activate.putExtra("image", offerlist.get(position).getImage());
                                activate.putExtra("desc", offerlist.get(position).getDesc());
                                activate.putExtra("status", offerlist.get(position).getStatusText());
                                activate.putExtra("date", offerlist.get(position).getDate());
                                activate.putExtra("target", offerlist.get(position).getTarget());
                                activate.putExtra("id", offerlist.get(position).getId());

                                mContext.startActivity(activate);
                                // The host is finished right after the launch, so going back from
                                // the started activity does not return to this list.
                                activity.finish();
                                break;

                            case R.id.pause:

                                Intent pause = new Intent(mContext, PauseOfferActivity.class);

                                pause.putExtra("title", offerlist.get(position).getTitle());
                                pause.putExtra("image", offerlist.get(position).getImage());
                                pause.putExtra("desc", offerlist.get(position).getDesc());
                                pause.putExtra("status", offerlist.get(position).getStatusText());
                                pause.putExtra("date", offerlist.get(position).getDate());
                                pause.putExtra("target", offerlist.get(position).getTarget());
                                pause.putExtra("id", offerlist.get(position).getId());

                                mContext.startActivity(pause);
                                activity.finish();
                                break;

                            case R.id.resume:

                                Intent resume = new Intent(mContext, ResumeOfferActivity.class);

                                resume.putExtra("title", offerlist.get(position).getTitle());
                                resume.putExtra("image", offerlist.get(position).getImage());
                                resume.putExtra("desc", offerlist.get(position).getDesc());
                                resume.putExtra("status", offerlist.get(position).getStatusText());
                                resume.putExtra("date", offerlist.get(position).getDate());
                                resume.putExtra("target", offerlist.get(position).getTarget());
                                resume.putExtra("id", offerlist.get(position).getId());

                                mContext.startActivity(resume);
                                activity.finish();
                                break;

                            case R.id.delete:

                                Intent delete = new Intent(mContext, DeleteOfferActivity.class);

                                delete.putExtra("title", offerlist.get(position).getTitle());
                                delete.putExtra("image", offerlist.get(position).getImage());
                                delete.putExtra("desc", offerlist.get(position).getDesc());
                                delete.putExtra("status", offerlist.get(position).getStatusText());
                                delete.putExtra("date", offerlist.get(position).getDate());
                                delete.putExtra("target", offerlist.get(position).getTarget());
                                delete.putExtra("id", offerlist.get(position).getId());

                                mContext.startActivity(delete);
                                activity.finish();
                                break;
                        }
                        // Returns true for any item, which marks the click as handled even when no
                        // case matched.
                        return true;
                    }
                });

                // Visibility is set after the listener is registered but before show(), so the
                // menu already appears filtered.
                Menu popupMenu = popup.getMenu();

                int status = offerlist.get(position).getStatus();

                // Status picks which handled entries stay visible. Statuses 0 and 4 leave only
                // delete, 1 leaves pause and delete, 2 leaves resume and delete, and 3 leaves
                // activate and delete. For example, status 2 hides activate and pause. Any other
                // value hides nothing, and delete is never hidden here.
                if (status==0) {
                    popupMenu.findItem(R.id.activate).setVisible(false);
                    popupMenu.findItem(R.id.pause).setVisible(false);
                    popupMenu.findItem(R.id.resume).setVisible(false);
                } else if (status==1) {
                    popupMenu.findItem(R.id.activate).setVisible(false);
                    popupMenu.findItem(R.id.resume).setVisible(false);

                } else if (status==2) {
                    popupMenu.findItem(R.id.activate).setVisible(false);
                    popupMenu.findItem(R.id.pause).setVisible(false);

                } else if (status==3) {
                    popupMenu.findItem(R.id.pause).setVisible(false);
                    popupMenu.findItem(R.id.resume).setVisible(false);

                } else if (status==4) {
                    popupMenu.findItem(R.id.activate).setVisible(false);
                    popupMenu.findItem(R.id.pause).setVisible(false);
                    popupMenu.findItem(R.id.resume).setVisible(false);
                }

                popup.show();//showing popup menu
            }
        });

        return view;
    }
}
