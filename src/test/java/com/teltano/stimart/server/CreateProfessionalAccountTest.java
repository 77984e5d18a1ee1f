/*
 * Creates a professional account through the settings form against a server the test starts. Three
 * invalid submits each must show their error and add nothing. A valid one must then add a record
 * with the institution, type, city, zip and phone, store the same account in the preferences, and
 * be followed by a synchroPersons request.
 */
package com.teltano.stimart.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;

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

/** Settings › Account › create an account › professional, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class CreateProfessionalAccountTest {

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
     * Fills the institution form and returns the error dialog's text, or null when none shows,
     * after closing the dialog. The type is set on the NumberPicker itself rather than typed.
     * City, zip and phone are the same on every submit.
     */
    private String submit(String institution, int type, String email, String password, String confirmation) {
        app.type("input_institution_name", institution);
        ((NumberPicker) app.driver.find("input_institution_type", false)).setValue(type);
        app.type("input_sign_up_city", "Lyon");
        app.type("input_sign_up_zip", "69003");
        app.type("input_sign_up_phone_number", "0478000000");
        app.type("input_sign_up_email", email);
        app.type("input_sign_up_password", password);
        app.type("input_sign_up_password_confirm", confirmation);
        app.run("click button_confirm");
        return app.takeFormError();
    }

    private String error(int id) {
        return app.context.getString(id);
    }

    @Test
    public void createProfessionalAccount_storesIt_orShowsItsError() throws Exception {
        app.server.services().addAccount("paul@exemple.fr", "Paul", "jardin42");
        app.start();
        String form = app.run("click nav_settings",
                "click " + app.context.getString(R.string.settings_account_creation),
                "click " + app.context.getString(R.string.settings_account_professional));
        assertTrue(form, form.contains("#input_institution_name"));
        app.run("click switch_data_save", "click switch_terms");

        // Picker value 0 is expected to give the institution-type error. Every later submit uses
        // value 1.
        assertEquals(error(R.string.error_institution_type), submit("Cabinet Lumière", 0, "cabinet@exemple.fr", "orthophonie", "orthophonie"));
        // The two passwords differ only in their last letter.
        assertEquals(error(R.string.error_not_identical_password), submit("Cabinet Lumière", 1, "cabinet@exemple.fr", "orthophonie", "orthophonia"));
        assertEquals(error(R.string.error_duplicate_email), submit("Cabinet Lumière", 1, "paul@exemple.fr", "orthophonie", "orthophonie"));
        assertEquals(1, app.server.services().accounts().size());

        // With picker value 1, the record's type is expected to be SPEECH_THERAPIST, as asserted
        // below.
        assertNull(submit("Cabinet Lumière", 1, "cabinet@exemple.fr", "orthophonie", "orthophonie"));
        List<AppServices.AccountRecord> accounts = app.server.services().accounts();
        assertEquals(2, accounts.size());
        // Index 1 is taken as the new account, since Paul's was added first.
        AppServices.AccountRecord cabinet = accounts.get(1);
        assertEquals("Cabinet Lumière", cabinet.institution);
        assertEquals("SPEECH_THERAPIST", cabinet.type);
        // City, zip and phone come from the fixed values typed in submit.
        assertEquals("Lyon", cabinet.city);
        assertEquals("69003", cabinet.zip);
        assertEquals("0478000000", cabinet.phone);

        // The preferences must hold the same userId the server gave the new record, and the same
        // e-mail, institution and type.
        JSONObject stored = app.storedAccount();
        assertEquals(cabinet.userId, stored.getInt("userId"));
        assertEquals("cabinet@exemple.fr", stored.getString("email"));
        assertEquals("Cabinet Lumière", stored.getString("institution"));
        assertEquals("SPEECH_THERAPIST", stored.getString("type"));
        assertFalse(app.server.requests("synchroPersons").isEmpty());
    }
}
