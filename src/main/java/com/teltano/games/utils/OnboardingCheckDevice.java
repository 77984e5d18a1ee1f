/*
 * Asks the server to check or register this device each time an instance is built, and stores what
 * it returns. The constructor keeps the context in a static weak reference and starts
 * checkOrSetDevice. That method sets the static preferences, builds the callbacks and, only when
 * online, runs CheckOrSetDeviceTask on the shared AsyncTask thread pool. The callbacks read those
 * statics later, so preferences must be set before the task starts, and a newer instance replaces
 * both for every pending callback.
 */
package com.teltano.games.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.stimart.R;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.CheckOrSetDeviceInterface;
import com.brimevel.platform.server.CheckOrSetDeviceTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingCheckDevice {

    private static SharedPreferences preferences;
    private static WeakReference<Context> contextRef;
    public OnboardingCheckDevice(Context context) {
        contextRef = new WeakReference<>(context);

        checkOrSetDevice(context);
    }

    public static Context getContext() {
        return contextRef.get();
    }

    protected static void checkOrSetDevice (Context context) {
        CheckOrSetDeviceInterface checkDeviceInterface = new CheckOrSetDeviceInterface() {

            @Override
            public void onFailure(JSONObject response, int dialog) {
                // Dialog code 18 selects the server-down message and any other code the undefined
                // one; both need the weakly held context to still be reachable.
                Log.d("FragmentCreationUtils", "onFailure: " + (dialog == 18? OnboardingCheckDevice.getContext().getString(R.string.error_server_down) : OnboardingCheckDevice.getContext().getString(R.string.error_undefined)));

            }

            @Override
            public void onDeviceVerificationFailure(JSONObject response) {
                try {
                    ConnectionConstants.setAccountData(response, preferences);
                } catch (JSONException e) {
                    // A JSON error here is rethrown unchecked, whereas the success path only
                    // prints it.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onDeviceVerificationSuccess(JSONObject response, boolean deviceVerified) {

                try {
                    ConnectionConstants.setAccountData(response, preferences);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optString returns an empty string when the key is absent, so the serial number
                // is saved to preferences and the app manager only when the server sent a
                // non-empty one.
                String serialNumberGenerated = response.optString("serialNumberGenerated");
                Log.d("FragmentCreationUtils", "serialNumberGenerated : " + serialNumberGenerated);
                if (!serialNumberGenerated.equals("")) {
                    preferences.edit()
                            .putString("serialNumberGenerated", serialNumberGenerated)
                            .apply();
                    AppManager.getAppManager().setSerialNumberGenerated(serialNumberGenerated);
                }

            }

            @Override
            public void onDeviceVerificationWarning(JSONObject response) {
                Log.e("FragmentCreationUtils", "onDeviceVerificationWarning : " + response);
            }

        };
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Offline, nothing is sent and no callback runs; an encoding failure while building the
        // URL is printed and the task is skipped.
        if (Http.isOnline(context)) {
            String url = null;
            try {
                url = ConnectionConstants.urlCheckAndSetDevice(preferences);
                CheckOrSetDeviceTask checkDeviceTask = new CheckOrSetDeviceTask(checkDeviceInterface, url);
                checkDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
