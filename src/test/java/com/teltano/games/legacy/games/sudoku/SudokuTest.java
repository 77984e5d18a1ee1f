/*
 * Robolectric tests that play Sudoku through a PlayFromMenu helper built on a fresh temporary
 * folder for each test. They tap grid cells and the keys of the on-screen keypad, then check the
 * score screen text and the last stored Result for the game. solveAll walks every empty cell and
 * calls solve, which types 1, 2, 3 and so on into the selected cell until a digit is not drawn
 * red, so one pass both fills the grid and counts the wrong tries. The online test first seeds a
 * StandInServer with accounts and persons, stores its URL and login answer in the default
 * preferences and links the local profile to a server id, then inspects the addResult requests the
 * server recorded.
 */
package com.teltano.games.legacy.games.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.teltano.games.legacy.common.activities.OnlineModeActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.stimart.papy.launcher.FreshProcess;
import com.teltano.stimart.server.AppServices;
import com.teltano.stimart.server.StandInServer;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.widget.EditText;
import android.graphics.drawable.GradientDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.sudoku.activities.SudofunActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sudoku: played from its menu tile through the parameters sheet to its score. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SudokuTest {

    /**
     * Gives each test its own empty directory, which JUnit deletes afterwards; its root is handed
     * to PlayFromMenu in setUp.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * setUp recreates this before every test; all taps, drags, clock waits and result lookups go
     * through it.
     */
    private PlayFromMenu app;

    @Before
    public void setUp() {
        app = new PlayFromMenu(folder.getRoot());
    }

    /**
     * Returns the text field inside the grid child at this position; GridView children run row by
     * row, so on a 4×4 grid position 5 is row 1, column 1. The tests assert 16 or 81 children, so
     * every cell exists as a child.
     */
    static EditText cell(Activity game, int position) {
        GridView grid = game.findViewById(R.id.sudoku_gridview);
        return grid.getChildAt(position).findViewById(R.id.sudoku_cell_text);
    }

    /** Taps the key of the on-screen keypad that types this digit. */
    static void key(PlayFromMenu app, KeyboardView keypad, int digit) {
        // Scans the current keyboard for the key whose first code is the digit's character, so
        // digit 3 matches code '3'.
        for (Keyboard.Key key : keypad.getKeyboard().getKeys()) {
            if (key.codes[0] == '0' + digit) {
                // Taps the key's centre in the keypad view's coordinates; key.x and key.y lie
                // inside the padding, so the padding is added: a key at x 100, width 60, left
                // padding 8 is tapped at x 138.
                app.tap(keypad, keypad.getPaddingLeft() + key.x + key.width / 2f, keypad.getPaddingTop() + key.y + key.height / 2f);
                return;
            }
        }
        // Fails the test when asked for a digit that no key of the layout types.
        throw new AssertionError("no key " + digit);
    }

    /** Selects the cell and types digits until one is not shown in red; the number of red ones. */
    private int solve(Activity game, KeyboardView keypad, int position, int maxDigit) {
        // Resolved once and compared with the text colour after each typed digit.
        int red = game.getColor(R.color.red);
        // Selecting the cell first makes the following key presses go into it.
        app.tap(cell(game, position));
        for (int digit = 1; digit <= maxDigit; digit++) {
            key(app, keypad, digit);
            // Each key press must replace the cell's content, so the cell holds exactly the digit
            // just typed.
            assertEquals(String.valueOf(digit), cell(game, position).getText().toString());
            // The first digit not shown red is kept; all earlier ones were red, so digit - 1 is
            // the wrong-try count: keeping 3 means 1 and 2 were red, and 2 is returned.
            if (cell(game, position).getCurrentTextColor() != red) return digit - 1;
        }
        // Reached only when every digit up to maxDigit was shown red.
        throw new AssertionError("no digit fits cell " + position);
    }

    /**
     * Fills every empty cell of a maxDigit×maxDigit grid in position order and sums the wrong
     * tries; givens already hold text and are skipped. Each cell keeps its accepted digit, so
     * later cells are judged with the earlier ones filled.
     */
    private int solveAll(Activity game, KeyboardView keypad, int maxDigit) {
        int wrong = 0;
        for (int position = 0; position < maxDigit * maxDigit; position++) {
            if (cell(game, position).getText().toString().isEmpty()) wrong += solve(game, keypad, position, maxDigit);
        }
        return wrong;
    }

    /**
     * Formats a duration the way the score screen shows it, as quoted minutes and zero-padded
     * seconds: 125000 ms gives "2:05".
     */
    private static String shownTime(long millis) {
        return String.format("\"%d:%02d\"", millis / 60000, millis / 1000 % 60);
    }

    @Test
    public void level1_fourByFourGrid_wrongDigitShowsRed_fullCorrectGridEndsWithItsTime() {
        // Opens Sudoku from its tile with no choice on the sheet, which here gives the 4×4 grid
        // asserted next.
        Activity game = app.play("Sudoku");
        assertTrue(game instanceof SudokuActivity);
        assertEquals(16, ((GridView) game.findViewById(R.id.sudoku_gridview)).getChildCount());
        // Advancing the clock 20 s before solving gives the recorded duration a known lower bound,
        // checked below.
        app.driver.waitFor(20_000);
        // A positive count proves that at least one wrong digit was shown red before the right
        // one.
        assertTrue(solveAll(game, game.findViewById(R.id.custom_sudoku_keyboard), 4) > 0);

        // The screen text returned once "Rejouer" appears is searched for the greeting, the time
        // and the grade.
        String score = app.await("Rejouer");
        Result result = app.lastResult(Game.SUDOKU.gameNumber);
        assertTrue(result.getScore().isGameFinished());
        assertTrue(result.getScore().getDuration() >= 20_000);
        // The time on screen must match the stored duration formatted by shownTime.
        assertTrue(score, score.contains("Bravo Jeanne") && score.contains("Votre temps")
                && score.contains(shownTime(result.getScore().getDuration())));
        // Wrong tries along the way still leave a correctly completed grid at 10/10.
        assertTrue(score, score.contains("#grade \"10/10\""));
    }

    @Test
    public void save_dropsWrongDigits_resumeFromTheMenuRestoresTheNineByNineGridAndItsTime() {
        // Choosing Moyen on the parameters sheet gives a 9×9 grid.
        Activity game = app.play("Sudoku", "Moyen");
        assertEquals(81, ((GridView) game.findViewById(R.id.sudoku_gridview)).getChildCount());
        KeyboardView keypad = game.findViewById(R.id.custom_sudoku_keyboard);
        // Finds the first empty cell and fills it with its right digit, which must survive the
        // save.
        int right = 0;
        while (!cell(game, right).getText().toString().isEmpty()) right++;
        solve(game, keypad, right, 9);
        String rightDigit = cell(game, right).getText().toString();
        // The next empty cell gets digits until one shows red, and it is left holding that wrong
        // digit.
        int wrong = right + 1;
        while (!cell(game, wrong).getText().toString().isEmpty()) wrong++;
        app.tap(cell(game, wrong));
        // digits until one is shown wrong (red)
        for (int digit = 1; cell(game, wrong).getCurrentTextColor() != game.getColor(R.color.red); digit++) {
            key(app, keypad, digit);
        }
        // Givens are the cells that are not focusable; their count identifies the puzzle after
        // resuming.
        int givens = 0;
        for (int i = 0; i < 81; i++) if (!cell(game, i).isFocusable()) givens++;
        // 30 s of play gives the saved and later results a known minimum duration.
        app.driver.waitFor(30_000);

        // Quitter followed by Oui saves the game, and the menu then offers its resume section.
        app.run("back", "click Quitter", "click Oui");
        app.await("Reprendre une partie");
        Result saved = app.lastResult(Game.SUDOKU.gameNumber);
        assertTrue(saved.getScore().isGameSaved());
        // The game tile and its second choice open the saved game again.
        app.run("click game_img", "click second_choice");
        game = app.driver.current();
        assertTrue(game instanceof SudokuActivity);
        assertEquals(rightDigit, cell(game, right).getText().toString());
        // The resumed grid keeps the right digit but not the wrong one.
        assertEquals("", cell(game, wrong).getText().toString());
        int givensNow = 0;
        for (int i = 0; i < 81; i++) if (!cell(game, i).isFocusable()) givensNow++;
        assertEquals(givens, givensNow);

        // the resumed game goes on with the saved one's result and time
        app.run("back", "click Quitter", "click Non");
        Result quit = app.lastResult(Game.SUDOKU.gameNumber);
        // Quitting the resumed game without saving updates the saved Result instead of adding one,
        // and its duration includes the 30 s played before the save.
        assertEquals(saved.getId(), quit.getId());
        assertTrue(quit.getScore().isGameInterrupted());
        assertTrue(quit.getScore().getDuration() >= 30_000);
    }

    @Test
    public void sudofun_shapesInsteadOfDigits_wrongShapeMarked_fullCorrectGridEndsTheGame() {
        // Formes on the sheet opens the shape variant on a 4×4 grid.
        Activity game = app.play("Sudoku", "Formes");
        assertTrue(game instanceof SudofunActivity);
        GridView grid = game.findViewById(R.id.sudoku_gridview);
        assertEquals(16, grid.getChildCount());
        KeyboardView keypad = game.findViewById(R.id.custom_sudofun_keyboard_no_shadow);
        // A cell whose background colour equals this drawable's colour holds a wrong shape.
        int wrongColor = ((GradientDrawable) game.getDrawable(R.drawable.edittext_wrong_textview)).getColor().getDefaultColor();
        int wrong = 0;
        for (int position = 0; position < 16; position++) {
            ImageView shape = grid.getChildAt(position).findViewById(R.id.sudoku_cell_shape);
            // Cells that are not focusable are givens and already show a shape, so they are only
            // checked.
            if (!cell(game, position).isFocusable()) {
                assertTrue(shape.getDrawable() != null);
                continue;
            }
            app.tap(cell(game, position));
            // No upper bound here: keys keep coming until the background leaves the wrong colour,
            // and key() fails the test if the digit runs past the keypad.
            for (int digit = 1; ; digit++) {
                key(app, keypad, digit);
                shape = grid.getChildAt(position).findViewById(R.id.sudoku_cell_shape);
                // A key puts a shape image in the cell and leaves its text empty.
                assertTrue(shape.getDrawable() != null && cell(game, position).getText().length() == 0);
                GradientDrawable background = (GradientDrawable) cell(game, position).getBackground();
                if (background.getColor().getDefaultColor() != wrongColor) break;
                wrong++;
            }
        }
        assertTrue(wrong > 0);
        app.await("Rejouer");
        assertTrue(app.lastResult(Game.SUDOKU.gameNumber).getScore().isGameFinished());
    }

    @Test
    public void online_opponentChosenOnTheOpponentScreen_resultSentToTheServer_theGameWaitsForTheOpponent() throws Exception {
        FreshProcess.start(); // the statics of the previous test would still read its preferences
        // Started before the app and stopped in the finally block, so a failing assertion does not
        // leave it running.
        StandInServer server = StandInServer.start();
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.context);
            // commit writes synchronously, so the server URL is stored before the app starts.
            preferences.edit().putString(ConnectionConstants.PREF_SERVER_URL, server.url()).commit();
            AppServices services = server.services();
            AppServices.AccountRecord account = services.addAccount("jeanne@example.org", "jeanne", "secret");
            account.mode = "subscription"; // online play is not offered to visit accounts
            // Jeanne's person is the player; René's, under a second account, is the opponent the
            // search finds.
            String myServerId = addPerson(services, account.userId, "Jeanne");
            addPerson(services, services.addAccount("rene@example.org", "rene", "secret").userId, "René");
            // this device signed in with Jeanne's account; the profile is Jeanne's on the server
            ConnectionConstants.setAccountData(new JSONObject(services.answer("logIn", params("login", "jeanne",
                    "password", "secret", "androidId", AppManager.getAppManager(app.context).getAndroidID()))), preferences);
            // Links the local profile to Jeanne's server person, so the result sent later carries
            // that id; the DAO is opened only around this one write.
            ExtractorGames extractor = new ExtractorGames(app.context);
            extractor.open();
            extractor.setServerId(app.profile(), myServerId);
            extractor.close();

            // Started only after the preferences and the profile link are in place.
            app.start();
            Activity opponents = app.again("Sudoku", "Multijoueur", "En ligne");
            assertTrue(app.screen(), opponents instanceof OnlineModeActivity);
            app.await("Aucun joueur trouvé"); // the recent opponents (none yet)
            // Typing "ren" is enough to match René's login.
            app.run("type search_et ren", "click search_bt");
            app.await("rene (René)");
            app.run("click rene (René)", "click play_bt");
            Activity game = app.driver.current();
            assertTrue(game instanceof SudokuActivity);
            // The opponent picked on the list is the one recorded on the Game constant.
            assertEquals("rene (René)", Game.SUDOKU.opponentPlayer.getPseudo());
            // Solved as usual; the wrong-try count does not matter here.
            solveAll(game, game.findViewById(R.id.custom_sudoku_keyboard), 4);

            // the result goes to the server; it has no result of René for this game: the score waits for his
            String score = app.await(game.getString(R.string.waiting_opponent));
            assertTrue(score, score.contains("Rejouer"));
            List<StandInServer.Request> sent = server.requests("addResult");
            // Exactly one result is sent for the game.
            assertEquals(1, sent.size());
            JSONObject result = new JSONObject(sent.get(0).get("result"));
            // The JSON field is an int, so it is compared as text with the string id.
            assertEquals(myServerId, String.valueOf(result.getInt("personServerId")));
            assertEquals("finished", result.getString("state"));
        } finally {
            // Stops the server whether the test passed or failed.
            server.stop();
        }
    }

    /**
     * Builds a map from alternating names and values, so params("a", 1, "b", 2) gives a=1 and b=2;
     * values go through String.valueOf, and an odd count ends with an index error on the last
     * name.
     */
    private static Map<String, String> params(Object... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) params.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
        return params;
    }

    private static String addPerson(AppServices services, int userId, String firstName) throws Exception {
        return new JSONObject(services.answer("addPerson", params("userId", userId, "name", "Martin", "firstname", firstName)))
                .getString("serverId");
    }
}
