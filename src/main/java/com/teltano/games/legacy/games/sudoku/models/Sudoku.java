package com.teltano.games.legacy.games.sudoku.models;

import java.util.Arrays;

/**
 * A sudoku grid of squareSize x squareSize cells (4 or 9) made of sub-squares of subSquareSize
 * (2 or 3). Cells are numbered row by row; 0 is an empty cell. baseTable holds the puzzle as
 * given ("0" for the cells to fill), table the player's grid.
 */
public class Sudoku {

    public static final int SUDOKU_TYPE_DIGITS = 0;
    public static final int SUDOKU_TYPE_FORMS = 1;

    public int squareSize;
    public int subSquareSize;
    public String[] baseTable;

    private final int[] table;
    /** The solution of the puzzle, null when none was found. */
    private int[] solution;

    /** A new puzzle: the given cells (0 = to fill) and its solution. */
    public Sudoku(int subSquareSize, int[] base, int[] solution) {
        this.subSquareSize = subSquareSize;
        this.squareSize = subSquareSize * subSquareSize;
        this.baseTable = new String[base.length];
        for (int i = 0; i < base.length; i++) {
            baseTable[i] = String.valueOf(base[i]);
        }
        this.table = base.clone();
        this.solution = solution;
    }

    /**
     * A saved game: the player's grid (toString) and the puzzle as given, both as numbers separated
     * by spaces (surrounding spaces are ignored).
     */
    public Sudoku(String grid, String base) {
        String[] gridValues = grid.trim().split("\\s+");
        this.baseTable = base.trim().split("\\s+");
        this.squareSize = (int) Math.round(Math.sqrt(baseTable.length));
        this.subSquareSize = (int) Math.round(Math.sqrt(squareSize));
        this.table = new int[baseTable.length];
        for (int i = 0; i < table.length; i++) {
            table[i] = i < gridValues.length ? Integer.parseInt(gridValues[i]) : Integer.parseInt(baseTable[i]);
        }
        int[] given = new int[baseTable.length];
        for (int i = 0; i < given.length; i++) {
            given[i] = Integer.parseInt(baseTable[i]);
        }
        this.solution = SudokuSolver.solve(given, subSquareSize);
    }

    public int getValue(int position) {
        return table[position];
    }

    public boolean isGiven(int position) {
        return !baseTable[position].equals("0");
    }

    public void addDigitTable(int position, int digit) {
        table[position] = digit;
    }

    public void removeDigitTable(int position) {
        table[position] = 0;
    }

    /** Number of cells holding this value (numberOf(0): the empty cells). */
    public int numberOf(int value) {
        int count = 0;
        for (int v : table) {
            if (v == value) {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether the digit of the cell is right: the digit of the solution, or, without a solution,
     * a digit that no other cell of its row, column or sub-square holds.
     */
    public boolean isValid(int row, int col) {
        int position = row * squareSize + col;
        int value = table[position];
        if (value == 0) {
            return false;
        }
        if (solution != null) {
            return solution[position] == value;
        }
        return !SudokuSolver.conflicts(table, subSquareSize, position, value);
    }

    /** Full and every digit right. */
    public boolean isSolved() {
        for (int position = 0; position < table.length; position++) {
            if (!isValid(position / squareSize, position % squareSize)) {
                return false;
            }
        }
        return true;
    }

    /** Empties the cells the player filled with a wrong digit. */
    public void deleteUncorrectDigits() {
        for (int position = 0; position < table.length; position++) {
            if (!isGiven(position) && table[position] != 0 && !isValid(position / squareSize, position % squareSize)) {
                table[position] = 0;
            }
        }
    }

    /** The player's grid: the values separated by spaces. */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < table.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(table[i]);
        }
        return builder.toString();
    }
}
