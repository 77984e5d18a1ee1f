/*
 * Offers two account kinds. Each button records the kind on the requester and then starts sign-up
 * with the matching server constant. Neither choice dismisses the dialog; only Cancel does here.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import eightbitlab.com.blurview.BlurView;

/** Choice of the kind of account to create: individual (family) or professional. */
public class SignUpModeFragment extends SignUpOrConnectFormFragment {

    public SignUpModeFragment() {
    }

    public SignUpModeFragment(SignUpOrConnectInterface requester, Typeface font, boolean isIndoorRound) {
        super(requester, font, isIndoorRound);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The individual button is passed as okButtonId, so submitButton is that button and it
        // alone gets the app's typeface; the professional and cancel buttons do not.
        setDialog(savedInstanceState, R.layout.platform_dialog_sign_up_mode, R.id.button_individual);

        BlurView blurView = formDialog.findViewById(R.id.blurView);
        if (blurView != null) Tools.blur(getActivity(), blurView);

        submitButton.setOnClickListener(v -> {
            // The type is set before doSignUp, so the requester already holds it when sign-up
            // begins.
            requester.setAccountType(SignUpOrConnectInterface.AccountType.INDIVIDUAL);
            requester.doSignUp(ConnectionConstants.PARTICULAR);
        });
        Button professionalButton = formDialog.findViewById(R.id.button_professional);
        professionalButton.setOnClickListener(v -> {
            requester.setAccountType(SignUpOrConnectInterface.AccountType.PROFESSIONAL);
            requester.doSignUp(ConnectionConstants.PROFESSIONAL);
        });
        Button cancelButton = formDialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> formDialog.dismiss());
        return formDialog;
    }
}
