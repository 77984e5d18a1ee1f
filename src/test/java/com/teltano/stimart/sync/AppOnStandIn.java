package com.teltano.stimart.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brimevel.account.Account;
import com.brimevel.billing.BillingManager;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;
import com.teltano.stimart.papy.launcher.Driver;
import com.teltano.stimart.papy.launcher.FreshProcess;
import com.teltano.stimart.server.AppServices;
import com.teltano.stimart.server.StandInServer;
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
 * The app under Robolectric pointed at a stand-in server started for the test (its address in the
 * app's server setting), driven from the launcher as a user would (Driver); every command waits
 * for the AsyncTasks it starts. Used by the server, synchronisation and billing tests.
 */
public final class AppOnStandIn {

    public final StandInServer server;
    public final Driver driver;
    public final Context context;
    public final SharedPreferences preferences;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final AtomicInteger backgroundTasks = new AtomicInteger();

    /** resources: the content pack the server serves (null: the one of stubs/server/resources). */
    public AppOnStandIn(File shotDir, File resources) throws IOException {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        freshProcess();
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
        server = resources == null ? StandInServer.start()
                : StandInServer.start(0, resources, false);
        // a user who has seen the offline onboarding dialog
        preferences.edit().putString("lang_alter", "fr").putBoolean("onboarding_offline_completed", true)
                .putString(ConnectionConstants.PREF_SERVER_URL, server.url()).commit();
        driver = new Driver(new PrintStream(printed, true), shotDir);
    }

    /**
     * Signs in on this device the way the connect form does (LogInTask's request, its answer
     * stored by setAccountData), then leaves the process as a new start would find it.
     */
    public void signIn(AppServices.AccountRecord account) throws Exception {
        AppManager.getAppManager(context);
        ConnectionConstants.setAccountData(new JSONObject(Http.queryServer(
                ConnectionConstants.urlLogIn(account.email, account.password))), preferences);
        freshProcess();
    }

    /** Starts the app from its launcher (a new process) and waits until its start-up work is done. */
    public Activity start() {
        freshProcess();
        driver.start();
        settle();
        return driver.current();
    }

    /** No network: the device has no connection and the server is gone. */
    public void offline() {
        server.stop();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs Driver commands and gives back the screen (view tree) after the last one. */
    public String run(String... commands) {
        for (String command : commands) {
            driver.run(command);
            settle();
        }
        return screen();
    }

    public String screen() {
        printed.reset();
        driver.printTree();
        return printed.toString();
    }

    /** Types into a shown text field. */
    public void type(String id, String text) {
        ((TextView) driver.find(id, false)).setText(text);
    }

    /** The text of the form error dialog on screen, or null; the dialog is then closed. */
    public String takeFormError() {
        View text = driver.find("error_text_view", false);
        if (text == null) {
            return null;
        }
        String error = ((TextView) text).getText().toString();
        driver.run("back");
        settle();
        return error;
    }

    /** Lets the main looper and the app's AsyncTasks run until both have nothing left to do. */
    public void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 60_000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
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

    /** Texts of the toasts shown so far. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() instanceof TextView) {
                texts.add(((TextView) toast.getView()).getText().toString());
            }
        }
        return texts;
    }

    /** The account the app has stored (Account.SHARED_PREFS_ACCOUNT). */
    public JSONObject storedAccount() throws JSONException {
        return new JSONObject(preferences.getString(Account.SHARED_PREFS_ACCOUNT, "{}"));
    }

    public void stop() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        server.stop();
        freshProcess();
    }

    /** A new process: FreshProcess, and the account screens' and the store's singletons. */
    private static void freshProcess() {
        FreshProcess.start();
        ReflectionHelpers.setStaticField(SubscribeAndAddAccount.class, "subscribeAndAddAccount", null);
        ReflectionHelpers.setStaticField(BillingManager.class, "billingManager", null);
        com.teltano.stimart.common.activities.MainActivity.currentStep = 0;
    }
}
