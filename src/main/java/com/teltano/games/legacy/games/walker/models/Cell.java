package com.teltano.games.legacy.games.walker.models;

/**
 * A square of the walker board: x is the column (0 on the left), y the row (0 at the top, growing
 * southwards).
 */
public class Cell {
    public int x, y;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Cell)) return false;
        Cell cell = (Cell) o;
        return x == cell.x && y == cell.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + ";" + y + ")";
    }
}
