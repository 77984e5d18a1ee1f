/*
 * Renders a square grid of CarsActivity.parkingSize cells centred in the view and turns a drag on
 * a vehicle into a move along its axis. On press, the vehicle under the finger is picked and
 * computeRange finds how many free cells it can slide each way; moves clamp the drag offset to
 * that range and redraw with the vehicle shifted; on release the offset is rounded to whole cells
 * and passed to the OnMoveListener. The view never changes a vehicle's position itself: the
 * listener must, and the next draw uses the new row and column. Geometry is recomputed from the
 * view size on every touch and draw.
 */
package com.teltano.games.legacy.games.cars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the parking (walls, vehicles, the exit on the right edge of the target's row) and lets the
 * player drag a vehicle along its axis.
 */
public class ParkingView extends View {

    public interface OnMoveListener {
        void onMove(Vehicle vehicle, int newRow, int newCol);
    }

    /**
     * Indexed by vehicle id minus 'A', wrapping around the array; the target car is drawn red
     * instead.
     */
    private static final int[] COLORS = {
            Color.rgb(33, 150, 243), Color.rgb(76, 175, 80), Color.rgb(255, 193, 7), Color.rgb(156, 39, 176),
            Color.rgb(0, 150, 136), Color.rgb(255, 152, 0), Color.rgb(121, 85, 72), Color.rgb(63, 81, 181),
            Color.rgb(139, 195, 74), Color.rgb(233, 30, 99), Color.rgb(96, 125, 139), Color.rgb(205, 220, 57)};

    private List<Vehicle> vehicles = new ArrayList<>();
    private List<Position> walls = new ArrayList<>();
    private OnMoveListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read from the static once, when the view is built.
     */
    private final int size = CarsActivity.parkingSize;
    /**
     * Cell side in pixels and the top-left corner of the grid, all set by computeGeometry.
     */
    private float cell, left, top;

    private Vehicle dragged;
    /**
     * dragOffset is in cells and may be fractional while the finger moves.
     */
    private float downX, downY, dragOffset;
    /**
     * Bounds of the drag in whole cells: minOffset is at most 0 and maxOffset at least 0.
     */
    private int minOffset, maxOffset;
    private Vehicle hintVehicle;
    private int hintRow, hintCol;
    private boolean enabled = true;

    public ParkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the caller's lists themselves, not copies, and drops any drag or hint.
     */
    public void setParking(List<Vehicle> vehicles, List<Position> walls) {
        this.vehicles = vehicles;
        this.walls = walls;
        dragged = null;
        hintVehicle = null;
        invalidate();
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.listener = listener;
    }

    /**
     * While false, onTouchEvent declines touches; any drag in progress is dropped.
     */
    public void setPlayEnabled(boolean enabled) {
        this.enabled = enabled;
        dragged = null;
        invalidate();
    }

    /** Shows where a vehicle should go (a hint). */
    public void setHint(Vehicle vehicle, int row, int col) {
        hintVehicle = vehicle;
        hintRow = row;
        hintCol = col;
        invalidate();
    }

    /**
     * Off-grid cells count as blocked, which stops the scans in computeRange at the edges; the
     * except vehicle is skipped so a vehicle does not block itself.
     */
    private boolean isFree(int r, int c, Vehicle except) {
        if (r < 0 || c < 0 || r >= size || c >= size) return false;
        for (Position w : walls) if (w.getRow() == r && w.getCol() == c) return false;
        for (Vehicle v : vehicles) if (v != except && v.occupies(r, c)) return false;
        return true;
    }

    private Vehicle vehicleAt(int r, int c) {
        for (Vehicle v : vehicles) if (v.occupies(r, c)) return v;
        return null;
    }

    /**
     * Counts free cells next to each end until a blocked one: a horizontal length-2 car at column
     * 2 in an empty row gets minOffset -2 (columns 1, 0) and maxOffset 2 (columns 4, 5).
     */
    private void computeRange(Vehicle v) {
        minOffset = 0;
        maxOffset = 0;
        if (v.isHorizontal()) {
            while (isFree(v.getRow(), v.getCol() + minOffset - 1, v)) minOffset--;
            while (isFree(v.getRow(), v.getCol() + v.getLength() + maxOffset, v)) maxOffset++;
        } else {
            while (isFree(v.getRow() + minOffset - 1, v.getCol(), v)) minOffset--;
            while (isFree(v.getRow() + v.getLength() + maxOffset, v.getCol(), v)) maxOffset++;
        }
    }

    private void computeGeometry() {
        // Dividing by size + 0.6 leaves 0.3 cell on each side for the frame and the exit: a 660 px
        // view gives 100 px cells.
        cell = Math.min(getWidth(), getHeight()) / (size + 0.6f);
        left = (getWidth() - cell * size) / 2;
        top = (getHeight() - cell * size) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or with no listener lets the gesture go elsewhere.
        if (!enabled || listener == null) return false;
        computeGeometry();
        // floor, not a cast, so touches left of or above the grid give negative indices instead of
        // 0.
        int col = (int) Math.floor((event.getX() - left) / cell);
        int row = (int) Math.floor((event.getY() - top) / cell);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragOffset = 0;
                dragged = (row >= 0 && col >= 0 && row < size && col < size) ? vehicleAt(row, col) : null;
                if (dragged != null) computeRange(dragged);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    float delta = dragged.isHorizontal() ? event.getX() - downX : event.getY() - downY;
                    // The finger's travel along the vehicle's axis in cells, clamped to the free
                    // range: with 100 px cells, a 250 px drag in a range of -2..2 gives 2.
                    dragOffset = Math.max(minOffset, Math.min(maxOffset, delta / cell));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                // Manhattan distance from the press; under a third of a cell counts as a tap and
                // moves nothing.
                float moved = Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY);
                Vehicle v = dragged;
                dragged = null;
                if (v != null && moved > cell / 3) {
                    // Rounds to the nearest cell: 1.6 moves two cells, 0.4 moves none and calls no
                    // listener.
                    int offset = Math.round(dragOffset);
                    if (offset != 0) {
                        if (v.isHorizontal()) listener.onMove(v, v.getRow(), v.getCol() + offset);
                        else listener.onMove(v, v.getRow() + offset, v.getCol());
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                invalidate();
                return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeGeometry();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(90, 90, 90));
        // A dark frame 0.15 cell wider than the floor on each side.
        canvas.drawRect(left - cell * 0.15f, top - cell * 0.15f, left + cell * (size + 0.15f), top + cell * (size + 0.15f), paint);
        paint.setColor(Color.rgb(200, 200, 195));
        canvas.drawRect(left, top, left + cell * size, top + cell * size, paint);

        // the exit, on the right edge of the target's row
        for (Vehicle v : vehicles) {
            if (v.isTarget()) {
                paint.setColor(Color.rgb(200, 200, 195));
                // The exit is a gap in the frame: floor colour drawn from the grid's right edge
                // 0.3 cell outward, on the target's row.
                canvas.drawRect(left + cell * size - 1, top + v.getRow() * cell, left + cell * (size + 0.3f), top + (v.getRow() + 1) * cell, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(170, 170, 165));
        // Only the inner lines are drawn; the outer border comes from the frame.
        for (int i = 1; i < size; i++) {
            canvas.drawLine(left, top + i * cell, left + size * cell, top + i * cell, paint);
            canvas.drawLine(left + i * cell, top, left + i * cell, top + size * cell, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(60, 60, 60));
        for (Position w : walls) {
            canvas.drawRect(left + w.getCol() * cell + 2, top + w.getRow() * cell + 2,
                    left + (w.getCol() + 1) * cell - 2, top + (w.getRow() + 1) * cell - 2, paint);
        }

        if (hintVehicle != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cell * 0.08f);
            paint.setColor(Color.rgb(255, 140, 0));
            // The hint outline at the target cell is drawn before the vehicles, so a vehicle over
            // that spot covers it.
            canvas.drawRoundRect(vehicleRect(hintVehicle, hintRow, hintCol, 0), cell * 0.2f, cell * 0.2f, paint);
        }

        for (Vehicle v : vehicles) {
            // Only the vehicle being dragged is drawn shifted by the current offset.
            float offset = (v == dragged) ? dragOffset : 0;
            RectF rect = vehicleRect(v, v.getRow(), v.getCol(), offset);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(v.isTarget() ? Color.rgb(220, 30, 30) : COLORS[(v.getId() - 'A') % COLORS.length]);
            canvas.drawRoundRect(rect, cell * 0.2f, cell * 0.2f, paint);
            if (v == hintVehicle) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cell * 0.08f);
                paint.setColor(Color.rgb(255, 140, 0));
                canvas.drawRoundRect(rect, cell * 0.2f, cell * 0.2f, paint);
            }
        }
    }

    /**
     * The offset moves the rectangle only along the vehicle's axis; each side is inset by 8% of a
     * cell so neighbouring vehicles show a gap.
     */
    private RectF vehicleRect(Vehicle v, int row, int col, float offset) {
        float x = left + col * cell + (v.isHorizontal() ? offset * cell : 0);
        float y = top + row * cell + (v.isHorizontal() ? 0 : offset * cell);
        float w = v.isHorizontal() ? v.getLength() * cell : cell;
        float h = v.isHorizontal() ? cell : v.getLength() * cell;
        float m = cell * 0.08f;
        return new RectF(x + m, y + m, x + w - m, y + h - m);
    }
}
