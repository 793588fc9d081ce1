/*
 * Supplies rows of services to an AdapterView. getView inflates or recycles a row, shows the
 * service name, loads its image with Picasso, and turns a tap on the row into a popup menu. Each
 * menu choice starts one of four activities (whole country, region, town or nearby) and passes the
 * same four extras taken from the tapped item. Counts, items and rows are all read from the list
 * passed to the constructor, not from the copy kept in arraylist.
 */
package com.zalrelor.closeapp.other;

import android.content.Context;
import android.content.Intent;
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
import com.zalrelor.closeapp.activity.NearbyServicesActivity;
import com.zalrelor.closeapp.activity.ServicesInCountryActivity;
import com.zalrelor.closeapp.activity.ServicesInRegionActivity;
import com.zalrelor.closeapp.activity.ServicesInTownActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ServiceListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * Stores the caller's own list reference, so getCount, getItem and getView see any later
     * changes the caller makes to it.
     */
    private List<ServiceItem> servicelist = null;
    /**
     * Holds a shallow copy of the items taken at construction; later additions to or removals from
     * servicelist do not change it.
     */
    private ArrayList<ServiceItem> arraylist;

    public ServiceListAdapter(Context context, List<ServiceItem> servicelist) {
        this.mContext = context;
        this.servicelist = servicelist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<ServiceItem>();
        this.arraylist.addAll(servicelist);
    }

    /**
     * Stored in each row's tag so that a recycled row can reach its child views without calling
     * findViewById again.
     */
    public class ViewHolder {
        TextView txtName;
        ImageView image, more;
        RelativeLayout serviceRel;
    }

    @Override
    public int getCount() {
        return servicelist.size();
    }

    @Override
    public ServiceItem getItem(int position) {
        return servicelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is no recycled row to reuse, so a new row is inflated and its
        // lookups run once; otherwise the holder saved in the tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            // With a null root, the layout_* attributes on the row's root element are not applied
            // from a parent.
            view = inflater.inflate(R.layout.service_lists, null);
            // Locate the views in service_lists.xml
            holder.txtName = (TextView) view.findViewById(R.id.nameTxt);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.more = (ImageView) view.findViewById(R.id.more);
            holder.serviceRel = (RelativeLayout)view.findViewById(R.id.serviceRel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.txtName.setText(servicelist.get(position).getName());
        // Set the results into ImageView
        Picasso.with(mContext).load(servicelist.get(position).getImage())
                .into(holder.image);

        // A new listener is set on every bind and replaces the one left from the row's previous
        // position, so the captured position always matches the item now shown.
        holder.serviceRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The themed wrapper gives the popup the R.style.PopupMenu style; the popup is
                // anchored to the "more" icon even though the tap can land anywhere on the row.
                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(wrapper, holder.more);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.service_popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // All four branches send the same extras: token is the category id,
                        // service_token is the service id, and name and category_name follow; only
                        // the target activity differs.
                        switch (item.getItemId()) {
                            case R.id.whole_country:
                                Intent services_int = new Intent(mContext, ServicesInCountryActivity.class);
                                services_int.putExtra("token", servicelist.get(position).getCatId());
                                services_int.putExtra("service_token", servicelist.get(position).getId());
                                services_int.putExtra("name", servicelist.get(position).getName());
                                services_int.putExtra("category_name", servicelist.get(position).getCategoryName());
                                mContext.startActivity(services_int);
                                break;
                            case R.id.by_region:
                                Intent region_int = new Intent(mContext, ServicesInRegionActivity.class);
                                region_int.putExtra("token", servicelist.get(position).getCatId());
                                region_int.putExtra("service_token", servicelist.get(position).getId());
                                region_int.putExtra("name", servicelist.get(position).getName());
                                region_int.putExtra("category_name", servicelist.get(position).getCategoryName());
                                mContext.startActivity(region_int);
                                break;
                            case R.id.by_town:
                                Intent town_int = new Intent(mContext, ServicesInTownActivity.class);
                                town_int.putExtra("token", servicelist.get(position).getCatId());
                                town_int.putExtra("service_token", servicelist.get(position).getId());
                                town_int.putExtra("name", servicelist.get(position).getName());
                                town_int.putExtra("category_name", servicelist.get(position).getCategoryName());
                                mContext.startActivity(town_int);
                                break;
                            case R.id.nearby:
                                Intent i = new Intent(mContext, NearbyServicesActivity.class);
                                i.putExtra("token", servicelist.get(position).getCatId());
                                i.putExtra("service_token", servicelist.get(position).getId());
                                i.putExtra("name", servicelist.get(position).getName());
                                i.putExtra("category_name", servicelist.get(position).getCategoryName());
                                mContext.startActivity(i);

                                break;
                        }
                        // Returning true marks the click as handled, including for item ids that
                        // none of the cases matched.
                        return true;
                    }
                    });

                popup.show();//showing popup menu
            }
        });

        return view;
    }

}
