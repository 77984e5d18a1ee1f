package com.teltano.stimart.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A round coloured badge holding an icon, with a text below it. Used as a toggle button (e.g. the
 * cognitive-functions button of the statistics screen).
 */
public class RoundImageTextView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public RoundImageTextView(Context context) {
        super(context);
        init(context);
    }

    public RoundImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        int padding = size / 5;

        imageView = new ImageView(context);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(size, size));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the drawable on a circle of the given colour (a colour value, not a resource id) and
     * the text below it.
     */
    public void configure(int drawableRes, String text, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        imageView.setBackground(circle);
        imageView.setImageResource(drawableRes);
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }
}
