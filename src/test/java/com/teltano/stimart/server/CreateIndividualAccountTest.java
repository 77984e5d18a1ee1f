/*
 * Creates an individual account through the settings form against a server the test starts through
 * AppOnStandIn. Four invalid submits each must show their own error and add no account, then a
 * valid one follows. After that, the server's account list, the account stored in the app's
 * preferences and a synchronisation request are checked.
 */
package com.teltano.stimart.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltano.stimart.R;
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

import java.util.List;

/** Settings › Account › create an account › individual, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class CreateIndividualAccountTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built anew in setUp and stopped in tearDown, so each test gets its own server and statics
     * reset as in a new process.
     */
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
     * Fills the four fields, presses confirm and returns the error dialog's text, or null when
     * none shows. takeFormError also closes the dialog, so the next submit starts from the form
     * again with the fields retyped.
     */
    private String submit(String pseudo, String email, String password, String confirmation) {
        app.type("input_connect_pseudo", pseudo);
        app.type("input_connect_email", email);
        app.type("input_connect_password", password);
        app.type("input_connect_confirm_password", confirmation);
        app.run("click button_confirm");
        return app.takeFormError();
    }

    private String error(int id) {
        return app.context.getString(id);
    }

    @Test
    public void createIndividualAccount_storesIt_orShowsItsError() throws Exception {
        // An existing account gives the duplicate e-mail and pseudo cases below something to
        // collide with, and makes the account count start at one.
        app.server.services().addAccount("paul@exemple.fr", "Paul", "jardin42");
        app.start();
        String form = app.run("click nav_settings",
                "click " + app.context.getString(R.string.settings_account_creation),
                "click " + app.context.getString(R.string.settings_account_individual));
        assertTrue(form, form.contains("#input_connect_pseudo"));
        app.run("click switch_data_save", "click switch_terms");

        assertEquals(error(R.string.error_not_identical_password), submit("Jeanne", "jeanne@exemple.fr", "soleil42", "soleil43"));
        assertEquals(error(R.string.error_email_format), submit("Jeanne", "jeanne.exemple.fr", "soleil42", "soleil42"));
        assertEquals(error(R.string.error_duplicate_email), submit("Jeanne", "PAUL@exemple.fr", "soleil42", "soleil42"));
        assertEquals(error(R.string.error_duplicate_pseudo), submit("paul", "jeanne@exemple.fr", "soleil42", "soleil42"));
        // None of the four failed submits may have added an account.
        assertEquals(1, app.server.services().accounts().size());

        assertNull(submit("Jeanne", "jeanne@exemple.fr", "soleil42", "soleil42"));
        List<AppServices.AccountRecord> accounts = app.server.services().accounts();
        assertEquals(2, accounts.size());
        // Index 1 is taken as the new account, the one after Paul's, which was added first.
        AppServices.AccountRecord jeanne = accounts.get(1);
        assertEquals("Jeanne", jeanne.pseudo);
        assertEquals("HOME", jeanne.type);
        assertEquals("soleil42", jeanne.password);

        // The stored account must carry the userId the server gave the new record. A
        // synchroPersons request must have reached the server.
        JSONObject stored = app.storedAccount();
        assertEquals(jeanne.userId, stored.getInt("userId"));
        assertEquals("jeanne@exemple.fr", stored.getString("email"));
        assertEquals("Jeanne", stored.getString("pseudo"));
        assertEquals("HOME", stored.getString("type"));
        assertFalse(app.server.requests("synchroPersons").isEmpty());
    }
}
