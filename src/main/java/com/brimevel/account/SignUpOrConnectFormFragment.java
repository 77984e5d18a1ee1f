package com.brimevel.account;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevel.platform.SignUpOrConnectInterface;
import com.brimevel.tools.Tools;
import com.brimevel.utils.IConnect;
import com.example.dynseolibrary.R;

/**
 * Base of the account dialogs (connect, sign up, attach to an institution, codes): a full-screen
 * translucent dialog built from a layout, its submit button, an optional error text
 * (form_error_msg) and the typeface of the app applied to the text fields.
 */
public abstract class SignUpOrConnectFormFragment extends DialogFragment implements IConnect {

    protected SignUpOrConnectInterface requester;
    protected Typeface font;
    protected boolean isIndoorRound;

    protected Dialog formDialog;
    protected Button submitButton;
    protected TextView formErrorTv;

    public SignUpOrConnectFormFragment() {
    }

    public SignUpOrConnectFormFragment(SignUpOrConnectInterface requester, Typeface font, boolean isIndoorRound) {
        this.requester = requester;
        this.font = font;
        this.isIndoorRound = isIndoorRound;
    }

    /**
     * Builds formDialog from the layout and finds its submit button (okButtonId) and its error text.
     * Touches outside do not close it and the keyboard starts hidden.
     */
    protected void setDialog(Bundle savedInstanceState, int layoutId, int okButtonId) {
        formDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        if (formDialog.getWindow() != null) {
            formDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        formDialog.setContentView(layoutId);
        formDialog.setCanceledOnTouchOutside(false);
        submitButton = formDialog.findViewById(okButtonId);
        formErrorTv = formDialog.findViewById(R.id.form_error_msg);
        if (font != null && submitButton != null) {
            submitButton.setTypeface(font);
        }
    }

    /** Applies the app's typeface (when one was given) to the fields; a missing field is skipped. */
    protected void setTextFields(EditText[] editTexts) {
        if (font == null || editTexts == null) {
            return;
        }
        for (EditText editText : editTexts) {
            if (editText != null) {
                editText.setTypeface(font);
            }
        }
    }

    /** Shows the message in the form's error text, or as a toast when the form has none. */
    @Override
    public void showFormErrorMsg(String message) {
        if (formDialog != null && formErrorTv != null) {
            formErrorTv.setText(message);
            formErrorTv.setVisibility(View.VISIBLE);
        } else if (getActivity() != null) {
            Tools.showToastBackgroundWhite(getActivity(), message);
        }
    }

    @Override
    public void onSuccess(Context context) {
        IConnect.super.onSuccess(context);
    }

    @Override
    public void onSuccess() {
    }
}
