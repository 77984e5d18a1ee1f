/*
 * Puts a registration token in the preferences before the app starts. It then checks that every
 * sendRegistrationToken request carried that token, that the first one named this device's Android
 * ID, and that the server kept the token for that ID.
 */
package com.teltano.stimart.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brimevel.platform.AppManager;
import com.teltano.stimart.sync.AppOnStandIn;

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

/** The registration (notification) token kept in the preferences is sent at start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class RegistrationTokenTest {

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
    public void start_sendsTheStoredRegistrationToken() {
        // commit writes the value synchronously, so it is already stored when app.start runs.
        app.preferences.edit().putString("refreshedToken", "jeton-notification-42").commit();
        app.start();

        List<StandInServer.Request> sent = app.server.requests("sendRegistrationToken");
        assertFalse(sent.isEmpty());
        // More than one request may be sent; each must carry the same token.
        for (StandInServer.Request request : sent) {
            assertEquals("jeton-notification-42", request.get("token"));
        }
        String device = AppManager.getAppManager().getAndroidID();
        assertEquals(device, sent.get(0).get("androidId"));
        // The server must have recorded the token under this device's ID, not just received it.
        assertEquals("jeton-notification-42", app.server.services().registrationToken(device));
    }
}
