/*
 * Runs when the reminder broadcast arrives and posts one notification with a fixed title and text.
 * It first checks the notification_isActivated preference, which counts as on when never set. On
 * Android 13 and later it then checks the runtime permission. It returns quietly when either check
 * fails. The channel is created on each call before posting, and the notification carries an
 * intent that starts the app's launcher activity.
 */
package com.teltano.stimart.utils;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.teltano.stimart.R;

/**
 * Posts the daily reminder to train (the alarm of Tools.startAlert fires it at the chosen time).
 * Tapping the reminder opens the app. Nothing is posted while reminders are turned off or the
 * notification permission is missing.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";
    public static final String CHANNEL_ID = "daily_reminder";
    /**
     * One fixed id, so each new reminder replaces the one still shown instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_isActivated", true)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "notifications not allowed");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every broadcast leaves a single channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.platform_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = null;
        if (launch != null) {
            // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP brings
            // back an existing instance of the launcher activity instead of stacking another.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE exists from API 23 and is required for pending intents from API 31.
            contentIntent = PendingIntent.getActivity(context, 0, launch,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.platform_notification_title))
                .setContentText(context.getString(R.string.platform_notification_text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // The permission can be withdrawn between the check and this call. notify then throws
        // SecurityException and the reminder is only logged.
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            Log.e(TAG, "reminder not posted", e);
        }
    }
}
