/*
 * Binds a list of AdvertsItem records to list rows, one adverts_item layout per row, and reuses
 * row views through a ViewHolder kept in the view tag. getView fills each row's text fields from
 * HTML-capable strings and loads the image with Picasso. It also wires three tap handlers: the
 * image opens a zoomable dialog, the website text opens a browser, and the action icon opens a
 * popup menu. The popup's visible entries depend on the item's integer status. Choosing an entry
 * starts an activity with the item's fields as extras and then finishes the hosting activity.
 */
package com.zalrelor.closeapp.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.ActivateAdvertActivity;
import com.zalrelor.closeapp.activity.DeleteAdvertActivity;
import com.zalrelor.closeapp.activity.PauseAdvertActivity;
import com.zalrelor.closeapp.activity.ResumeAdvertActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class AdvertsAdapter extends BaseAdapter {

    /************* Declare Used Variables *********
     */
    Activity activity;
    /**
     * mContext drives inflation, Picasso loading and startActivity, while activity supplies the
     * dialog builder, its own layout inflater and finish(); the two may be the same object but are
     * stored separately.
     */
    Context mContext;
    LayoutInflater inflater;
    /**
     * Held by reference, not copied: getCount, getItem and every handler index into this list, so
     * the rows show whatever the caller's list holds once the adapter is told to refresh.
     */
    private List<AdvertsItem> advertslist = null;
    private ArrayList<AdvertsItem> arraylist;
    private Functions f = new Functions();

    /*************  Constructor *************/
    public AdvertsAdapter(Activity activity, Context context, List<AdvertsItem> advertslist) {
        this.activity = activity;
        this.mContext = context;
        this.advertslist = advertslist;
        // The inflater comes from mContext, so row layouts are themed by that context rather than
        // by activity.
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<AdvertsItem>();
        this.arraylist.addAll(advertslist);
    }

    @Override
    public int getCount() {
        // Row count tracks the live list size; an empty list yields no rows.
        return advertslist.size();
    }

    @Override
    public AdvertsItem getItem(int position) {
        return advertslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id shifts when items are inserted or removed before
        // it.
        return position;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row view is first inflated, not
     * on every rebind.
     */
    public class ViewHolder {
        TextView titleTxt, descTxt, dateTxt,
                websiteTxt, moreTxt, amountTxt, balanceTxt, statusTxt, targetTxt;
        RelativeLayout websiteRel, moreRel;
        ImageView image, action;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means no recycled row is available, so a fresh one is inflated and its
        // holder is attached via setTag; otherwise the holder from the earlier inflation is reused
        // and every field below is overwritten for the new position.
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null root, so the layout_ attributes on the XML root are not
            // resolved against parent.
            view = inflater.inflate(R.layout.adverts_item, null);
            holder.titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            holder.descTxt = (TextView) view.findViewById(R.id.descTxt);
            holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            holder.websiteTxt = (TextView) view.findViewById(R.id.websiteTxt);
            holder.moreTxt = (TextView) view.findViewById(R.id.moreTxt);
            holder.amountTxt = (TextView) view.findViewById(R.id.amountTxt);
            holder.balanceTxt = (TextView) view.findViewById(R.id.balanceTxt);
            holder.websiteRel = (RelativeLayout) view.findViewById(R.id.websiteRel);
            holder.moreRel = (RelativeLayout) view.findViewById(R.id.moreRel);
            holder.statusTxt = (TextView) view.findViewById(R.id.statusTxt);
            holder.targetTxt = (TextView) view.findViewById(R.id.targetTxt);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.action = (ImageView) view.findViewById(R.id.action);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Each text goes through Html.fromHtml, so entities and simple tags in the item strings
        // render as formatted text rather than literal markup.
        holder.titleTxt.setText(Html.fromHtml(advertslist.get(position).getTitle()));

        // The same image string is loaded again into the dialog when the thumbnail is tapped.
        Picasso.with(mContext).load(advertslist.get(position).getImage()).into(holder.image);
        // Listeners are reassigned on every bind because the row may be recycled; each closure
        // captures this call's final position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a one-off dialog around a PhotoView so the advert image can be zoomed;
                // each tap creates a new dialog.
                android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(activity);
                View mView = activity.getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                PhotoView photoView = (PhotoView) mView.findViewById(R.id.imageView);

                Picasso.with(mContext).load(advertslist.get(position).getImage()).into(photoView);

                mBuilder.setView(mView);
                final android.app.AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        holder.descTxt.setText(Html.fromHtml(advertslist.get(position).getDesc()));

        // getWebsite must not be null. An empty string hides the whole website block, and the else
        // branch hides it again on a recycled row that showed a link for a previous item.
        if (!advertslist.get(position).getWebsite().isEmpty()) {
            holder.websiteRel.setVisibility(View.VISIBLE);
            holder.websiteTxt.setText(Html.fromHtml(advertslist.get(position).getWebsite()));
            // When the block is hidden, the previous listener stays attached, but the view is GONE
            // so it cannot be tapped.
            holder.websiteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((advertslist.get(position).getWebsite().contains("://") ? "" : "http://") + advertslist.get(position).getWebsite()));
                    mContext.startActivity(browserIntent);
                }
            });
        } else {
            holder.websiteRel.setVisibility(View.GONE);
        }
        // Same rule as the website block: the value must be non-null, an empty string hides
        // moreRel, and the else branch resets recycled rows.
        if (!advertslist.get(position).getMore().isEmpty()) {
            holder.moreRel.setVisibility(View.VISIBLE);
            holder.moreTxt.setText(Html.fromHtml(advertslist.get(position).getMore()));
        } else {
            holder.moreRel.setVisibility(View.GONE);
        }
        // These five fields are set on every bind, so nothing a recycled row showed for an earlier
        // item survives.
        holder.amountTxt.setText(Html.fromHtml(advertslist.get(position).getAmount()));
        holder.balanceTxt.setText(Html.fromHtml(advertslist.get(position).getBalance()));
        holder.dateTxt.setText(Html.fromHtml(advertslist.get(position).getDate()));
        holder.statusTxt.setText(Html.fromHtml(advertslist.get(position).getStatus_text()));
        holder.targetTxt.setText(Html.fromHtml(advertslist.get(position).getTarget()));
        // The menu is built when the icon is tapped, not at bind time, so its visible entries
        // reflect the item's status at that moment.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wrapping the context with the PopupMenu style themes the popup without changing
                // the activity's own theme.
                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.getMenuInflater().inflate(R.menu.my_offer_popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // All four branches send the same eleven extras under the same keys and
                        // differ only in the target activity class; a receiving activity has to
                        // read the fields back by these key names.
                        switch (item.getItemId()) {
                            case R.id.activate:
                                Intent intent = new Intent(mContext, ActivateAdvertActivity.class);
                                intent.putExtra("title", advertslist.get(position).getTitle());
                                intent.putExtra("image", advertslist.get(position).getImage());
                                intent.putExtra("desc", advertslist.get(position).getDesc());
                                intent.putExtra("website",advertslist.get(position).getWebsite());
                                intent.putExtra("more", advertslist.get(position).getMore());
                                intent.putExtra("amount", advertslist.get(position).getAmount());
                                intent.putExtra("balance", advertslist.get(position).getBalance());
                                // The status extra carries the display text from getStatus_text,
                                // not the integer status that filters the menu.
                                intent.putExtra("status", advertslist.get(position).getStatus_text());
                                intent.putExtra("date", advertslist.get(position).getDate());
                                intent.putExtra("target", advertslist.get(position).getTarget());
                                intent.putExtra("id", advertslist.get(position).getId());
                                mContext.startActivity(intent);
                                // Finishing the hosting activity after starting the target removes
                                // it from the back stack, so leaving the target does not land on
                                // this activity instance.
                                activity.finish();
                                break;
                            case R.id.pause:
                                intent = new Intent(mContext, PauseAdvertActivity.class);
                                intent.putExtra("title", advertslist.get(position).getTitle());
                                intent.putExtra("image", advertslist.get(position).getImage());
                                intent.putExtra("desc", advertslist.get(position).getDesc());
                                intent.putExtra("website",advertslist.get(position).getWebsite());
                                intent.putExtra("more", advertslist.get(position).getMore());
                                intent.putExtra("amount", advertslist.get(position).getAmount());
                                intent.putExtra("balance", advertslist.get(position).getBalance());
                                intent.putExtra("status", advertslist.get(position).getStatus_text());
                                intent.putExtra("date", advertslist.get(position).getDate());
                                intent.putExtra("target", advertslist.get(position).getTarget());
                                intent.putExtra("id", advertslist.get(position).getId());
                                mContext.startActivity(intent);
                                activity.finish();
                                break;
                            case R.id.resume:
                                intent = new Intent(mContext, ResumeAdvertActivity.class);
                                intent.putExtra("title", advertslist.get(position).getTitle());
                                intent.putExtra("image", advertslist.get(position).getImage());
                                intent.putExtra("desc", advertslist.get(position).getDesc());
                                intent.putExtra("website",advertslist.get(position).getWebsite());
                                intent.putExtra("more", advertslist.get(position).getMore());
                                intent.putExtra("amount", advertslist.get(position).getAmount());
                                intent.putExtra("balance", advertslist.get(position).getBalance());
                                intent.putExtra("status", advertslist.get(position).getStatus_text());
                                intent.putExtra("date", advertslist.get(position).getDate());
                                intent.putExtra("target", advertslist.get(position).getTarget());
                                intent.putExtra("id", advertslist.get(position).getId());
                                mContext.startActivity(intent);
                                activity.finish();
                                break;
                            case R.id.delete:
                                intent = new Intent(mContext, DeleteAdvertActivity.class);
                                intent.putExtra("title", advertslist.get(position).getTitle());
                                intent.putExtra("image", advertslist.get(position).getImage());
                                intent.putExtra("desc", advertslist.get(position).getDesc());
                                intent.putExtra("website",advertslist.get(position).getWebsite());
                                intent.putExtra("more", advertslist.get(position).getMore());
                                intent.putExtra("amount", advertslist.get(position).getAmount());
                                intent.putExtra("balance", advertslist.get(position).getBalance());
                                intent.putExtra("status", advertslist.get(position).getStatus_text());
                                intent.putExtra("date", advertslist.get(position).getDate());
                                intent.putExtra("target", advertslist.get(position).getTarget());
                                intent.putExtra("id", advertslist.get(position).getId());
                                mContext.startActivity(intent);
                                activity.finish();
                                break;
                        }

                        // Returns true for every item, including ids the switch does not match,
                        // which marks the click as handled.
                        return true;
                    }
                });

                Menu popupMenu = popup.getMenu();
                int status = advertslist.get(position).getStatus();

                // Visibility by status: 0 and 4 leave only delete, 1 leaves only pause, 2 leaves
                // only resume, 3 leaves activate and delete, and any other value shows all four
                // entries. For example, status 1 hides activate, resume and delete, so pause is
                // the single choice.
                if (status == 0) {
                    popupMenu.findItem(R.id.activate).setVisible(false);
                    popupMenu.findItem(R.id.pause).setVisible(false);
                    popupMenu.findItem(R.id.resume).setVisible(false);
                } else if (status == 1) {
                    popupMenu.findItem(R.id.activate).setVisible(false);
                    popupMenu.findItem(R.id.resume).setVisible(false);
                    popupMenu.findItem(R.id.delete).setVisible(false);
                } else if (status == 2) {
                    popupMenu.findItem(R.id.activate).setVisible(false);
                    popupMenu.findItem(R.id.pause).setVisible(false);
                    popupMenu.findItem(R.id.delete).setVisible(false);
                } else if (status == 3) {
                    popupMenu.findItem(R.id.pause).setVisible(false);
                    popupMenu.findItem(R.id.resume).setVisible(false);
                } else if (status == 4) {
                    popupMenu.findItem(R.id.activate).setVisible(false);
                    popupMenu.findItem(R.id.pause).setVisible(false);
                    popupMenu.findItem(R.id.resume).setVisible(false);
                }

                // The menu is shown only after visibility is adjusted, so hidden entries never
                // flash into view.
                popup.show();

            }
        });

        return view;
    }
}
