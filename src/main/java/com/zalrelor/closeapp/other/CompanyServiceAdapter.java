package com.zalrelor.closeapp.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CompanyServiceAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    private List<CompanyServiceItem> servicelist = null;

    public CompanyServiceAdapter(Context context, List<CompanyServiceItem> servicelist) {
        this.mContext = context;
        this.servicelist = servicelist;
        inflater = LayoutInflater.from(mContext);
    }

    public class ViewHolder {
        TextView txtName;
        ImageView image;
    }

    @Override
    public int getCount() {
        return servicelist.size();
    }

    @Override
    public CompanyServiceItem getItem(int position) {
        return servicelist.get(position);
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
            view = inflater.inflate(R.layout.service_lists, null);
            // Locate the views in service_lists.xml
            holder.txtName = (TextView) view.findViewById(R.id.nameTxt);
            holder.image = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.txtName.setText(servicelist.get(position).getService());
        // Set the results into ImageView
        String image = servicelist.get(position).getImage();
        if (image != null && !image.trim().isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(image).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        return view;
    }
}
