package com.teltano.stimart.papy.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's main: mvn -q test-compile exec:java (README.md). */
public final class AppLauncher {

    private AppLauncher() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LauncherSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's main thread is not a daemon: exit, or exec:java waits forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
