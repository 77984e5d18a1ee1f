/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served to this build.
 * A plain class holding what it is given; only the members the app calls exist.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The bars of one series with their colours. */
public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int color;
    private int highLightColor;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }
}
