/*
 * Robolectric tests that play Wordle (Mot mystère) in line mode and free mode. They read the
 * grid's letters into one string, row by row, and find words in it as a player would. inLine
 * searches straight runs in eight directions, and inPath searches chains of touching cells by
 * backtracking. select turns the cell indexes found into a finger drag through the cell centres,
 * then taps the validate button. The tests check the hint list colours, the rule text and the
 * Result stored after the score screen, including a save and resume through the menu.
 */
package com.teltano.games.legacy.games.wordle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;
import com.teltano.games.legacy.games.wordle.activities.WordleFreeModeActivity;
import com.teltano.games.legacy.games.wordle.activities.WordleLineModeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Wordle, line and free modes, played from its menu tile to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class WordleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayFromMenu app;

    @Before
    public void setUp() {
        app = new PlayFromMenu(folder.getRoot());
    }

    /**
     * Joins each cell's text in child order; with one letter per cell, index i of the string is
     * cell i, the indexing that inLine, inPath and select share.
     */
    private static String letters(GridView grid) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) letters.append(((TextView) grid.getChildAt(i).findViewById(R.id.wordle_cell)).getText());
        return letters.toString();
    }

    /** The cells of the word in a straight line of the grid, as the player spots it; null if absent. */
    private static List<Integer> inLine(String letters, int cols, String word) {
        // Rows follow from the length over the column count: 30 letters on 5 columns give 6 rows.
        int rows = letters.length() / cols;
        // Tries every start cell in each of eight directions (dr, dc), skipping (0, 0), which
        // would not move.
        for (int start = 0; start < letters.length(); start++) {
            for (int dr = -1; dr <= 1; dr++) {
                for (int dc = -1; dc <= 1; dc++) {
                    if (dr == 0 && dc == 0) continue;
                    List<Integer> cells = new ArrayList<>();
                    int r = start / cols, c = start % cols;
                    // Steps along the direction while inside the grid and the letters match, and
                    // keeps the run only if it covers the whole word; on 5 columns, start 6 with
                    // dr 1 and dc 1 visits cells 6, 12, 18.
                    for (int k = 0; k < word.length() && r >= 0 && r < rows && c >= 0 && c < cols
                            && letters.charAt(r * cols + c) == word.charAt(k); k++, r += dr, c += dc) {
                        cells.add(r * cols + c);
                    }
                    if (cells.size() == word.length()) return cells;
                }
            }
        }
        return null;
    }

    /** The cells of the word through touching cells (free mode); null if absent. */
    private static List<Integer> inPath(String letters, int cols, String word, List<Integer> path) {
        // path holds the cells chosen so far; once it has one cell per letter, the word is found.
        if (path.size() == word.length()) return path;
        for (int cell = 0; cell < letters.length(); cell++) {
            // Each cell may be used once and must carry the word's next letter.
            if (path.contains(cell) || letters.charAt(cell) != word.charAt(path.size())) continue;
            if (!path.isEmpty()) {
                int last = path.get(path.size() - 1);
                // Touching means rows and columns each differ by at most one, diagonals included;
                // on 5 columns, cell 7 touches 1 and 13 but not 9.
                if (Math.abs(last / cols - cell / cols) > 1 || Math.abs(last % cols - cell % cols) > 1) continue;
            }
            // Extends a copy, so a failed branch leaves the caller's path unchanged for the next
            // candidate.
            List<Integer> longer = new ArrayList<>(path);
            longer.add(cell);
            List<Integer> found = inPath(letters, cols, word, longer);
            if (found != null) return found;
        }
        return null;
    }

    /** Drags a finger across the cells, then confirms. */
    private void select(Activity game, List<Integer> cells) {
        GridView grid = game.findViewById(R.id.wordle_gridview);
        // One point per cell, at its centre with the view's translation added, so the drag goes
        // through where the cell is drawn.
        float[][] points = new float[cells.size()][];
        for (int i = 0; i < cells.size(); i++) {
            View cell = grid.getChildAt(cells.get(i));
            points[i] = new float[]{cell.getLeft() + cell.getTranslationX() + cell.getWidth() / 2f,
                    cell.getTop() + cell.getTranslationY() + cell.getHeight() / 2f};
        }
        app.drag(grid, points);
        // The word is submitted only when the validate button is tapped after the drag.
        app.tap(game.findViewById(R.id.wordle_word_validate_button));
    }

    /**
     * Child 0 of the hints layout holds the theme title, so words start at child 1.
     */
    private static List<String> hints(Activity game) {
        LinearLayout list = game.findViewById(R.id.wordle_line_mode_hints_layout);
        List<String> words = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) words.add(((TextView) list.getChildAt(i)).getText().toString());
        return words;
    }

    /**
     * True only when the word is listed and drawn in the found colour; a word not listed gives
     * false.
     */
    private static boolean shownFound(Activity game, String word) {
        LinearLayout list = game.findViewById(R.id.wordle_line_mode_hints_layout);
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView hint = (TextView) list.getChildAt(i);
            if (hint.getText().toString().equals(word)) return hint.getCurrentTextColor() == game.getColor(R.color.mood_green);
        }
        return false;
    }

    /** The words of the theme in the data shipped with the app, as the grid writes them. */
    private Set<String> themeWords(String theme) throws Exception {
        // Reads the shipped JSON resource; try-with-resources closes the stream.
        try (InputStream in = app.context.getResources().openRawResource(R.raw.gb_syllabus)) {
            JSONArray themes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("themes");
            Set<String> words = new HashSet<>();
            for (int t = 0; t < themes.length(); t++) {
                if (!themes.getJSONObject(t).getString("theme").equals(theme)) continue;
                JSONArray list = themes.getJSONObject(t).getJSONArray("words");
                for (int w = 0; w < list.length(); w++) {
                    // Decomposes accents and strips the combining marks, then upper-cases, so "é"
                    // becomes "E", as the grid writes it.
                    words.add(Normalizer.normalize(list.getJSONObject(w).getString("word"), Normalizer.Form.NFD)
                            .replaceAll("\\p{M}", "").toUpperCase());
                }
            }
            return words;
        }
    }

    @Test
    public void lineMode_revealCountsAClue_wordsOfTheThemeFoundByDragging_allFoundEndsTheGame() throws Exception {
        // Moyen opens the line mode.
        Activity game = app.play("Mot mystère", "Moyen");
        assertTrue(game instanceof WordleLineModeActivity);
        // No words are listed until the reveal button is used.
        assertTrue(hints(game).isEmpty());
        app.tap(game.findViewById(R.id.wordle_hint_button));
        List<String> words = hints(game);
        assertEquals(10, words.size());
        String theme = ((TextView) ((LinearLayout) game.findViewById(R.id.wordle_line_mode_hints_layout)).getChildAt(0)).getText().toString();
        // Every revealed word must belong to the theme shown in the title.
        assertTrue(theme + " " + words, themeWords(theme).containsAll(words));

        GridView grid = game.findViewById(R.id.wordle_gridview);
        String letters = letters(grid);
        for (String word : words) {
            List<Integer> cells = inLine(letters, grid.getNumColumns(), word);
            assertNotNull(word + " not in " + letters, cells);
            select(game, cells);
            // Each word turns green in the list once dragged and validated.
            assertTrue(word, shownFound(game, word));
        }
        app.await("Rejouer");
        Result result = app.lastResult(Game.WORDLE.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        assertEquals(10, result.getScore().getScore1());
        // The single reveal is counted once.
        assertEquals(1, result.getScore().getScore3());
        // ten words at level 2, less the reveal's clue
        assertEquals(10 * 10 * 2 - 5 * 2, result.getScore().getNbPoints());

        // the tile again, after a game ended at Moyen: its sheet, with each mode's instructions
        app.run("click Quitter");
        // Clicking the tile again opens its sheet, and choosing Mots libres changes the
        // instructions shown.
        assertTrue(app.run("click Mot mystère").contains("le bouton Liste les montre"));
        assertTrue(app.run("click Mots libres").contains("Formez des mots"));
        app.run("click play_button");
        // A short wait lets the new game screen come up before it is checked.
        app.driver.waitFor(100);
        assertTrue(app.driver.current() instanceof WordleFreeModeActivity);
    }

    @Test
    public void freeMode_aDictionaryWordThroughTouchingLettersScores_anotherDoesNot_theTimeEndsTheGame() {
        Activity game = app.play("Mot mystère", "Mots libres");
        // a grid holding no word of the (short) dictionary shipped: the player starts another one
        for (int grid = 0; grid < 10 && !app.await("#wordle_rule_view").contains(" 0/"); grid++) {
            app.run("back", "click Quitter", "click Non");
            game = app.again("Mot mystère", "Mots libres");
        }
        assertTrue(game instanceof WordleFreeModeActivity);
        // the player looks at the words of one length (a clue: those of three letters when there
        // are some, as the word tried below has three letters), then back to the grid
        String lengths = app.screen();
        // Opens the list of three-letter words when there is one, else the first length listed.
        app.run("click " + (lengths.contains("(3) 0/") ? "(3) 0/" : " 0/"));
        LinearLayout shown = game.findViewById(R.id.wordle_free_mode_show_hint_words_layout);
        Set<String> threeLetters = new HashSet<>();
        for (int i = 0; i < shown.getChildCount(); i++) threeLetters.add(((TextView) shown.getChildAt(i)).getText().toString());
        // Any listed word; it is dragged through touching cells below, and its length gives the
        // count text expected afterwards.
        String word = threeLetters.iterator().next();
        String clue = "(" + word.length() + ") 1/";
        app.tap(game.findViewById(R.id.wordle_free_mode_return_grid_button));

        GridView grid = game.findViewById(R.id.wordle_gridview);
        String letters = letters(grid);
        int cols = grid.getNumColumns();
        List<Integer> nonWord = null;
        // Looks for three cells in a line that do not spell a listed word: b is a's right
        // neighbour or the cell below it, and c is one more step the same way.
        for (int a = 0; a < letters.length() && nonWord == null; a++) {
            for (int b : List.of(a + 1, a + cols)) {
                int c = b + (b == a + 1 ? 1 : cols);
                // The row check keeps the cells in a straight line: across, c stays on a's row;
                // down, c is two rows below. On 5 columns, a = 4 and b = 5 wrap to the next row,
                // so the difference is 1 and the triple is rejected.
                if (c < letters.length() && c / cols - a / cols == (b == a + 1 ? 0 : 2)
                        && !threeLetters.contains("" + letters.charAt(a) + letters.charAt(b) + letters.charAt(c))) {
                    nonWord = List.of(a, b, c);
                    break;
                }
            }
        }
        TextView rule = game.findViewById(R.id.wordle_rule_view);
        select(game, nonWord);
        // A string that is not a listed word scores nothing.
        assertEquals("0 point", rule.getText().toString());

        // The listed word, found through touching cells, must score.
        select(game, inPath(letters, cols, word, new ArrayList<>()));
        String points = rule.getText().toString();
        assertFalse(points, points.startsWith("0 "));
        // The count for that word's length now reads one found.
        assertTrue(app.screen().contains(clue));

        // Moves the clock past the end of the timed game, so time alone ends it.
        app.driver.waitFor(241_000);
        app.await("Rejouer");
        Result result = app.lastResult(Game.WORDLE.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        // The final points text equals score1 followed by " points".
        assertEquals(points, result.getScore().getScore1() + " points");
        assertEquals(1, result.getScore().getScore2());
        assertEquals(1, result.getScore().getScore3());
    }

    @Test
    public void lineMode_savedFromTheGame_resumesFromTheMenuWithItsGridFoundWordsAndTime() {
        // With no choice on the sheet the line mode opens, as asserted after resuming.
        Activity game = app.play("Mot mystère");
        GridView grid = game.findViewById(R.id.wordle_gridview);
        String letters = letters(grid);
        List<String> words = hints(game);
        // Two words are found before saving.
        for (String word : words.subList(0, 2)) select(game, inLine(letters, grid.getNumColumns(), word));
        app.driver.waitFor(10_000);
        // The remaining-time text read after 10 s must read the same after resuming.
        String clock = ((TextView) game.findViewById(R.id.wordle_time_remaining)).getText().toString();

        app.run("back", "click Quitter", "click Oui");
        app.await("Reprendre une partie");
        Result saved = app.lastResult(Game.WORDLE.gameNumber);
        assertTrue(saved.getScore().isGameSaved());
        app.run("click game_img", "click first_choice");
        game = app.driver.current();
        assertTrue(game instanceof WordleLineModeActivity);
        grid = game.findViewById(R.id.wordle_gridview);
        // The resumed game has the same letters in the same cells.
        assertEquals(letters, letters(grid));
        assertTrue(shownFound(game, words.get(0)) && shownFound(game, words.get(1)));
        // The rule text starts with the two words already found.
        assertTrue(((TextView) game.findViewById(R.id.wordle_rule_view)).getText().toString().startsWith("2 "));
        assertEquals(clock, ((TextView) game.findViewById(R.id.wordle_time_remaining)).getText().toString());

        // The other eight of the ten words finish the resumed game.
        for (String word : words.subList(2, 10)) select(game, inLine(letters, grid.getNumColumns(), word));
        app.await("Rejouer");
        Result finished = app.lastResult(Game.WORDLE.gameNumber);
        // Finishing the resumed game completes the saved Result rather than adding a new one.
        assertEquals(saved.getId(), finished.getId());
        assertEquals(10, finished.getScore().getScore1());
        assertTrue(finished.getScore().getDuration() >= 10_000);
        // After the game ends, no saved game remains at any level.
        assertFalse(GameActivity.existsSavedGameForAnyLevel(app.context));
    }
}
