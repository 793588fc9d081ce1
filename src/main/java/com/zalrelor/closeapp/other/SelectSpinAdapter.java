/*
 * Backs a Spinner with a fixed array of SelectOptions and shows each option's text in black, both
 * in the closed spinner and in its drop-down list. The count, the item at a position and each
 * label are all read from the array passed to the constructor, so that array must not be null.
 */
package com.zalrelor.closeapp.other;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SelectSpinAdapter extends ArrayAdapter<SelectOptions> {
    private SelectOptions[] values;

    public SelectSpinAdapter(Context context, int textViewResourceId, SelectOptions[] values) {
        super(context, textViewResourceId, values);
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public SelectOptions getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id stays valid only while the array keeps its
        // order.
        return position;
    }

    //The row layout's root is a TextView
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        // The colour and text are set on every call, because ArrayAdapter may hand back a recycled
        // view.
        label.setTextColor(Color.BLACK);
        label.setText(values[position].getText());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are styled the same way and carry the same text as the closed spinner.
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        label.setText(values[position].getText());
        return label;
    }
}
