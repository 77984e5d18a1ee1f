/*
 * A login dialog that reads a pseudo or email and a password and passes them to requester.logIn.
 * After the inherited setDialog builds formDialog, an optional blur background is applied and both
 * fields are registered with setTextFields. Submit reports error code 1 to the requester if either
 * trimmed field is empty. The cancel button just dismisses the dialog; this form has no success
 * state.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import eightbitlab.com.blurview.BlurView;

public class ConnectFragment extends SignUpOrConnectFormFragment {

    EditText connectPseudo;
    EditText connectPassword;

    public ConnectFragment() {
    }

    public ConnectFragment(SignUpOrConnectInterface requester, Typeface font, boolean isIndoorRound) {
        super(requester, font, isIndoorRound);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        int okId = R.id.button_confirm;
        int layoutId = R.layout.dialog_connect;

        setDialog(savedInstanceState, layoutId, okId);

        BlurView blurView = formDialog.findViewById(R.id.blurView);
        // The blur is applied only if the layout contains a blurView.
        if (blurView != null) Tools.blur(getActivity(), blurView);

        connectPseudo = formDialog.findViewById(R.id.input_connect_email_or_pseudo);
        connectPassword = formDialog.findViewById(R.id.input_connect_password);

        setTextFields(new EditText[]{connectPseudo, connectPassword});

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of trimming, whitespace-only input gives error 1 instead of a login
                // attempt; the password is also sent trimmed.
                String pseudo = connectPseudo.getText().toString().trim();
                String password = connectPassword.getText().toString().trim();

                if(pseudo.equals("") || password.equals("")) {
                    requester.onError(1);
                } else {
                    requester.logIn(pseudo, password);
                }
            }
        });
        Button cancelButton = formDialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(view -> formDialog.dismiss());

        return formDialog;
    }

}
