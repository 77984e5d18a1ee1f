package com.brimevel.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Adapter of the choice lists of the forms: one text row per item, from the row layout (a
 * TextView, or a layout holding android.R.id.text1). The first item is the placeholder ("Type
 * of institution") and is shown in grey; it cannot be picked from the list.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int layoutRes, String[] items, Spinner spinner) {
        super(context, layoutRes, findTextViewId(context, layoutRes), items);
        setDropDownViewResource(layoutRes);
    }

    private static int findTextViewId(Context context, int layoutRes) {
        View row = View.inflate(context, layoutRes, null);
        return row instanceof TextView ? 0 : android.R.id.text1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return colour(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return colour(super.getDropDownView(position, convertView, parent), position);
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    private View colour(View row, int position) {
        TextView text = row instanceof TextView ? (TextView) row : row.findViewById(android.R.id.text1);
        if (text != null) {
            text.setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
        }
        return row;
    }
}
