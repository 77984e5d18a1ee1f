package com.teltano.games.legacy.games.panurge;

/**
 * An axis-aligned shape of the field: base of the sheep, the regions and the fences. Coordinates are
 * in pixels of the field view, with y growing downwards.
 */
public abstract class Shape2d {

    public abstract float getLeft();

    public abstract float getRight();

    public abstract float getTop();

    public abstract float getBottom();

    public float getWidth() {
        return getRight() - getLeft();
    }

    public float getHeight() {
        return getBottom() - getTop();
    }

    public float getArea() {
        return getWidth() * getHeight();
    }

    public boolean contains(float x, float y) {
        return x >= getLeft() && x <= getRight() && y >= getTop() && y <= getBottom();
    }
}
