/*
 * Drives the game framework through a Driver that takes text commands (click, type, wait, back,
 * tree) and prints the resulting screen to a stream the test reads back. setUp stores preferences
 * so the app starts in French without the offline onboarding dialog, and inserts one player
 * profile into the games database. Each test then starts from the menu and checks the printed
 * screen, the current activity, static Game fields and results read back through ExtractorGames.
 * Only the online test runs a StandInServer, whose URL it writes to preferences and which it stops
 * in finally.
 */
package com.teltano.games.legacy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;

import com.teltano.games.legacy.common.activities.OnlineModeActivity;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.memory.Card;
import com.teltano.games.legacy.games.memory.MemoryActivity;
import com.teltano.games.legacy.games.memory.MemoryActivityTwoPlayers;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.launcher.Driver;
import com.teltano.stimart.server.AppServices;
import com.teltano.stimart.server.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import presentation.MainActivity;

/**
 * The game framework (GameActivity and its screens), through games started from their
 * menu tile as a user starts them: the parameters sheet, Play, the game's activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class GameFrameworkTest {

    /**
     * Its root is the Driver's working folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Receives the driver's output; run resets it before each command, so it holds only the last
     * command's screen.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Context context = RuntimeEnvironment.getApplication();
    private Driver driver;
    private Person player;

    @Before
    public void setUp() {
        // a user who has seen the offline onboarding dialog
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lang_alter", "fr")
                .putBoolean("onboarding_offline_completed", true).commit();
        // GregorianCalendar months start at zero, so 3 is April.
        player = new Person("Jeanne", "Martin", new GregorianCalendar(1950, 3, 12).getTime(), Person.sexf);
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        // The id the database gives back is set on the player, so lastResult and the saved-game
        // lookup can query by it.
        player.setId(extractor.insertPerson(player));
        extractor.close();
        // Autoflush on, so each screen reaches the buffer as soon as it is printed.
        driver = new Driver(new PrintStream(printed, true), folder.getRoot());
    }

    /** Runs Driver commands; gives back the screen after the last one. */
    private String run(String... commands) {
        // Resetting before every command discards earlier output: only the last command's screen
        // is returned.
        for (String command : commands) {
            printed.reset();
            driver.run(command);
        }
        return printed.toString();
    }

    /**
     * Lets time pass until the screen shows the text: the main thread's clock, and a bounded real
     * time for the app's background threads (dialog delays, database and server tasks), generous
     * enough for a slow machine.
     */
    private String await(String text) {
        String screen = "";
        // The real-time deadline: 60 seconds from now.
        long end = System.currentTimeMillis() + 60_000;
        // Stops early once the text shows. Otherwise it goes on while fewer than 100 passes have
        // run or the deadline is not reached; 100 passes of 50 ms take 5 s, so the deadline
        // decides: about 1200 passes, and about 120 s of main-thread clock at 100 ms per pass.
        for (int i = 0; (i < 100 || System.currentTimeMillis() < end) && !screen.contains(text); i++) {
            try {
                // The real sleep gives background threads time; "wait 100" then advances the main
                // thread's clock.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Rethrown unchecked so an interrupt fails the test.
                throw new IllegalStateException(e);
            }
            screen = run("wait 100");
        }
        // Fails with the last screen in the message, so a timeout shows what was displayed
        // instead.
        assertTrue("'" + text + "' never shown on\n" + screen, screen.contains(text));
        return screen;
    }

    /** Memory on screen: the faces shown at first are turned; the player turns each pair. */
    private void findAllPairs() {
        // Lets the first display of the faces pass on the main-thread clock before any card is
        // clicked.
        run("wait 7000");
        GridView grid = driver.current().findViewById(com.teltano.games.R.id.gridView1);
        int n = grid.getAdapter().getCount();
        boolean[] found = new boolean[n];
        // For each card not yet matched, scans the later unmatched cards for the same card id,
        // clicks the two, waits 1500 ms for the pair to settle and marks both; the inner loop ends
        // as soon as card i is matched, so each card is clicked once.
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n && !found[i]; j++) {
                if (!found[j] && ((Card) grid.getAdapter().getItem(i)).getCardId() == ((Card) grid.getAdapter().getItem(j)).getCardId()) {
                    grid.performItemClick(grid.getChildAt(i), i, 0);
                    grid.performItemClick(grid.getChildAt(j), j, 0);
                    run("wait 1500");
                    found[i] = found[j] = true;
                }
            }
        }
    }

    private Result lastResult(Game game) {
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        // Reads the game's most recent result for the test player, or null when none is stored;
        // finally closes the database even if the query throws.
        try {
            return extractor.getLastResult(game.gameNumber, player.getId(), false);
        } finally {
            extractor.close();
        }
    }

    /** Job 1: the score dialog and its tabs, play again, quit, the stored result in the statistics. */
    @Test
    public void endOfGame_scoreDialogWithItsTabs_playAgain_quit_resultStoredAndInStatistics() {
        driver.start();
        // Opens the Memory tile's sheet, then presses Play.
        run("click Memory", "click play_button");
        Activity first = driver.current();
        assertTrue(first instanceof MemoryActivity);
        findAllPairs();
        // Waits for the score dialog's replay button, since the dialog appears only after a delay.
        String score = await("Rejouer");
        assertTrue(score, score.contains("#fw_dialog_title \"Bravo Jeanne !\""));
        assertTrue(score, score.contains("#grade \"10/10\""));
        assertTrue(score, score.contains("\"Votre temps : \""));
        Result result = lastResult(Game.MEMORY);
        assertTrue(result.getScore().isGameFinished());
        assertEquals(3, result.getScore().getScore1());
        String history = run("click Mes scores");
        assertTrue(history, history.contains("#score_item_level \"Facile\""));

        // Replay starts a new game activity, not the same instance again.
        run("click Rejouer");
        assertTrue(driver.current() instanceof MemoryActivity);
        assertNotSame(first, driver.current());
        findAllPairs();
        // the second game shows the first one's time as the record it is compared with
        String again = await("Ancien record de temps");
        assertTrue(again, again.contains("#grade \"10/10\""));

        // Quitting returns to the main activity, whose statistics count both finished games for
        // Memory.
        run("click Quitter");
        assertTrue(driver.current() instanceof MainActivity);
        String statistics = run("click nav_stats");
        assertTrue(statistics, statistics.contains("#favorite_game_title \"Memory\""));
        assertTrue(statistics, statistics.contains("#favorite_game_count \"2 parties\""));
    }

    /** Job 2: Back asks to stay or quit; staying goes on playing, quitting stores an interrupted result. */
    @Test
    public void backDuringAGame_asksToStayOrQuit_quittingStoresAnInterruptedResult() {
        driver.start();
        // The game runs 2000 ms before Back.
        run("click Memory", "click play_button", "wait 2000");
        Activity game = driver.current();
        String asked = run("back");
        assertTrue(asked, asked.contains("Voulez-vous quitter la partie ?"));
        assertTrue(asked, asked.contains("\"Rester\""));
        // Staying keeps the same activity, closes the question, and stores nothing yet.
        String stayed = run("click Rester");
        assertSame(game, driver.current());
        assertFalse(stayed, stayed.contains("Voulez-vous quitter la partie ?"));
        assertNull(lastResult(Game.MEMORY));

        // The two waits, 2000 and 3000 ms, are why the stored duration is at least 5000 ms.
        run("wait 3000", "back", "click Quitter");
        assertTrue(driver.current() instanceof MainActivity);
        Result result = lastResult(Game.MEMORY);
        assertTrue(result.getScore().isGameInterrupted());
        assertTrue(result.getScore().getDuration() >= 5000);
    }

    /** Job 3: a saving game (Sudoku) stores its game; the resume choice then offers the saved level or a new game. */
    @Test
    public void save_storesTheGame_andSavedOrNewOffersTheSavedLevelOrANewGame() {
        driver.start();
        // Starts Sudoku, lets it run, then Back and quit; tree prints the screen without acting,
        // and it must show the save prompt.
        run("click Sudoku", "click play_button", "wait 2000");
        assertTrue(driver.current() instanceof SudokuActivity);
        run("back", "click Quitter");
        String save = run("tree");
        assertTrue(save, save.contains("Sauvegarder la partie"));
        // Saving returns to the menu; the resume section appears only after a delay, hence await.
        run("click Oui");
        await("#section_title \"Reprendre une partie\"");
        assertTrue(driver.current() instanceof MainActivity);
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        // The saved game is looked up for this player, Sudoku and level 1; both stored parts must
        // be present.
        GamePersonInfo saved = extractor.getGamePersonInfo(player, Game.SUDOKU.gameNumber, 1);
        extractor.close();
        assertNotNull(saved);
        assertNotNull(saved.getInfo1());
        assertNotNull(saved.getInfo2());
        assertTrue(lastResult(Game.SUDOKU).getScore().isGameSaved());

        // Tapping the game in the resume section opens the saved-or-new choice; only the first
        // choice is shown, as one level was saved, next to the new-game option.
        String choice = run("click game_img");
        assertTrue(driver.current() instanceof SavedOrNewActivity);
        assertTrue(choice, choice.contains("Reprendre une grille de Sudoku ?"));
        assertTrue(choice, choice.contains("#first_choice"));
        assertFalse(choice, choice.contains("#second_choice"));
        assertFalse(choice, choice.contains("#third_choice"));
        assertTrue(choice, choice.contains("Nouvelle partie"));
        // choosing the saved level opens that level's saved game
        run("click first_choice");
        // The choice sets the static Game.SUDOKU.level to the saved level, 1.
        assertEquals(1, Game.SUDOKU.level);
        assertTrue(driver.current() instanceof SudokuActivity);
    }

    /** Job 4: the sheet's 2-player choice reaches the game's 2-player screen. */
    @Test
    public void twoPlayersChoice_reachesTheTwoPlayerScreen() {
        driver.start();
        // The sheet's multiplayer choice shows the two-player option selected.
        String sheet = run("click Memory", "click Multijoueur");
        assertTrue(sheet, sheet.contains("\"2 joueurs (chacun son tour)\" [selected]"));
        String screen = run("click play_button");
        assertTrue(driver.current() instanceof MemoryActivityTwoPlayers);
        // Play sets the static player count to 2 and opens the two-player screen with both player
        // labels.
        assertEquals(2, Game.nbPlayer);
        assertTrue(screen, screen.contains("#player1"));
        assertTrue(screen, screen.contains("#player2"));
    }

    /**
     * Job 5: the opponent screen of a game that plays online lists the local profiles, the recent
     * opponents and the stand-in server's players found by a search; the chosen one is the opponent.
     */
    @Test
    public void onlineOpponentScreen_listsProfilesRecentOpponentsAndSearch_chosenOneIsTheOpponent() throws Exception {
        // Each test gets its own server, stopped in finally even when an assertion fails.
        StandInServer server = StandInServer.start();
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putString(ConnectionConstants.PREF_SERVER_URL, server.url()).commit();
            AppServices services = server.services();
            // Three accounts with one person each; the test account's person id and the second
            // person's id are kept.
            int me = services.addAccount("jeanne@example.org", "jeanne", "secret").userId;
            String myServerId = addPerson(services, me, "Jeanne");
            String rene = addPerson(services, services.addAccount("rene@example.org", "rene", "secret").userId, "René");
            addPerson(services, services.addAccount("lucie@example.org", "lucie", "secret").userId, "Lucie");
            // A game against the second person, which is why that person is listed as a recent
            // opponent below.
            services.answer("startOnlineGame", params("userId", me, "personServerId", myServerId, "game", "SUDOKU",
                    "level", 1, "opponentServerId", rene));
            // this device signed in with Jeanne's account; the profile is Jeanne's on the server
            ConnectionConstants.setAccountData(new JSONObject(services.answer("logIn", params("login", "jeanne",
                    "password", "secret", "androidId", AppManager.getAppManager(context).getAndroidID()))), preferences);
            ExtractorGames extractor = new ExtractorGames(context);
            extractor.open();
            // Links the local player to the server person; the added local profile has no server
            // id.
            extractor.setServerId(player, myServerId);
            extractor.insertPerson(new Person("Paul", "Durand", new GregorianCalendar(1948, 1, 2).getTime(), Person.sexm));
            extractor.close();

            driver.start();
            // Sudoku from its tile with the sheet's online choice (what the sheet sets), then Play
            run("click Sudoku");
            // Set directly, between the tile and Play, to the values the sheet's online choice
            // would give.
            Game.nbPlayer = 1;
            Game.SUDOKU.onlineMode = true;
            run("click play_button");
            assertTrue(driver.current() instanceof OnlineModeActivity);
            // The other local profile is listed, the player's own is not.
            String listed = await("rene (René)");
            assertTrue(listed, listed.contains("#labelTv \"Paul Durand\""));
            assertFalse(listed, listed.contains("#labelTv \"Jeanne Martin\""));

            // Searching "luc" lists only the matching player.
            run("type search_et luc", "click search_bt");
            String found = await("lucie (Lucie)");
            assertFalse(found, found.contains("rene (René)"));
            ListView list = driver.current().findViewById(com.teltano.games.R.id.search_result_list);
            // Clicking the first result row makes that player the opponent, which tree then shows.
            list.performItemClick(list.getChildAt(0), 0, 0);
            String chosen = run("tree");
            assertTrue(chosen, chosen.contains("#opponent_tv \"lucie (Lucie)\""));
            run("click play_bt");
            // Play stores the chosen opponent in Game.SUDOKU.opponentPlayer.
            assertEquals("lucie (Lucie)", Game.SUDOKU.opponentPlayer.getPseudo());
            assertTrue(driver.current() instanceof SudokuActivity);
        } finally {
            server.stop();
        }
    }

    /**
     * Pairs arguments as name, value, name, value; values are turned to strings, so
     * params("userId", 3, "level", 1) gives userId="3", level="1". An odd count throws at i + 1.
     */
    private static Map<String, String> params(Object... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
        }
        return params;
    }

    /**
     * Adds a person with surname Martin to the account and returns the serverId from the JSON
     * answer.
     */
    private static String addPerson(AppServices services, int userId, String firstName) throws Exception {
        return new JSONObject(services.answer("addPerson", params("userId", userId, "name", "Martin", "firstname", firstName)))
                .getString("serverId");
    }

    /** Job 6: visit mode (no account): after 10 tries the game is refused and the menu offers the subscription. */
    @Test
    public void visitMode_afterTenTries_theGameIsBlockedWithItsMessage() {
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        // Ten finished Memory results for the player, the number the test name says blocks the
        // game.
        for (int i = 0; i < 10; i++) {
            Score score = new Score();
            score.setGameFinished();
            extractor.insertResult(new Result(player.getId(), Game.MEMORY.gameNumber, 1, score, 0));
        }
        extractor.close();
        driver.start();
        run("click Memory");
        // Play: the sheet starts the game's activity, whose licence gate closes it in onCreate
        // (Android then neither starts nor resumes it)
        driver.find("play_button", true).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MemoryActivity.class.getName(), play.getComponent().getClassName());
        // Runs only onCreate of the game activity from that intent; it must already be finishing.
        // destroy ends it, and settle lets the menu update.
        ActivityController<MemoryActivity> game = Robolectric.buildActivity(MemoryActivity.class, play).create();
        assertTrue(game.get().isFinishing());
        game.destroy();
        driver.settle();
        String screen = run("tree");
        assertTrue(driver.current() instanceof MainActivity);
        // The menu shows the blocked-game message and the subscribe offer.
        assertTrue(screen, screen.contains("Vous avez joué toutes les parties gratuites de ce jeu."));
        assertTrue(screen, screen.contains("S'abonner"));
    }
}
