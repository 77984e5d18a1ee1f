package com.teltano.games.legacy.games.wordle.models;

import android.content.Context;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The letter grid of WORDLE, stored row by row: cell index = row * nbCols + col. The grid is
 * square; its side comes from the resources (line mode, or free mode after declareFreeGrid).
 */
public class WordleGrid {

    /** Marks a cell that has no letter yet. */
    public static final char EMPTY = ' ';

    private final Context context;
    private int nbRows;
    private int nbCols;
    private Character[] grid;

    /** An empty grid of the line mode size. */
    public WordleGrid(Context context) {
        this.context = context;
        int size = context.getResources().getInteger(R.integer.wordle_line_mode_grid_size);
        init(size, size);
    }

    /** A grid saved by toJSONArray: one string per row. */
    public WordleGrid(JSONArray rows) throws JSONException {
        this.context = null;
        int nbRows = rows.length();
        int nbCols = nbRows == 0 ? 0 : rows.getString(0).length();
        init(nbRows, nbCols);
        for (int row = 0; row < nbRows; row++) {
            String line = rows.getString(row);
            for (int col = 0; col < nbCols && col < line.length(); col++) {
                grid[row * nbCols + col] = line.charAt(col);
            }
        }
    }

    private void init(int nbRows, int nbCols) {
        this.nbRows = nbRows;
        this.nbCols = nbCols;
        grid = new Character[nbRows * nbCols];
        Arrays.fill(grid, EMPTY);
    }

    /** Turns this grid into an empty grid of the free mode size of the current level. */
    public void declareFreeGrid() {
        String[] sizes = context.getString(R.string.wordle_free_mode_grid_size_by_level).split(",");
        int size = Integer.parseInt(sizes[Game.currentGame.level - 1].trim());
        init(size, size);
    }

    public int getNbRows() {
        return nbRows;
    }

    public int getNbCols() {
        return nbCols;
    }

    public int getNbCells() {
        return grid.length;
    }

    /** The cells themselves (not a copy), row by row. */
    public Character[] getCharArrayGrid() {
        return grid;
    }

    public Character getCell(int index) {
        return grid[index];
    }

    public void setCell(int index, char c) {
        grid[index] = c;
    }

    public boolean isEmpty(int index) {
        return grid[index] == EMPTY;
    }

    public JSONArray toJSONArray() {
        JSONArray rows = new JSONArray();
        for (int row = 0; row < nbRows; row++) {
            StringBuilder line = new StringBuilder();
            for (int col = 0; col < nbCols; col++) {
                line.append(grid[row * nbCols + col]);
            }
            rows.put(line.toString());
        }
        return rows;
    }

    /**
     * Whether cell follows from in the direction vector (the next cell of a straight line). With
     * NONE, any of the four straight neighbours follows.
     */
    public boolean vectorPredicate(int cell, int from, LineVector vector) {
        switch (vector) {
            case UP:
                return isUp(cell, from);
            case DOWN:
                return isDown(cell, from);
            case LEFT:
                return isLeft(cell, from);
            case RIGHT:
                return isRight(cell, from);
            case UP_LEFT:
                return isUpLeft(cell, from);
            case UP_RIGHT:
                return isUpRight(cell, from);
            case DOWN_LEFT:
                return isDownLeft(cell, from);
            case DOWN_RIGHT:
                return isDownRight(cell, from);
            default:
                return isUp(cell, from) || isDown(cell, from) || isLeft(cell, from) || isRight(cell, from);
        }
    }

    /** Whether cell is the neighbour of from, rowStep rows and colStep columns away. */
    private boolean isNeighbour(int cell, int from, int rowStep, int colStep) {
        if (cell < 0 || cell >= grid.length || from < 0 || from >= grid.length) {
            return false;
        }
        return cell / nbCols == from / nbCols + rowStep && cell % nbCols == from % nbCols + colStep;
    }

    /** cell is just above from. */
    public boolean isUp(int cell, int from) {
        return isNeighbour(cell, from, -1, 0);
    }

    public boolean isDown(int cell, int from) {
        return isNeighbour(cell, from, 1, 0);
    }

    public boolean isLeft(int cell, int from) {
        return isNeighbour(cell, from, 0, -1);
    }

    public boolean isRight(int cell, int from) {
        return isNeighbour(cell, from, 0, 1);
    }

    public boolean isUpLeft(int cell, int from) {
        return isNeighbour(cell, from, -1, -1);
    }

    public boolean isUpRight(int cell, int from) {
        return isNeighbour(cell, from, -1, 1);
    }

    public boolean isDownLeft(int cell, int from) {
        return isNeighbour(cell, from, 1, -1);
    }

    public boolean isDownRight(int cell, int from) {
        return isNeighbour(cell, from, 1, 1);
    }

    @Override
    public String toString() {
        return toJSONArray().toString();
    }
}
