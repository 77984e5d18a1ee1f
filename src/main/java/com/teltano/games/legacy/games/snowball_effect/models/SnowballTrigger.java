package com.teltano.games.legacy.games.snowball_effect.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.snowball_effect.activities.SnowballEffectActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A snowman of the level: it stands on one cell and, when hit (or tapped), throws one snowball in
 * its direction. The snowball hits the first snowman on its way, or flies out of the screen.
 */
public class SnowballTrigger {
    private final Direction direction;
    private final RelativeLayout layout;
    private final int px;
    private final int py;
    private final int size;
    private final FrameLayout triggerView;
    private final List<ImageView> snowballs = new ArrayList<>();
    private List<SnowballAnimator> snowballAnimations = new ArrayList<>();
    private boolean triggered;

    public SnowballTrigger(Direction direction, RelativeLayout layout, int px, int py, int size) {
        this.direction = direction;
        this.layout = layout;
        this.px = px;
        this.py = py;
        this.size = size;

        Context context = layout.getContext();
        triggerView = new FrameLayout(context);
        ImageView snowman = new ImageView(context);
        snowman.setImageResource(R.drawable.snowman);
        snowman.setScaleType(ImageView.ScaleType.FIT_CENTER);
        triggerView.addView(snowman, new FrameLayout.LayoutParams(size, size));

        // the direction of the throw, shown over the snowman
        TextView arrow = new TextView(context);
        arrow.setText(direction.getArrow());
        arrow.setTextColor(Color.rgb(183, 28, 28));
        arrow.setTypeface(Typeface.DEFAULT_BOLD);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.45f);
        arrow.setGravity(Gravity.CENTER);
        triggerView.addView(arrow, new FrameLayout.LayoutParams(size, size));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = px;
        params.topMargin = py;
        layout.addView(triggerView, params);
    }

    /**
     * Adds the snowball this snowman throws, hidden until it flies.
     */
    public void inflateSnowballsLayout() {
        Context context = layout.getContext();
        ImageView snowball = new ImageView(context);
        snowball.setImageResource(R.drawable.snowball_rolling);
        snowball.setVisibility(View.INVISIBLE);
        int ballSize = Math.max(1, size / 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ballSize, ballSize);
        params.leftMargin = px + (size - ballSize) / 2;
        params.topMargin = py + (size - ballSize) / 2;
        layout.addView(snowball, params);
        snowballs.add(snowball);
    }

    public View getSnowballTriggerView() {
        return triggerView;
    }

    public Iterable<ImageView> getSnowballs() {
        return snowballs;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public List<SnowballAnimator> getSnowballAnimations() {
        return snowballAnimations;
    }

    /**
     * This snowman is hit at the given time (0 = tapped by the player, which starts a new chain and
     * clears the previous one). The first hit makes it throw: its animations are built; a later
     * hit does nothing.
     */
    public void hitSnowballTrigger(List<SnowballTrigger> allTriggers, long time) {
        if (time == 0) {
            for (SnowballTrigger trigger : allTriggers) {
                trigger.triggered = false;
                trigger.snowballAnimations = new ArrayList<>();
            }
        }
        if (triggered) {
            snowballAnimations = Collections.emptyList();
            return;
        }
        triggered = true;
        snowballAnimations = new ArrayList<>();

        // the first snowman on the way, if any
        SnowballTrigger target = null;
        int targetSteps = Integer.MAX_VALUE;
        for (SnowballTrigger other : allTriggers) {
            if (other == this) continue;
            int steps = stepsTo(other);
            if (steps > 0 && steps < targetSteps) {
                targetSteps = steps;
                target = other;
            }
        }
        int steps = target != null ? targetSteps : stepsToLeaveScreen();
        long duration = steps * SnowballEffectActivity.SPEED;
        for (ImageView snowball : snowballs) {
            snowballAnimations.add(new SnowballAnimator(time, time + duration, target, snowball,
                    steps * size * direction.getxFactor(), steps * size * direction.getyFactor()));
        }
    }

    /**
     * Number of cells from this snowman to the other in the throw direction, or -1 when the other
     * is not on the way.
     */
    private int stepsTo(SnowballTrigger other) {
        int dx = Math.round((other.px - px) / (float) size);
        int dy = Math.round((other.py - py) / (float) size);
        int xf = direction.getxFactor();
        int yf = direction.getyFactor();
        if (xf == 0 && dx != 0) return -1;
        if (yf == 0 && dy != 0) return -1;
        int k = xf != 0 ? dx / xf : dy / yf;
        if (k <= 0) return -1;
        if (dx != k * xf || dy != k * yf) return -1;
        return k;
    }

    private int stepsToLeaveScreen() {
        int width = Math.max(layout.getWidth(), size);
        int height = Math.max(layout.getHeight(), size);
        int k = 1;
        while (true) {
            int x = px + k * size * direction.getxFactor();
            int y = py + k * size * direction.getyFactor();
            if (x < -size || y < -size || x > width || y > height || k > 100) return k;
            k++;
        }
    }
}
