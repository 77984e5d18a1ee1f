package com.teltano.stimart.papy.launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's start under Robolectric (run by AppLauncher, not by surefire): a landscape tablet
 * screen of a device in France (fr-FR), the launcher activity, then the commands of
 * -Dlauncher.commands="a;b" or typed ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w960dp-h600dp-land-mdpi", shadows = BitmapSurface.class)
public class LauncherSession {

    @Test
    public void run() throws IOException {
        Driver driver = new Driver(System.out, new File(System.getProperty("launcher.shots", "target/shots")));
        // screen frames come as time passes, not for ever at one moment (endless animations)
        ShadowChoreographer.setPaused(true);
        driver.start();
        driver.printTree();
        String commands = System.getProperty("launcher.commands", "");
        for (String command : commands.split(";")) {
            System.out.println("> " + command.trim());
            if (!driver.run(command)) return;
        }
        if (!Boolean.getBoolean("launcher.interactive")) return;
        System.out.println("commands: " + Driver.COMMANDS_HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        System.out.flush();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!driver.run(line)) return;
            System.out.print("> ");
            System.out.flush();
        }
    }
}
