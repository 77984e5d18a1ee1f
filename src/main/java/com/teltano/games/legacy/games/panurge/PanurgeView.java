/*
 * A frame loop on the main looper drives the game: each posted frame advances the engine to the
 * elapsed-realtime clock, redraws, and posts itself again while the mode stays Bouncing. setMode
 * and the window focus and visibility events all drop the pending frame first. When the game
 * resumes, they reset the engine clock with setNow, so the time spent stopped is not simulated.
 * Engine events reach the callback only while Bouncing, and touches are ignored until the engine
 * exists, while paused or while suspended.
 */
package com.teltano.games.legacy.games.panurge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.teltano.games.legacy.games.panurge.models.Fence;
import com.teltano.games.legacy.games.panurge.models.Region;
import com.teltano.games.legacy.games.panurge.models.Sheep;
import com.teltano.games.legacy.games.panurge.models.SheepEngine;

/**
 * The field of the Panurge game. It builds the {@link SheepEngine} once it knows its size, runs it
 * while in {@link Mode#Bouncing}, draws the open regions, the fences and the sheep, and turns a swipe
 * into a fence: the fence starts where the finger went down and follows the main direction of the
 * swipe (horizontal or vertical). A tap builds a fence across the longer side of the tapped region.
 */
public class PanurgeView extends View implements SheepEngine.EngineListener {

    public enum Mode {
        Bouncing,
        Paused
    }

    public interface SheepEngineCallBack {
        void onEngineReady(SheepEngine sheepEngine);

        void onSheepHitsMovingLine(SheepEngine sheepEngine, float x, float y);

        void onAreaChange(SheepEngine sheepEngine);
    }

    /**
     * Delay in milliseconds between the end of one frame and the next, about 60 frames per second
     * at most.
     */
    private static final long FRAME_DELAY = 16;

    private SheepEngine engine;
    private SheepEngineCallBack callback;
    private Mode mode = Mode.Paused;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // A frame still queued after a pause, a suspension or a detach stops here without
            // posting again, which ends the loop.
            if (mode != Mode.Bouncing || engine == null || suspended) return;
            engine.update(SystemClock.elapsedRealtime());
            invalidate();
            // The mode is checked again because engine.update can call the listener, and the
            // callback may pause the game; removeCallbacks in setMode cannot cancel the frame that
            // is running, so without this check it would post itself again.
            if (mode == Mode.Bouncing) handler.postDelayed(this, FRAME_DELAY);
        }
    };

    private final Paint closedPaint = new Paint();
    private final Paint openPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint fencePaint = new Paint();
    private final Paint sheepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sheepOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** True while the window is hidden or covered by a dialog: the field stands still. */
    private boolean suspended = false;
    /**
     * Distance in pixels the finger must move along one axis before the gesture counts as a swipe
     * rather than a tap.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set once the current gesture has started a fence (or tried to), so its later moves and its
     * up start no other.
     */
    private boolean fenceStartedForGesture;

    public PanurgeView(Context context) {
        this(context, null);
    }

    public PanurgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        closedPaint.setColor(Color.rgb(141, 110, 99));
        openPaint.setColor(Color.rgb(139, 195, 74));
        borderPaint.setColor(Color.rgb(78, 52, 46));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        fencePaint.setColor(Color.rgb(255, 112, 67));
        sheepPaint.setColor(Color.WHITE);
        sheepOutlinePaint.setColor(Color.DKGRAY);
        sheepOutlinePaint.setStyle(Paint.Style.STROKE);
        sheepOutlinePaint.setStrokeWidth(2);
        headPaint.setColor(Color.rgb(50, 50, 50));
    }

    public void setCallback(SheepEngineCallBack callback) {
        this.callback = callback;
    }

    public SheepEngine getEngine() {
        return engine;
    }

    public void setMode(Mode mode) {
        Mode previous = this.mode;
        this.mode = mode;
        // Any queued frame is removed first, so at most one frame is ever pending whatever the
        // sequence of calls.
        handler.removeCallbacks(frame);
        if (mode == Mode.Bouncing && engine != null) {
            if (previous != Mode.Bouncing) {
                // The engine clock is reset only when coming from Paused; without this, the first
                // update would simulate the whole pause, and gaps above one second would still be
                // cut short by the engine itself.
                engine.setNow(SystemClock.elapsedRealtime());
            }
            handler.post(frame);
        }
        invalidate();
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the engine is built once, for the first real size: a later resize keeps the game going
        if (w <= 0 || h <= 0 || engine != null) return;
        float smallSide = Math.min(w, h);
        // For a 1080 x 1920 view, smallSide is 1080: sheep radius 36, sheep speed 270 px/s, fence
        // growth 960 px/s, and the last argument, the fence thickness, is max(4, 12) = 12.
        engine = new SheepEngine(0, w, 0, h,
                smallSide / 30f,          // sheep radius
                smallSide / 4f,           // sheep speed (px/s)
                Math.max(w, h) / 2f,      // fence growth (px/s at each end)
                Math.max(4f, smallSide / 90f));
        engine.setListener(this);
        // onEngineReady is sent only here, so the callback must be set before the first layout for
        // it to learn of the engine.
        if (callback != null) {
            callback.onEngineReady(engine);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        setSuspended(!hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        setSuspended(visibility != View.VISIBLE);
    }

    private void setSuspended(boolean suspend) {
        // Repeated focus or visibility events with the same state return early, so the clock is
        // not reset again.
        if (suspend == suspended) return;
        suspended = suspend;
        handler.removeCallbacks(frame);
        if (!suspend && mode == Mode.Bouncing && engine != null) {
            engine.setNow(SystemClock.elapsedRealtime());
            handler.post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending frame is removed so the handler no longer holds a frame for a detached view.
        handler.removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    // Events are told only while the game runs: once a first event of the frame has ended the game
    // (mode Paused), a second one of the same frame is dropped.
    @Override
    public void onSheepHitsMovingLine(float x, float y) {
        if (callback != null && mode == Mode.Bouncing) callback.onSheepHitsMovingLine(engine, x, y);
    }

    @Override
    public void onAreaChange() {
        if (callback != null && mode == Mode.Bouncing) callback.onAreaChange(engine);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when ignoring the event keeps the rest of the gesture delivered to
        // this view.
        if (engine == null || mode != Mode.Bouncing || suspended) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                fenceStartedForGesture = false;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!fenceStartedForGesture) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // The fence starts at the down point, not at the current finger. It is
                    // horizontal when |dx| >= |dy|, so an exact diagonal gives a horizontal fence;
                    // with a slop of 24, dx 30 and dy -40 give a vertical fence.
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        fenceStartedForGesture = true;
                        // startFence returns false when the region already has a growing fence or
                        // the point lies in a closed area; the flag stays set, so the gesture does
                        // not try again.
                        engine.startFence(SystemClock.elapsedRealtime(), downX, downY, Math.abs(dx) >= Math.abs(dy));
                        invalidate();
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (!fenceStartedForGesture) {
                        // a tap: the fence goes across the longer side of the tapped region
                        Region region = engine.getRegionAt(downX, downY);
                        if (region != null) {
                            engine.startFence(SystemClock.elapsedRealtime(), downX, downY, region.getHeight() > region.getWidth());
                            invalidate();
                        }
                    }
                    // Called on each up, swipe or tap alike, so accessibility services see the
                    // click.
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole view is first painted in the closed color, so closed ground is whatever no
        // open region covers.
        canvas.drawRect(0, 0, getWidth(), getHeight(), closedPaint);
        if (engine == null) return;
        for (Region region : engine.getRegions()) {
            canvas.drawRect(region.getLeft(), region.getTop(), region.getRight(), region.getBottom(), openPaint);
            canvas.drawRect(region.getLeft(), region.getTop(), region.getRight(), region.getBottom(), borderPaint);
        }
        // Fences and sheep are drawn in a second pass, after every region, so a sheep lying across
        // a region edge is not covered by a neighbouring region drawn later.
        for (Region region : engine.getRegions()) {
            Fence fence = region.getFence();
            if (fence != null) {
                canvas.drawRect(fence.getLeft(), fence.getTop(), fence.getRight(), fence.getBottom(), fencePaint);
            }
            for (Sheep sheep : region.getSheep()) {
                float r = sheep.getRadiusPixels();
                canvas.drawCircle(sheep.getX(), sheep.getY(), r, sheepPaint);
                canvas.drawCircle(sheep.getX(), sheep.getY(), r, sheepOutlinePaint);
                // the head, in front of the sheep
                float headX = (float) (sheep.getX() + Math.cos(sheep.getAngle()) * r * 0.9);
                float headY = (float) (sheep.getY() + Math.sin(sheep.getAngle()) * r * 0.9);
                canvas.drawCircle(headX, headY, r * 0.45f, headPaint);
            }
        }
    }
}
