package com.teltano.games.legacy.games.wordsearch.models;

/**
 * The eight directions a word can run in a word-search grid (x to the right, y downwards), and NONE.
 */
public enum Direction {
    EAST(1, 0),
    WEST(-1, 0),
    NORTH(0, -1),
    SOUTH(0, 1),
    SOUTH_EAST(1, 1),
    NORTH_WEST(-1, -1),
    SOUTH_WEST(-1, 1),
    NORTH_EAST(1, -1),
    NONE(0, 0);

    public final int xOff;
    public final int yOff;

    Direction(int xOff, int yOff) {
        this.xOff = xOff;
        this.yOff = yOff;
    }

    /** The next of the eight real directions, in declaration order, wrapping round; NONE stays NONE. */
    public Direction nextDirection() {
        if (this == NONE) return NONE;
        return values()[(ordinal() + 1) % NONE.ordinal()];
    }
}
