package com.zalrelor.closeapp.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;

import java.util.List;

public class DeleteAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    private List<DeleteItem> deletelist = null;

    public DeleteAdapter(Context context, List<DeleteItem> deletelist) {
        this.mContext = context;
        this.deletelist = deletelist;
        inflater = LayoutInflater.from(mContext);
    }

    public class ViewHolder {
        TextView nameTxt;
        RelativeLayout delRel;
    }

    @Override
    public int getCount() {
        return deletelist.size();
    }

    @Override
    public DeleteItem getItem(int position) {
        return deletelist.get(position);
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
            view = inflater.inflate(R.layout.delete_item, null);
            // Locate the views in delete_item.xml
            holder.nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            holder.delRel = (RelativeLayout) view.findViewById(R.id.delRel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameTxt.setText(deletelist.get(position).getName());
        // The delete area is shown by the activity's long-click listener; a recycled row starts hidden again
        holder.delRel.setVisibility(View.GONE);

        return view;
    }
}
