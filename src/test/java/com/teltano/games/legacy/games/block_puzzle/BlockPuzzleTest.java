package com.teltano.games.legacy.games.block_puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.block_puzzle.controller.BlockPuzzleController;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleView;
import com.teltano.games.legacy.games.colorform.Player;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Block puzzle, from its menu tile. The pieces come at random: the player reads them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class BlockPuzzleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayFromMenu app;
    private List<Piece> pieces;
    private BlockPuzzleView view;

    private BlockPuzzleController open(Activity game) {
        assertTrue(game instanceof BlockPuzzleActivity);
        view = (BlockPuzzleView) ((ViewGroup) game.findViewById(R.id.block_puzzle_container)).getChildAt(0);
        BlockPuzzleController controller = (BlockPuzzleController) Player.field(game, "blockPuzzleController");
        pieces = controller.getBlockPuzzleGame().getPieces();
        return controller;
    }

    /** The board as shown: 0 for an empty cell, else the colour of its block. */
    private int[][] board() {
        int[][] cells = new int[8][8];
        for (int i = 0; i < 64; i++) cells[i / 8][i % 8] = (int) view.getBoardGridView().getAdapter().getItem(i);
        return cells;
    }

    /** The board with the piece of the slot put on (row, col), or null where it does not fit. */
    private int[][] put(int[][] board, int slot, int row, int col) {
        int[][] piece = pieces.get(slot).getMatrix(), after = new int[8][];
        for (int r = 0; r < 8; r++) after[r] = board[r].clone();
        for (int i = 0; i < piece.length * piece[0].length; i++) {
            int r = row + i / piece[0].length, c = col + i % piece[0].length, cell = piece[i / piece[0].length][i % piece[0].length];
            if (cell != 0 && (r > 7 || c > 7 || after[r][c] != 0)) return null;
            if (cell != 0) after[r][c] = cell;
        }
        return after;
    }

    /** Empties the full rows and columns; gives back how many there were. */
    private static int clearLines(int[][] board) {
        int[] rows = new int[8], cols = new int[8];
        for (int i = 0; i < 64; i++) if (board[i / 8][i % 8] != 0) {
            rows[i / 8]++;
            cols[i % 8]++;
        }
        int lines = 0;
        for (int i = 0; i < 8; i++) lines += (rows[i] == 8 ? 1 : 0) + (cols[i] == 8 ? 1 : 0);
        for (int i = 0; i < 64; i++) if (rows[i / 8] == 8 || cols[i % 8] == 8) board[i / 8][i % 8] = 0;
        return lines;
    }

    /**
     * The move {slot, row, col} of a player who fills lines and packs his blocks (clearing), or who
     * fills none and leaves holes (sides of empty cells against a block or the edge count); or
     * (clashing) a move onto blocks. Null when there is none.
     */
    private int[] move(boolean clearing, boolean clashing) {
        int[][] board = board();
        int[] best = null;
        int bestValue = Integer.MIN_VALUE;
        for (int i = 0; i < pieces.size() * 64; i++) {
            int slot = i / 64, row = i % 64 / 8, col = i % 8;
            if (pieces.get(slot) == null) continue;
            int[][] after = put(board, slot, row, col);
            if (clashing) {
                int[][] piece = pieces.get(slot).getMatrix();
                if (after == null && row + piece.length <= 8 && col + piece[0].length <= 8) return new int[]{slot, row, col};
                continue;
            }
            if (after == null) continue;
            int value = 1000 * clearLines(after);
            for (int cell = 0; cell < 64; cell++) {
                int r = cell / 8, c = cell % 8;
                if (after[r][c] == 0) value -= (r == 0 || after[r - 1][c] != 0 ? 1 : 0) + (r == 7 || after[r + 1][c] != 0 ? 1 : 0)
                        + (c == 0 || after[r][c - 1] != 0 ? 1 : 0) + (c == 7 || after[r][c + 1] != 0 ? 1 : 0);
            }
            if ((clearing ? value : -value) > bestValue) {
                bestValue = clearing ? value : -value;
                best = new int[]{slot, row, col};
            }
        }
        return best;
    }

    /**
     * Drags the piece so that its top-left cell lands on the board cell (row, col) (the piece is
     * held centred above the finger): the board then shows it put, and the full lines cleared.
     */
    private int play(int[] move) {
        int[][] piece = pieces.get(move[0]).getMatrix(), after = put(board(), move[0], move[1], move[2]);
        if (after == null) after = board();
        int cleared = clearLines(after), side = BlockPuzzleView.UI_SQUARE_SIZE;
        View slot = ((ViewGroup) Player.field(view, "trayLayout")).getChildAt(move[0]);
        int[] from = new int[2], board = new int[2];
        slot.getLocationInWindow(from);
        view.getBoardGridView().getLocationInWindow(board);
        float x = board[0] - from[0] + (move[2] + piece[0].length / 2f) * side, y = board[1] - from[1] + (move[1] + piece.length + .5f) * side;
        float[] centre = {slot.getWidth() / 2f, slot.getHeight() / 2f};
        app.drag(slot, centre, new float[]{(centre[0] + x) / 2, (centre[1] + y) / 2}, new float[]{x, y});
        app.driver.waitFor(600); // the full lines blink, then clear
        assertArrayEquals(after, board());
        return cleared;
    }

    private String score() {
        return ((TextView) Player.field(view, "scoreTextView")).getText().toString();
    }

    /** The pieces shown on offer. */
    private int offered() {
        ViewGroup tray = (ViewGroup) Player.field(view, "trayLayout");
        int n = 0;
        for (int i = 0; i < tray.getChildCount(); i++) n += ((ViewGroup) tray.getChildAt(i)).getChildCount();
        return n;
    }

    @Test
    public void piecesDroppedWhereTheyFit_fullLinesClearAndScore_noRoomLeftEndsTheGame() {
        app = new PlayFromMenu(folder.getRoot());
        // the hard level: 3 pieces, and an objective (300 points) a scattering player stays far from
        BlockPuzzleController controller = open(app.play("Casse-briques", "Difficile"));
        assertEquals(3, offered());
        int lines = 0;
        boolean refused = false;
        for (int turn = 0; !controller.isGameOver(); turn++) {
            assertTrue("still playing after 80 pieces", turn < 80);
            int[] clash = refused ? null : move(false, true);
            if (clash != null) {
                // a piece dropped onto blocks stays on offer, the board unchanged (play asserts it)
                int left = offered();
                assertEquals(0, play(clash));
                assertEquals(left, offered());
                refused = true;
            }
            // fills lines until one clears, then scatters the pieces until none fits
            int[] move = move(lines == 0, false);
            int blocks = pieces.get(move[0]).getNbBlocks(), left = offered();
            int before = Integer.parseInt(score().substring(8)), cleared = play(move);
            assertEquals(left == 1 ? 3 : left - 1, offered());
            int points = Integer.parseInt(score().substring(8)) - before;
            assertTrue(score(), cleared == 0 ? points == blocks : points >= blocks + 10 * cleared);
            lines += cleared;
        }
        assertTrue(refused && lines > 0);
        assertNull(move(true, false));
        assertEquals(app.context.getString(R.string.block_puzzle_no_more_room), ShadowToast.getTextOfLatestToast());
        String dialog = app.await("Rejouer");
        Score result = app.lastResult(Game.BLOCK_PUZZLE.gameNumber).getScore();
        assertTrue(result.isGameFinished());
        assertEquals(score(), "Score : " + result.getScore1());
        assertTrue(dialog, dialog.contains("Vous avez marqué " + result.getScore1() + " points"));
        assertEquals(lines, result.getScore2());
    }
}
