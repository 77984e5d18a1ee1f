package com.teltano.games.presentation.onboarding.providers;

import android.app.DialogFragment;

/**
 * Shows a dialog given by its class.
 */
public interface DialogProvider {
    void show(Class<? extends DialogFragment> dialogClass);
}
