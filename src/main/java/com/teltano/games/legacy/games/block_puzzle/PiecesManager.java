package com.teltano.games.legacy.games.block_puzzle;

import androidx.annotation.ColorRes;

import com.teltano.games.R;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The shapes of the block puzzle and the dealing of the pieces. A cell of a piece or of the board
 * holds 0 when empty, else the colour number of its piece (see {@link #colorFromInt(int)}).
 */
public class PiecesManager {

    /**
     * The shapes a piece can have. The names are the ones listed in the strings
     * block_puzzle_{easy,medium,hard}_shapes_excluded.
     */
    public enum Shape {
        DOT(1, new int[][]{{1}}),
        LINE_2_H(2, new int[][]{{1, 1}}),
        LINE_2_V(2, new int[][]{{1}, {1}}),
        LINE_3_H(3, new int[][]{{1, 1, 1}}),
        LINE_3_V(3, new int[][]{{1}, {1}, {1}}),
        LINE_4_H(4, new int[][]{{1, 1, 1, 1}}),
        LINE_4_V(4, new int[][]{{1}, {1}, {1}, {1}}),
        LINE_5_H(5, new int[][]{{1, 1, 1, 1, 1}}),
        LINE_5_V(5, new int[][]{{1}, {1}, {1}, {1}, {1}}),
        SQUARE_2(6, new int[][]{{1, 1}, {1, 1}}),
        SQUARE_3(6, new int[][]{{1, 1, 1}, {1, 1, 1}, {1, 1, 1}}),
        CORNER_SMALL_TL(7, new int[][]{{1, 1}, {1, 0}}),
        CORNER_SMALL_TR(7, new int[][]{{1, 1}, {0, 1}}),
        CORNER_SMALL_BL(7, new int[][]{{1, 0}, {1, 1}}),
        CORNER_SMALL_BR(7, new int[][]{{0, 1}, {1, 1}}),
        CORNER_BIG_TL(1, new int[][]{{1, 1, 1}, {1, 0, 0}, {1, 0, 0}}),
        CORNER_BIG_TR(1, new int[][]{{1, 1, 1}, {0, 0, 1}, {0, 0, 1}}),
        CORNER_BIG_BL(1, new int[][]{{1, 0, 0}, {1, 0, 0}, {1, 1, 1}}),
        CORNER_BIG_BR(1, new int[][]{{0, 0, 1}, {0, 0, 1}, {1, 1, 1}}),
        T_UP(2, new int[][]{{0, 1, 0}, {1, 1, 1}}),
        T_DOWN(2, new int[][]{{1, 1, 1}, {0, 1, 0}}),
        T_LEFT(2, new int[][]{{0, 1}, {1, 1}, {0, 1}}),
        T_RIGHT(2, new int[][]{{1, 0}, {1, 1}, {1, 0}}),
        S_H(3, new int[][]{{0, 1, 1}, {1, 1, 0}}),
        Z_H(3, new int[][]{{1, 1, 0}, {0, 1, 1}}),
        S_V(3, new int[][]{{1, 0}, {1, 1}, {0, 1}}),
        Z_V(3, new int[][]{{0, 1}, {1, 1}, {1, 0}});

        private final int color;
        private final int[][] pattern;

        Shape(int color, int[][] pattern) {
            this.color = color;
            this.pattern = pattern;
        }

        /**
         * A new matrix of the shape, its filled cells holding the shape's colour number.
         */
        public int[][] buildMatrix() {
            int[][] matrix = new int[pattern.length][pattern[0].length];
            for (int r = 0; r < pattern.length; r++) {
                for (int c = 0; c < pattern[r].length; c++) {
                    matrix[r][c] = pattern[r][c] * color;
                }
            }
            return matrix;
        }
    }

    /** Number of colours a cell can take (1..NB_COLORS). */
    public static final int NB_COLORS = 7;

    private final List<Shape> allowedShapes = new ArrayList<>();
    private final Random random = new Random();

    public PiecesManager(List<Shape> excludedShapes) {
        for (Shape shape : Shape.values()) {
            if (!excludedShapes.contains(shape)) allowedShapes.add(shape);
        }
        if (allowedShapes.isEmpty()) allowedShapes.add(Shape.DOT);
    }

    public Piece randomPiece() {
        return new Piece(allowedShapes.get(random.nextInt(allowedShapes.size())));
    }

    public List<Piece> dealPieces(int nbPieces) {
        List<Piece> pieces = new ArrayList<>();
        for (int i = 0; i < nbPieces; i++) pieces.add(randomPiece());
        return pieces;
    }

    /**
     * The colour of a cell value (1..NB_COLORS; other values wrap around).
     */
    @ColorRes
    public static int colorFromInt(int value) {
        switch (((value - 1) % NB_COLORS + NB_COLORS) % NB_COLORS + 1) {
            case 1:
                return R.color.block_puzzle_color_1;
            case 2:
                return R.color.block_puzzle_color_2;
            case 3:
                return R.color.block_puzzle_color_3;
            case 4:
                return R.color.block_puzzle_color_4;
            case 5:
                return R.color.block_puzzle_color_5;
            case 6:
                return R.color.block_puzzle_color_6;
            default:
                return R.color.block_puzzle_color_7;
        }
    }
}
