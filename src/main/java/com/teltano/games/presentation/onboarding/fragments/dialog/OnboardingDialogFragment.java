package com.teltano.games.presentation.onboarding.fragments.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.games.R;

/**
 * A one-time explanation of the onboarding: a title, a text and an OK button that closes it.
 */
abstract class OnboardingDialogFragment extends DialogFragment {

    /** String resource of the title. */
    protected abstract int getTitleId();

    /** String resource of the explanation. */
    protected abstract int getMessageId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_onboarding_dialog, container, false);
        ((TextView) view.findViewById(R.id.onboarding_dialog_title)).setText(getTitleId());
        ((TextView) view.findViewById(R.id.onboarding_dialog_message)).setText(getMessageId());
        view.findViewById(R.id.onboarding_dialog_ok).setOnClickListener(v -> dismiss());
        return view;
    }
}
