package com.teltano.games.presentation.onboarding.fragments.dialog;

import com.teltano.games.R;

/**
 * Shown once, after the first full download of the game resources: the games can now be played
 * without a connection.
 */
public class OfflineDialogFragment extends OnboardingDialogFragment {

    public OfflineDialogFragment() {
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_offline_onboarding_title;
    }

    @Override
    protected int getMessageId() {
        return R.string.menu_offline_onboarding_message;
    }
}
