/*
 * A sign-up dialog for an institution account. onCreateDialog builds formDialog via the inherited
 * setDialog, binds the text fields, fills a type spinner whose first row is a placeholder, and
 * wires submit and cancel. Submit reports the first failed check to requester.onError. If all
 * checks pass, it builds an Account with the server-side type string and passes it to
 * requester.createAccount. onSuccess swaps the form for success views and sets isFinished, after
 * which submit calls requester.onCreateAccountSuccess.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.SpinnerAdapter;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import eightbitlab.com.blurview.BlurView;

public class SignUpInstitutionFragment extends SignUpOrConnectFormFragment {

    Button cancelButton;
    EditText[] formEditTexts;

    CheckBox signUpCheckBoxCGU;

    EditText signUpInstitution;
    EditText signUpContactName;
    EditText signUpEmail;
    EditText signUpPassword;
    EditText signUpPasswordConfirm;
    EditText signUpCity;
    TextView signUpLinkCGU;
    EditText signUpZip;
    EditText signUpPhoneNumber;
    EditText signUpAddress;

    Spinner spinnerInstitutionType;

    /**
     * Set by onSuccess; from then on, submit confirms success instead of checking the form.
     */
    boolean isFinished;

    public SignUpInstitutionFragment() {
    }

    public SignUpInstitutionFragment(SignUpOrConnectInterface requester, Typeface font, boolean isIndoorRound) {
        super(requester, font, isIndoorRound);
        isFinished = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int okId = R.id.button_confirm;
        int layoutId = R.layout.dialog_sign_up_institution;

        setDialog(savedInstanceState, layoutId, okId);

        BlurView blurView = formDialog.findViewById(R.id.blurView);
        if (blurView != null) Tools.blur(getActivity(), blurView);

        signUpInstitution = formDialog.findViewById(R.id.input_sign_up_institution_name);
        signUpContactName = formDialog.findViewById(R.id.input_sign_up_contact_name);
        signUpEmail = formDialog.findViewById(R.id.input_sign_up_email);
        signUpPassword = formDialog.findViewById(R.id.input_sign_up_password);
        signUpPasswordConfirm = formDialog.findViewById(R.id.input_sign_up_password_confirm);
        signUpAddress = formDialog.findViewById(R.id.input_sign_up_address);
        signUpCity = formDialog.findViewById(R.id.input_sign_up_city);
        signUpZip = formDialog.findViewById(R.id.input_sign_up_zip);
        signUpPhoneNumber = formDialog.findViewById(R.id.input_sign_up_phone_number);

        signUpCheckBoxCGU = formDialog.findViewById(R.id.input_sign_up_legal);
        signUpLinkCGU = formDialog.findViewById(R.id.cgu_link);
        formErrorTv = formDialog.findViewById(R.id.form_error_msg);

        signUpLinkCGU.setMovementMethod(LinkMovementMethod.getInstance());
        spinnerInstitutionType = (Spinner) formDialog.findViewById(R.id.spinner_institution_type);
        // First spinner entry is a placeholder, real types follow
        String[] tableauIn = getActivity().getResources().getStringArray(R.array.institution_type_table);
        // The array is one entry longer, so the placeholder sits at index 0 and display entry i
        // moves to i+1. With three types, positions 1 to 3 show them.
        String[] tableau = new String[tableauIn.length+1];
        tableau[0] = "Type d'institution";
        for (int i = 0; i < tableauIn.length; i++)
            tableau[i+1] = tableauIn[i];
        spinnerInstitutionType.setAdapter(new SpinnerAdapter(getActivity(),
                R.layout.spinner_sheet_activity,tableau, spinnerInstitutionType));

        // The phone field joins this list only when the layout defines input_sign_up_code. It is
        // read on submit either way and is never required.
        formEditTexts = new EditText[]{signUpInstitution, signUpContactName, signUpEmail, signUpPassword, signUpPasswordConfirm,
                signUpAddress, signUpCity, signUpZip};
        if(getResources().getIdentifier("input_sign_up_code", "id", getActivity().getPackageName()) != 0) {
            formEditTexts = new EditText[]{signUpInstitution, signUpContactName, signUpEmail, signUpPassword, signUpPasswordConfirm,
                    signUpAddress, signUpCity, signUpZip, signUpPhoneNumber};
        }
        setTextFields(formEditTexts);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After success, a further tap reports success to the requester with 1 and null
                // instead of creating another account.
                if (isFinished) {
                    requester.onCreateAccountSuccess(1, null);
                    return;
                }
                String institution = signUpInstitution.getText().toString().trim();
                String contactName = signUpContactName.getText().toString().trim();
                String email = signUpEmail.getText().toString().trim();
                String password = signUpPassword.getText().toString().trim();
                String passwordConfirm = signUpPasswordConfirm.getText().toString().trim();
                String address = signUpAddress.getText().toString().trim();
                String city = signUpCity.getText().toString().trim();
                String zip = signUpZip.getText().toString().trim();
                String phoneNumber = signUpPhoneNumber.getText().toString().trim();

                // The phone number is the one field that may stay empty. Any other empty trimmed
                // field gives code 1.
                if (email.equals("") || password.equals("") || passwordConfirm.equals("")
                        || institution.equals("") || address.equals("") || city.equals("") || zip.equals("") || contactName.equals("")) {
                    requester.onError(1);
                } else {
                    // After that, only the first failure is reported: passwords differ (2),
                    // password under six characters after trimming (5), malformed email (3), terms
                    // unticked (4), placeholder still selected (6).
                    if (!password.equals(passwordConfirm)) {
                        requester.onError(2);
                    } else if (password.length() < 6) {
                        requester.onError(5);
                    } else if (!Tools.isEmailValid(email)) {
                        requester.onError(3);
                    } else if (!(signUpCheckBoxCGU.isChecked())) {
                        requester.onError(4);
                    } else if(spinnerInstitutionType.getSelectedItemPosition() == 0) {
                        requester.onError(6);
                    } else {
                        // Spinner position p maps to serverTable[p-1] because of the placeholder,
                        // so choosing position 2 sends serverTable[1]. Position 0 was rejected
                        // above, so the index is never -1. The mapping assumes the server table
                        // lines up entry for entry with institution_type_table.
                        String[] serverTable = getActivity().getResources().getStringArray(R.array.institution_type_server_table);
                        requester.createAccount(new Account(email, password, contactName, address, institution, serverTable[spinnerInstitutionType.getSelectedItemPosition()-1], city, zip, phoneNumber));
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
        // success views; the confirm button stays, now handled through isFinished.
        formDialog.findViewById(R.id.content).setVisibility(View.GONE);

        cancelButton.setVisibility(View.GONE);

        LinearLayout success = formDialog.findViewById(R.id.success_tvs);
        success.setVisibility(View.VISIBLE);

        isFinished = true;
    }
}
