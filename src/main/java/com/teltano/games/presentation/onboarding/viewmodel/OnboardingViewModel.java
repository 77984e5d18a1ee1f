/*
 * Reads and writes three boolean flags in the app's default shared preferences, one flag per
 * onboarding step. Each getter reads its key with a default of false, so a fresh install reports
 * every step as not done. Each update method writes with apply, which changes the in-memory value
 * at once and writes to disk in the background. The flags live in preferences rather than in the
 * view model, so every instance sees the same values.
 */
package com.teltano.games.presentation.onboarding.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * Which onboarding steps the user has been through (main menu reached, offline explanation seen,
 * multiplayer explanation seen). The flags are kept in the default shared preferences, so each
 * explanation is shown once per installation.
 */
public class OnboardingViewModel extends AndroidViewModel {

    /**
     * These keys are package-visible, so other classes in this package can use the same keys.
     */
    static final String KEY_MAIN_ONBOARDING = "onboarding_main_completed";
    static final String KEY_OFFLINE_ONBOARDING = "onboarding_offline_completed";
    static final String KEY_MULTIPLAYER_ONBOARDING = "onboarding_multiplayer_completed";

    private final SharedPreferences preferences;

    public OnboardingViewModel(@NonNull Application application) {
        super(application);
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public boolean mainOnboardingIsCompleted() {
        return preferences.getBoolean(KEY_MAIN_ONBOARDING, false);
    }

    public void updateMainOnboardingState(boolean completed) {
        preferences.edit().putBoolean(KEY_MAIN_ONBOARDING, completed).apply();
    }

    public boolean offlineOnboardingIsCompleted() {
        return preferences.getBoolean(KEY_OFFLINE_ONBOARDING, false);
    }

    public void updateOfflineOnboardingState(boolean completed) {
        preferences.edit().putBoolean(KEY_OFFLINE_ONBOARDING, completed).apply();
    }

    public boolean multiPlayerOnboardingIsCompleted() {
        return preferences.getBoolean(KEY_MULTIPLAYER_ONBOARDING, false);
    }

    public void updateMultiPlayerOnboardingState(boolean completed) {
        preferences.edit().putBoolean(KEY_MULTIPLAYER_ONBOARDING, completed).apply();
    }
}
