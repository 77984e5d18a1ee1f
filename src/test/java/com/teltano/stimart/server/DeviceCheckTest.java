/*
 * Checks the device check made at app start. On the first start, an old account left in the
 * preferences is one the server does not link to this device: one checkAndSetDevice request is
 * sent and the app ends in visit mode with no identification toast. After a sign-in from this
 * device, a second start sends another check and gets Jeanne's account back, with the toast.
 */
package com.teltano.stimart.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;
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

/** The device check at start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class DeviceCheckTest {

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

    @Test
    public void deviceCheckAtStart_knownDeviceGetsItsAccount_unknownFallsBackToVisitMode() throws Exception {
        // The identification toast text. toasts() is compared against it after each start.
        String identified = app.context.getString(com.teltano.games.R.string.identificationreussie);
        AppServices.AccountRecord jeanne = app.server.services().addAccount("jeanne@exemple.fr", "Jeanne", "soleil42");
        // An account left in the preferences that the server does not know this device for.
        app.preferences.edit().putString(Account.SHARED_PREFS_ACCOUNT,
                "{\"email\":\"ancien@exemple.fr\",\"pseudo\":\"Ancien\",\"userId\":7,\"mode\":\"subscription\"}").commit();

        app.start();
        // One check per start; the count must reach 2 after the second start.
        assertEquals(1, app.server.requests("checkAndSetDevice").size());
        JSONObject stored = app.storedAccount();
        // The old account (userId 7) is replaced by a visit account with userId -1 and an empty
        // e-mail.
        assertEquals(-1, stored.getInt("userId"));
        assertEquals("", stored.getString("email"));
        assertEquals(Account.MODE_VISIT, stored.getString("mode"));
        assertTrue(AppManager.getAppManager().isVisit());
        assertFalse(app.toasts().contains(identified));

        // The account is signed in from this device (its device parameters go with the request)...
        assertNotNull(Http.queryServer(ConnectionConstants.urlLogIn("Jeanne", "soleil42")));
        // ...so at the next start the device is known and gets its account back.
        app.start();
        // app.start resets the process statics again, so the account seen below comes back only
        // through the device check.
        assertEquals(2, app.server.requests("checkAndSetDevice").size());
        stored = app.storedAccount();
        assertEquals(jeanne.userId, stored.getInt("userId"));
        assertEquals("jeanne@exemple.fr", stored.getString("email"));
        assertEquals("Jeanne", stored.getString("pseudo"));
        assertEquals("HOME", stored.getString("type"));
        assertEquals("KO", stored.getString("subscriptionState"));
        // toasts() lists every toast shown since the test began. This holds only because the first
        // start showed none with this text.
        assertTrue(app.toasts().toString(), app.toasts().contains(identified));
    }
}
