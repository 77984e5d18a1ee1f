/*
 * Shrinks the font of a centred text view of at most two lines until the text fits inside its
 * padding. The fit is checked again whenever the text or the view size changes. The size set in
 * XML or through setTextSize is the ceiling, and 8 sp is the floor.
 */
package com.teltano.stimart.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shrinks its font until it fits its box (e.g. the round counter of the games); it
 * never grows above the size it was given.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read after the superclass constructor has applied the attributes, so the XML text size
        // becomes the ceiling.
        maxTextSize = getTextSize();
        setGravity(Gravity.CENTER);
        setMaxLines(2);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Records the new ceiling; fit calls super.setTextSize directly, so its shrunk size never
        // replaces this value.
        maxTextSize = getTextSize();
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w, h);
    }

    private void fit(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Skips fitting while the view has no size yet and while maxTextSize is still 0, such as
        // when text is set during construction before init runs.
        if (availableWidth <= 0 || availableHeight <= 0 || getText() == null || maxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        Paint paint = new Paint(getPaint());
        String text = getText().toString();
        float size = maxTextSize;
        // Steps down 1 px at a time. Width is measured on the line with the most characters, and
        // height is the line height times the number of explicit lines.
        while (size > minSize) {
            paint.setTextSize(size);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float textHeight = (metrics.descent - metrics.ascent) * Math.max(1, text.split("\n").length);
            if (paint.measureText(longestLine(text)) <= availableWidth && textHeight <= availableHeight) {
                break;
            }
            size -= 1f;
        }
        // The loop can stop just below the floor, so the size is clamped back: starting from 20.5
        // px with a 16 px floor, the loop ends at 15.5 and the size becomes 16.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }

    private static String longestLine(String text) {
        String longest = "";
        for (String line : text.split("\n")) {
            if (line.length() > longest.length()) {
                longest = line;
            }
        }
        return longest;
    }
}
