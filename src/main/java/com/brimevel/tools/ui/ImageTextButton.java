package com.brimevel.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Button with a text and an image (the image as a compound drawable of the layout). */
public class ImageTextButton extends Button {

    public ImageTextButton(Context context) {
        super(context);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
