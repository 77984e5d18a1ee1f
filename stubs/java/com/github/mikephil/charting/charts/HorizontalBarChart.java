/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served to this build.
 * A plain view holding the data it is given: it draws one labelled horizontal bar per entry and
 * reports a tapped bar to its OnChartValueSelectedListener. Only the members the app calls exist.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Collections;
import java.util.List;

public class HorizontalBarChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private OnChartValueSelectedListener listener;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private boolean touchEnabled = true;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Stored and never read in this stub, which has no pinch or scale gestures, whereas the
     * library zooms the chart when these are on.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        requestLayout();
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** No animation in the stand-in: the chart is drawn at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    private BarDataSet firstSet() {
        return data == null || data.getDataSets().isEmpty() ? null : data.getDataSets().get(0);
    }

    private List<BarEntry> entries() {
        BarDataSet set = firstSet();
        return set == null ? Collections.emptyList() : set.getEntries();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Unlike the library, only the first data set is drawn, with no legend, description, axis
        // lines, grid lines or value texts; the left and right axes and BarData's draw-values
        // setting are ignored.
        List<BarEntry> entries = entries();
        if (entries.isEmpty()) return;
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + offsetLeft * density;
        float top = getPaddingTop() + offsetTop * density;
        float right = getWidth() - getPaddingRight() - offsetRight * density;
        float bottom = getHeight() - getPaddingBottom() - offsetBottom * density;
        float rowHeight = (bottom - top) / entries.size();
        float labelWidth = (right - left) * 0.4f;
        float max = 0;
        for (BarEntry e : entries) max = Math.max(max, e.getY());
        if (max <= 0) max = 1;
        paint.setTextSize(Math.min(xAxis.getTextSize(), rowHeight * 0.6f));
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float rowTop = top + i * rowHeight;
            String label = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(e.getX()) : String.valueOf(e.getX());
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, left, rowTop + rowHeight * 0.65f, paint);
            paint.setColor(firstSet().getColor() == 0 ? Color.GRAY : firstSet().getColor());
            float barRight = left + labelWidth + (right - left - labelWidth) * (e.getY() / max);
            canvas.drawRect(left + labelWidth, rowTop + rowHeight * 0.2f, barRight, rowTop + rowHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || listener == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<BarEntry> entries = entries();
            if (entries.isEmpty() || getHeight() == 0) {
                listener.onNothingSelected();
            } else {
                // Unlike the library, no bar is highlighted, and the row is picked from the whole
                // view height, leaving out the padding and extra offsets that onDraw uses, so a
                // tap near an edge can select a different row from the one drawn there.
                int index = (int) (event.getY() / ((float) getHeight() / entries.size()));
                index = Math.max(0, Math.min(entries.size() - 1, index));
                BarEntry e = entries.get(index);
                listener.onValueSelected(e, new Highlight(e.getX(), e.getY(), 0));
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
