package com.brimevel.platform.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.GenericActionInterface;

/**
 * Runs an action (an update or deletion of a person) in the background: authorizedAction(), then
 * doAction(). Its outcome endOfAction() ("0U", "0D" done; "19", "41", "99" errors) is told on the
 * main thread through onActionSuccess(0) or onActionFailure().
 */
public class UpdatePersonTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "UpdatePersonTask";

    protected final Context context;
    protected final GenericActionInterface action;

    public UpdatePersonTask(Context context, GenericActionInterface action) {
        this.context = context;
        this.action = action;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            if (!action.authorizedAction()) {
                return null;
            }
            action.doAction();
            return action.endOfAction();
        } catch (Exception e) {
            Log.e(TAG, "action failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "end of action : " + result);
        if (result != null && result.startsWith("0")) {
            action.onActionSuccess(0);
        } else {
            action.onActionFailure();
        }
    }
}
