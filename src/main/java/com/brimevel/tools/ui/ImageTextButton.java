package com.brimevel.tools.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Button with a text and an image (the image as a compound drawable of the layout).
 * colorize gives it a rounded background in two colours (pressed / normal), grey or the colour of
 * setBackgroundDisabledColor when disabled; convertToEhpad makes it larger for the screens of
 * care homes.
 */
public class ImageTextButton extends Button {

    private Integer pressedColor;
    private Integer normalColor;
    private int disabledColor = Color.LTGRAY;

    public ImageTextButton(Context context) {
        super(context);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void colorize(int pressedColor, int normalColor) {
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
        applyBackground();
    }

    /** The background colour while the button is disabled. */
    public void setBackgroundDisabledColor(int color) {
        disabledColor = color;
        applyBackground();
    }

    /** Larger text and padding, for the screens used in care homes. */
    public void convertToEhpad() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * 1.3f);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(getPaddingLeft() + padding, getPaddingTop() + padding, getPaddingRight() + padding,
                getPaddingBottom() + padding);
        setMinHeight(Math.round(64 * getResources().getDisplayMetrics().density));
    }

    private void applyBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, rounded(disabledColor));
        if (normalColor != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, rounded(pressedColor));
            states.addState(new int[]{}, rounded(normalColor));
        } else if (getBackground() != null) {
            states.addState(new int[]{}, getBackground());
        }
        setBackground(states);
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        drawable.setColor(color);
        return drawable;
    }
}
