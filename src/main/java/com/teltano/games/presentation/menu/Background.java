/*
 * An immutable value of four per-side radii and a colour, set once in the constructor and only
 * read back through getters.
 */
package com.teltano.games.presentation.menu;

/**
 * A rounded background: the radius of each side and the colour.
 */
public class Background {

    private final int topRadius;
    private final int bottomRadius;
    private final int leftRadius;
    private final int rightRadius;
    private final int backgroundColor;

    /**
     * The order is top, bottom, left, right, then colour; all five are ints, so swapped arguments
     * still compile.
     */
    public Background(int topRadius, int bottomRadius, int leftRadius, int rightRadius, int backgroundColor) {
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.leftRadius = leftRadius;
        this.rightRadius = rightRadius;
        this.backgroundColor = backgroundColor;
    }

    public int getTopRadius() {
        return topRadius;
    }

    public int getBottomRadius() {
        return bottomRadius;
    }

    public int getLeftRadius() {
        return leftRadius;
    }

    public int getRightRadius() {
        return rightRadius;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
