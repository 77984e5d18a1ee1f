package com.brimevel.platform.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.SynchroInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs a synchronisation in the background: authorizeSynchro(), doSynchro(0) (the
 * synchronisation goes through its own next steps and resumes from its own start step), then
 * endOfSynchro(). When the server answered the end of the synchronisation, the preference
 * "synchroDate" gets the date ("yyyy-MM-dd HH:mm:ss"). The listener then gets onSynchroFinish on
 * the main thread: 0 done, 8 failed (refused, no server, or an error).
 */
public class SynchronizationTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "SynchronizationTask";

    public static final int RESULT_DONE = 0;
    public static final int RESULT_FAILED = 8;

    protected final Context context;
    protected final SynchroInterface synchronization;
    protected final SynchroFinishInterface listener;
    protected final SharedPreferences sharedPreferences;

    public SynchronizationTask(Context context, SynchroInterface synchronization, SynchroFinishInterface listener,
                               SharedPreferences sharedPreferences) {
        this.context = context;
        this.synchronization = synchronization;
        this.listener = listener;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            if (!synchronization.authorizeSynchro()) {
                Log.i(TAG, "synchronisation not authorised");
                return RESULT_FAILED;
            }
            synchronization.doSynchro(0);
            String end = synchronization.endOfSynchro();
            if (end == null) {
                Log.i(TAG, "no reply from the server");
                synchronization.onSynchroFailure();
                return RESULT_FAILED;
            }
            sharedPreferences.edit()
                    .putString("synchroDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .apply();
            return RESULT_DONE;
        } catch (Exception e) {
            Log.e(TAG, "synchronisation failed", e);
            synchronization.onSynchroFailure();
            return RESULT_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onSynchroFinish(result);
        }
    }
}
