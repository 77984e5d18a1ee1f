/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served to this build.
 * A plain class holding what it is given; only the members the app calls exist.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Settings shared by the axes of a chart. */
public abstract class AxisBase extends ComponentBase {
    protected int labelCount = 6;
    protected ValueFormatter valueFormatter;
    protected int gridColor;
    protected boolean drawLabels = true;
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected float axisMinimum = Float.NaN;
    protected float granularity = 1f;
    protected boolean granularityEnabled;

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    /**
     * Unlike the library, where setting a granularity also turns granularity on, this leaves
     * granularityEnabled as it was; neither value is read anywhere in this stub.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }
}
