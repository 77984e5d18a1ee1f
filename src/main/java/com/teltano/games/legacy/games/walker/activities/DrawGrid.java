/*
 * Draws the walker board as a square grid of black two-pixel lines and turns touch coordinates
 * back into grid cells. onDraw and getTouchedSquare read the same geometry from the hosting
 * WalkerGameActivity. getGridStart and getGridEnd bound the grid horizontally, and the vertical
 * extent is the same span moved down by getOffsetGrid. When the view is inflated under any other
 * context, activity and paint stay null and both methods return early.
 */
package com.teltano.games.legacy.games.walker.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.walker.models.Cell;

public class DrawGrid extends View {
    private GameActivity activity;
    private Paint paint;

    public DrawGrid(WalkerGameActivity activity) {
        super (activity);
        this.activity = activity;

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(2);
    }
    public DrawGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!(context instanceof WalkerGameActivity)) return;
        activity = (WalkerGameActivity) context;

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!(activity instanceof WalkerGameActivity)) return;

        float startX = (float) ((WalkerGameActivity) activity).getGridStart();
        float startY = (float) ((WalkerGameActivity) activity).getGridStart()
                + (float) ((WalkerGameActivity) activity).getOffsetGrid();
        float endX = (float) ((WalkerGameActivity) activity).getGridEnd();
        float endY = (float) ((WalkerGameActivity) activity).getGridEnd()
                + (float) ((WalkerGameActivity) activity).getOffsetGrid();
        // The horizontal span sets both axes, so cells are square with side size / N; for example,
        // start 0, end 300, offset 50 and N 3 give horizontal lines at y 50, 150, 250 and 350.
        float size = endX - startX;

        canvas.drawLine(startX, startY, endX, startY, paint);
        canvas.drawLine(startX, startY, startX, endY, paint);

        int N = ((WalkerGameActivity) activity).getBoard().getDimension();

        for(int i = 1 ; i <= N ; i++){
            canvas.drawLine(startX, startY + i * size / N, endX, startY + i * size / N, paint);
            canvas.drawLine(startX + i * size / N, startY, startX + i * size / N, endY, paint);
        }
    }

    public Cell getTouchedSquare(float x, float y) {
        if (!(activity instanceof WalkerGameActivity)) return null;

        float draw_x, draw_y;
        float startX = (float) ((WalkerGameActivity) activity).getGridStart();
        float endX = (float) ((WalkerGameActivity) activity).getGridEnd();
        float size = endX - startX;
        float N = (float) ((WalkerGameActivity) activity).getBoard().getDimension();


        // Reverses the drawing formula: with startX 0, size 300 and N 3, an x of 160 gives
        // floor(1.6) = 1; nothing clamps the result, so touches outside the grid give indices
        // below 0 or above N - 1.
        draw_x = (int) Math.floor((x - startX) * N / size);
        draw_y = (int) Math.floor((y - startX - ((WalkerGameActivity) activity).getOffsetGrid()) * N / size);
        return new Cell((int) draw_x, (int) draw_y);
    }
}
