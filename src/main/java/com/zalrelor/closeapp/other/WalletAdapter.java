/*
 * Shows each WalletItem as a list row of description, amount, date and time, each parsed with
 * Html.fromHtml. The item count and contents come from the list passed to the constructor, and an
 * item's id is its position. getView inflates a row only when no recycled view is supplied.
 * Otherwise it takes the cached child views from the row's tag and rebinds them.
 */
package com.zalrelor.closeapp.other;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelor.closeapp.R;

import java.util.ArrayList;
import java.util.List;

public class WalletAdapter extends BaseAdapter {
    private Functions f = new Functions();
    /**
     * Held by reference, so changes the caller makes to this list change the count and the rows
     * shown.
     */
    private List<WalletItem> walletlist = null;
    LayoutInflater inflater;
    Context mContext;
    /**
     * A copy of the items taken once in the constructor; it does not follow later changes to
     * walletlist.
     */
    private ArrayList<WalletItem> arraylist;
    Activity activity;

    public WalletAdapter(Context context, List<WalletItem> walletlist) {
        this.mContext = context;
        this.walletlist = walletlist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(walletlist);
    }

    /**
     * Holds a row's four text views so a recycled row is rebound without looking them up again.
     */
    public class ViewHolder {
        TextView descTxt, amountTxt, dateTxt, timeTxt;
    }

    @Override
    public int getCount() {
        return walletlist.size();
    }

    @Override
    public WalletItem getItem(int position) {
        return walletlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // No recycled row is available, so the layout is inflated and its views are cached in a
        // holder stored in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.wallet_item, null);
            holder.descTxt = (TextView) view.findViewById(R.id.descTxt);
            holder.amountTxt = (TextView) view.findViewById(R.id.amountTxt);
            holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            holder.timeTxt = (TextView) view.findViewById(R.id.timeTxt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each field is parsed as HTML, so markup in the description, amount, date or time is
        // rendered rather than shown as raw text.
        holder.descTxt.setText(Html.fromHtml(walletlist.get(position).getDesc()));
        holder.amountTxt.setText(Html.fromHtml(walletlist.get(position).getAmount()));
        holder.dateTxt.setText(Html.fromHtml(walletlist.get(position).getDate()));
        holder.timeTxt.setText(Html.fromHtml(walletlist.get(position).getTime()));
        return view;
    }
}
