package com.teltano.games.legacy.games.cars;

/**
 * A car (length 2) or a truck (length 3) of the parking. (row, col) is its top or left square; it
 * only moves along its axis. The vehicle 'A' is the one to take out through the exit.
 */
public class Vehicle {
    public static final char TARGET_ID = 'A';

    private int row;
    private int col;
    private final char id;
    private final int length;
    private final boolean horizontal;

    public Vehicle(int row, int col, char id, int length, boolean horizontal) {
        this.row = row;
        this.col = col;
        this.id = id;
        this.length = length;
        this.horizontal = horizontal;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public char getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isTarget() {
        return id == TARGET_ID;
    }

    public void setPosition(int row, int col) {
        this.row = row;
        this.col = col;
    }

    /** Whether the vehicle covers that square. */
    public boolean occupies(int r, int c) {
        if (horizontal) return r == row && c >= col && c < col + length;
        return c == col && r >= row && r < row + length;
    }
}
