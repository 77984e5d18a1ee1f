package com.teltano.games.legacy.games.sudoku.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Builds a new puzzle: a random full grid from which cells are emptied one by one, as long as the
 * puzzle keeps a single solution, down to the number of given cells of the level
 * (sudoku_nb_givens, one entry per level 1..5; level 1 is the 4x4 grid).
 */
public class SudokuProvider {

    private static final String TAG = "SudokuProvider";
    private final Context context;
    private final Random random = new Random();

    public SudokuProvider(Context context) {
        this.context = context;
    }

    /**
     * @param subSquareSize 2 (4x4 grid) or 3 (9x9 grid)
     * @param level         1 to 5, fewer given cells at higher levels
     * @param type          SUDOKU_TYPE_DIGITS or SUDOKU_TYPE_FORMS (the same puzzles are used)
     */
    public Sudoku generate(int subSquareSize, int level, int type) {
        String[] givensByLevel = context.getString(R.string.sudoku_nb_givens).split(",");
        int nbGivens = Integer.parseInt(givensByLevel[Math.min(Math.max(level, 1), givensByLevel.length) - 1].trim());

        int[] solution = SudokuSolver.randomFull(subSquareSize, random);
        int[] puzzle = solution.clone();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < puzzle.length; i++) {
            positions.add(i);
        }
        Collections.shuffle(positions, random);
        int givens = puzzle.length;
        for (int position : positions) {
            if (givens <= nbGivens) {
                break;
            }
            int value = puzzle[position];
            puzzle[position] = 0;
            if (SudokuSolver.countSolutions(puzzle, subSquareSize, 2) == 1) {
                givens--;
            } else {
                puzzle[position] = value;
            }
        }
        Log.d(TAG, "generate: level " + level + ", type " + type + ", " + givens + " given cells");
        return new Sudoku(subSquareSize, puzzle, solution);
    }
}
