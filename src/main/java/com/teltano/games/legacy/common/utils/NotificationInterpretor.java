package com.teltano.games.legacy.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Turns the extras of a push notification that opened the app into a dialog. A notification
 * carries its text in the extras "title" and "message" (or "body", the key of a notification
 * payload); extras without a text are not a notification and give no dialog.
 */
public class NotificationInterpretor {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_BODY = "body";

    public NotificationInterpretor() {
    }

    /**
     * Returns the dialog showing the notification's title and message, or null when the extras
     * hold no notification text.
     */
    public Dialog interpretNotification(Activity activity, Bundle extras) {
        if (activity == null || extras == null) {
            return null;
        }
        String title = extras.getString(EXTRA_TITLE);
        String message = extras.getString(EXTRA_MESSAGE);
        if (message == null) {
            message = extras.getString(EXTRA_BODY);
        }
        if (isEmpty(title) && isEmpty(message)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
