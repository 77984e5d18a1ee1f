package com.teltano.stimart.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brimevel.account.Account;
import com.brimevel.platform.server.ConnectionConstants;
import com.teltano.stimart.papy.launcher.Driver;
import com.teltano.stimart.papy.launcher.FreshProcess;
import com.teltano.stimart.utils.SubscribeAndAddAccount;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app under Robolectric, pointed at a stand-in server started for the test: the server's
 * address goes into the app's server setting (the preference ConnectionConstants.PREF_SERVER_URL)
 * before the app starts. The app is then driven as a user would (Driver), and each command waits
 * for the background work it starts (AsyncTasks on the thread pool, answers posted to the main
 * looper).
 */
final class StandInApp {

    final StandInServer server;
    final Driver driver;
    final Context context;
    final SharedPreferences preferences;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /** AsyncTasks started and not yet done (their answer is posted to the main looper before). */
    private final AtomicInteger backgroundTasks = new AtomicInteger();

    StandInApp(File shotDir) throws IOException {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        resetAppSingletons();
        // The app's AsyncTasks all run on AsyncTask.THREAD_POOL_EXECUTOR: they still do, counted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            backgroundTasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    backgroundTasks.decrementAndGet();
                }
            });
        });

        server = StandInServer.start();
        preferences.edit()
                .putString("lang_alter", "fr")
                .putString(ConnectionConstants.PREF_SERVER_URL, server.url())
                .commit();
        driver = new Driver(new PrintStream(printed, true), shotDir);
    }

    /** Starts the app from its launcher and waits until the start-up requests are answered. */
    Activity start() {
        driver.start();
        settle();
        return driver.current();
    }

    /** Runs the commands (Driver's) and gives back the screen after the last one. */
    String run(String... commands) {
        for (String command : commands) {
            driver.run(command);
            settle();
        }
        return screen();
    }

    String screen() {
        printed.reset();
        driver.printTree();
        return printed.toString();
    }

    /** Types into a shown text field. */
    void type(String id, String text) {
        ((TextView) driver.find(id, false)).setText(text);
    }

    /** Lets the main looper and the app's AsyncTasks run until both have nothing left to do. */
    void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 30_000;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            driver.settle();
            boolean idle = backgroundTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The text of the form error dialog on screen, or null; the dialog is then closed. */
    String takeFormError() {
        View text = driver.find("error_text_view", false);
        if (text == null) {
            return null;
        }
        String error = ((TextView) text).getText().toString();
        driver.run("back");
        settle();
        return error;
    }

    /** Texts of the toasts shown so far. */
    List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() instanceof TextView) {
                texts.add(((TextView) toast.getView()).getText().toString());
            }
        }
        return texts;
    }

    /** The account the app has stored in its preferences (Account.SHARED_PREFS_ACCOUNT). */
    JSONObject storedAccount() {
        try {
            return new JSONObject(preferences.getString(Account.SHARED_PREFS_ACCOUNT, "{}"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Stops the server; the tests after this one start from a fresh process too. */
    void stop() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        server.stop();
        resetAppSingletons();
    }

    /**
     * A new process (FreshProcess), and the account screens' state that a new process would not
     * have either.
     */
    private static void resetAppSingletons() {
        FreshProcess.start();
        ReflectionHelpers.setStaticField(SubscribeAndAddAccount.class, "subscribeAndAddAccount", null);
        com.teltano.stimart.common.activities.MainActivity.currentStep = 0;
    }
}
