package com.brimevel.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Static helpers shared by the platform, the menu and the games. */
public final class Tools {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private Tools() {
    }

    /** Pins the font scale to 1.0, as App.adjustFontScale does for the application. */
    public static void adjustFontScale(Context context, Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    public static String dateTimeToString(Date date) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    /** Inverse of dateTimeToString; null when the text is not such a date. */
    public static Date parseDateComplete(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** True when more than the given number of days lie between date and reference (an unknown date is old). */
    public static boolean isOlderThan(Date date, Date reference, int days) {
        if (date == null) return true;
        return reference.getTime() - date.getTime() > TimeUnit.DAYS.toMillis(days);
    }
}
