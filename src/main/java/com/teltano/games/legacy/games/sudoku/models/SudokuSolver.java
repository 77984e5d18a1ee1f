/*
 * Static backtracking routines over a grid held as one int array, cells row by row, 0 for empty
 * and values 1 to size, where size is subSquareSize squared. fill tries values at the first empty
 * cell, in random order when a Random is given, and undoes a value whose rest cannot be completed;
 * solve and randomFull are built on it. count instead picks the empty cell with the fewest
 * possible values and adds up solutions until it reaches the limit. conflicts is the one rule
 * check that all of them call. fill and count change the array they get, so solve and
 * countSolutions pass them a copy.
 */
package com.teltano.games.legacy.games.sudoku.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Backtracking solver of a grid given cell by cell (0 = empty), used to build the puzzles and to
 * find the solution of a saved one.
 */
class SudokuSolver {

    private SudokuSolver() {
    }

    /** Whether another cell of the row, column or sub-square of position holds value. */
    static boolean conflicts(int[] grid, int subSquareSize, int position, int value) {
        // Example with subSquareSize 3: size is 9, and position 40 gives row 4 and column 4.
        int size = subSquareSize * subSquareSize;
        int row = position / size;
        int col = position % size;
        for (int k = 0; k < size; k++) {
            int inRow = row * size + k;
            int inCol = k * size + col;
            // One loop checks the row and the column together. The cell itself is skipped, so a
            // value already held at position does not count as a clash.
            if ((inRow != position && grid[inRow] == value) || (inCol != position && grid[inCol] == value)) {
                return true;
            }
        }
        // Top-left corner of the sub-square: row 4 gives 4 - 1 = 3, so rows 3 to 5 and, for column
        // 4, columns 3 to 5 are checked.
        int boxRow = row - row % subSquareSize;
        int boxCol = col - col % subSquareSize;
        for (int r = boxRow; r < boxRow + subSquareSize; r++) {
            for (int c = boxCol; c < boxCol + subSquareSize; c++) {
                int p = r * size + c;
                if (p != position && grid[p] == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A solution of the grid, null when it has none. */
    static int[] solve(int[] grid, int subSquareSize) {
        // fill only checks the values it places, so given cells that already clash are caught
        // here.
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != 0 && conflicts(grid, subSquareSize, i, grid[i])) {
                return null;
            }
        }
        int[] work = grid.clone();
        return fill(work, subSquareSize, null) ? work : null;
    }

    /** A complete random grid. */
    static int[] randomFull(int subSquareSize, Random random) {
        // subSquareSize to the fourth power cells: 16 for 2, 81 for 3.
        int[] work = new int[subSquareSize * subSquareSize * subSquareSize * subSquareSize];
        fill(work, subSquareSize, random);
        return work;
    }

    /** Number of solutions of the grid, counted up to limit. */
    static int countSolutions(int[] grid, int subSquareSize, int limit) {
        return count(grid.clone(), subSquareSize, limit);
    }

    private static boolean fill(int[] grid, int subSquareSize, Random random) {
        int position = firstEmpty(grid);
        if (position < 0) {
            return true;
        }
        // With a null random the values come in the order 1 to size, so solve gives the same
        // solution for the same grid.
        for (int value : candidates(subSquareSize, random)) {
            if (!conflicts(grid, subSquareSize, position, value)) {
                grid[position] = value;
                if (fill(grid, subSquareSize, random)) {
                    return true;
                }
                // The cell is emptied before the next value is tried, so a failed branch leaves
                // the grid as it found it.
                grid[position] = 0;
            }
        }
        return false;
    }

    private static int count(int[] grid, int subSquareSize, int limit) {
        // The empty cell with the fewest possible values is tried first (a cell with none ends
        // this branch at once).
        int position = -1;
        int fewest = Integer.MAX_VALUE;
        int size = subSquareSize * subSquareSize;
        // The search stops at a cell with one possible value or none; with none, the loop below
        // places nothing and the branch counts 0.
        for (int i = 0; i < grid.length && fewest > 1; i++) {
            if (grid[i] == 0) {
                int possible = 0;
                for (int value = 1; value <= size; value++) {
                    if (!conflicts(grid, subSquareSize, i, value)) {
                        possible++;
                    }
                }
                if (possible < fewest) {
                    fewest = possible;
                    position = i;
                }
            }
        }
        // No empty cell left: the full grid counts as one solution.
        if (position < 0) {
            return 1;
        }
        int total = 0;
        // Passing limit - total lets the recursion stop as soon as the limit is reached: with
        // limit 2, after one solution the next call only looks for one more.
        for (int value = 1; value <= size && total < limit; value++) {
            if (!conflicts(grid, subSquareSize, position, value)) {
                grid[position] = value;
                total += count(grid, subSquareSize, limit - total);
                // The value is removed on the way back so the caller sees its grid unchanged.
                grid[position] = 0;
            }
        }
        return total;
    }

    private static int firstEmpty(int[] grid) {
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    private static List<Integer> candidates(int subSquareSize, Random random) {
        List<Integer> values = new ArrayList<>();
        for (int v = 1; v <= subSquareSize * subSquareSize; v++) {
            values.add(v);
        }
        if (random != null) {
            Collections.shuffle(values, random);
        }
        return values;
    }
}
