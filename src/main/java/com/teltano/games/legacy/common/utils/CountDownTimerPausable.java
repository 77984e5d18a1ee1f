package com.teltano.games.legacy.common.utils;

import android.os.CountDownTimer;

/**
 * A count down that can be paused and resumed: start() runs it (again from where it was paused),
 * pause() stops it keeping the time left, reset() brings the time left back to the full duration.
 * onTick and onFinish are called on the thread that started it (the UI thread).
 */
public abstract class CountDownTimerPausable {

    private long millisInFuture;
    private final long countDownInterval;
    private long millisRemaining;

    private CountDownTimer countDownTimer;
    private boolean isPaused = true;
    private boolean isActive = false;

    public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisRemaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** Starts the count down, or resumes it after a pause; nothing when it is already running. */
    public synchronized CountDownTimerPausable start() {
        if (!isPaused) {
            return this;
        }
        isPaused = false;
        isActive = true;
        countDownTimer = new CountDownTimer(millisRemaining, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisRemaining = millisUntilFinished;
                CountDownTimerPausable.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                millisRemaining = 0;
                isActive = false;
                isPaused = true;
                CountDownTimerPausable.this.onFinish();
            }
        }.start();
        return this;
    }

    /** Stops the count down keeping the time left; start() resumes it. */
    public synchronized void pause() {
        if (!isPaused && countDownTimer != null) {
            countDownTimer.cancel();
        }
        isPaused = true;
    }

    /** Stops the count down for good: it is no longer active (onFinish is not called). */
    public synchronized void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isPaused = true;
        isActive = false;
    }

    /** Stops the count down and puts the time left back to the full duration; start() runs it again. */
    public synchronized void reset() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        millisRemaining = millisInFuture;
        isPaused = true;
    }

    /** The full duration used by the next reset(). */
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public long getMillisRemaining() {
        return millisRemaining;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /** True from start() until the count down finishes or is cancelled (also while paused). */
    public boolean isActive() {
        return isActive;
    }
}
