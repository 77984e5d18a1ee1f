/*
 * Drives the main menu through MenuUser and checks what a tap or long press on a game tile leads
 * to: the profile sheet, the profile creation form, the parameters sheet, the favourites popup, or
 * a network toast. setUp builds a fresh MenuUser in a temporary folder before every test. Each
 * test seeds profiles with addProfile, starts the app and sends text commands through run. It then
 * checks the driver's current activity, the static fields Person.currentPerson and
 * Game.currentGame, and the profiles read back through ExtractorGames. tearDown restores
 * Game.MUSIC.needsConnection, a static flag that one test changes and that would otherwise carry
 * over into later tests in the same process.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.google.android.material.tabs.TabLayout;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

import features.game_parameters.GameParameters;
import presentation.MainActivity;
import presentation.main.composers.MenuUser;

/** Starting a game from a menu tile: profile sheet, parameters sheet, long press, favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class GameLaunchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rebuilt before every test; the context is kept apart because every helper needs it.
     */
    private MenuUser user;
    private Context context;

    @Before
    public void setUp() {
        user = new MenuUser(folder.getRoot());
        context = user.context;
    }

    @After
    public void tearDown() {
        // Reset after every test, whichever one ran, so the flag set by the offline test does not
        // leak into the next one.
        Game.MUSIC.needsConnection = false;
    }

    private String title(Game game) {
        // The tile title is looked up by resource name: title_game_ plus the lower-cased mnemonic,
        // so a mnemonic ABC gives title_game_abc.
        return context.getString(context.getResources().getIdentifier("title_game_" + game.mnemonic.toLowerCase(), "string", context.getPackageName()));
    }

    private Person stored(int id) {
        // Reads the profile back from the database rather than from the in-memory object, so the
        // checks see what was actually saved.
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        Person person = extractor.getResidentWithId(id);
        extractor.close();
        return person;
    }

    private int profileCount() {
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        int count = extractor.getNumberProfileCreated();
        extractor.close();
        return count;
    }

    /** Fills the creation form of the profile sheet and confirms it. */
    private void createProfile(String name, String firstName) {
        // The sex is chosen by its visible label; button1 is the dialog's positive button, which
        // closes the date picker once it is set.
        user.run("type name " + name, "type firstname " + firstName, "click Femme", "click picker_birthdate");
        DatePicker picker = (DatePicker) user.view("datePicker");
        // The date is set straight on the picker; Calendar months are 0-based, so JANUARY is what
        // the creation test later reads back.
        picker.updateDate(1950, Calendar.JANUARY, 5);
        user.run("click button1", "click button_confirm");
    }

    @Test
    public void tileWithoutProfile_opensTheProfileSheet_andPickingAProfileGoesOnToTheGame() {
        user.start();
        // No profile is current after start, so the tile has to ask for one.
        assertNull(Person.currentPerson);
        user.addProfile("Jeanne");
        Person paul = user.addProfile("Paul");

        String sheet = user.run("click " + title(Game.SUDOKU));
        // pseudo_list in the screen text shows that the profile list sheet is open.
        assertTrue(sheet, sheet.contains("#pseudo_list"));
        assertTrue(sheet, sheet.contains("Paul"));

        user.run("click Paul");
        assertEquals(paul.getId(), Person.currentPerson.getId());
        // Choosing a profile goes straight on to the parameters screen, with the tapped game set
        // as the current one.
        assertTrue(user.driver.current() instanceof GameParameters);
        assertEquals(Game.SUDOKU, Game.currentGame);
    }

    @Test
    public void createProfileInTheSheet_storesItWithItsAvatar_andMakesItCurrent() {
        user.start();
        user.run("click " + title(Game.PANURGE));
        // With no profiles at all, the tile opens the creation layout directly.
        assertTrue(user.run("tree").contains("#layout_creation"));

        // a form without a name is refused and stays the form of the new profile
        user.run("click button_confirm", "click profile_icon_layout");
        // Picker positions count from 0 and avatar names from 1, so position 1 is stored as
        // avatar_2.
        pickAvatar(1);
        createProfile("Martin", "Jeanne");

        assertEquals(context.getString(com.teltano.stimart.R.string.profil_created), MenuUser.toast());
        // The id is taken from the current profile, which also checks that the new profile became
        // current.
        Person created = stored(Person.currentPerson.getId());
        assertEquals("Jeanne", created.getFirstName());
        assertEquals("Martin", created.getName());
        assertEquals(Person.sexf, created.getSex());
        assertEquals("avatar_2", created.getIconResourceName());
        Calendar birth = Calendar.getInstance();
        birth.setTime(created.getBirthDate());
        assertEquals(1950, birth.get(Calendar.YEAR));
        assertEquals(5, birth.get(Calendar.DAY_OF_MONTH));
        // the tap goes on with the new profile
        assertTrue(user.driver.current() instanceof GameParameters);
        assertEquals(Game.PANURGE, Game.currentGame);
    }

    /** Taps an avatar of the avatar picker (a grid in the top window). */
    private void pickAvatar(int position) {
        // The item view passed to performItemClick is built by the adapter for the same position,
        // and the position is also used as the id.
        GridView avatars = findGrid(user.driver.windows().get(user.driver.windows().size() - 1));
        avatars.performItemClick(avatars.getAdapter().getView(position, null, avatars), position, position);
        // settle lets the choice be applied before the caller checks it.
        user.driver.settle();
    }

    /**
     * Depth-first from one root: a GridView is returned without searching inside it, and null
     * comes back if there is none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void profileRules_duplicateNameRefused_andHomeAccountStopsAtThree() {
        // A HOME account in subscription mode is saved before start; with it the profile limit is
        // three, as the second half of the test shows.
        user.saveAccount("{\"type\":\"HOME\",\"mode\":\"subscription\",\"userId\":-1}");
        user.addProfile("Jeanne");
        user.start();
        user.run("click frame_container", "click new_profile_button");
        // Same name and first name as the existing profile, so creation is refused and the count
        // stays at one.
        createProfile("Martin", "Jeanne");
        assertEquals(context.getString(com.teltano.stimart.R.string.duplicate_person), MenuUser.toast());
        assertEquals(1, profileCount());

        user.addProfile("Paul");
        user.addProfile("Louise");
        // Two more profiles make three; back closes the open sheet so the badge can be tapped
        // again.
        user.run("back", "click frame_container", "click new_profile_button");
        assertEquals(context.getString(com.teltano.stimart.R.string.max_profile_created), MenuUser.toast());
        // At the limit, the new-profile button gives only the toast, and the creation layout never
        // opens.
        assertFalse(user.run("tree").contains("#layout_creation"));
    }

    @Test
    public void pencilThenAvatar_changesTheCurrentProfilesAvatar() {
        Person jeanne = user.addProfile("Jeanne");
        user.start();
        user.run("click frame_container", "click pencil_image", "click profile_item_icon");
        pickAvatar(2);
        // Position 2 is stored as avatar_3; both the database row and the in-memory current
        // profile must change.
        assertEquals("avatar_3", stored(jeanne.getId()).getIconResourceName());
        assertEquals("avatar_3", Person.currentPerson.getIconResourceName());
    }

    @Test
    public void parametersSheet_levelsModesPlayersInstructions_playGoesOn_returnCloses() {
        user.addProfile("Jeanne");
        user.start();
        String sheet = user.run("click " + title(Game.MEMORY));
        assertTrue(user.driver.current() instanceof GameParameters);
        for (int level : new int[]{R.string.easy, R.string.medium, R.string.hard}) {
            // Each level label appears quoted in the screen text.
            assertTrue(sheet, sheet.contains("\"" + context.getString(level) + "\""));
        }
        assertTrue(sheet, sheet.contains("#instruction1"));
        assertNull(user.driver.find("mode_layout", false)); // MEMORY has no mode list
        // Players and level are chosen by their visible labels; the hard level is stored as 3.
        user.run("click Multijoueur");
        assertEquals(2, Game.nbPlayer);
        user.run("click Difficile");
        assertEquals(3, Game.currentGame.level);

        user.run("click return_button");
        assertTrue(user.driver.current() instanceof MainActivity);

        user.run("click " + title(Game.PANURGE));
        TabLayout modes = (TabLayout) user.view("tabLayout_mode");
        // Unlike MEMORY, PANURGE has a mode list with two tabs, and the second one is the careful
        // mode.
        assertEquals(2, modes.getTabCount());
        assertEquals(context.getString(context.getResources().getIdentifier("panurge_careful_name", "string", context.getPackageName())),
                modes.getTabAt(1).getText().toString());
        // Selecting the tab sets the game's mode at once, before play is pressed.
        modes.getTabAt(1).select();
        assertEquals("careful", Game.currentGame.mode);
        // infos_label shows the description of the chosen mode, not the game's default one.
        String info = user.run("click infos_label");
        assertTrue(info, info.contains(context.getString(context.getResources().getIdentifier("careful_game_description_panurge", "string", context.getPackageName()))));
        user.run("click play_button");
        assertEquals("PanurgeActivity", user.driver.current().getClass().getSimpleName());
    }

    @Test
    public void longPress_highlightsTheTile_andThePopupAddsThenRemovesTheFavourite() {
        // frames only as time passes, as in the start command: the tile's animation ends as time goes on
        ShadowChoreographer.setPaused(true);
        Person jeanne = user.addProfile("Jeanne");
        user.start();
        String sudoku = title(Game.SUDOKU);
        // The tile view is kept so its background can be read after the long press.
        View tile = user.driver.find(sudoku, true);
        // The wait lets the paused frames move on, so the highlight animation ends.
        user.run("longclick " + sudoku, "wait 1000");
        assertEquals(context.getColor(R.color.white), ((ColorDrawable) tile.getBackground()).getColor());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // One menu item serves both to add and to remove; only its title changes.
        assertEquals(context.getString(R.string.add_to_favorite), popup.getMenu().findItem(R.id.add_to_favorites).getTitle().toString());

        tapItem(popup, R.id.add_to_favorites);
        assertTrue(stored(jeanne.getId()).getFavoriteGamesList().contains(Game.SUDOKU.mnemonic));
        String games = user.run("wait 500"); // the popup fades out
        assertTrue(games, games.contains(String.format(context.getString(R.string.user_favorite_games), "Jeanne")));

        // now the tile of the favourites: held and lifted, it opens the popup and not the game
        user.run("longclick " + sudoku, "wait 1000");
        // The activity is unchanged, so the long press on the favourites tile opened no game.
        assertTrue(user.driver.current() instanceof MainActivity);
        popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(context.getString(R.string.remove_from_favorite), popup.getMenu().findItem(R.id.add_to_favorites).getTitle().toString());
        tapItem(popup, R.id.add_to_favorites);
        assertFalse(stored(jeanne.getId()).getFavoriteGamesList().contains(Game.SUDOKU.mnemonic));
    }

    /** A tap on a popup item (the popup's list rows are not views Driver can click). */
    private void tapItem(PopupMenu popup, int itemId) {
        // Calls the popup's registered listener directly with the item, then dismisses the popup
        // as a real tap would, and settles.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        popup.dismiss();
        user.driver.settle();
    }

    @Test
    public void gameNeedingAConnection_tappedOffline_showsTheNetworkToastAndOpensNothing() {
        user.addProfile("Jeanne");
        user.start();
        // Set only after start and reset in tearDown.
        Game.MUSIC.needsConnection = true;
        // A null active network makes the connectivity check report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        user.run("click " + title(Game.MUSIC));
        assertEquals(context.getString(R.string.network_error), MenuUser.toast());
        assertTrue(user.driver.current() instanceof MainActivity);
    }
}
