/*
 * Builds the no-account chooser and routes each button to one requester call. A single flag both
 * hides the visit button and is handed to doSelectTypeForSignUp.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import eightbitlab.com.blurview.BlurView;

/**
 * Chooser shown to a user without an account: log in, create an account, or (unless the account
 * is needed to subscribe, forCodeAccount) go on without one. Back leaves it without a choice.
 */
public class SignUpOrConnectFragment extends SignUpOrConnectFormFragment {

    private boolean forCodeAccount;

    public SignUpOrConnectFragment() {
    }

    public SignUpOrConnectFragment(SignUpOrConnectInterface requester, Typeface font, boolean forCodeAccount) {
        // The same flag also fills the base class's isIndoorRound.
        super(requester, font, forCodeAccount);
        this.forCodeAccount = forCodeAccount;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sign up is the submit button, so among the buttons only it gets the app's typeface.
        setDialog(savedInstanceState, R.layout.platform_dialog_sign_up_or_connect, R.id.button_sign_up);

        BlurView blurView = formDialog.findViewById(R.id.blurView);
        if (blurView != null) Tools.blur(getActivity(), blurView);

        Button connectButton = formDialog.findViewById(R.id.button_connect);
        Button visitButton = formDialog.findViewById(R.id.button_visit);
        Button cancelButton = formDialog.findViewById(R.id.button_cancel);

        // Login always uses the particular connection type; no professional choice is offered
        // here.
        connectButton.setOnClickListener(v -> requester.doConnect(ConnectionConstants.PARTICULAR));
        submitButton.setOnClickListener(v -> requester.doSelectTypeForSignUp(forCodeAccount));

        if (forCodeAccount) {
            // GONE also frees the button's space in the layout, and no click handler is attached
            // to it.
            visitButton.setVisibility(View.GONE);
        } else {
            visitButton.setOnClickListener(v -> requester.doVisit());
        }

        cancelButton.setOnClickListener(v -> {
            // The requester is told before the dialog closes.
            requester.onReturn();
            formDialog.dismiss();
        });
        return formDialog;
    }
}
