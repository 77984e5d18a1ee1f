/*
 * Prepares app-wide services at startup: text-to-speech with the locale taken from the lang
 * string, then either development server addresses or crash reporting.
 */
package com.teltano.games.presentation.onboarding.managers;

import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.teltano.games.R;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.tools.Tools;
import com.brimevel.utils.TextToSpeechManager;

public class SetupEnvManager {
    public static void setupEnvironment(Context context) {
        final AppManager appManager = AppManager.getAppManager(context);
        TextToSpeechManager.setup(context, Tools.mapStringToLocale(context.getString(R.string.lang)));

        // Development mode only redirects the server base URLs; otherwise Bugsnag is started and
        // reports are tagged under User with the device serial number or Android ID.
        if (Tools.isDevelopmentMode(context)) {
            ConnectionConstants.setBaseUrl("https://test.server.example/app?newPilotSession=true",
                    "https://test.server.example/app?newPilotSession=true",
                    "https://test.server.example/pilot?service=",
                    "https://test.server.example/",
                    "https://testshop.server.example/shop?service="
            );

        } else {
            Bugsnag.init(context);
            Bugsnag.addToTab("User", "Serial Number", appManager.getSerialNumberOrAndroidId());
        }
    }
}
