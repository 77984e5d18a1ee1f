/*
 * Draws one of three charts from a float array. Each setter picks the kind, stores the array by
 * reference along with the labels or scale, and calls invalidate; onDraw then redraws from that
 * state alone. Every kind draws inside an 8 dp padding, and colours come from PALETTE by index.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Plain chart drawing of the statistics cards: a line of values, labelled vertical bars, or a pie.
 */
public class StatsChartView extends View {

    /**
     * Six colours; bars and slices past the sixth wrap round to the first colour again.
     */
    static final int[] PALETTE = {
            Color.rgb(0x42, 0x85, 0xF4), Color.rgb(0xF4, 0xB4, 0x00), Color.rgb(0x0F, 0x9D, 0x58),
            Color.rgb(0xDB, 0x44, 0x37), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x00, 0xAC, 0xC1)
    };

    private enum Kind { LINE, BARS, PIE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Kind kind = Kind.LINE;
    private float[] values = new float[0];
    private String[] labels = new String[0];
    /**
     * Scale for the line and the bars. It is kept above zero because onDraw divides by it.
     */
    private float max = 1;

    public StatsChartView(Context context) {
        super(context);
    }

    /** Values joined by a line, on a scale from 0 to max. */
    public void setLine(float[] values, float max) {
        this.kind = Kind.LINE;
        this.values = values;
        this.labels = new String[0];
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    /** One vertical bar per value, with its label below. */
    public void setBars(float[] values, String[] labels) {
        this.kind = Kind.BARS;
        this.values = values;
        this.labels = labels;
        float m = 0;
        // The bars scale to their largest value, so the tallest bar fills the height. If every
        // value is zero, max becomes 1 and the bars are flat.
        for (float v : values) m = Math.max(m, v);
        this.max = m > 0 ? m : 1;
        invalidate();
    }

    /** One slice per value, coloured from PALETTE in order. */
    public void setPie(float[] values) {
        this.kind = Kind.PIE;
        this.values = values;
        this.labels = new String[0];
        // max is left unchanged here, because the pie uses only each value's share of the total.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when there are no values or before the view has a size.
        if (values.length == 0 || getWidth() == 0 || getHeight() == 0) return;
        float density = getResources().getDisplayMetrics().density;
        float pad = 8 * density;
        float left = pad, top = pad, right = getWidth() - pad, bottom = getHeight() - pad;
        switch (kind) {
            case LINE: {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1 * density);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, bottom, right, bottom, paint);
                paint.setColor(PALETTE[0]);
                paint.setStrokeWidth(3 * density);
                Path path = new Path();
                // The points are spread evenly from left to right, so 300 px across with 4 values
                // gives a step of 100. A single value has no step and is drawn at the centre.
                float step = values.length > 1 ? (right - left) / (values.length - 1) : 0;
                for (int i = 0; i < values.length; i++) {
                    float x = values.length > 1 ? left + i * step : (left + right) / 2;
                    // A value of 0 sits on the bottom line and max sits at the top; values above
                    // max are clamped to the top.
                    float y = bottom - (bottom - top) * Math.min(1f, values[i] / max);
                    if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < values.length; i++) {
                    float x = values.length > 1 ? left + i * step : (left + right) / 2;
                    float y = bottom - (bottom - top) * Math.min(1f, values[i] / max);
                    canvas.drawCircle(x, y, 4 * density, paint);
                }
                break;
            }
            case BARS: {
                float textSize = 12 * density;
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                float slot = (right - left) / values.length;
                // The bottom 1.4 text heights are kept for the labels, which are drawn with their
                // baseline on bottom.
                float barBottom = bottom - textSize * 1.4f;
                for (int i = 0; i < values.length; i++) {
                    float cx = left + slot * (i + 0.5f);
                    // Another 1.4 text heights below top are left for the count drawn above each
                    // bar, so the tallest bar stops that far below top.
                    float barTop = barBottom - (barBottom - top - textSize * 1.4f) * (values[i] / max);
                    paint.setColor(PALETTE[i % PALETTE.length]);
                    // Each bar takes 60% of its slot, centred in it. With a 300 px area and 3
                    // values, a slot is 100 px and a bar is 60 px wide.
                    canvas.drawRect(cx - slot * 0.3f, barTop, cx + slot * 0.3f, barBottom, paint);
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(String.valueOf(Math.round(values[i])), cx, barTop - textSize * 0.3f, paint);
                    if (i < labels.length) canvas.drawText(labels[i], cx, bottom, paint);
                }
                break;
            }
            case PIE: {
                float total = 0;
                for (float v : values) total += v;
                // A total of zero gives no shares to draw, so nothing is drawn.
                if (total <= 0) return;
                float size = Math.min(right - left, bottom - top);
                RectF oval = new RectF((left + right - size) / 2, (top + bottom - size) / 2,
                        (left + right + size) / 2, (top + bottom + size) / 2);
                paint.setStyle(Paint.Style.FILL);
                // Starting at -90 degrees puts the first slice at 12 o'clock, and the slices then
                // go clockwise. For example, values 30 and 10 sweep 270 and 90 degrees.
                float start = -90;
                for (int i = 0; i < values.length; i++) {
                    float sweep = 360f * values[i] / total;
                    paint.setColor(PALETTE[i % PALETTE.length]);
                    canvas.drawArc(oval, start, sweep, true, paint);
                    start += sweep;
                }
                break;
            }
        }
    }
}
