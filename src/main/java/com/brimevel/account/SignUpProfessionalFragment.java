/*
 * Shows a full-screen dialog in which a professional establishment signs up, then turns that same
 * dialog into a success screen. onCreateDialog has the superclass build the dialog, binds the form
 * views and fills the institution spinner. It then wires a submit listener that checks the fields
 * in a fixed order and reports the first failure to the requester as an integer code. When every
 * check passes, it builds an Account and passes it to requester.createAccount. A later onSuccess
 * call hides the form and sets isFinished, so the next submit click reports success instead of
 * validating again.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.SpinnerAdapter;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import eightbitlab.com.blurview.BlurView;

public class SignUpProfessionalFragment extends SignUpOrConnectFormFragment {

    /**
     * Holds the form's text inputs and is handed to setTextFields. Phone and partner code are
     * included here, although the submit checks do not require them.
     */
    EditText[] formEditTexts;
    EditText signUpEstablishment;
    Spinner spinnerInstitutionType;
    EditText signUpCity;
    EditText signUpZip;
    EditText signUpPhoneNumber;
    EditText signUpEmail;
    EditText signUpPassword;
    EditText signUpPasswordConfirm;
    EditText signUpPartnerCode;
    CheckBox signUpCheckBoxEndSubscriptionLetter;
    CheckBox newsletter;
    CheckBox statLetter;
    CheckBox saveData;
    CheckBox signUpCheckBoxCGU;
    TextView signUpLinkCGU;
    Button cancelButton;
    ScrollView scrollView;
    TextView title;

    /**
     * Set only by onSuccess; once true, the submit button stops validating and reports the
     * finished account instead.
     */
    boolean isFinished = false;

    public SignUpProfessionalFragment() { }

    /**
     * Whatever value is passed as cancelable, the fragment itself is then set non-cancelable, so
     * back presses and outside taps do not close it.
     */
    public SignUpProfessionalFragment(SignUpOrConnectInterface requester, Typeface typeface, boolean cancelable) {
        super(requester, typeface, cancelable);
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first: it creates formDialog and submitButton, which every lookup and listener
        // below depends on.
        setDialog(savedInstanceState, R.layout.dialog_sign_up_professional, R.id.button_confirm);

        BlurView signUpBlurView = (BlurView)formDialog.findViewById(R.id.blurView);
        // Blurs the background only when the layout actually contains a BlurView.
        if(signUpBlurView != null)
            Tools.blur(getActivity(), signUpBlurView);

        signUpEstablishment = (EditText) formDialog.findViewById(R.id.input_institution_name);
        spinnerInstitutionType = (Spinner) formDialog.findViewById(R.id.spinner_institution_type);
        signUpCity = (EditText) formDialog.findViewById(R.id.input_sign_up_city);
        signUpZip = (EditText) formDialog.findViewById(R.id.input_sign_up_zip);
        signUpPhoneNumber = (EditText) formDialog.findViewById(R.id.input_sign_up_phone_number);
        signUpEmail = (EditText) formDialog.findViewById(R.id.input_sign_up_email);
        signUpPassword = (EditText) formDialog.findViewById(R.id.input_sign_up_password);
        signUpPasswordConfirm = (EditText) formDialog.findViewById(R.id.input_sign_up_password_confirm);
        signUpPartnerCode = (EditText) formDialog.findViewById(R.id.input_partner_code);
        signUpCheckBoxEndSubscriptionLetter = formDialog.findViewById(R.id.input_end_subscription_letter);
        newsletter = formDialog.findViewById(R.id.input_newsletter);
        statLetter = formDialog.findViewById(R.id.input_stats_letter);
        saveData = formDialog.findViewById(R.id.input_save_data);
        signUpCheckBoxCGU = (CheckBox) formDialog.findViewById(R.id.input_sign_up_legal);
        signUpLinkCGU = (TextView) formDialog.findViewById(R.id.cgu_link);
        formErrorTv = (TextView) formDialog.findViewById(R.id.form_error_msg);
        scrollView = (ScrollView) formDialog.findViewById(R.id.content);

        signUpLinkCGU.setMovementMethod(LinkMovementMethod.getInstance());

        title = (TextView) formDialog.findViewById((R.id.title));

        // Opens the terms URL from string resources in whatever app handles ACTION_VIEW.
        signUpLinkCGU.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cgu_link)));
            startActivity(browserIntent);
        });

        // Both password fields start masked, and the show/hide buttons below toggle between the
        // masked and plain states.
        signUpPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        signUpPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        signUpPassword.setTypeface(Typeface.DEFAULT);
        signUpPasswordConfirm.setTypeface(Typeface.DEFAULT);

        String[] institutionTypes = getActivity().getResources().getStringArray(R.array.institution_type_pro_table);
        // One slot longer than the resource array, so position 0 can hold the placeholder and each
        // real type moves up by one. For example, three types produce four spinner entries.
        final String [] spinnerInstitutionTypes = new String[institutionTypes.length + 1];
        int i = 0;

        // First entry is the placeholder label, followed by the institution types
        spinnerInstitutionTypes[i] = getActivity().getResources().getString(R.string.institution_type);
        while(i < institutionTypes.length){
            spinnerInstitutionTypes[i + 1] = institutionTypes[i];
            i++;
        }

        // The adapter also receives the spinner itself along with the labels.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_sheet_activity, spinnerInstitutionTypes, spinnerInstitutionType);
        spinnerInstitutionType.setAdapter(spinnerAdapter);

        formEditTexts = new EditText[]{signUpEstablishment, signUpCity, signUpZip, signUpPhoneNumber, signUpEmail, signUpPassword, signUpPasswordConfirm, signUpPartnerCode};

        if (getResources().getIdentifier("input_sign_up_code", "id", getActivity().getPackageName()) != 0) {
            formEditTexts = new EditText[]{signUpEstablishment, signUpCity, signUpZip, signUpPhoneNumber, signUpEmail, signUpPassword, signUpPasswordConfirm, signUpPartnerCode};
        }

        // Hands the text inputs to the superclass.
        setTextFields(formEditTexts);

        submitButton.setOnClickListener(v -> {
            // Runs on every click, before anything else, including the already-finished case.
            requester.setAccountType(SignUpOrConnectInterface.AccountType.PROFESSIONAL);

            // After onSuccess, this button acts as a continue button and reports the finished
            // professional account with code 1.
            if(isFinished) {
                requester.onCreateAccountSuccess(1, null);
                return;
            }

            String establishment = signUpEstablishment.getText().toString().trim();
            String city = signUpCity.getText().toString().trim();
            String zip = signUpZip.getText().toString().trim();
            String tel = signUpPhoneNumber.getText().toString().trim();
            String email = signUpEmail.getText().toString().trim();
            String password = signUpPassword.getText().toString().trim();
            String password_confirm = signUpPasswordConfirm.getText().toString().trim();
            String partnerCode = signUpPartnerCode.getText().toString().trim();

            // Values are trimmed first, so a field with only spaces counts as empty. Phone and
            // partner code are optional. The checks run in order, and only the first failure is
            // reported: a blank city with mismatched passwords gives error 1, not 2.
            if (establishment.equals("") ||
                    city.equals("") || zip.equals("") || email.equals("") ||
                    password.equals("") || password_confirm.equals("")) {
                // Each failure scrolls the form back to its top before reporting the error code to
                // the requester.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(1);
                return;
            }


            if(!password.equals(password_confirm)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(2);
                return;
            }

            // Length is measured after trimming. For example, "  abc12  " becomes "abc12", which
            // has 5 characters and gives error 5.
            if(password.length() < 6) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(5);
                return;
            }

            if (!Tools.isEmailValid(email)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(3);
                return;
            }

            // Error 4 means the terms box is unchecked, and error 7 below means the data-saving
            // consent is unchecked. Both boxes must be checked.
            if (!signUpCheckBoxCGU.isChecked()) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(4);
                return;
            }

            if (!saveData.isChecked()) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(7);
                return;
            }

            // Position 0 is the placeholder label, so leaving it selected gives error 6.
            if (spinnerInstitutionType.getSelectedItemPosition() == 0){
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(6);
                return;
            }

            // Spinner position p maps to server value p - 1 because of the placeholder. This
            // relies on both resource arrays listing the types in the same order. For example,
            // position 2 sends server entry 1.
            String[] institutionTypesServer = getActivity().getResources().getStringArray(R.array.institution_type_pro_server_table);
            // The three mailing-list checkboxes are sent as booleans. The consent checkboxes are
            // only validated and are not stored.
            Account account = new Account(establishment,
                    institutionTypesServer[spinnerInstitutionType.getSelectedItemPosition() - 1], city, zip, tel, email, password, partnerCode, signUpCheckBoxEndSubscriptionLetter.isChecked(), newsletter.isChecked(), statLetter.isChecked());

            // The dialog stays open; if onSuccess is called later, it switches the dialog to the
            // success view.
            requester.createAccount(account);

        });


        cancelButton = (Button) formDialog.findViewById(R.id.button_cancel);
        // Closes the dialog without notifying the requester.
        cancelButton.setOnClickListener(v -> formDialog.dismiss());

        // This button toggles visibility of the confirmation field, and the SHPImg button below
        // toggles the main password field.
        ImageButton imageButton = formDialog.findViewById(R.id.SHCPImg);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHidePassword(signUpPasswordConfirm);
            }
        });
        imageButton = formDialog.findViewById(R.id.SHPImg);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHidePassword(signUpPassword);
            }
        });

        return formDialog;
    }

    /**
     * Compares the field's current transformation with the shared PasswordTransformationMethod
     * instance. If they match, the text is shown in plain form; any other transformation is
     * switched back to masking.
     */
    public void showHidePassword(EditText passwordEditText) {
        if (passwordEditText.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            //Show Password
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else { //Hide Password
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onSuccess(Context context) {
        // The success layout replaces the form, the cancel button and the title inside the same
        // dialog. isFinished is set here so the next submit click ends the flow.
        if(formDialog != null) {
            ScrollView scrollView = (ScrollView) formDialog.findViewById(R.id.content);
            scrollView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            ConstraintLayout layoutSuccess = (ConstraintLayout) formDialog.findViewById(R.id.success_tvs);
            title.setVisibility(View.GONE);
            layoutSuccess.setVisibility(View.VISIBLE);
            isFinished = true;
        }
        // The superclass handler runs even when no dialog exists.
        super.onSuccess(context);
    }
}
