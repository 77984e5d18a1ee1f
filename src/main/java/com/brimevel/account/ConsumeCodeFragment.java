/*
 * Shows the subscription-code dialog and hands the trimmed code and pseudo to a
 * ConsumeCodeInterface. The base class builds the dialog in setDialog, which must run first
 * because it sets formDialog and submitButton, and every later step uses them.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevel.platform.ConsumeCodeInterface;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import eightbitlab.com.blurview.BlurView;

/**
 * Entry of a subscription code (with an optional pseudo). The requester sends it to the server;
 * its errors come back through showFormErrorMsg. "Lost code" opens the retrieval form.
 */
public class ConsumeCodeFragment extends SignUpOrConnectFormFragment {

    /**
     * Only the three-argument constructor sets this field. The base requester is passed as null,
     * so every action goes through this field instead.
     */
    private ConsumeCodeInterface codeRequester;
    private EditText codeEditText;
    private EditText pseudoEditText;

    public ConsumeCodeFragment() {
    }

    public ConsumeCodeFragment(ConsumeCodeInterface requester, Typeface font, boolean isIndoorRound) {
        super(null, font, isIndoorRound);
        this.codeRequester = requester;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setDialog(savedInstanceState, R.layout.platform_dialog_consume_code, R.id.button_confirm);

        BlurView blurView = formDialog.findViewById(R.id.blurView);
        if (blurView != null) Tools.blur(getActivity(), blurView);

        codeEditText = formDialog.findViewById(R.id.input_sign_up_code);
        pseudoEditText = formDialog.findViewById(R.id.input_sign_up_pseudo);
        setTextFields(new EditText[]{codeEditText, pseudoEditText});

        submitButton.setOnClickListener(v -> {
            String code = codeEditText.getText().toString().trim();
            String pseudo = pseudoEditText.getText().toString().trim();
            // Only the code is required, and an empty pseudo is sent as "". A code typed with
            // surrounding spaces is sent trimmed.
            if (code.isEmpty()) {
                showFormErrorMsg(getString(R.string.error_field_required));
            } else {
                // The dialog stays open after sending, so showFormErrorMsg can still write into
                // its error text.
                codeRequester.consumeCode(code, pseudo);
            }
        });

        TextView lostCode = formDialog.findViewById(R.id.lost_code);
        // This dialog is not dismissed here and stays open while the requester handles the
        // request.
        lostCode.setOnClickListener(v -> codeRequester.doRetrieveCode());

        Button cancelButton = formDialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> formDialog.dismiss());
        return formDialog;
    }
}
