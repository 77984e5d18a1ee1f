package com.teltano.games.legacy.games.snowball_effect.models;

import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The directions a snowman can throw in. In the level grid a cell holds null when free, the
 * direction of a throw passing over it, or NOT_AVAILABLE when a snowman stands on it.
 */
public enum Direction {
    UP(0, -1, "\u2191"),
    DOWN(0, 1, "\u2193"),
    LEFT(-1, 0, "\u2190"),
    RIGHT(1, 0, "\u2192"),
    DIAGONAL_LEFT_UP(-1, -1, "\u2196"),
    DIAGONAL_LEFT_DOWN(-1, 1, "\u2199"),
    DIAGONAL_RIGHT_UP(1, -1, "\u2197"),
    DIAGONAL_RIGHT_DOWN(1, 1, "\u2198"),
    NOT_AVAILABLE(0, 0, "");

    private final int xFactor;
    private final int yFactor;
    private final String arrow;

    Direction(int xFactor, int yFactor, String arrow) {
        this.xFactor = xFactor;
        this.yFactor = yFactor;
        this.arrow = arrow;
    }

    public int getxFactor() {
        return xFactor;
    }

    public int getyFactor() {
        return yFactor;
    }

    public String getArrow() {
        return arrow;
    }

    private static boolean isInGrid(int x, int y, Direction[][] grid) {
        return x >= 0 && y >= 0 && x < grid.length && y < grid[x].length;
    }

    /**
     * Every throw in this direction from (x, y) that lands on a free cell without passing over a
     * snowman. The throw may cross the path of another throw but may not land on it.
     */
    public List<Move> evaluateDirection(int x, int y, Direction[][] grid) {
        List<Move> moves = new ArrayList<>();
        if (this == NOT_AVAILABLE) return moves;
        int steps = 1;
        int cx = x + xFactor;
        int cy = y + yFactor;
        while (isInGrid(cx, cy, grid) && grid[cx][cy] != NOT_AVAILABLE) {
            if (grid[cx][cy] == null) {
                moves.add(new Move(xFactor, yFactor, steps));
            }
            steps++;
            cx += xFactor;
            cy += yFactor;
        }
        return moves;
    }

    /**
     * Marks the cells a throw of the given length passes over (the landing cell excluded: it
     * receives the next snowman).
     */
    public void allocatePath(int x, int y, int steps, Direction[][] grid) {
        for (int k = 1; k < steps; k++) {
            int cx = x + k * xFactor;
            int cy = y + k * yFactor;
            if (isInGrid(cx, cy, grid) && grid[cx][cy] == null) {
                grid[cx][cy] = this;
            }
        }
    }

    /**
     * The landing cell of a throw of the given length, as [x, y].
     */
    public List<Integer> nextPosition(int x, int y, int steps) {
        return new ArrayList<>(Arrays.asList(x + steps * xFactor, y + steps * yFactor));
    }

    /**
     * A snowman throwing in this direction, placed on the layout at (px, py).
     */
    public SnowballTrigger createSnowballTrigger(RelativeLayout layout, int px, int py, int size) {
        return new SnowballTrigger(this, layout, px, py, size);
    }
}
