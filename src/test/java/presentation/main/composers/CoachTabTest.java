/*
 * Robolectric tests of the Coach tab, each starting the app through a MenuUser and opening the tab
 * from the bottom bar. MenuUser.run also fails the test when a command reports a missing view or a
 * failed step, so plain run calls double as checks. Recommended games appear only when a profile
 * is stored before start, which the tests arrange with addProfile.
 */
package presentation.main.composers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.papy.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import features.game_parameters.GameParameters;

/** The Coach tab: daily tip, recommended games, cognitive functions, good habits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class CoachTabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MenuUser user;
    private Context context;

    @Before
    public void setUp() {
        user = new MenuUser(folder.getRoot());
        context = user.context;
    }

    private String openCoach() {
        user.start();
        return user.run("click nav_coach");
    }

    /**
     * Maps a game mnemonic to its displayed title through the resource named title_game_ plus the
     * lowercased mnemonic, so it can be compared with on-screen titles.
     */
    private String gameTitle(String mnemo) {
        return context.getString(context.getResources().getIdentifier("title_game_" + mnemo.toLowerCase(), "string", context.getPackageName()));
    }

    @Test
    public void dailyTip_opensItsSheet_withTitleAndMessage_andTheSheetCloses() {
        openCoach();
        String tip = user.text("bottom_text");
        user.run("click bottom_text");
        // The sheet opened from the tip must carry the tip's text as its title.
        assertEquals(tip, user.text("tips_title"));
        assertFalse(user.text("tips_desc").isEmpty());
        // The wait gives the sheet time to close; only the wait's output is checked for the title.
        String closed = user.run("click exit_button", "wait 1000");
        assertFalse(closed, closed.contains("#tips_title"));
    }

    @Test
    public void recommendedGames_oneGamePerFunction_playStartsThatGame() {
        user.addProfile("Jeanne");
        String coach = openCoach();
        assertTrue(coach, coach.contains(String.format(context.getString(R.string.recommendations), context.getString(R.string.app_name))));
        String firstTitle = user.text("title_game");
        // Counts play_game markers as split pieces minus one, and requires at least three play
        // buttons.
        assertTrue(coach.split("#play_game").length - 1 >= 3);

        user.run("click play_game");
        assertTrue(user.driver.current() instanceof GameParameters);
        // Clicking the first play button must start the game whose title was read first.
        assertEquals(firstTitle, gameTitle(Game.currentGame.mnemonic));
    }

    @Test
    public void recommendedGames_hiddenWithoutAProfile() {
        String coach = openCoach();
        assertFalse(coach, coach.contains(String.format(context.getString(R.string.recommendations), context.getString(R.string.app_name))));
        // With no stored profile, no play button exists at all.
        assertNull(user.driver.find("play_game", false));
    }

    @Test
    public void cognitiveFunction_listsItsGames_andTappingOneStartsIt() {
        user.addProfile("Jeanne");
        openCoach();
        String firstFunction = user.text("title_category");
        String games = user.run("click " + firstFunction);
        assertTrue(games, games.contains("#game_tile_title"));
        String[] titles = games.split("#game_tile_title \"");
        // Takes the last listed title. The last split piece starts with that title, which is cut
        // at its closing quote; for example, a piece beginning with Sudoku followed by a quote
        // gives Sudoku.
        String game = titles[titles.length - 1].substring(0, titles[titles.length - 1].indexOf('"'));

        user.run("click " + game);
        assertTrue(user.driver.current() instanceof GameParameters);
        assertEquals(game, gameTitle(Game.currentGame.mnemonic));
    }

    @Test
    public void goodHabits_listAndSeeAll_tappingAHabitOpensItsSheet() {
        String coach = openCoach();
        assertTrue(coach, coach.contains(context.getString(R.string.good_habit_title)));
        String[] habits = coach.split("#item_title \"");
        assertTrue(habits.length - 1 >= 3);
        String last = habits[habits.length - 1].substring(0, habits[habits.length - 1].indexOf('"'));

        String all = user.run("click section_see_all");
        // See all must list more item_title entries than the coach tab showed.
        assertTrue(all, all.split("#item_title").length > habits.length);
        user.run("click " + last);
        assertEquals(last, user.text("tips_title"));
    }
}
