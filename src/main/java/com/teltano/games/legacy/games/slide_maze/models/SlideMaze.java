package com.teltano.games.legacy.games.slide_maze.models;

import androidx.core.util.Pair;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * An icy maze: a grid of cells indexed [row][column] and a piece that slides in the chosen direction
 * until the next cell is an obstacle or the edge, or until it falls on a death trap
 * (SlideMazeMovement). Positions are pairs (column, row).
 */
public class SlideMaze {

    public enum CellContent {
        EMPTY,
        OBSTACLE,
        DEATH_TRAP,
        START,
        GOAL
    }

    public enum Direction {
        UP,
        LEFT,
        RIGHT,
        DOWN
    }

    protected CellContent[][] mazeByCells;
    protected Pair<Integer, Integer> startPos;
    protected Pair<Integer, Integer> goalPos;
    protected Pair<Integer, Integer> playerPos;
    protected int nbMinimalMoves = -1;

    protected SlideMaze() {
    }

    public SlideMaze(CellContent[][] mazeByCells, Pair<Integer, Integer> startPos, Pair<Integer, Integer> goalPos) {
        this.mazeByCells = mazeByCells;
        this.startPos = startPos;
        this.goalPos = goalPos;
        this.playerPos = startPos;
        this.nbMinimalMoves = computeMinimalMoves();
    }

    public int getNbRows() {
        return mazeByCells.length;
    }

    public int getNbColumns() {
        return mazeByCells[0].length;
    }

    public CellContent getCell(int row, int column) {
        return mazeByCells[row][column];
    }

    public CellContent[][] getMazeByCells() {
        return mazeByCells;
    }

    public Pair<Integer, Integer> getPlayerPos() {
        return playerPos;
    }

    public Pair<Integer, Integer> getStartPos() {
        return startPos;
    }

    public Pair<Integer, Integer> getGoalPos() {
        return goalPos;
    }

    /** The smallest number of moves from the start to the goal, -1 when the goal cannot be reached. */
    public int getNbMinimalMoves() {
        return nbMinimalMoves;
    }

    /** Legal moves from the current position, in the order UP, LEFT, RIGHT, DOWN. */
    public boolean[] getLegalMoves() {
        return SlideMazeMovement.getLegalMoves(mazeByCells, playerPos);
    }

    public boolean isMoveLegal(Direction direction) {
        return SlideMazeMovement.isMoveLegal(mazeByCells, direction, playerPos);
    }

    /**
     * Slides the piece; an illegal move leaves it where it is.
     * @return the new position of the piece
     */
    public Pair<Integer, Integer> move(Direction direction) {
        if (isMoveLegal(direction)) {
            playerPos = slide(playerPos, direction);
        }
        return playerPos;
    }

    public boolean isOnGoal() {
        return playerPos.equals(goalPos);
    }

    public boolean isOnDeathTrap() {
        return mazeByCells[playerPos.second][playerPos.first] == CellContent.DEATH_TRAP;
    }

    /** Puts the piece back on the start cell. */
    public void resetPlayer() {
        playerPos = startPos;
    }

    protected Pair<Integer, Integer> slide(Pair<Integer, Integer> from, Direction direction) {
        switch (direction) {
            case UP:
                return SlideMazeMovement.moveUp(mazeByCells, from);
            case DOWN:
                return SlideMazeMovement.moveDown(mazeByCells, from);
            case LEFT:
                return SlideMazeMovement.moveLeft(mazeByCells, from);
            default:
                return SlideMazeMovement.moveRight(mazeByCells, from);
        }
    }

    /** Breadth-first search over the positions where the piece can stop; traps end a path. */
    protected int computeMinimalMoves() {
        HashMap<Pair<Integer, Integer>, Integer> distances = new HashMap<>();
        ArrayDeque<Pair<Integer, Integer>> queue = new ArrayDeque<>();
        distances.put(startPos, 0);
        queue.add(startPos);
        while (!queue.isEmpty()) {
            Pair<Integer, Integer> pos = queue.poll();
            int distance = distances.get(pos);
            for (Direction direction : Direction.values()) {
                if (!SlideMazeMovement.isMoveLegal(mazeByCells, direction, pos)) continue;
                Pair<Integer, Integer> next = slide(pos, direction);
                if (next.equals(goalPos)) return distance + 1;
                if (distances.containsKey(next)) continue;
                if (mazeByCells[next.second][next.first] == CellContent.DEATH_TRAP) continue;
                distances.put(next, distance + 1);
                queue.add(next);
            }
        }
        return -1;
    }
}
