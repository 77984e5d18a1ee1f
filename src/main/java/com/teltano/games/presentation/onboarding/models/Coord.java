/*
 * An immutable pixel point. toString renders it as (x, y), so new Coord(12, 40) prints (12, 40).
 */
package com.teltano.games.presentation.onboarding.models;

/**
 * A point on the screen, in pixels.
 */
public class Coord {

    private final int x;
    private final int y;

    public Coord(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
