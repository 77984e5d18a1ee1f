package com.teltano.games.legacy.games.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.launcher.Driver;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.GregorianCalendar;

/**
 * The games as a user plays them: the app from the launcher with a profile, the
 * game's tile of the menu, the choices of the parameters sheet, Play; then taps and drags on the
 * game's views, and the score dialog at the end.
 */
public class PlayFromMenu {

    public final Context context = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final Driver driver;
    public Person player;

    public PlayFromMenu(File shots) {
        driver = new Driver(new PrintStream(printed, true), shots);
    }

    /** Starts the app with a French profile, opens the game's tile, picks the sheet's tabs, plays. */
    public Activity play(String tile, String... sheetChoices) {
        start();
        return again(tile, sheetChoices);
    }

    /** Starts the app from the launcher with a French profile: the menu. */
    public void start() {
        // a user who has seen the offline onboarding dialog
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lang_alter", "fr")
                .putBoolean("onboarding_offline_completed", true).commit();
        profile();
        driver.start();
    }

    /** The profile Jeanne Martin in the app's database (made on the first call). */
    public Person profile() {
        if (player == null) {
            ExtractorGames extractor = new ExtractorGames(context);
            extractor.open();
            player = new Person("Jeanne", "Martin", new GregorianCalendar(1950, 3, 12).getTime(), Person.sexf);
            player.setId(extractor.insertPerson(player));
            extractor.close();
        }
        return player;
    }

    /** From the menu: the tile, the sheet's tabs, Play. */
    public Activity again(String tile, String... sheetChoices) {
        run("click " + tile);
        for (String choice : sheetChoices) run("click " + choice);
        run("click play_button");
        driver.waitFor(100);
        return driver.current();
    }

    /** Runs Driver commands; gives back the screen after the last one. */
    public String run(String... commands) {
        for (String command : commands) {
            printed.reset();
            driver.run(command);
        }
        return printed.toString();
    }

    public String screen() {
        return run("tree");
    }

    /** A finger put down on the view's centre (or the given point of it), then lifted. */
    public void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    public void tap(View view, float x, float y) {
        drag(view, new float[]{x, y});
    }

    /** A finger put on the first point of the view, moved through the others, lifted on the last. */
    public void drag(View view, float[]... points) {
        // a frame passes first, so the view stands where it is drawn
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(root, down, action, at[0] + points[i][0], at[1] + points[i][1]);
        }
        float[] last = points[points.length - 1];
        touch(root, down, MotionEvent.ACTION_UP, at[0] + last[0], at[1] + last[1]);
        driver.settle();
    }

    private static void touch(View root, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** Waits (a bounded real time, for the work of background threads) until the screen shows the text. */
    public String await(String text) {
        String screen = "";
        for (int i = 0; i < 300; i++) {
            driver.settle();
            screen = screen();
            if (screen.contains(text)) return screen;
            SystemClock.sleep(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("'" + text + "' never shown on\n" + screen);
    }

    /** The last result the profile has for the game, finished or not. */
    public Result lastResult(int gameNumber) {
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        try {
            return extractor.getLastResult(gameNumber, player.getId(), false);
        } finally {
            extractor.close();
        }
    }
}
