/*
 * A view that draws one tile as an inset square, grey when the tile is fixed and cream otherwise,
 * with a brown frame. It then draws thick lines from the centre towards the sides named by the
 * tile's text: brown, or green once setSolved(true) has been called. Every size is a share of the
 * view's shorter side. A null tile draws only the empty square.
 */
package com.teltano.games.legacy.games.walker.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.teltano.games.legacy.games.walker.models.Tile;

/**
 * Draws one path tile: a square with a thick line from its centre to the middle of each of the two
 * sides the tile joins. Clues (fixed tiles) are drawn on a grey square, and the tiles of a found
 * path in green.
 */
public class TileView extends View {
    private final Tile tile;
    private boolean solved;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TileView(Context context, Tile tile) {
        super(context);
        this.tile = tile;
        framePaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
        // invalidate makes the view draw again with the new colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Example: a 100 px view gets a 4 px inset and a 3 px frame.
        float inset = Math.min(w, h) * 0.04f;

        fillPaint.setColor(tile != null && tile.isFixed() ? Color.rgb(200, 200, 200) : Color.rgb(250, 240, 215));
        canvas.drawRect(inset, inset, w - inset, h - inset, fillPaint);

        framePaint.setColor(Color.rgb(120, 100, 80));
        framePaint.setStrokeWidth(Math.min(w, h) * 0.03f);
        canvas.drawRect(inset, inset, w - inset, h - inset, framePaint);

        if (tile == null) return;
        pathPaint.setColor(solved ? Color.rgb(46, 160, 67) : Color.rgb(90, 60, 30));
        // The round cap joins the two lines neatly at the centre.
        pathPaint.setStrokeWidth(Math.min(w, h) * 0.22f);
        float cx = w / 2, cy = h / 2;
        // Each 'N', 'S', 'E' or 'W' draws a line ending on the view's edge, past the inset, so the
        // lines meet those of the next tiles; other characters draw nothing.
        String sides = tile.toString();
        for (int i = 0; i < sides.length(); i++) {
            switch (sides.charAt(i)) {
                case 'N':
                    canvas.drawLine(cx, cy, cx, 0, pathPaint);
                    break;
                case 'S':
                    canvas.drawLine(cx, cy, cx, h, pathPaint);
                    break;
                case 'E':
                    canvas.drawLine(cx, cy, w, cy, pathPaint);
                    break;
                case 'W':
                    canvas.drawLine(cx, cy, 0, cy, pathPaint);
                    break;
            }
        }
    }
}
