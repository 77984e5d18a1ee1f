package com.teltano.games.legacy.games.panurge.models;

import com.teltano.games.legacy.games.panurge.Shape2d;

/**
 * A fence drawn by the player: it starts at the touch point and grows in both directions along one
 * axis until both ends reach the borders of its region.
 */
public class Fence extends Shape2d {
    private final boolean horizontal;
    /** Position of the fence across its axis (y of a horizontal fence, x of a vertical one). */
    private final float position;
    /** Region borders along the axis. */
    private final float min;
    private final float max;
    private final float pixelsPerSecond;
    private final float halfThickness;
    private float start;
    private float end;
    private long lastUpdate;

    public Fence(long now, boolean horizontal, float x, float y, Region region, float pixelsPerSecond, float thickness) {
        this.horizontal = horizontal;
        this.position = horizontal ? y : x;
        this.min = horizontal ? region.getLeft() : region.getTop();
        this.max = horizontal ? region.getRight() : region.getBottom();
        this.start = horizontal ? x : y;
        this.end = this.start;
        this.pixelsPerSecond = pixelsPerSecond;
        this.halfThickness = thickness / 2;
        this.lastUpdate = now;
    }

    public void update(long now) {
        if (now <= lastUpdate) return;
        float growth = ((now - lastUpdate) * pixelsPerSecond) / 1000;
        start = Math.max(min, start - growth);
        end = Math.min(max, end + growth);
        lastUpdate = now;
    }

    public void setNow(long now) {
        lastUpdate = now;
    }

    public boolean isComplete() {
        return start <= min && end >= max;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public float getPosition() {
        return position;
    }

    /**
     * True when the circle of the sheep touches the fence.
     */
    public boolean isTouching(Sheep sheep) {
        float closestX = Math.max(getLeft(), Math.min(sheep.getX(), getRight()));
        float closestY = Math.max(getTop(), Math.min(sheep.getY(), getBottom()));
        float dx = sheep.getX() - closestX;
        float dy = sheep.getY() - closestY;
        return dx * dx + dy * dy <= sheep.getRadiusPixels() * sheep.getRadiusPixels();
    }

    @Override
    public float getLeft() {
        return horizontal ? start : position - halfThickness;
    }

    @Override
    public float getRight() {
        return horizontal ? end : position + halfThickness;
    }

    @Override
    public float getTop() {
        return horizontal ? position - halfThickness : start;
    }

    @Override
    public float getBottom() {
        return horizontal ? position + halfThickness : end;
    }
}
