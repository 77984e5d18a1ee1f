/*
 * A sign-up dialog for an individual account. onCreateDialog builds formDialog via the inherited
 * setDialog and binds the fields; some fields exist only in certain layouts, which it detects by
 * resource-id lookup. It then wires submit, cancel and two password visibility toggles. Submit
 * checks the fields in a fixed order, scrolls to the top and reports the first failure to
 * requester.onError, or sends a new Account to requester.createAccount. onSuccess replaces the
 * form with success views and sets isFinished, after which submit calls
 * requester.onCreateAccountSuccess instead of checking again.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import eightbitlab.com.blurview.BlurView;

public class SignUpIndividualFragment extends SignUpOrConnectFormFragment {

    /**
     * The length is checked after trimming: "  abcde " becomes "abcde", length 5, and is rejected
     * with code 5.
     */
    public static final int PASSWORD_MIN_LENGTH = 6;

    Button cancelButton;
    EditText[] formEditTexts;

    ScrollView scrollView;

    CheckBox signUpCheckBoxCGU;
    CheckBox signUpCheckBoxData;

    /**
     * These checkboxes stay null when the layout lacks them. A null box counts as unticked when
     * the Account is built.
     */
    CheckBox signUpCheckBoxEndSubscriptionLetter;
    CheckBox signUpCheckBoxNewsletter;
    CheckBox signUpCheckBoxStatsLetter;


    EditText signUpPseudo;
    EditText signUpEmail;
    EditText signUpPassword;
    EditText signUpPasswordConfirm;
    EditText signUpCode;

    TextView signUpLinkCGU;

    /**
     * Stays false until onSuccess. It switches the submit button from checking the form to
     * confirming success.
     */
    boolean isFinished;

    public SignUpIndividualFragment() {
    }

    public SignUpIndividualFragment(SignUpOrConnectInterface requester, Typeface font, boolean isIndoorRound) {
        super(requester, font, isIndoorRound);
        isFinished = false;
        // Together with setCanceledOnTouchOutside(false), this means back or an outside tap can't
        // close the dialog; only the cancel button dismisses it.
        this.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int okId = R.id.button_confirm;
        int layoutId = R.layout.dialog_sign_up_individual;

        setDialog(savedInstanceState, layoutId, okId);

        BlurView blurView = formDialog.findViewById(R.id.blurView);
        if (blurView != null) Tools.blur(getActivity(), blurView);

        formDialog.setCanceledOnTouchOutside(false);

        signUpPseudo = formDialog.findViewById(R.id.input_sign_up_pseudo);
        signUpEmail = formDialog.findViewById(R.id.input_sign_up_email);
        signUpPassword = formDialog.findViewById(R.id.input_sign_up_password);
        signUpPasswordConfirm = formDialog.findViewById(R.id.input_sign_up_password_confirm);
        scrollView = formDialog.findViewById(R.id.scroll_view);

        // Both password fields start masked, which showHidePassword relies on: the first tap on
        // either eye button reveals the text.
        signUpPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        signUpPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        signUpPassword.setTypeface(Typeface.DEFAULT);
        signUpPasswordConfirm.setTypeface(Typeface.DEFAULT);

        // Optional views: only present in some layouts
        if(getResources().getIdentifier("input_end_subscription_letter", "id", getActivity().getPackageName()) != 0)
            signUpCheckBoxEndSubscriptionLetter = formDialog.findViewById(R.id.input_end_subscription_letter);
        signUpCheckBoxNewsletter = formDialog.findViewById(R.id.input_newsletter);
        if(getResources().getIdentifier("input_stats_letter", "id", getActivity().getPackageName()) != 0)
            signUpCheckBoxStatsLetter = formDialog.findViewById(R.id.input_stats_letter);

        signUpCheckBoxData = formDialog.findViewById(R.id.input_save_data);
        signUpCheckBoxCGU = formDialog.findViewById(R.id.input_sign_up_legal);
        signUpLinkCGU = formDialog.findViewById(R.id.cgu_link);
        formErrorTv = formDialog.findViewById(R.id.form_error_msg);

        signUpLinkCGU.setMovementMethod(LinkMovementMethod.getInstance());

        // Besides link movement, tapping the terms text opens the cgu_link string resource in a
        // browser through an ACTION_VIEW intent.
        signUpLinkCGU.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cgu_link)));
            startActivity(browserIntent);
        });

        // The invite code field joins the list only when the layout defines input_sign_up_code.
        // Otherwise signUpCode stays null and a null code goes into the Account.
        formEditTexts = new EditText[]{signUpPseudo, signUpEmail, signUpPassword, signUpPasswordConfirm};

        if(getResources().getIdentifier("input_sign_up_code", "id", getActivity().getPackageName()) != 0) {
            signUpCode = formDialog.findViewById(R.id.input_sign_up_code);
            formEditTexts = new EditText[]{signUpPseudo, signUpEmail, signUpPassword, signUpPasswordConfirm, signUpCode};
        }
        setTextFields(formEditTexts);

        submitButton.setOnClickListener(view -> {

            // After success, a further tap reports success to the requester with 1 and null
            // instead of creating another account.
            if (isFinished) {
                requester.onCreateAccountSuccess(1, null);
                return;
            }

            String pseudo = signUpPseudo.getText().toString().trim();
            String email = signUpEmail.getText().toString().trim();
            String password = signUpPassword.getText().toString().trim();
            String passwordConfirm = signUpPasswordConfirm.getText().toString().trim();
            String innviteCode = (signUpCode != null)? signUpCode.getText().toString().trim() : null;

            // Only the first failing check is reported, in this order: empty required field (1),
            // passwords differ (2), password shorter than PASSWORD_MIN_LENGTH (5), malformed email
            // (3), data box unticked (7), terms box unticked (4), pseudo rejected by
            // Tools.isPseudoValid (8). Each failure scrolls the form to the top first. For
            // example, passwords "abc" and "abc" pass the match check and stop at code 5.
            if(pseudo.equals("") || email.equals("") || password.equals("") || passwordConfirm.equals("")) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(1);
            } else if(!password.equals(passwordConfirm)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(2);
            } else if(password.length() < PASSWORD_MIN_LENGTH) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(5);
            } else if(!Tools.isEmailValid(email)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(3);
            } else if(!(signUpCheckBoxData.isChecked())) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(7);
            } else if(!(signUpCheckBoxCGU.isChecked())) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(4);
            } else if(!Tools.isPseudoValid(pseudo)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                requester.onError(8);
            }else {

                boolean newsEndSubscriptionLetter = (signUpCheckBoxEndSubscriptionLetter != null) && (signUpCheckBoxEndSubscriptionLetter.isChecked());
                boolean newsletter = (signUpCheckBoxNewsletter != null) &&  (signUpCheckBoxNewsletter.isChecked());
                boolean newsStatsLetter = (signUpCheckBoxStatsLetter != null) && (signUpCheckBoxStatsLetter.isChecked());

                // This runs only when every check passes. The three letter preferences are false
                // for boxes that are missing or unticked.
                requester.createAccount(new Account(email, password, pseudo, innviteCode, newsEndSubscriptionLetter, newsletter, newsStatsLetter));

            }
        });

        cancelButton = formDialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(view -> {
            formDialog.dismiss();
        });

        ImageButton hideShowPasswordImg = formDialog.findViewById(R.id.SHPImg);
        hideShowPasswordImg.setOnClickListener(view ->
                showHidePassword(signUpPassword));

        ImageButton hideShowPasswordImgConfirm = formDialog.findViewById(R.id.SHCPImg);
        hideShowPasswordImgConfirm.setOnClickListener(view ->
                showHidePassword(signUpPasswordConfirm));

        return formDialog;
    }

    /**
     * Toggles by comparing with the shared PasswordTransformationMethod instance. A masked field
     * becomes plain text via HideReturnsTransformationMethod, and any other state becomes masked
     * again.
     */
    public void showHidePassword(EditText password) {

        if(password.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onSuccess(Context c) {

        // The guard skips the view changes when formDialog does not exist, but super.onSuccess(c)
        // runs either way.
        if(formDialog != null) {
            formDialog.findViewById(R.id.content).setVisibility(View.GONE);

            cancelButton.setVisibility(View.GONE);

            LinearLayout success = formDialog.findViewById(R.id.success_tvs);
            success.setVisibility(View.VISIBLE);

            isFinished = true;
        }
        super.onSuccess(c);

    }

}
