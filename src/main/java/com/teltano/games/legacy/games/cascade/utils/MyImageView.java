/*
 * Draws its image as a normal ImageView and, when the public red flag is set, overlays a red cross
 * along both diagonals on top. The Paint is the caller's own object and gets a stroke width of 6
 * at construction. The flag is only read in onDraw, so a change shows on the next draw.
 */
package com.teltano.games.legacy.games.cascade.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class MyImageView extends ImageView
{
    public boolean red = false;
    Paint p;

    public MyImageView(Context context, Paint p) {
        super(context);
        this.p = p;
        this.p.setStrokeWidth(6);
    }

    @Override
    public void setImageResource(int resid) {
        super.setImageResource(resid);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        p.setColor( Color.RED);
        if (red){
            // draw a cross from both diagonals
            canvas.drawLine(0, 0, width, height, p);
            canvas.drawLine(0, height, width, 0, p);
        }
    }
}
