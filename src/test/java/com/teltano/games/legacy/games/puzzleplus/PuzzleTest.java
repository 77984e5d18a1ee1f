/*
 * Plays the puzzle game through the Player harness with the downloaded pictures and picture lists.
 * Helpers read the gallery grid's GameImage items. They read private fields of the puzzle activity
 * by reflection for the piece order, the piece views and the row count. A piece is dragged by the
 * difference between two places' layout margins. The tests check both picture lists and a gallery
 * filtered by level, solve a shuffled six-piece puzzle and check its stored result, and save a
 * half-played puzzle, then resume it with the same order and piece positions.
 */
package com.teltano.games.legacy.games.puzzleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.GameImage;
import com.teltano.games.legacy.games.colorform.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Puzzle: the gallery from the parameters sheet, the game to its score, save and resume,
 * with the pictures and the picture lists of the content download (stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class PuzzleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Player app;

    @Before
    public void setUp() throws IOException {
        // Each test builds a fresh harness with the downloaded pictures and picture lists on its
        // own temporary folder.
        app = new Player(folder.getRoot()).withDownloadedContent();
    }

    @After
    public void tearDown() {
        // Pairs with the per-test harness built in setUp.
        app.stop();
    }

    /** Taps the gallery's picture with this title. */
    private void choose(Activity gallery, String title) {
        GridView grid = gallery.findViewById(R.id.puzzle_images_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // The match is on GameImage.title; performItemClick goes through the grid's item click
            // listener as a tap would, passing the position as the id too.
            if (((GameImage) grid.getItemAtPosition(i)).title.equals(title)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                // Settling lets the activity that the tap opens become current before the caller
                // reads driver.current().
                app.driver.settle();
                return;
            }
        }
        throw new AssertionError("no picture " + title);
    }

    private static List<String> titles(Activity gallery) {
        GridView grid = gallery.findViewById(R.id.puzzle_images_grid);
        List<String> titles = new ArrayList<>();
        // Titles are collected in grid order, so the tests check order as well as content.
        for (int i = 0; i < grid.getCount(); i++) titles.add(((GameImage) grid.getItemAtPosition(i)).title);
        return titles;
    }

    /** Where each piece of the picture stands: piece t at {left, top}. */
    private static List<String> pieces(Activity puzzle) {
        List<String> places = new ArrayList<>();
        // puzzleTiles is read by reflection; each tile's left and top margins give its place as
        // "left,top", so two lists show whether every piece stands in the same spot.
        for (Object piece : (List<?>) Player.field(puzzle, "puzzleTiles")) {
            RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) ((View) piece).getLayoutParams();
            places.add(at.leftMargin + "," + at.topMargin);
        }
        return places;
    }

    /** Drags the piece standing in place `from` onto place `to` (places numbered as the pieces). */
    private void swap(Activity puzzle, int from, int to) {
        // Place p is imageViews[p / rows][p % rows]; with 2 rows, place 5 is imageViews[2][1].
        int rows = (int) Player.field(puzzle, "NB_ROWS");
        ImageView[][] places = (ImageView[][]) Player.field(puzzle, "imageViews");
        View piece = places[from / rows][from % rows];
        RelativeLayout.LayoutParams a = (RelativeLayout.LayoutParams) piece.getLayoutParams();
        RelativeLayout.LayoutParams b = (RelativeLayout.LayoutParams) places[to / rows][to % rows].getLayoutParams();
        // The drag starts at the piece's centre, in its own coordinates, passes halfway, and ends
        // offset by the margin difference, so it lands on the target place.
        float x = piece.getWidth() / 2f, y = piece.getHeight() / 2f;
        float dx = b.leftMargin - a.leftMargin, dy = b.topMargin - a.topMargin;
        app.drag(piece, new float[]{x, y}, new float[]{x + dx / 2, y + dy / 2}, new float[]{x + dx, y + dy});
        // The 500 ms wait lets the game settle the move and update currentImageOrder before the
        // next read.
        app.run("wait 500");
    }

    /** The place where piece t stands. */
    private static int placeOf(Activity puzzle, int piece) {
        // currentImageOrder maps each place to the piece standing there; a linear search inverts
        // it, and the call fails when no place holds the piece.
        int[] order = (int[]) Player.field(puzzle, "currentImageOrder");
        for (int place = 0; place < order.length; place++) if (order[place] == piece) return place;
        throw new AssertionError();
    }

    @Test
    public void galleries_showThePicturesOfTheChosenList_andATapOpensThePuzzle() {
        Activity gallery = app.play("Puzzle", "Facile", "Peintures");
        assertTrue(gallery instanceof AllImagesActivity);
        // Facile with Peintures lists three pictures in this order.
        assertEquals(Arrays.asList("Soleil couchant", "Océan", "Prairie"), titles(gallery));
        // Back to the sheet, the Photos tab and play open the other list's gallery.
        app.run("back", "click Photos", "click play_button");
        gallery = app.driver.current();
        assertEquals(Arrays.asList("Lavande", "Automne", "Glacier"), titles(gallery));
        // the gallery of the resume chain shows the pictures of the chosen level only
        Activity levelGallery = Robolectric.buildActivity(ChooseImageActivity.class).setup().get();
        assertEquals(Arrays.asList("Lavande", "Automne"), titles(levelGallery));
        choose(gallery, "Automne");
        Activity puzzle = app.driver.current();
        assertTrue(puzzle instanceof PuzzleActivity);
        assertEquals("f_automne.png", ((PuzzleActivity) puzzle).currentGameImage.image);
    }

    @Test
    public void play_shufflesThePieces_theModelCountsAsAClue_theSolvedPictureShowsItsDescriptionAndTheScore() {
        Activity gallery = app.play("Puzzle", "Facile", "Peintures");
        choose(gallery, "Océan");
        Activity puzzle = app.driver.current();
        View pieces = puzzle.findViewById(R.id.puzzle);
        // The pieces stay hidden until the first click on play.
        assertFalse(pieces.isShown());
        app.run("click play", "wait 100");
        assertTrue(pieces.isShown());
        int[] order = (int[]) Player.field(puzzle, "currentImageOrder");
        // Facile gives six pieces, and the shuffle must leave them out of the solved order 0 to 5.
        assertEquals(6, order.length);
        int[] solved = {0, 1, 2, 3, 4, 5};
        assertFalse(Arrays.equals(solved, order));
        // a look at the model, then back to the pieces
        app.run("click play", "wait 100");
        assertFalse(pieces.isShown());
        app.run("click play", "wait 100");
        // Places are filled in increasing order: the piece that belongs at place is found and
        // swapped in. The piece it displaces lands at a higher place, so places already filled are
        // never disturbed.
        for (int place = 0; place < order.length; place++) {
            if (order[place] != place) swap(puzzle, placeOf(puzzle, place), place);
        }
        // order is the array fetched before the swaps, so this check relies on the activity
        // updating that same array.
        assertTrue(Arrays.equals(solved, order));
        // Solving shows the picture's description, and the screen text also carries its title.
        String description = app.await("Les bleus et les verts de la mer.");
        assertTrue(description, description.contains("Océan"));
        app.run("click " + app.context.getString(R.string.continuer));
        String score = app.await(app.context.getString(R.string.replay));
        assertTrue(score, score.contains("Jeanne"));
        Score result = app.lastResult(Game.PUZZLE.gameNumber).getScore();
        assertTrue(result.isGameFinished());
        // score3 records the one look at the model, and the extra data names the solved picture's
        // file.
        assertEquals(1, result.getScore3());
        assertEquals("p_ocean.png", result.getExtraData());
    }

    @Test
    public void savedPuzzle_comesBackWithItsPiecesInPlace() {
        Activity gallery = app.play("Puzzle", "Facile", "Peintures");
        choose(gallery, "Soleil couchant");
        Activity puzzle = app.driver.current();
        app.run("click play", "wait 100");
        int[] order = (int[]) Player.field(puzzle, "currentImageOrder");
        // Finds the lowest piece that is not in its place; moving it there is the default single
        // move.
        int wrong = 0;
        while (order[wrong] == wrong) wrong++;
        int from = placeOf(puzzle, wrong), to = wrong, misplaced = 0;
        for (int place = 0; place < order.length; place++) if (order[place] != place) misplaced++;
        // For example, with order {1,0,2,3,4,5}, moving piece 0 would solve the puzzle, so pieces
        // 2 and 3 are swapped instead, giving {1,0,3,2,4,5}.
        if (misplaced == 2) {
            // only two pieces are out of place (the shuffle can give that): putting one in its place
            // would finish the puzzle, so two pieces in place are swapped instead
            from = 0;
            while (order[from] != from) from++;
            to = from + 1;
            while (order[to] != to) to++;
        }
        // Either way the puzzle is still unsolved after this one move, so it can be saved rather
        // than scored.
        swap(puzzle, from, to);
        List<String> before = pieces(puzzle);
        // The clone keeps the order as it was, while order stays the array of the puzzle being
        // left.
        int[] saved = order.clone();
        // Back and quit, then yes, leave the puzzle with its game saved.
        app.run("back", "click " + app.context.getString(R.string.quit));
        app.run("click " + app.context.getString(R.string.yes));
        // the menu offers the saved game; its screen offers the saved level or a new game
        app.await(app.context.getString(R.string.resume_saved_games));
        // The saved game is opened by its game_img, and the returned screen text must offer the
        // saved level or a new game.
        String offer = app.run("click game_img");
        assertTrue(offer, offer.contains(app.context.getString(R.string.puzzle_saved_or_new)));
        // first_choice takes the saved game.
        app.run("click first_choice");
        Activity resumed = app.driver.current();
        assertTrue(String.valueOf(resumed), resumed instanceof PuzzleActivity);
        // The resumed puzzle must be a new activity, so its order and piece places come from the
        // save and not from the old instance.
        assertNotEquals(puzzle, resumed);
        assertTrue(Arrays.equals(saved, (int[]) Player.field(resumed, "currentImageOrder")));
        assertEquals(before, pieces(resumed));
        assertEquals("Soleil couchant", ((PuzzleActivity) resumed).currentGameImage.title);
    }
}
