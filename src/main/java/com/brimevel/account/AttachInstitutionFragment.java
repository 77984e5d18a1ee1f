/*
 * Collects an email, institution name, city and optional message in a dialog and hands them to the
 * requester as a request to attach to an institution. onCreateDialog builds the dialog through the
 * inherited setDialog, looks up the fields and wires the confirm and cancel buttons. Validation
 * failures go to requester.onError as a numeric code. When onSuccess is called later, the form is
 * swapped for a success text, and isFinished makes further confirm clicks do nothing.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

public class AttachInstitutionFragment extends SignUpOrConnectFormFragment {

    Button cancelButton;

    CheckBox signUpCheckBoxCGU;

    EditText signUpEmail;
    EditText signUpInstitutionName;
    EditText signUpInstitutionCity;
    EditText signUpMessage;
    TextView signUpLinkCGU;

    /**
     * Set by onSuccess; once true, the confirm button ignores clicks, so no further
     * attachToInstitution call is made.
     */
    boolean isFinished;

    public AttachInstitutionFragment() {
    }

    public AttachInstitutionFragment(SignUpOrConnectInterface requester, Typeface font, boolean isIndoorRound) {
        super(requester, font, isIndoorRound);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int okId = R.id.button_confirm;
        int layoutId = R.layout.dialog_attach_institution;

        // Everything below reads formDialog and submitButton, so setDialog has to run before these
        // lookups.
        setDialog(savedInstanceState, layoutId, okId);

        signUpEmail = formDialog.findViewById(R.id.input_sign_up_email);
        signUpInstitutionName = formDialog.findViewById(R.id.input_sign_up_institution_name);
        signUpInstitutionCity = formDialog.findViewById(R.id.input_sign_up_institution_city);
        signUpMessage = formDialog.findViewById(R.id.input_sign_up_message);
        signUpCheckBoxCGU = formDialog.findViewById(R.id.input_sign_up_legal);
        signUpLinkCGU = formDialog.findViewById(R.id.cgu_link);

        // Lets links inside the terms text respond to taps.
        signUpLinkCGU.setMovementMethod(LinkMovementMethod.getInstance());

        setTextFields(new EditText[]{signUpEmail
                ,signUpInstitutionName, signUpInstitutionCity, signUpMessage});

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinished) {
                    return;
                }
                // Inputs are trimmed, so a field holding only spaces counts as empty.
                String email = signUpEmail.getText().toString().trim();
                String institutionName = signUpInstitutionName.getText().toString().trim();
                String institutionCity = signUpInstitutionCity.getText().toString().trim();
                String message = signUpMessage.getText().toString().trim();

                // Only the first failure is reported, in this order: code 1 for a missing email,
                // name or city (the message may stay empty), then 3 for a malformed email, then 4
                // for an unticked terms box.
                if (email.equals("") || institutionName.equals("") || institutionCity.equals("")) {
                    requester.onError(1);
                } else {
                    if (!Tools.isEmailValid(email)) {
                        requester.onError(3);
                    } else if (!(signUpCheckBoxCGU.isChecked())) {
                        requester.onError(4);
                    } else {
                        requester.attachToInstitution(email, institutionName, institutionCity, message);

                    }
                }
            }
        });

        cancelButton = formDialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formDialog.dismiss();
            }
        });

        return formDialog;
    }

    @Override
    public void onSuccess() {
        // Needs formDialog to exist already. Hides the form and the cancel button and shows the
        // success text; the confirm button stays visible but is inert because of isFinished.
        RelativeLayout content = formDialog.findViewById(R.id.content);
        content.setVisibility(View.GONE);

        cancelButton.setVisibility(View.GONE);

        TextView success = formDialog.findViewById(R.id.success_tv);
        success.setVisibility(View.VISIBLE);

        isFinished = true;
    }
}
