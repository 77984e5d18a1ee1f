/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served to this build.
 * A plain class holding what it is given; only the members the app calls exist.
 */
package com.github.mikephil.charting.components;

/** The category axis of a chart. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
