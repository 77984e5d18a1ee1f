/*
 * Builds a random slide maze whose planned solution has a chosen number of slides, on top of the
 * SlideMaze logic it inherits. The constructor calls createMaze repeatedly. Each call overwrites
 * the inherited mazeByCells, startPos and goalPos, which computeMinimalMoves then reads, so the
 * two calls must run in that order. The best attempt is written back into those fields, START and
 * GOAL are set on its cells, and the move count is computed once more.
 */
package com.teltano.games.legacy.games.slide_maze.models;

import android.util.Log;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Random maze with a solution of nbSteps slides. The solution is built forwards from a random start:
 * each slide goes in a new direction and stops either on the edge, on an obstacle already there, or
 * on an obstacle placed right after the stop cell. The cells crossed by the solution stay free; the
 * remaining obstacles and the death traps are then scattered on other cells, so they never cut the
 * solution. A few attempts are made to get a maze whose shortest solution has exactly nbSteps moves.
 */
public class SlideMazePathCreator extends SlideMaze {
    private static final String TAG = "SlideMazePathCreator";
    /**
     * Caps the attempts; the loop also stops early once a maze's shortest solution has exactly
     * nbSteps moves.
     */
    private static final int MAX_ATTEMPTS = 200;

    private final Random random = new Random();
    private final int nbRows, nbColumns, nbSteps, nbObstacles, nbDeathTraps;

    public SlideMazePathCreator(int nbRows, int nbColumns, int nbSteps, int nbObstacles, int nbDeathTraps) {
        this.nbRows = nbRows;
        this.nbColumns = nbColumns;
        // A request of 0 or less still builds a one-slide path.
        this.nbSteps = Math.max(1, nbSteps);
        this.nbObstacles = nbObstacles;
        this.nbDeathTraps = nbDeathTraps;

        CellContent[][] best = null;
        Pair<Integer, Integer> bestStart = null, bestGoal = null;
        int bestMoves = -1;
        for (int attempt = 0; attempt < MAX_ATTEMPTS && bestMoves != this.nbSteps; attempt++) {
            if (!createMaze()) continue;
            int moves = computeMinimalMoves();
            // Keeps the attempt with the longest shortest solution not above nbSteps; unsolvable
            // attempts (-1) are dropped.
            if (moves > 0 && moves <= this.nbSteps && moves > bestMoves) {
                bestMoves = moves;
                // Keeping the reference is enough: createMaze allocates a new array on every call,
                // so later attempts leave this one unchanged.
                best = mazeByCells;
                bestStart = startPos;
                bestGoal = goalPos;
            }
        }
        if (best == null) {
            // a maze with no obstacle at all: slide from one corner to the opposite one
            best = new CellContent[nbRows][nbColumns];
            for (int r = 0; r < nbRows; r++)
                for (int c = 0; c < nbColumns; c++)
                    best[r][c] = CellContent.EMPTY;
            bestStart = new Pair<>(0, 0);
            // The goal is the rightmost cell of the top row, the same row as the start.
            bestGoal = new Pair<>(nbColumns - 1, 0);
        }
        mazeByCells = best;
        startPos = bestStart;
        goalPos = bestGoal;
        mazeByCells[startPos.second][startPos.first] = CellContent.START;
        mazeByCells[goalPos.second][goalPos.first] = CellContent.GOAL;
        playerPos = startPos;
        // nbMinimalMoves is only set here, on the final cells; the loop kept its counts in a local
        // variable.
        nbMinimalMoves = computeMinimalMoves();
        Log.d(TAG, "maze " + nbRows + "x" + nbColumns + ", minimal moves " + nbMinimalMoves + " for " + this.nbSteps + " asked");
    }

    /**
     * Returns false when a step finds no direction with a usable stop; the fields are then half
     * built and the caller skips the attempt.
     */
    private boolean createMaze() {
        mazeByCells = new CellContent[nbRows][nbColumns];
        boolean[][] onPath = new boolean[nbRows][nbColumns];
        for (int r = 0; r < nbRows; r++)
            for (int c = 0; c < nbColumns; c++)
                mazeByCells[r][c] = CellContent.EMPTY;

        int col = random.nextInt(nbColumns);
        int row = random.nextInt(nbRows);
        startPos = new Pair<>(col, row);
        onPath[row][col] = true;
        int placedObstacles = 0;
        // Zero at the first step, so all four directions are tried; after that only the two
        // perpendicular ones remain.
        int lastDx = 0, lastDy = 0;

        for (int step = 0; step < nbSteps; step++) {
            // These are (dx, dy) in the order UP, LEFT, RIGHT, DOWN, with rows growing downward.
            int[][] directions = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}};
            ArrayList<int[]> candidates = new ArrayList<>();
            for (int[] d : directions) {
                // never the same direction twice, never straight back
                if ((d[0] == lastDx && d[1] == lastDy) || (d[0] == -lastDx && d[1] == -lastDy)) continue;
                candidates.add(d);
            }
            Collections.shuffle(candidates, random);

            boolean moved = false;
            for (int[] d : candidates) {
                // every stop cell reachable in this direction
                ArrayList<Integer> stops = new ArrayList<>();
                int distance = 1;
                while (inGrid(col + d[0] * distance, row + d[1] * distance)
                        && mazeByCells[row + d[1] * distance][col + d[0] * distance] != CellContent.OBSTACLE) {
                    int nextCol = col + d[0] * (distance + 1);
                    int nextRow = row + d[1] * (distance + 1);
                    boolean stopsNaturally = !inGrid(nextCol, nextRow) || mazeByCells[nextRow][nextCol] == CellContent.OBSTACLE;
                    boolean canPlaceObstacle = inGrid(nextCol, nextRow) && !onPath[nextRow][nextCol];
                    int stopCol = col + d[0] * distance, stopRow = row + d[1] * distance;
                    // A stop cell must be new to the path, though the slide may cross earlier path
                    // cells. Example: with 5 columns, sliding right from column 1 along an empty
                    // row, distances 1 and 2 qualify because an obstacle can follow them. Distance
                    // 3 stops on the edge, so stops is [1, 2, 3].
                    if ((stopsNaturally || canPlaceObstacle) && !onPath[stopRow][stopCol]) {
                        stops.add(distance);
                    }
                    if (stopsNaturally) break;
                    distance++;
                }
                if (stops.isEmpty()) continue;

                int chosen = stops.get(random.nextInt(stops.size()));
                for (int i = 1; i <= chosen; i++) {
                    onPath[row + d[1] * i][col + d[0] * i] = true;
                }
                int nextCol = col + d[0] * (chosen + 1);
                int nextRow = row + d[1] * (chosen + 1);
                // An obstacle already in place is not counted again; each new one reduces the
                // number scattered later.
                if (inGrid(nextCol, nextRow) && mazeByCells[nextRow][nextCol] != CellContent.OBSTACLE) {
                    mazeByCells[nextRow][nextCol] = CellContent.OBSTACLE;
                    placedObstacles++;
                }
                col += d[0] * chosen;
                row += d[1] * chosen;
                lastDx = d[0];
                lastDy = d[1];
                moved = true;
                break;
            }
            if (!moved) return false;
        }
        // Stops are never path cells, so the goal always differs from the start.
        goalPos = new Pair<>(col, row);

        ArrayList<int[]> freeCells = new ArrayList<>();
        for (int r = 0; r < nbRows; r++)
            for (int c = 0; c < nbColumns; c++)
                if (!onPath[r][c] && mazeByCells[r][c] == CellContent.EMPTY) freeCells.add(new int[]{r, c});
        Collections.shuffle(freeCells, random);
        int index = 0;
        // Obstacles and traps draw from one shuffled list with a shared index, so no cell gets
        // both. No obstacles are added when the path's obstacles already reach nbObstacles, and
        // fewer are placed when free cells run out.
        for (int i = placedObstacles; i < nbObstacles && index < freeCells.size(); i++, index++) {
            mazeByCells[freeCells.get(index)[0]][freeCells.get(index)[1]] = CellContent.OBSTACLE;
        }
        for (int i = 0; i < nbDeathTraps && index < freeCells.size(); i++, index++) {
            mazeByCells[freeCells.get(index)[0]][freeCells.get(index)[1]] = CellContent.DEATH_TRAP;
        }
        return true;
    }

    private boolean inGrid(int col, int row) {
        return col >= 0 && row >= 0 && col < nbColumns && row < nbRows;
    }
}
