/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served to this build.
 * A plain class holding what it is given; only the members the app calls exist.
 */
package com.github.mikephil.charting.components;

/** A part of a chart that can be switched off and has a text size. */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
