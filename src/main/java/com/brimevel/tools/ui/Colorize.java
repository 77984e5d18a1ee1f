package com.brimevel.tools.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** Recolouring of views. */
public final class Colorize {

    private Colorize() {
    }

    /**
     * Gives the view's background the colour, keeping its shape (rounded corners of a shape
     * drawable); a view without a background gets a plain one.
     */
    public static void colorizeBackground(View view, int color) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background == null || background instanceof ColorDrawable) {
            view.setBackgroundColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }
}
