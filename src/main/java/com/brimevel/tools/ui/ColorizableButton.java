package com.brimevel.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.example.brimevel.R;

/**
 * Round icon button of the games, in the colours of the game: a normal colour and a darker
 * pressed colour (grey when disabled). The configure* methods give it one of the usual icons.
 */
public class ColorizableButton extends AppCompatImageButton {

    private int normalColor;
    private int pressedColor;

    public ColorizableButton(Context context) {
        super(context);
        init(context);
    }

    public ColorizableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorizableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        normalColor = ContextCompat.getColor(context, R.color.platform_button_normal);
        pressedColor = darker(normalColor);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = Math.round(10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundButton();
    }

    /** The colour shown when the button is not pressed; refreshPressedColor derives the pressed one. */
    public void setNormalColor(int color) {
        normalColor = color;
    }

    /** Pressed colour = the normal colour darkened; the background is redrawn. */
    public void refreshPressedColor() {
        pressedColor = darker(normalColor);
        setBackgroundButton();
    }

    public void colorize(int pressedColor, int normalColor) {
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
        setBackgroundButton();
    }

    /** Round background in the button's colours. */
    public void setBackgroundButton() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, circle(Color.LTGRAY));
        states.addState(new int[]{android.R.attr.state_pressed}, circle(pressedColor));
        states.addState(new int[]{}, circle(normalColor));
        setBackground(states);
    }

    public void configureNextButton() {
        configureButton(R.drawable.platform_ic_next);
    }

    public void configurePreviousButton() {
        configureButton(R.drawable.platform_ic_previous);
    }

    public void configurePlayButton() {
        configureButton(R.drawable.platform_ic_play);
    }

    public void configureReviewButton() {
        configureButton(R.drawable.platform_ic_review);
    }

    public void configureAudioDescriptionButton() {
        configureButton(R.drawable.platform_ic_audio);
    }

    /** The icon on the round background. */
    public void configureButton(int drawable) {
        setImageResource(drawable);
        setBackgroundButton();
    }

    /** The touch listener gets every touch; the button shows itself pressed meanwhile. */
    @SuppressLint("ClickableViewAccessibility")
    public void addTouchListener(View.OnTouchListener listener) {
        setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
                default:
                    break;
            }
            return listener.onTouch(view, event);
        });
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.75f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
