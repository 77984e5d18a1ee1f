/*
 * Builds a horizontal row once at construction, with four children in a fixed order: start icon,
 * bold label, value and end icon. configure then fills in the texts and hides either icon when it
 * gets no drawable. This lets the same row serve entries with or without icons.
 */
package com.teltano.stimart.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the "about" dialog: an optional icon, a label in bold, its value, and an optional
 * icon at the end (a link, a mail, an arrow) when the row does something on a tap.
 */
public class InfoView extends LinearLayout {

    private ImageView startImage;
    private TextView labelView;
    private TextView valueView;
    private ImageView endImage;

    public InfoView(Context context) {
        super(context);
        init(context);
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and turned into pixels: at density 2.625, 8 dp gives 21 px and 24
        // dp gives 63 px.
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);
        int iconSize = dp(24);

        startImage = new ImageView(context);
        LayoutParams startParams = new LayoutParams(iconSize, iconSize);
        startParams.setMarginEnd(padding);
        addView(startImage, startParams);

        labelView = new TextView(context);
        labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 makes the value take all the space left by the label and icons,
        // which pushes the end icon to the end edge.
        LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        valueParams.setMarginStart(padding);
        addView(valueView, valueParams);

        endImage = new ImageView(context);
        addView(endImage, new LayoutParams(iconSize, iconSize));
    }

    /** Fills the row; a drawable id 0 leaves out that icon. */
    public void configure(Context context, String label, String value, int startDrawable, int endDrawable) {
        labelView.setText(label);
        // A null value shows as empty text; other values lose their surrounding spaces.
        valueView.setText(value == null ? "" : value.trim());
        if (startDrawable != 0) {
            startImage.setImageResource(startDrawable);
            startImage.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a missing icon and its margin take no room in the
            // row.
            startImage.setVisibility(View.GONE);
        }
        if (endDrawable != 0) {
            endImage.setImageResource(endDrawable);
            endImage.setVisibility(View.VISIBLE);
        } else {
            endImage.setVisibility(View.GONE);
        }
        // Makes the row visible even if it was hidden before being configured.
        setVisibility(View.VISIBLE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
