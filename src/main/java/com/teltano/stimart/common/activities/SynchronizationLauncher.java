package com.teltano.stimart.common.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.server.SynchronizationTask;
import com.teltano.games.legacy.common.models.SynchronizationFactory;
import com.teltano.stimart.R;
import com.teltano.stimart.common.models.SynchronizationData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts a synchronisation with the server: "data" (persons and results) or "resources" (the
 * downloaded content). The SynchronizationFactory builds the synchronisation of the value type,
 * which runs in a SynchronizationTask; a progress dialog is shown unless hideDialog(). At the end
 * the requester gets one result code: 6 resources done, 32 resources done but the download limit
 * reached, 8 failed, 5 quit the app, 0 data done.
 *
 * Preferences kept: managerResourcesStep (step to resume an interrupted resources download, 0 when
 * done), nbSynchroResourcesFailed, synchroResDate and current_version_name (version of the app
 * whose resources are downloaded).
 */
public class SynchronizationLauncher implements SynchroFinishInterface {

    private static final String TAG = "SynchronizationLauncher";

    public static final int RESULT_DATA_DONE = 0;
    public static final int RESULT_QUIT = 5;
    public static final int RESULT_RESOURCES_DONE = 6;
    public static final int RESULT_FAILED = 8;
    public static final int RESULT_RESOURCES_DONE_LIMIT_REACHED = 32;

    public static final String VALUE_TYPE_DATA = "data";
    public static final String VALUE_TYPE_RESOURCES = "resources";

    /**
     * Told once a synchronisation has ended.
     */
    public interface SynchronizationRequester {
        void synchronizationFinished(int result);
    }

    private static SynchronizationFactory synchronizationFactory;
    /** True while a resources download runs: there is one at a time. */
    private static boolean resourcesRunning;

    protected final Context context;
    protected boolean autoLaunch;
    protected int step;
    protected String valueType;
    protected String synchronizationType;
    protected String defaultMessage;
    protected SynchronizationRequester requester;
    protected SharedPreferences sharedPreferences;
    protected SynchronizationData synchronization;
    private ProgressDialog progressDialog;
    private boolean finished;

    public SynchronizationLauncher(Context context, boolean autoLaunch, int step, String valueType, String synchronizationType,
                                   String defaultMessage, SynchronizationRequester requester) {
        this.context = context;
        this.autoLaunch = autoLaunch;
        this.step = Math.max(step, 0);
        this.valueType = valueType;
        this.synchronizationType = synchronizationType;
        this.defaultMessage = defaultMessage;
        this.requester = requester;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setSynchronizationFactory(SynchronizationFactory factory) {
        synchronizationFactory = factory;
    }

    public void start() {
        launch(valueType, step);
    }

    /** True when no progress dialog is to be shown. */
    protected boolean hideDialog() {
        return false;
    }

    /** True when started by the main menu, which shows the progress itself. */
    protected boolean bottomNavMain() {
        return false;
    }

    protected void launch(String valueType, int step) {
        Log.d(TAG, "launch " + valueType + " from step " + step);
        if (synchronizationFactory == null) {
            synchronizationFactory = new SynchronizationFactory();
        }
        if (VALUE_TYPE_RESOURCES.equals(valueType)) {
            if (resourcesRunning) {
                Log.d(TAG, "a resources download is already running");
                return;
            }
            // an interrupted download goes on from its step, unless it failed more than once
            if (sharedPreferences.getInt("nbSynchroResourcesFailed", -1) <= 1) {
                step = Math.max(step, sharedPreferences.getInt("managerResourcesStep", 0));
            }
        }
        synchronization = synchronizationFactory.getSynchronization(context, sharedPreferences, valueType, step, this);
        if (synchronization == null) {
            Log.e(TAG, "No synchronisation for " + valueType);
            finish(RESULT_FAILED);
            return;
        }
        if (VALUE_TYPE_RESOURCES.equals(valueType)) {
            resourcesRunning = true;
            sharedPreferences.edit().putInt("managerResourcesStep", step).apply();
        }
        if (!hideDialog() && !bottomNavMain() && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(defaultMessage != null ? defaultMessage : context.getString(R.string.data_synchro_in_progress));
            progressDialog.setIndeterminate(!VALUE_TYPE_RESOURCES.equals(valueType));
            progressDialog.setProgressStyle(VALUE_TYPE_RESOURCES.equals(valueType) ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        new SynchronizationTask(context, synchronization, this, sharedPreferences)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Progress in percent; may be called from the synchronisation thread. */
    @Override
    public void setSynchroProgress(final int progress) {
        runOnMainThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(progress);
            }
        });
    }

    /** The synchronisation has reached a step (resources: the number of files done). */
    @Override
    public void onStepFinish(int step) {
        if (VALUE_TYPE_RESOURCES.equals(valueType)) {
            sharedPreferences.edit().putInt("managerResourcesStep", step).apply();
        }
    }

    /**
     * End of the task. The result code comes from the synchronisation itself when it tells it
     * (ResultProvider); otherwise 8 (and 5) of the task stand and anything else means done.
     */
    @Override
    public void onSynchroFinish(int syncResult) {
        int result;
        if (synchronization instanceof ResultProvider) {
            result = ((ResultProvider) synchronization).getSynchronizationResult();
        } else if (syncResult == RESULT_FAILED || syncResult == RESULT_QUIT) {
            result = syncResult;
        } else {
            result = VALUE_TYPE_RESOURCES.equals(valueType) ? RESULT_RESOURCES_DONE : RESULT_DATA_DONE;
        }
        finish(result);
    }

    @Override
    public void onError() {
        finish(RESULT_FAILED);
    }

    /**
     * A synchronisation that knows its own result code (see the codes of this class).
     */
    public interface ResultProvider {
        int getSynchronizationResult();
    }

    private void finish(final int result) {
        runOnMainThread(() -> {
            if (finished) {
                return;
            }
            finished = true;
            if (VALUE_TYPE_RESOURCES.equals(valueType)) {
                resourcesRunning = false;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (result == RESULT_RESOURCES_DONE || result == RESULT_RESOURCES_DONE_LIMIT_REACHED) {
                    editor.putInt("managerResourcesStep", 0)
                            .putInt("nbSynchroResourcesFailed", 0)
                            .putString("synchroResDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    AppManager appManager = AppManager.getAppManager();
                    if (appManager != null) {
                        editor.putString("current_version_name", appManager.getVersionName());
                    }
                } else if (result == RESULT_FAILED) {
                    editor.putInt("nbSynchroResourcesFailed", sharedPreferences.getInt("nbSynchroResourcesFailed", 0) + 1);
                }
                editor.apply();
            }
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "progress dialog already gone", e);
                }
                progressDialog = null;
            }
            Log.d(TAG, valueType + " synchronisation finished : " + result);
            if (requester != null) {
                requester.synchronizationFinished(result);
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
