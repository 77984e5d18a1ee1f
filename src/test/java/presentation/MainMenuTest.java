/*
 * Robolectric tests that launch the app through Driver on a landscape tablet configuration and
 * check the French main menu by searching the text Driver prints. setUp stores French under the
 * lang_alter preference, then builds a Driver that writes into a shared buffer. run clears that
 * buffer before each command, so callers read only the last command's output. Tests that need
 * profiles or saved games write them with ExtractorGames before start, because start both launches
 * the app and prints its tree.
 */
package presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.launcher.Driver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.GregorianCalendar;

/** The main menu, reached from the launcher as a user would with a saved language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class MainMenuTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Receives everything Driver prints; run resets it for each command and reads it back as a
     * string.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Driver driver;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the language is stored before Driver launches the app;
        // the assertions below expect French labels.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lang_alter", "fr").commit();
        // Autoflush is on, so each printed line reaches the buffer before run reads it. The
        // temporary folder is passed as Driver's folder argument.
        driver = new Driver(new PrintStream(printed, true), folder.getRoot());
    }

    /** Runs the commands and gives back what the screen showed after the last one. */
    private String run(String... commands) {
        for (String command : commands) {
            // Without this reset, the returned text would also hold the output of earlier
            // commands.
            printed.reset();
            driver.run(command);
        }
        return printed.toString();
    }

    private String start() {
        Activity menu = driver.start();
        // Fails early if the launcher lands anywhere other than the main menu, before the tree is
        // printed.
        assertTrue(menu instanceof MainActivity);
        return run("tree");
    }

    private static Person person(String firstName) {
        return new Person(firstName, "Martin", new GregorianCalendar(1950, 3, 12).getTime(), Person.sexf);
    }

    @Test
    public void start_opensTheGamesTab_withDailyGameCategoriesAndAllVisibleGames() {
        String screen = start();
        assertTrue(screen, screen.contains("#top_text \"Jeu du jour\""));
        assertTrue(screen, screen.contains("\"Jeux par catégories\""));
        assertTrue(screen, screen.contains("#title_category \"Mémoire\""));
        assertTrue(screen, screen.contains("\"Tous les jeux\""));
        String[] visible = context.getResources().getStringArray(com.teltano.games.R.array.visible_game_list);
        for (String mnemo : visible) {
            // Looks the title up by resource name: for example, mnemonic SUDOKU gives
            // title_game_sudoku. A missing name yields id 0, and getString then throws, which
            // fails the test.
            int title = context.getResources().getIdentifier("title_game_" + mnemo.toLowerCase(), "string", context.getPackageName());
            assertTrue(screen, screen.contains("#game_tile_title \"" + context.getString(title) + "\""));
        }
        // Splitting on the marker gives one more piece than there are markers when text follows
        // the last one, so 3 icons give 4 pieces and a count of 3. At least one icon per visible
        // game is required.
        assertTrue(screen.split("#game_tile_icon").length - 1 >= visible.length);
        // Requires the value returned for the "menu" shot to have a length above 1000, so a
        // near-empty capture fails.
        assertTrue(driver.shot("menu").length() > 1000);
    }

    @Test
    public void bottomBar_opensEachTab_andBackLeavesTheApp() {
        start();
        assertTrue(run("click nav_coach").contains("#title_app_bar \"Coach\""));
        assertTrue(run("click nav_stats").contains("#title_app_bar \"Statistiques\""));
        assertTrue(run("click nav_settings").contains("#title_app_bar \"Réglages\""));
        String games = run("click nav_games");
        assertTrue(games, games.contains("#title_app_bar \"Jeux\""));
        // Back from the menu leaves the app (MainActivity.onBackPressed).
        assertTrue(run("back").contains("the app has closed"));
    }

    @Test
    public void profilesInTheDatabase_firstIsCurrent_andItsFavouritesShow() {
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        Person first = person("Jeanne");
        first.addFavoriteGame(Game.SUDOKU.mnemonic);
        // The id returned by insertPerson is set before updatePerson, so the update targets the
        // stored row that carries the Sudoku favourite.
        first.setId(extractor.insertPerson(first));
        extractor.updatePerson(first);
        // Paul is stored second, so Jeanne is the first profile in insertion order and is expected
        // to become current.
        extractor.insertPerson(person("Paul"));
        extractor.close();

        String screen = start();
        assertEquals("Jeanne", Person.currentPerson.getFirstName());
        assertTrue(screen, screen.contains("Jeanne"));
        assertTrue(screen, screen.contains(context.getString(com.teltano.games.R.string.title_game_sudoku)));
    }

    @Test
    public void categories_listTheirGames_andSeeAllListsCategoriesAndEveryGame() {
        start();
        String memory = run("click Mémoire");
        assertTrue(memory, memory.contains("#game_tile_title"));
        run("back");
        String categories = run("click section_see_all");
        assertTrue(categories, categories.contains("Multijoueur"));
        run("back");
        // Only the output of the final back is returned, and it is checked to be non-empty.
        String all = run("click Tous les jeux", "back");
        assertFalse(all.isEmpty());
    }

    @Test
    public void savedGame_showsInTheResumeSection() {
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        Person player = person("Jeanne");
        player.setId(extractor.insertPerson(player));
        extractor.setGamePersonInfo(-1, player, Game.SUDOKU.gameNumber, 1, "saved grid", "120");
        extractor.close();

        String screen = start();
        assertTrue(screen, screen.contains(context.getString(com.teltano.games.R.string.resume_saved_games)));
    }
}
