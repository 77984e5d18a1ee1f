/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served to this build.
 * A plain class holding what it is given; only the members the app calls exist.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets shown by a bar chart. */
public class BarData {
    private final List<BarDataSet> dataSets = new ArrayList<>();
    private boolean drawValues = true;

    public BarData(BarDataSet... dataSets) {
        this.dataSets.addAll(Arrays.asList(dataSets));
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
