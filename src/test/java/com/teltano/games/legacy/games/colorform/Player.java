package com.teltano.games.legacy.games.colorform;

import android.app.Activity;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.brimevel.platform.server.ConnectionConstants;
import com.teltano.games.legacy.games.sudoku.PlayFromMenu;
import com.teltano.stimart.server.StandInServer;

import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * A user of the games, as PlayFromMenu's, with the content download of the first
 * start when asked, screen frames only as time passes when asked, waits that move the clock on by
 * Driver's wait, and touches sent without frames between them.
 */
public class Player extends PlayFromMenu {

    /** The stand-in of the app's server, when the game needs the downloaded content. */
    public StandInServer server;
    /**
     * From Play on, the screen's frames come only as the clock is moved on (wait): for games whose
     * animations never stop, which Robolectric would otherwise run for ever on its own clock.
     */
    public boolean framesOnlyWhenTimePasses;

    public Player(File shots) {
        super(shots);
    }

    /**
     * The content download of the first start, from a stand-in server on this machine (its
     * resource pack of stubs/server/resources), before play.
     */
    public Player withDownloadedContent() throws IOException {
        server = StandInServer.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ConnectionConstants.PREF_SERVER_URL, server.url()).commit();
        return this;
    }

    public void stop() {
        if (server != null) server.stop();
    }

    /** The app from the launcher, the tile, the sheet's tabs, Play: the screen Play opens. */
    @Override
    public Activity play(String tile, String... sheetChoices) {
        start();
        if (server != null) {
            // the download runs in background tasks: let it end
            until(() -> !server.requests("synchroEnd").isEmpty(), () -> "no content download");
            run("wait 1000");
        }
        run("click " + tile);
        for (String choice : sheetChoices) run("click " + choice);
        if (framesOnlyWhenTimePasses) ShadowChoreographer.setPaused(true);
        run("click play_button");
        return driver.current();
    }

    /** Lets the clock go on (and background threads work, bounded) until the screen shows the text. */
    @Override
    public String await(String text) {
        String[] screen = {""};
        until(() -> (screen[0] = screen()).contains(text), () -> "'" + text + "' never shown on\n" + screen[0]);
        return screen[0];
    }

    /** Lets the clock go on, and background threads work for a bounded real time, until done. */
    public void until(BooleanSupplier done, Supplier<String> failure) {
        for (int i = 0; i < 300; i++) {
            run("wait 100");
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError(failure.get());
    }

    /** A finger put on the first point of the view, moved through the others, lifted on the last. */
    @Override
    public void drag(View view, float[]... points) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            float[] point = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + point[0], at[1] + point[1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        driver.settle();
    }

    /** A field of the game as it stands (the nearest declaration from the game's own class up). */
    public static Object field(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + target.getClass());
    }
}
