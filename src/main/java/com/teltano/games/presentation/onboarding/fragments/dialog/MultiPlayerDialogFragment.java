package com.teltano.games.presentation.onboarding.fragments.dialog;

import com.teltano.games.R;

/**
 * Shown once, the first time a game offers several players: what the multiplayer modes are.
 */
public class MultiPlayerDialogFragment extends OnboardingDialogFragment {

    public MultiPlayerDialogFragment() {
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_multiplayer_onboarding_title;
    }

    @Override
    protected int getMessageId() {
        return R.string.menu_multiplayer_onboarding_message;
    }
}
