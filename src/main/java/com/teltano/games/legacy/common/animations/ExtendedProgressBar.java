package com.teltano.games.legacy.common.animations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar used as an animated countdown: its maximum is a duration in
 * milliseconds and the bar runs down to 0 in that time, so getProgress gives the time left.
 * The bar is moved by a tick on the main thread every few milliseconds, following the clock.
 */
public class ExtendedProgressBar extends ProgressBar {

    private static final int TICK_MS = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Clock times (SystemClock.uptimeMillis) at which the bars reach 0; 0 = not running. */
    private long progressEnd;
    private long secondaryEnd;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (progressEnd > 0) {
                long left = Math.max(0, progressEnd - now);
                setProgress((int) left);
                if (left == 0) {
                    progressEnd = 0;
                }
            }
            if (secondaryEnd > 0) {
                long left = Math.max(0, secondaryEnd - now);
                setSecondaryProgress((int) left);
                if (left == 0) {
                    secondaryEnd = 0;
                }
            }
            if (progressEnd > 0 || secondaryEnd > 0) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public ExtendedProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public ExtendedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public ExtendedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the bar a countdown of max milliseconds, full and still: the bar and its secondary
     * (lighter) bar both stand at max until a smooth update starts them.
     */
    public void convertToCountdown(int max) {
        stop();
        setIndeterminate(false);
        setMax(Math.max(1, max));
        setProgress(max);
        setSecondaryProgress(max);
    }

    /**
     * Runs the bar down from the given time left to 0, in that time (e.g. on resuming, from the
     * time left saved at the pause). A time left of 0 or less leaves the bar as it is: the screens
     * call it on their first resume, before any pause has saved a time.
     */
    public void updateSmooth(int timeLeft) {
        if (timeLeft <= 0) {
            return;
        }
        int from = Math.min(timeLeft, getMax());
        setProgress(from);
        progressEnd = SystemClock.uptimeMillis() + from;
        schedule();
    }

    /**
     * Runs the bar and its secondary bar down together from the given time left to 0, in that
     * time: the start of a countdown, or its restart. A time left of 0 or less leaves the bar as
     * it is (see updateSmooth).
     */
    public void updateSecondarySmooth(int timeLeft) {
        if (timeLeft <= 0) {
            return;
        }
        int from = Math.min(timeLeft, getMax());
        setProgress(from);
        setSecondaryProgress(from);
        progressEnd = secondaryEnd = SystemClock.uptimeMillis() + from;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    private void stop() {
        handler.removeCallbacks(tick);
        progressEnd = 0;
        secondaryEnd = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
