package com.teltano.games.legacy.games.walker.models;

/**
 * The four sides of a tile. y grows southwards, so NORTH is y - 1 and SOUTH is y + 1.
 */
public final class Direction {
    public static final int NORTH = 0;
    public static final int EAST = 1;
    public static final int SOUTH = 2;
    public static final int WEST = 3;

    private Direction() {
    }

    /** The side facing d: NORTH and SOUTH, EAST and WEST. */
    public static int opposite(int d) {
        return (d + 2) % 4;
    }
}
