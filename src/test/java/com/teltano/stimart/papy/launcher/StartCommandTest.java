/*
 * Starts the app from its launcher with a Driver whose output goes to a byte buffer, prints the
 * view tree and takes a screenshot. It then checks that the printed tree names the country-choice
 * activity and its France button, and that the image file was written.
 */
package com.teltano.stimart.papy.launcher;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/** The README's start: the launcher screen, its view tree and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class StartCommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void start_showsTheCountryScreen_printsItsTree_andSavesAScreenshot() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Driver driver = new Driver(new PrintStream(printed, true), folder.getRoot());
        driver.start();
        driver.printTree();
        driver.run("shot start");

        String tree = printed.toString();
        assertTrue(tree, tree.contains("== com.teltano.stimart.common.activities.ChooseCountryActivity"));
        assertTrue(tree, tree.contains("ImageTextButton #flag_fr \"France\" [clickable]"));
        // The test expects "shot start" to have written start.png into the folder given to Driver.
        // More than 1000 bytes rules out a missing, empty or near-empty image.
        File shot = new File(folder.getRoot(), "start.png");
        assertTrue(shot.length() > 1000);
    }
}
