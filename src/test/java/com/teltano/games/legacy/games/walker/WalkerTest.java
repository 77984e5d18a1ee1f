/*
 * Robolectric tests that play Walker (Promeneur) from the menu by dragging offered tiles onto the
 * squares of the board's solution path, then check the score screen and stored Result, or quit
 * with a save and resume. placePathTile takes the board's hint for a path index and finds the
 * offered tile equal to it, ignoring the fixed flag. It locates that tile's view by its content
 * description and drags from the tile's centre to the centre of the target square. Path squares
 * that already hold a fixed tile are skipped, so the number of drags is the number of moves the
 * score should report.
 */
package com.teltano.games.legacy.games.walker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;
import com.teltano.games.legacy.games.walker.activities.WalkerGameActivity;
import com.teltano.games.legacy.games.walker.models.Board;
import com.teltano.games.legacy.games.walker.models.Cell;
import com.teltano.games.legacy.games.walker.models.Tile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Walker: played from its menu tile to its score; saved and resumed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class WalkerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayFromMenu app;

    @Before
    public void setUp() {
        app = new PlayFromMenu(folder.getRoot());
    }

    /** Drags the offered tile that fits the i-th square of the path onto that square. */
    private void placePathTile(WalkerGameActivity game, int i) {
        Board board = game.getBoard();
        Tile wanted = board.getHint(i);
        Tile[] offered = board.getPropositions();
        int index = 0;
        while (offered[index] == null || !offered[index].equalsIgnoringFixed(wanted)) index++;
        ViewGroup area = game.findViewById(R.id.walker_game_area);
        // Views are found by the description "proposition N", where N is the offer index, so slot
        // order and view must agree.
        View tile = findByDescription(area, "proposition " + index);
        Cell cell = board.getaSolution().get(i);
        // Side of one square in pixels: the grid span divided by the dimension, so 600 px over 6
        // squares gives 100.
        float size = (game.getGridEnd() - game.getGridStart()) / (float) board.getDimension();
        // Drops on the square's centre: x is the grid start plus (column + 0.5) squares, and y
        // adds the vertical offset; cell (2, 1) with start 40, offset 10 and size 100 lands at
        // (290, 200).
        app.drag(area, new float[]{tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f},
                new float[]{game.getGridStart() + (cell.x + 0.5f) * size, game.getGridStart() + game.getOffsetGrid() + (cell.y + 0.5f) * size});
    }

    /**
     * Searches direct children only; String.valueOf turns a missing description into "null", which
     * matches no "proposition N".
     */
    private static View findByDescription(ViewGroup area, String description) {
        for (int i = 0; i < area.getChildCount(); i++) {
            if (description.contentEquals(String.valueOf(area.getChildAt(i).getContentDescription()))) return area.getChildAt(i);
        }
        throw new AssertionError("no " + description);
    }

    /**
     * A square counts as fixed only when it holds a tile marked fixed; an empty square does not.
     */
    private static boolean isFixed(Board board, Cell cell) {
        Tile tile = board.getContent()[cell.x][cell.y];
        return tile != null && tile.isFixed();
    }

    @Test
    public void offeredTilesPlacedAlongThePath_completePathEndsTheGameWithItsScore() {
        WalkerGameActivity game = (WalkerGameActivity) app.play("Promeneur", "Facile");
        Board board = game.getBoard();
        int placed = 0;
        // Walks the path in order; the placing instruction must stay on screen until the last tile
        // is dropped.
        for (int i = 0; i < board.getLength(); i++) {
            if (isFixed(board, board.getaSolution().get(i))) continue;
            assertTrue(app.screen(), app.screen().contains("Placez les pièces"));
            placePathTile(game, i);
            placed++;
        }
        assertTrue(app.screen().contains("Bravo, le chemin est complet !"));
        // The clock moves 1.5 s after the completion message before the score screen is awaited.
        app.driver.waitFor(1500);
        String score = app.await("Rejouer");
        assertTrue(score, score.contains("Bravo Jeanne"));
        Result result = app.lastResult(Game.WALKER.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        // score1 equals the number of tiles dragged, with fixed squares excluded.
        assertEquals(placed, result.getScore().getScore1());
    }

    @Test
    public void placedTile_savedOnQuit_isBackWhenResumedFromTheResumeSection() {
        WalkerGameActivity game = (WalkerGameActivity) app.play("Promeneur", "Facile");
        Board board = game.getBoard();
        // Index 0, or 1 when the first path square already holds a fixed tile.
        int first = isFixed(board, board.getaSolution().get(0)) ? 1 : 0;
        placePathTile(game, first);
        Cell cell = board.getaSolution().get(first);
        // Kept to compare with the tile found on the same square after resuming.
        Tile placed = board.getContent()[cell.x][cell.y];

        app.run("back", "click Quitter");
        // Quitter first asks whether to save the game.
        assertTrue(app.screen().contains("Sauvegarder la partie"));
        app.run("click Oui");
        String menu = app.await("Reprendre une partie");
        // The resume section names the saved game.
        assertTrue(menu, menu.contains("#title_game \"Promeneur\""));

        app.run("click game_img");
        assertTrue(app.driver.current() instanceof SavedOrNewActivity);
        // first_choice on the sheet, then play_button, leads back into the game.
        app.run("click first_choice");
        app.run("click play_button");
        Activity resumed = app.driver.current();
        assertTrue(String.valueOf(resumed), resumed instanceof WalkerGameActivity);
        Board again = ((WalkerGameActivity) resumed).getBoard();
        // The resumed board has the same solution path.
        assertEquals(board.getaSolution(), again.getaSolution());
        Tile back = again.getContent()[cell.x][cell.y];
        assertNotNull(back);
        // The placed tile is back on its square, compared without the fixed flag.
        assertTrue(back.equalsIgnoringFixed(placed));
        // the move made before the save still counts
        assertEquals(1, (int) ReflectionHelpers.getField(resumed, "nbMoves"));
    }
}
