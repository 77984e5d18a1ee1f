package com.teltano.games.legacy.games.snowball_effect.models;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * One snowball flight of a chain: it starts at initialTime and reaches its target snowman (or
 * leaves the screen when the target is null) at finalTime, both in ms from the tap.
 */
public class SnowballAnimator {
    private final long initialTime;
    private final long finalTime;
    private final SnowballTrigger snowballTriggerToReach;
    private final ImageView snowball;
    private final float translationX;
    private final float translationY;

    /**
     * A flight without snowball: used for the tap that hits the first snowman.
     */
    public SnowballAnimator(long initialTime, long finalTime, SnowballTrigger snowballTriggerToReach) {
        this(initialTime, finalTime, snowballTriggerToReach, null, 0, 0);
    }

    public SnowballAnimator(long initialTime, long finalTime, SnowballTrigger snowballTriggerToReach,
                            ImageView snowball, float translationX, float translationY) {
        this.initialTime = initialTime;
        this.finalTime = finalTime;
        this.snowballTriggerToReach = snowballTriggerToReach;
        this.snowball = snowball;
        this.translationX = translationX;
        this.translationY = translationY;
    }

    public long getInitialTime() {
        return initialTime;
    }

    public long getFinalTime() {
        return finalTime;
    }

    public long getDuration() {
        return finalTime - initialTime;
    }

    public SnowballTrigger getSnowballTriggerToReach() {
        return snowballTriggerToReach;
    }

    /**
     * Shows the snowball on its snowman, starts its rolling frames and moves it to the target.
     */
    public void animateSnowball() {
        if (snowball == null) return;
        snowball.animate().cancel();
        snowball.setTranslationX(0);
        snowball.setTranslationY(0);
        snowball.setVisibility(View.VISIBLE);
        snowball.bringToFront();
        AnimationDrawable frames = getFrameAnimation();
        if (frames != null) frames.start();
        snowball.animate()
                .translationX(translationX)
                .translationY(translationY)
                .setInterpolator(new LinearInterpolator())
                .setDuration(getDuration())
                .setListener(null)
                .start();
    }

    public AnimationDrawable getFrameAnimation() {
        if (snowball == null) return new AnimationDrawable();
        Drawable drawable = snowball.getDrawable();
        return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : new AnimationDrawable();
    }

    public View getTarget() {
        return snowball;
    }
}
