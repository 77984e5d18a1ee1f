/*
 * Robolectric tests of the Stats tab, driven through MenuUser on a landscape tablet. Each test
 * seeds what it needs before start: profiles with addProfile, finished games with played, and, for
 * detailed statistics, a saved subscription account. Without a profile the tab offers a
 * choose-profile row. Without an account, the detailed statistics stay closed and a visit-mode
 * toast appears.
 */
package presentation.main.composers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import presentation.MainActivity;

/** The Stats tab: no profile row, today's mood, statistics cards, detailed statistics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class StatsTabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MenuUser user;
    private Context context;

    @Before
    public void setUp() {
        user = new MenuUser(folder.getRoot());
        context = user.context;
    }

    /** A finished game of the person, as the game screens store it. */
    private void played(Person person, Game game, long millis) {
        // Every stored game gets the same score, 8 and 2, is marked finished with the given
        // duration in milliseconds, and is written as one Result for the person's id.
        Score score = new Score();
        score.setScores(8, 2);
        score.setTime(millis);
        score.setGameFinished();
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        extractor.insertResult(new Result(person.getId(), game.gameNumber, 1, score, 0));
        extractor.close();
    }

    private String gameTitle(Game game) {
        return context.getString(context.getResources().getIdentifier("title_game_" + game.mnemonic.toLowerCase(), "string", context.getPackageName()));
    }

    @Test
    public void noProfile_showsTheChooseProfileRow_whichOpensTheProfileSheet() {
        user.start();
        String stats = user.run("click nav_stats");
        assertTrue(stats, stats.contains("#tv_choose_profile"));
        assertFalse(stats, stats.contains(context.getString(R.string.stats_mood_title)));
        // The profile is stored after the app has started, so the sheet must list the profiles
        // present when it opens.
        user.addProfile("Jeanne");

        String sheet = user.run("click tv_choose_profile");
        assertTrue(sheet, sheet.contains("#pseudo_list"));
        String chosen = user.run("click Jeanne");
        // Picking Jeanne replaces the choose-profile row with the profile's stats, the mood card
        // among them.
        assertTrue(chosen, chosen.contains(context.getString(R.string.stats_mood_title)));
        assertFalse(chosen, chosen.contains("#tv_choose_profile"));
    }

    @Test
    public void todaysMood_isStoredForTheProfile_answeredWithAMessage_andShownAsLastMood() {
        Person jeanne = user.addProfile("Jeanne");
        user.start();
        user.run("click nav_stats", "click " + context.getString(R.string.stats_select_mood));
        String good = context.getString(com.teltano.games.R.string.mood_1);
        // Clicks the mood by its displayed text; the chosen label then shows in text_mood.
        String screen = user.run("click " + good);
        assertTrue(screen, screen.contains("#text_mood \"" + good + "\""));

        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        // The mood is stored as a MOOD game result of the profile, and the first mood label is
        // expected as score 5.
        Result stored = extractor.getLastResult(Game.MOOD.gameNumber, jeanne.getId(), true);
        extractor.close();
        assertEquals(5, stored.getScore().getScore1());

        // After the wait, a tips sheet with a non-empty description is expected.
        String message = user.run("wait 3000");
        assertTrue(message, message.contains("#tips_title"));
        assertFalse(user.text("tips_desc").isEmpty());
    }

    @Test
    public void statisticsCards_countTheProfilesGamesAndTime_andListItsFavouriteGames() {
        Person jeanne = user.addProfile("Jeanne");
        Person paul = user.addProfile("Paul");
        // Jeanne, stored first, is expected as the current profile: 3 games and 120,000 + 60,000 +
        // 60,000 ms = 240,000 ms, which is 4 minutes. Paul's 10-minute game must not count.
        played(jeanne, Game.SUDOKU, 120_000);
        played(jeanne, Game.SUDOKU, 60_000);
        played(jeanne, Game.MEMORY, 60_000);
        played(paul, Game.CARS, 600_000);
        user.start();
        String stats = user.run("click nav_stats");

        assertTrue(stats, stats.contains("#stats_image_text_value \"3\""));
        assertTrue(stats, stats.contains("#stats_image_text_value \"" + context.getString(R.string.stats_minutes, 4) + "\""));
        String favourites = stats.substring(stats.indexOf(context.getString(R.string.stats_card_favorite_games)));
        // Favourites are searched only from the favourites card heading onward. Sudoku, played
        // twice, must be listed before Memory, played once, and Cars, played only by Paul, must
        // not appear.
        assertTrue(favourites, favourites.indexOf(gameTitle(Game.SUDOKU)) < favourites.indexOf(gameTitle(Game.MEMORY)));
        assertFalse(favourites, favourites.contains(gameTitle(Game.CARS)));
    }

    @Test
    public void detailedStatistics_openTheScoreScreen_withGamesFiltersAndAGamesResults() {
        // A saved subscription account lets the detailed statistics open, unlike in the visit-mode
        // test below.
        user.saveAccount("{\"userId\":42,\"mode\":\"subscription\",\"type\":\"HOME\",\"pseudo\":\"jm\"}");
        Person jeanne = user.addProfile("Jeanne");
        played(jeanne, Game.CASCADE, 60_000);
        user.start();
        user.run("click nav_stats", "click section_see_all");
        assertTrue(user.driver.current() instanceof ScoreFragmentTabs);
        String score = user.run("tree");
        // Some markers carry # and some don't; each is checked only as a substring of the tree
        // output.
        for (String filter : new String[]{"filter_days_all", "filter_days_30", "filter_days_7", "#game_list", "#general_stats"}) {
            assertTrue(filter, score.contains(filter));
        }
        // Filters to 7 days, then opens the Cascade game's results; the general stats block must
        // be gone.
        String cascade = user.run("click filter_days_7", "click " + gameTitle(Game.CASCADE));
        assertFalse(cascade, cascade.contains("#general_stats"));
        assertTrue(cascade, cascade.contains("#score_item_person_name \"Jeanne Martin\""));
        assertTrue(cascade, cascade.contains("#score_item_points \"8\""));
        // The 60,000 ms game shows as 1:00, its first score, 8, shows as the points, and the name
        // is shown as first and last name.
        assertTrue(cascade, cascade.contains("#score_item_duration \"1:00\""));

        // Quitting the score screen returns to the main menu.
        user.run("click quitButton");
        assertTrue(user.driver.current() instanceof MainActivity);
    }

    @Test
    public void detailedStatistics_inVisitMode_aToastSaysTheyAreNotAvailable() {
        user.addProfile("Jeanne");
        user.start();
        user.run("click nav_stats", "click section_see_all");
        // With no saved account, see all only shows the visit-mode toast, and the main menu stays
        // current.
        assertEquals(context.getString(com.teltano.stimart.R.string.no_stats_in_visit_mode), MenuUser.toast());
        assertTrue(user.driver.current() instanceof MainActivity);
    }
}
