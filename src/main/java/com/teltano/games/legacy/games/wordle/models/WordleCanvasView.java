package com.teltano.games.legacy.games.wordle.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Transparent view laid over the letter grid (same position and size): draws the trail of the
 * current selection, from cell to cell and on to the finger, and a line over each word found.
 */
public class WordleCanvasView extends View {

    private GridView gridView;
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<Integer> selection = new ArrayList<>();
    private float fingerX, fingerY;
    private boolean hasFinger;
    private final List<List<Integer>> wordsFound = new ArrayList<>();

    public WordleCanvasView(Context context) {
        super(context);
        init();
    }

    public WordleCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeCap(Paint.Cap.ROUND);
        selectionPaint.setStrokeJoin(Paint.Join.ROUND);
        selectionPaint.setColor(Color.argb(110, 33, 150, 243));
        foundPaint.setStyle(Paint.Style.STROKE);
        foundPaint.setStrokeCap(Paint.Cap.ROUND);
        foundPaint.setColor(Color.argb(90, 76, 175, 80));
        // The view only draws; touches go to the grid below.
        setClickable(false);
        setFocusable(false);
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /** The selected cells (in order) and the finger position, in the grid's coordinates. */
    public void updateDrawSetting(int x, int y, List<Integer> indexes) {
        selection.clear();
        selection.addAll(indexes);
        fingerX = x;
        fingerY = y;
        hasFinger = true;
        invalidate();
    }

    /** Removes the trail of the current selection (the found words stay). */
    public void clearCanvas() {
        selection.clear();
        hasFinger = false;
        invalidate();
    }

    /** The cells of each word found, drawn as one line from its first to its last cell. */
    public void updateDrawLineWordsFound(Set<List<Integer>> found) {
        wordsFound.clear();
        if (found != null) {
            wordsFound.addAll(found);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gridView == null) {
            return;
        }
        float stroke = cellSize() * 0.6f;
        foundPaint.setStrokeWidth(stroke);
        selectionPaint.setStrokeWidth(stroke);

        for (List<Integer> word : wordsFound) {
            if (word.isEmpty()) {
                continue;
            }
            float[] first = cellCenter(word.get(0));
            float[] last = cellCenter(word.get(word.size() - 1));
            if (first != null && last != null) {
                canvas.drawLine(first[0], first[1], last[0], last[1], foundPaint);
            }
        }

        Path path = new Path();
        boolean started = false;
        for (int index : selection) {
            float[] center = cellCenter(index);
            if (center == null) {
                continue;
            }
            if (!started) {
                path.moveTo(center[0], center[1]);
                started = true;
            } else {
                path.lineTo(center[0], center[1]);
            }
        }
        if (started) {
            if (hasFinger) {
                path.lineTo(fingerX, fingerY);
            }
            canvas.drawPath(path, selectionPaint);
        }
    }

    private float cellSize() {
        View child = gridView.getChildCount() > 0 ? gridView.getChildAt(0) : null;
        return child != null ? Math.min(child.getWidth(), child.getHeight()) : 0;
    }

    /** Centre of a cell in the grid's coordinates, null when the cell is not on screen. */
    private float[] cellCenter(int index) {
        View child = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
        if (child == null) {
            return null;
        }
        return new float[]{child.getX() + child.getWidth() / 2f, child.getY() + child.getHeight() / 2f};
    }
}
