package com.brimevel.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.example.dynseolibrary.R;

/**
 * Button in the app's typeface, like StimartTextView: the bold typeface for a bold text style,
 * the default typeface otherwise (fonts in the assets, named by the default_typeface strings).
 */
public class StimartButton extends AppCompatButton {

    public StimartButton(Context context) {
        super(context);
        applyFont(context, false);
    }

    public StimartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, isBold(attrs));
    }

    public StimartButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, isBold(attrs));
    }

    private static boolean isBold(AttributeSet attrs) {
        if (attrs == null) {
            return false;
        }
        int style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        return (style & Typeface.BOLD) != 0;
    }

    private void applyFont(Context context, boolean bold) {
        try {
            String font = context.getString(bold ? R.string.default_typeface_bold : R.string.default_typeface);
            setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        } catch (RuntimeException e) {
            // font missing from the assets: the system typeface stays
        }
    }
}
