package com.calravio.pickit.phonecase;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row per phone model; the selected row is highlighted in the colour of a selected tab.
 */
class CustomAdapter extends ArrayAdapter<String> {
    int selectedPosition = -1;

    CustomAdapter(ArrayList<String> models, Context context) {
        super(context, android.R.layout.simple_list_item_1, models);
    }

    void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setBackgroundColor(position == selectedPosition ? 0xfffdb800 : Color.TRANSPARENT);
        return row;
    }
}
