package com.teltano.games.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Orientation and size of the screen.
 */
public class OrientationUtils {

    private OrientationUtils() {
    }

    /** A tablet (smallest width of 600dp or more) held in landscape. */
    public static boolean isTabletInLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
