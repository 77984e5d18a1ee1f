/*
 * Wraps one PiecesManager.Shape with a colour matrix built once when the piece is created.
 * BlockPuzzleGame reads the matrix to test and stamp placements and counts its blocks for scoring.
 * The placeable flag is written by BlockPuzzleGame.updatePlaceablePieces.
 */
package com.teltano.games.legacy.games.block_puzzle.models;

import com.teltano.games.legacy.games.block_puzzle.PiecesManager;

/**
 * A piece offered to the player. It is placeable while it fits somewhere on the board.
 */
public class Piece {
    private final PiecesManager.Shape shape;
    private final int[][] matrix;
    /**
     * True on creation, so a new piece counts as placeable until updatePlaceablePieces checks it.
     */
    private boolean placeable = true;

    public Piece(PiecesManager.Shape shape) {
        this.shape = shape;
        this.matrix = shape.buildMatrix();
    }

    public PiecesManager.Shape getShape() {
        return shape;
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public int getNbRows() {
        return matrix.length;
    }

    public int getNbColumns() {
        // Every shape pattern has a first row and rows of equal width, so row 0 gives the width.
        return matrix[0].length;
    }

    /** Number of filled cells. */
    public int getNbBlocks() {
        int nb = 0;
        for (int[] row : matrix) {
            for (int cell : row) {
                // Filled cells hold a colour number from 1 to 7, so a positive value marks a
                // block: T_UP gives 4.
                if (cell > 0) nb++;
            }
        }
        return nb;
    }

    public boolean isPlaceable() {
        return placeable;
    }

    public void setPlaceable(boolean placeable) {
        this.placeable = placeable;
    }
}
