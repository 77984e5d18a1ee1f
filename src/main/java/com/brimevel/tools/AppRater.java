/*
 * Counts app starts in the private "apprater" preferences and decides when to show the rating
 * dialog. app_launched adds one to the stored count, stores the first-start time once, and calls
 * showRateDialog when both thresholds are met. The dialog's three buttons write back to the same
 * keys that app_launched reads. The never-show flag stops counting altogether.
 */
package com.brimevel.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.example.brimevel.R;

/**
 * Asks the user to rate the app in the store, once the app has been started a few times over a
 * few days. "Later" asks again after as many more starts; "No thanks" and rating never ask again.
 */
public final class AppRater {

    private static final String TAG = "AppRater";
    private static final String PREFS = "apprater";
    private static final String KEY_DONT_SHOW = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    /**
     * Stored in milliseconds since the epoch; 0, the default, means it has not been stored yet.
     */
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private AppRater() {
    }

    /** Counts this start and shows the rating dialog when it is due. */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The count includes this start, so the seventh start reads 6, writes 7 and meets
        // LAUNCHES_UNTIL_PROMPT.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        editor.apply();

        // Three days is 3 × 86,400,000 = 259,200,000 ms; the 24L keeps the product in long.
        // "Later" resets only the count, so the day condition stays met and the dialog returns
        // after seven more starts.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(Context context, SharedPreferences prefs) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.platform_rate_title)
                    .setMessage(R.string.platform_rate_message)
                    .setPositiveButton(R.string.platform_rate_now, (dialog, which) -> {
                        // The flag is written before opening the store, so a device with no store
                        // app is still never asked again.
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        try {
                            context.startActivity(intent);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "no store to open", e);
                        }
                    })
                    .setNeutralButton(R.string.platform_rate_later, (dialog, which) ->
                            prefs.edit().putLong(KEY_LAUNCH_COUNT, 0).apply())
                    .setNegativeButton(R.string.platform_rate_never, (dialog, which) ->
                            prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply())
                    .show();
        } catch (RuntimeException e) {
            // A dialog that cannot be built or shown is only logged; this start has already been
            // counted.
            Log.e(TAG, "rating dialog not shown", e);
        }
    }
}
