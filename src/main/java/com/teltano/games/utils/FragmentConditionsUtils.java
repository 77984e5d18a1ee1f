package com.teltano.games.utils;

import android.content.Context;

import com.teltano.games.presentation.onboarding.fragments.ChooseCountryFragment;
import com.teltano.games.presentation.onboarding.fragments.DownloadResFragment;

import j$.util.Objects;

/**
 * Utility class containing methods to determine whether certain fragments should be skipped
 * during the onboarding process.
 */
public class FragmentConditionsUtils {

    /**
     * Determines if a fragment should be skipped based on conditions.
     *
     * @param flagChoosen  The chosen flag for the country.
     * @param fragmentName The name of the fragment.
     * @param context      The context used for permission checks.
     * @return True if the fragment should be skipped, false otherwise.
     */
    public static boolean shouldSkipFragment(String flagChoosen, String fragmentName, Context context) {
        // The country page is skipped once a flag is stored; a null flagChoosen throws here.
        if (Objects.equals(fragmentName, ChooseCountryFragment.CLASS_NAME)) {
            return !flagChoosen.isEmpty();
        } else if (Objects.equals(fragmentName, DownloadResFragment.CLASS_NAME)) {
            // The download page is skipped when storage access is already granted.
            return PermissionUtils.storagePermissionGranted(context);
        }
        // Every other page is always shown.
        return false;
    }
}
