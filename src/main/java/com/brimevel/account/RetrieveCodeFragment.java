/*
 * Collects an e-mail address and an optional pseudo, checks the address and passes both to
 * ConsumeCodeInterface.retrieveCode. setDialog must run before the lookups because it creates
 * formDialog and finds submitButton.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.brimevel.platform.ConsumeCodeInterface;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import eightbitlab.com.blurview.BlurView;

/** Asks for the e-mail address (and pseudo) of an account whose code is lost; the server sends it. */
public class RetrieveCodeFragment extends SignUpOrConnectFormFragment {

    /**
     * Only this field reaches the requester, because the base class is given null.
     */
    private ConsumeCodeInterface codeRequester;

    public RetrieveCodeFragment() {
    }

    public RetrieveCodeFragment(ConsumeCodeInterface requester, Typeface font, boolean isIndoorRound) {
        super(null, font, isIndoorRound);
        this.codeRequester = requester;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setDialog(savedInstanceState, R.layout.platform_dialog_retrieve_code, R.id.button_confirm);

        BlurView blurView = formDialog.findViewById(R.id.blurView);
        if (blurView != null) Tools.blur(getActivity(), blurView);

        EditText emailEditText = formDialog.findViewById(R.id.input_sign_up_email);
        EditText pseudoEditText = formDialog.findViewById(R.id.input_sign_up_pseudo);
        setTextFields(new EditText[]{emailEditText, pseudoEditText});

        submitButton.setOnClickListener(v -> {
            String email = emailEditText.getText().toString().trim();
            String pseudo = pseudoEditText.getText().toString().trim();
            if (email.isEmpty()) {
                showFormErrorMsg(getString(R.string.error_field_required));
            } else if (!Tools.isEmailValid(email)) {
                showFormErrorMsg(getString(R.string.error_email_format));
            } else {
                codeRequester.retrieveCode(email, pseudo);
                // Unlike the code dialog, this one closes as soon as the request is handed over,
                // without waiting for any answer.
                formDialog.dismiss();
            }
        });

        Button cancelButton = formDialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> formDialog.dismiss());
        return formDialog;
    }
}
