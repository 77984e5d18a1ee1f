package com.teltano.games.legacy.games.walker.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

/**
 * Builds a random walker board: a path that enters the grid on the left edge at row start, walks
 * through every column (going north or south inside a column, then east to the next one) and leaves
 * on the right edge at row end. The path is cut into tiles; nbFixed of them are placed on the board
 * as fixed clues and the others are offered, shuffled, as propositions.
 */
public class BoardGenerator {

    private final Random random = new Random();

    public Board generate(int dimension, int nbFixed) {
        ArrayList<Cell> path;
        int maxLength = dimension * dimension / 2 + dimension;
        // Keeps the number of tiles to place reasonable for the size of the grid
        do {
            path = createPath(dimension);
        } while (path.size() > maxLength);

        int start = path.get(0).y;
        int end = path.get(path.size() - 1).y;
        int length = path.size();
        nbFixed = Math.max(0, Math.min(nbFixed, length - 2));

        // Clues are taken among the inner tiles of the path, so the entry and the exit stay to find
        ArrayList<Integer> inner = new ArrayList<>();
        for (int i = 1; i < length - 1; i++) inner.add(i);
        Collections.shuffle(inner, random);
        ArrayList<Integer> fixedIndexes = new ArrayList<>(inner.subList(0, nbFixed));

        Tile[] propositions = new Tile[length - nbFixed];
        Board board = new Board(dimension, length, start, end, propositions, path);

        int p = 0;
        for (int i = 0; i < length; i++) {
            Tile tile = board.getHint(i);
            if (fixedIndexes.contains(i)) {
                tile.setFixed(true);
                Cell cell = path.get(i);
                board.place(cell.x, cell.y, tile);
            } else {
                propositions[p++] = tile;
            }
        }
        Collections.shuffle(Arrays.asList(propositions), random);
        return board;
    }

    private ArrayList<Cell> createPath(int dimension) {
        ArrayList<Cell> path = new ArrayList<>();
        int y = random.nextInt(dimension);
        int end = random.nextInt(dimension);
        for (int x = 0; x < dimension; x++) {
            int target;
            if (x == dimension - 1) {
                target = end;
            } else if (random.nextInt(3) == 0) {
                // one column out of three is crossed straight
                target = y;
            } else {
                target = random.nextInt(dimension);
            }
            path.add(new Cell(x, y));
            while (y != target) {
                y += (target > y) ? 1 : -1;
                path.add(new Cell(x, y));
            }
        }
        return path;
    }
}
