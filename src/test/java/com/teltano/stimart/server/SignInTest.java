/*
 * Signs in through the settings form against a server the test starts. Four wrong forms each show
 * their error without storing an account or syncing. The screen is then recreated while an error
 * shows. A valid sign-in stores the account, runs the data synchronisation, sends the device's one
 * profile to the server and changes the settings rows.
 */
package com.teltano.stimart.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltano.stimart.R;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.sync.AppOnStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.GregorianCalendar;

/** Settings › Account › sign in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SignInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppOnStandIn app;

    @Before
    public void setUp() throws Exception {
        app = new AppOnStandIn(folder.getRoot(), null);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Types the login and password, presses confirm and returns the error dialog's text, or null
     * when none shows. takeFormError closes the dialog, leaving the form for the next try.
     */
    private String signIn(String login, String password) {
        app.type("input_connect_email_or_pseudo", login);
        app.type("input_connect_password", password);
        app.run("click button_confirm");
        return app.takeFormError();
    }

    @Test
    public void signIn_storesTheAccountAndSyncs_orShowsItsError() throws Exception {
        AppServices.AccountRecord jeanne = app.server.services().addAccount("jeanne@exemple.fr", "Jeanne", "soleil42");
        Extractor profiles = new Extractor(app.context);
        profiles.open();
        // One local profile exists before start, so the sign-in has a person to send.
        // GregorianCalendar counts months from zero, so 5 is June.
        profiles.insertPerson(new Person("Lucie", "Martin", new GregorianCalendar(1948, 5, 2).getTime(), Person.sexf));
        profiles.close();
        app.start();
        String login = app.run("click nav_settings", "click " + app.context.getString(R.string.settings_account_connection));
        assertTrue(login, login.contains("#input_connect_email_or_pseudo"));

        assertEquals(app.context.getString(R.string.error_field_required), signIn("", "soleil42"));
        // A password of a single space is expected to count as an empty field.
        assertEquals(app.context.getString(R.string.error_field_required), signIn("Jeanne", " "));
        assertEquals(app.context.getString(R.string.error_user_not_found), signIn("paul@exemple.fr", "soleil42"));
        assertEquals(app.context.getString(R.string.error_wrong_password), signIn("Jeanne", "lune"));
        // optInt with -1 covers both a stored account without a userId and the "{}" storedAccount
        // returns when nothing is stored.
        assertEquals(-1, app.storedAccount().optInt("userId", -1));
        assertTrue(app.server.requests("synchroPersons").isEmpty());
        // the screen turns while an error shows: the app comes back on its settings
        app.type("input_connect_password", "lune");
        app.run("click button_confirm");
        // The current activity is recreated while the error dialog shows. settle lets that finish
        // before the next click, which must find the account connection row and reopen the form.
        app.driver.current().recreate();
        app.settle();
        login = app.run("click " + app.context.getString(R.string.settings_account_connection));
        assertTrue(login, login.contains("#input_connect_email_or_pseudo"));

        // An upper-case e-mail with the right password must sign in. The stored e-mail below is
        // expected in lower case.
        assertNull(signIn("JEANNE@exemple.fr", "soleil42"));
        JSONObject stored = app.storedAccount();
        assertEquals(jeanne.userId, stored.getInt("userId"));
        assertEquals("jeanne@exemple.fr", stored.getString("email"));
        assertEquals("Jeanne", stored.getString("pseudo"));
        // the data synchronisation ran for the account
        assertFalse(app.server.requests("synchroPersons").isEmpty());
        // The synchronisation must have been run for the server's userId of Jeanne, sent as a
        // string.
        assertEquals(String.valueOf(jeanne.userId), app.server.requests("synchroPersons").get(0).get("userId"));
        // The last synchroEnd request, not the first, must be of type data.
        assertEquals("data", app.server.requests("synchroEnd").get(app.server.requests("synchroEnd").size() - 1).get("type"));
        // the profile of this device went to the account on the server, which gave it its id
        assertEquals("Lucie", app.server.requests("addPerson").get(0).get("firstname"));
        profiles.open();
        // The local profile must now hold server id 1, the id the test expects the server to give
        // this person.
        assertEquals("1", profiles.getResidentWithNameFirstname("Martin", "Lucie").getServerId());
        profiles.close();

        // the settings rows show the account, and no longer offer to sign in
        app.run("click nav_games");
        String settings = app.run("click nav_settings", "click " + app.context.getString(R.string.settings_info));
        assertTrue(settings, settings.contains("jeanne@exemple.fr"));
        assertTrue(settings, settings.contains("Jeanne"));
        // The quotes match the row's whole text as the tree prints it, so the sign-in row must be
        // gone, not merely any text containing it.
        assertFalse(settings, settings.contains("\"" + app.context.getString(R.string.settings_account_connection) + "\""));
    }
}
