/*
 * Opens the sign-in form from the settings and clicks its forgotten-password link. It checks that
 * the link starts a view intent whose URI has the expected host and the service and lang query
 * parameters.
 */
package com.teltano.stimart.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.brimevel.platform.server.Http;
import com.teltano.stimart.R;
import com.teltano.stimart.sync.AppOnStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The forgotten-password link of the sign-in form opens its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class ForgottenPasswordTest {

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
    public void forgottenPasswordLink_opensItsPage() {
        app.start();
        app.run("click nav_settings", "click " + app.context.getString(R.string.settings_account_connection));
        // The click goes straight to the view rather than through a Driver command, so no settle
        // follows and the started intent is read at once.
        app.driver.find("tv_forgot_password", true).performClick();

        // getNextStartedActivity takes the oldest intent the application started that has not yet
        // been taken.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        assertEquals("www.vendor.example", page.getHost());
        assertEquals("managePasswordForgotten", page.getQueryParameter("service"));
        // AppOnStandIn stores fr as lang_alter before each start, and fr is the lang the test
        // expects.
        assertEquals("fr", page.getQueryParameter("lang"));
    }
}
