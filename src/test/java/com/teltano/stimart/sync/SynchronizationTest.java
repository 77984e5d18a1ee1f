/*
 * Runs the whole app under Robolectric against a local server object and checks that profiles,
 * game results and the resource pack move between the device database and the server, both at
 * start and from Settings. Each test builds the app wrapper through signInJeanne. It seeds the
 * server through services().answer and the device through ExtractorGames, then starts the app and
 * reads both sides back. The app field is shared by every helper and by tearDown, so signInJeanne
 * has to run before addLucie, addResult, syncDataFromSettings or downloaded, and tearDown stops
 * the wrapper afterwards.
 */
package com.teltano.stimart.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.lifecycle.ViewModelProvider;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.UpdatePersonTask;
import com.brimevel.tools.Tools;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.R;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.server.UpdatePerson;
import com.teltano.stimart.server.AppServices;
import com.teltano.stimart.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import presentation.MainActivity;

/** Synchronisation of profiles, results and content with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SynchronizationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by signInJeanne; it stays null when a test fails before signing in, which is why
     * tearDown checks it.
     */
    private AppOnStandIn app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** The stand-in's account of Jeanne, signed in on this device. */
    private AppServices.AccountRecord signInJeanne(File pack, String mode) throws Exception {
        // The pack is null in every test but the resource download test, which passes the folder
        // it copied.
        app = new AppOnStandIn(folder.newFolder("shots"), pack);
        AppServices.AccountRecord jeanne = app.server.services().addAccount("jeanne@exemple.fr", "Jeanne", "soleil42");
        // The mode is changed on the server's record before signIn and before any start, so the
        // app already sees it at its first synchronisation.
        jeanne.mode = mode;
        app.signIn(jeanne);
        return jeanne;
    }

    /** A profile made on this device, not yet sent. */
    private Person addLucie() {
        // Each helper opens and closes its own ExtractorGames, so no connection stays open between
        // steps; the row is written with no server id, so a later synchronisation has to send it.
        ExtractorGames db = new ExtractorGames(app.context);
        db.open();
        Person lucie = new Person("Lucie", "Martin", new GregorianCalendar(1948, 5, 2).getTime(), Person.sexf);
        // The returned object is what addResult calls getId() on, so the id it carries after
        // insertPerson ties the result to this row.
        db.insertPerson(lucie);
        db.close();
        return lucie;
    }

    /** A finished Sudoku of the person, not yet sent. */
    private void addResult(Person person) {
        ExtractorGames db = new ExtractorGames(app.context);
        db.open();
        Score score = new Score();
        score.setNbPoints(17);
        // 17 points is the value the data sync test later looks for on the server to pick out this
        // result.
        score.setGameFinished();
        db.insertResult(new Result(person.getId(), Game.SUDOKU.gameNumber, score));
        db.close();
    }

    /** Settings › update › data synchronisation; the screen after it. */
    private String syncDataFromSettings() {
        // Each string is one command for app.run, and the labels come from string resources, so
        // the clicks match the texts the screen actually shows.
        return app.run("click nav_settings", "click " + app.context.getString(com.teltano.stimart.papy.R.string.settings_update),
                "click " + app.context.getString(com.teltano.stimart.papy.R.string.settings_update_sync_data));
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Arguments are read two at a time as key then value: params("userId", "7", "sync", "Y")
        // gives {userId=7, sync=Y}. An odd count throws ArrayIndexOutOfBoundsException on the last
        // key, and a repeated key keeps its later value.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void dataSync_atStartAndFromSettings_exchangesProfilesAndResults() throws Exception {
        // the server's results are downloaded for accounts out of visit mode (set by the test: nothing is paid here)
        AppServices.AccountRecord jeanne = signInJeanne(null, "subscription");
        // The server knows the account by its numeric userId, passed as text in every service call
        // below.
        String userId = String.valueOf(jeanne.userId);
        // a profile of the account and its result, made on another device
        String paulId = new JSONObject(app.server.services().answer("addPerson", params("userId", userId, "sync", "Y",
                "name", "Durand", "firstname", "Paul", "birthdate", "1950-03-04", "sex", "m"))).getString("serverId");
        // The result points to the server profile through personServerId, the id returned just
        // above, not through any device id.
        app.server.services().answer("addResult", params("userId", userId, "result", new JSONObject()
                .put("game", Game.CALCULUS.mnemonic).put("personServerId", paulId).put("date", "2026-01-05 10:00:00")
                .put("points", 42).toString()));
        // a profile of this device and its result, never sent
        addResult(addLucie());

        // The checks below run right after this start, so the startup synchronisation alone must
        // have done both the upload and the download.
        app.start();
        ExtractorGames db = new ExtractorGames(app.context);
        db.open();
        String lucieId = db.getResidentWithNameFirstname("Martin", "Lucie").getServerId();
        Person paul = db.getResidentWithNameFirstname("Durand", "Paul");
        assertNotNull("the new profile got its server id", lucieId);
        assertNotNull("the server's profile came back", paul);
        assertEquals(paulId, paul.getServerId());
        // Exactly one result for the downloaded profile means the server's result was stored once
        // and not duplicated.
        assertEquals("the server's result came back", 1, db.getResults(null, paul.getId(), false, null).length);
        db.close();
        // The test relies on this order: the result added on the server sits at index 0 and the
        // uploaded one at index 1.
        JSONArray sent = new JSONArray(app.server.services().answer("synchroResults", params("userId", userId)));
        assertEquals(2, sent.length());
        assertEquals(lucieId, sent.getJSONObject(1).optString("personServerId"));
        assertEquals(17, sent.getJSONObject(1).optInt("points"));
        // The offline test checks that the same key stays null when the synchronisation fails.
        String date = app.preferences.getString("synchroDate", null);
        assertNotNull(date);
        String info = app.run("click nav_settings", "click " + app.context.getString(com.teltano.stimart.papy.R.string.settings_info));
        // The info screen shows the stored value through Tools.formattedAsDateTime, so the same
        // formatting is applied here before matching.
        assertTrue(info, info.contains(Tools.formattedAsDateTime(date)));

        // from Settings: a profile made since goes to the server
        db.open();
        // Inserted after the startup synchronisation, so only the Settings path can give this
        // profile a server id.
        db.insertPerson(new Person("Marc", "Martin", new GregorianCalendar(1952, 1, 1).getTime(), Person.sexm));
        db.close();
        // Counting synchroEnd requests before and after shows that the Settings path ran exactly
        // one more full synchronisation.
        int syncs = app.server.requests("synchroEnd").size();
        // The last run left the info screen open; returning to the games tab lets the Settings
        // sequence start from the menu.
        app.run("click nav_games");
        syncDataFromSettings();
        assertEquals(syncs + 1, app.server.requests("synchroEnd").size());
        db.open();
        assertNotNull(db.getResidentWithNameFirstname("Martin", "Marc").getServerId());
        db.close();
    }

    @Test
    public void profileChange_avatarAndDeletion_goToTheServer() throws Exception {
        AppServices.AccountRecord jeanne = signInJeanne(null, "visit");
        addLucie();
        app.start();
        Map<String, String> account = params("userId", String.valueOf(jeanne.userId));
        // Right after start the server holds one profile for the account, the uploaded local one,
        // so index 0 below is that profile.
        assertEquals(1, new JSONArray(app.server.services().answer("synchroPersons", account)).length());

        // Games › profile badge › pencil › avatar › the second avatar of the picker
        app.run("click frame_container", "click pencil_image", "click profile_item_icon");
        // The avatar picker opens in a window of its own, so the grid is searched across every
        // window the driver reports.
        GridView avatars = findGrid(app.driver.windows());
        avatars.performItemClick(avatars.getChildAt(1), 1, 1);
        // settle runs before the server is queried, so the work started by the click has had time
        // to finish.
        app.settle();
        String avatar = app.context.getResources().getStringArray(R.array.profile_icon_names)[1];
        JSONObject onServer = new JSONArray(app.server.services().answer("synchroPersons", account)).getJSONObject(0);
        assertEquals(avatar, onServer.getString("icon"));
        // The same instance is handed to UpdatePerson below after it has been closed again.
        Extractor db = new Extractor(app.context);
        db.open();
        Person lucie = db.getResidentWithNameFirstname("Martin", "Lucie");
        db.close();
        assertEquals(avatar, lucie.getIconResourceName());

        // deleting the profile goes the same way
        new UpdatePersonTask(app.context, new UpdatePerson(app.context, db, lucie, true))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The task was started on AsyncTask's thread pool, so settle is needed before the server's
        // answer is read.
        app.settle();
        onServer = new JSONArray(app.server.services().answer("synchroPersons", account)).getJSONObject(0);
        // A deleted profile stays on the server with active set to "I", while on the device its
        // row is gone.
        assertEquals("I", onServer.getString("active"));
        db.open();
        assertNull(db.getResidentWithNameFirstname("Martin", "Lucie"));
        db.close();
    }

    @Test
    public void offline_syncFailsQuietly_andTheMenuStaysUsable() throws Exception {
        signInJeanne(null, "visit");
        addLucie();
        // offline() is called before start, so both the startup synchronisation and the Settings
        // one run without a connection.
        app.offline();

        app.start();
        String settings = syncDataFromSettings();
        // A single window means no dialog was left over the screen; the returned screen text
        // serves as the failure message.
        assertEquals(settings, 1, app.driver.windows().size());
        assertNull(app.preferences.getString("synchroDate", null));
        Extractor db = new Extractor(app.context);
        db.open();
        assertNull(db.getResidentWithNameFirstname("Martin", "Lucie").getServerId());
        db.close();
        String games = app.run("click nav_games");
        // The games tab title shows that the menu still responds after the failed
        // synchronisations.
        assertTrue(games, games.contains(app.context.getString(com.teltano.games.R.string.tab_title_games)));
    }

    @Test
    public void serverUnreachable_theResultStaysToBeSent() throws Exception {
        signInJeanne(null, "visit");
        Person lucie = addLucie();
        app.start();
        // Added after start, so the startup synchronisation cannot have sent it.
        addResult(lucie);

        // Here the server itself is stopped, while the device is not set offline.
        app.server.stop();
        syncDataFromSettings();
        ExtractorGames db = new ExtractorGames(app.context);
        db.open();
        // The test reads this list as the results still waiting to be sent; one entry means the
        // failed synchronisation kept the result.
        assertEquals(1, db.getResultsWithPersonServerId().length);
        db.close();
    }

    /**
     * Searches the window roots in list order; the first GridView found is returned, and null if
     * no window holds one.
     */
    private static GridView findGrid(List<View> windows) {
        for (View root : windows) {
            GridView grid = findGrid(root);
            if (grid != null) return grid;
        }
        return null;
    }

    /**
     * Depth-first: a GridView is returned without looking inside it, and each child of a ViewGroup
     * is searched in index order.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    /** Where the resource synchronisation puts a file of the pack. */
    private File downloaded(String path) {
        // A path under databases/ goes to the app's database folder with that prefix cut, so
        // databases/x.db maps to getDatabasePath("x.db"); any other path is appended to the
        // resources root as it is.
        return path.startsWith("databases/") ? app.context.getDatabasePath(path.substring("databases/".length()))
                : new File(AppResourcesManager.getAppResourcesManager(app.context).getPathRoot() + path);
    }

    @Test
    public void resourceDownload_atFirstStart_aFailedDownloadResumesFromItsStepAtTheNextStart() throws Exception {
        // The default resources are copied file by file into a temporary pack with their relative
        // paths kept, so the test can break one file without touching the shared folder.
        File pack = folder.newFolder("pack");
        Path source = Paths.get(StandInServer.DEFAULT_RESOURCES);
        try (Stream<Path> paths = Files.walk(source)) {
            // The cast lets a for-each loop walk the stream; the try-with-resources closes the
            // stream afterwards.
            for (Path path : (Iterable<Path>) paths::iterator) {
                if (Files.isRegularFile(path)) {
                    Path target = pack.toPath().resolve(source.relativize(path).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(path, target);
                }
            }
        }
        signInJeanne(pack, "visit");
        List<String> files = app.server.services().resourceList();

        // first start: a file of the pack cannot be had, the download stops there
        int step = files.indexOf("images/p_ocean.png");
        File ocean = new File(pack, "images/p_ocean.png");
        File kept = new File(folder.getRoot(), "p_ocean.png");
        Files.move(ocean.toPath(), kept.toPath());
        // The name stays in the pack, but a link to a file that does not exist cannot be read, so
        // fetching it fails.
        Files.createSymbolicLink(ocean.toPath(), new File(pack, "missing.png").toPath());
        MainActivity menu = (MainActivity) app.start();
        // The stored step is the index of the failed file, and one failure has been counted.
        assertEquals(step, app.preferences.getInt("managerResourcesStep", -1));
        assertEquals(1, app.preferences.getInt("nbSynchroResourcesFailed", -1));
        // The file just before the failed one is on disk, so earlier steps were kept; this needs
        // p_ocean.png not to be first in the list.
        assertTrue(downloaded(files.get(step - 1)).exists());
        assertFalse(downloaded("images/p_ocean.png").exists());
        // Either the menu reports no resources or no version name was stored, so the pack is not
        // treated as complete.
        assertFalse(menu.hasResources() && app.preferences.contains("current_version_name"));

        // the next start takes the download up again from that step, once
        Files.delete(ocean.toPath());
        Files.move(kept.toPath(), ocean.toPath());
        // Only requests made after this point are compared, which leaves out the first start's
        // fetches.
        int before = app.server.requests().size();
        menu = (MainActivity) app.start();
        List<String> fetched = new ArrayList<>();
        for (StandInServer.Request request : app.server.requests().subList(before, app.server.requests().size())) {
            // Requests with no service are plain file fetches; the leading slash is cut to match
            // the list's relative paths, so "/images/a.png" becomes "images/a.png".
            if (request.service == null) fetched.add(request.path.substring(1));
        }
        // The second start fetches from the failed step to the end, each file once and in list
        // order.
        assertEquals(files.subList(step, files.size()), fetched);
        for (String path : files) {
            // Sizes are compared for every file, including the ones fetched at the first start.
            assertEquals(path, new File(pack, path).length(), downloaded(path).length());
        }
        // The view model is taken from the second activity, the one that finished the download.
        MenuViewModel model = new ViewModelProvider(menu).get(MenuViewModel.class);
        assertEquals(Integer.valueOf(100), model.getSyncResProgress().getValue());
        assertEquals(Boolean.TRUE, model.getSyncResFinished().getValue());
        assertTrue(menu.hasResources());
        assertEquals(AppManager.getAppManager().getVersionName(), app.preferences.getString("current_version_name", null));
        assertNotNull(app.preferences.getString("synchroResDate", null));
        // Both counters go back to 0 once the download completes.
        assertEquals(0, app.preferences.getInt("managerResourcesStep", -1));
        assertEquals(0, app.preferences.getInt("nbSynchroResourcesFailed", -1));
    }
}
