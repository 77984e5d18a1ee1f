/*
 * Paints a SlideMaze grid scaled to fit and centred in the view, and turns flings into one of four
 * directions for a listener. The piece is drawn from its own fractional column and row, kept apart
 * from the model, so animatePiece can move it from the drawn spot to the model's new position and
 * redraw on each animation frame, while setMaze snaps it to the model. setMaze must be called
 * before animatePiece, which reads the maze; onDraw draws nothing until then.
 */
package com.teltano.games.legacy.games.slide_maze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.teltano.games.R;
import com.teltano.games.legacy.games.slide_maze.models.SlideMaze;

/**
 * Draws an icy maze (obstacles, death traps, goal, the piece) and turns swipes into directions.
 * The piece glides from cell to cell when it moves.
 */
public class SlideMazeView extends View {

    public interface OnSwipeListener {
        void onSwipe(SlideMaze.Direction direction);
    }

    private SlideMaze maze;
    private OnSwipeListener swipeListener;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable goalDrawable;
    /**
     * Drawn piece position in cell units; during a glide it lies between cells, and onDraw uses it
     * rather than the model position.
     */
    private float pieceCol, pieceRow;
    /**
     * The latest glide; isAnimating checks it and setMaze cancels it.
     */
    private ValueAnimator animator;

    public SlideMazeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        goalDrawable = ContextCompat.getDrawable(context, R.drawable.slide_maze_goal);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the view receive the rest of the gesture, without
                // which no fling would be reported.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null; without a listener the fling is left unhandled.
                if (e1 == null || swipeListener == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Moves under 20 px on both axes are not swipes.
                if (Math.abs(dx) < 20 && Math.abs(dy) < 20) return false;
                // The longer axis decides: dx 120 and dy -40 give RIGHT, dx -30 and dy 90 give
                // DOWN; equal lengths go to the vertical branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    swipeListener.onSwipe(dx > 0 ? SlideMaze.Direction.RIGHT : SlideMaze.Direction.LEFT);
                } else {
                    swipeListener.onSwipe(dy > 0 ? SlideMaze.Direction.DOWN : SlideMaze.Direction.UP);
                }
                return true;
            }
        });
    }

    public void setMaze(SlideMaze maze) {
        this.maze = maze;
        // Cancelling a running animator also delivers onAnimationEnd, so its end callback runs
        // before the piece is snapped below.
        if (animator != null) animator.cancel();
        // The pair is read as column first, then row.
        Pair<Integer, Integer> pos = maze.getPlayerPos();
        pieceCol = pos.first;
        pieceRow = pos.second;
        invalidate();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** Glides the piece to its position in the maze, then runs onEnd. */
    public void animatePiece(Runnable onEnd) {
        Pair<Integer, Integer> pos = maze.getPlayerPos();
        final float fromCol = pieceCol, fromRow = pieceRow;
        final float toCol = pos.first, toRow = pos.second;
        // Cells crossed along the path; at 80 ms per cell a 5-cell slide takes 400 ms, and a
        // zero-length one still takes 80 ms.
        float distance = Math.abs(toCol - fromCol) + Math.abs(toRow - fromRow);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) (80 * Math.max(1, distance)));
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            pieceCol = fromCol + (toCol - fromCol) * f;
            pieceRow = fromRow + (toRow - fromRow) * f;
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends exactly on the target cell rather than on the last interpolated value.
                pieceCol = toCol;
                pieceRow = toRow;
                invalidate();
                if (onEnd != null) onEnd.run();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector; a click is reported on release for accessibility, and
        // the event counts as handled if the detector took it.
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maze == null) return;
        int rows = maze.getNbRows();
        int cols = maze.getNbColumns();
        // Square cells sized by the tighter axis so the whole grid fits: a 1080 by 1500 view with
        // 8 columns and 10 rows gives min(135, 150) = 135 px, left 0 and top (1500 - 1350) / 2 =
        // 75.
        float cell = Math.min(getWidth() / (float) cols, getHeight() / (float) rows);
        float left = (getWidth() - cell * cols) / 2;
        float top = (getHeight() - cell * rows) / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(225, 242, 252));
        canvas.drawRect(left, top, left + cell * cols, top + cell * rows, paint);

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                float x = left + c * cell, y = top + r * cell;
                // Shrinks each shape by 6% of a cell per side, leaving a gap between neighbours.
                RectF rect = new RectF(x + cell * 0.06f, y + cell * 0.06f, x + cell * 0.94f, y + cell * 0.94f);
                // getCell takes the row first, then the column.
                switch (maze.getCell(r, c)) {
                    case OBSTACLE:
                        paint.setColor(Color.rgb(96, 96, 110));
                        canvas.drawRoundRect(rect, cell * 0.12f, cell * 0.12f, paint);
                        break;
                    case DEATH_TRAP:
                        paint.setColor(Color.rgb(200, 40, 40));
                        canvas.drawCircle(x + cell / 2, y + cell / 2, cell * 0.32f, paint);
                        paint.setColor(Color.BLACK);
                        canvas.drawCircle(x + cell / 2, y + cell / 2, cell * 0.18f, paint);
                        break;
                    case GOAL:
                        if (goalDrawable != null) {
                            goalDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                            goalDrawable.draw(canvas);
                        }
                        break;
                    case START:
                        paint.setColor(Color.rgb(190, 215, 235));
                        canvas.drawRect(rect, paint);
                        break;
                    // Other cell kinds show only the ice background.
                    default:
                        break;
                }
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.rgb(160, 190, 210));
        // rows + 1 and cols + 1 lines so both outer edges are drawn.
        for (int r = 0; r <= rows; r++) canvas.drawLine(left, top + r * cell, left + cols * cell, top + r * cell, paint);
        for (int c = 0; c <= cols; c++) canvas.drawLine(left + c * cell, top, left + c * cell, top + rows * cell, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(30, 90, 200));
        // Adding 0.5 centres the piece in its cell; fractional positions during a glide place it
        // between cells.
        canvas.drawCircle(left + (pieceCol + 0.5f) * cell, top + (pieceRow + 0.5f) * cell, cell * 0.36f, paint);
    }
}
