/*
 * Shows a full-screen subscription offer that can also redeem a subscription code typed by the
 * user. Callers configure texts, the submit action and the info button before the dialog is
 * created, because setDialog reads those fields once. The account is read from default shared
 * preferences. The code entry row appears only for an account with a real, non-freemium email.
 * Typing a code and pressing its button starts a ConsumeCodeTask on the thread pool. The task's
 * results come back through this fragment's ConsumeCodeInterface methods, which update the dialog,
 * show toasts or dismiss it. Accept and decline choices go to the SubscriptionInterface requester.
 */
package com.brimevel.account;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimevel.platform.ConsumeCodeInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.ConsumeCodeTask;
import com.brimevel.platform.server.SubscriptionTask;
import com.brimevel.tools.Tools;
import com.brimevel.utils.MediaPlayerManager;
import com.example.dynseolibrary.R;

import eightbitlab.com.blurview.BlurView;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionFragment extends DialogFragment implements ConsumeCodeInterface {
    Dialog dialog;
    Button submitButton;
    Button infoButton;
    Button cancelButton;
    /**
     * Background resource for the info button. It stays 0 unless setInfoButton is called before
     * the dialog is built.
     */
    int drawableButton;

    View codeLayout;
    EditText codeEditText;
    ImageButton codeButton;

    String theTitle;
    String theMessage;

    String submitButtonText;
    String cancelButtonText;

    /**
     * When null, the submit button falls back to goToPayment.
     */
    OnClickListener onClickSubmitButton = null;
    OnClickListener onClickInfoButton = null;

    Account account;
    SharedPreferences sp;

    SubscriptionInterface requester;
    /**
     * Points at this fragment itself, so the code button feeds this fragment's own consumeCode.
     */
    ConsumeCodeInterface consumeCodeInterface;

    public SubscriptionFragment() {
    }

    public SubscriptionFragment(SubscriptionInterface requester) {
        super();
        this.requester = requester;
        consumeCodeInterface = this;
    }

    @Override
    public void setTexts(String theTitle, String theMessage, String submitButtonText, String cancelButtonText) {
        this.theTitle = theTitle;
        this.theMessage = theMessage;
        this.submitButtonText = submitButtonText;
        this.cancelButtonText = cancelButtonText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setDialog(Bundle savedInstanceState, int idResource, int idSubmitButton) {
        // A translucent, full-screen dialog with no title bar, with the keyboard hidden at first
        // and outside taps ignored.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(idResource);
        dialog.setCanceledOnTouchOutside(false);

        submitButton = (Button) dialog.findViewById(idSubmitButton);
        cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        codeLayout = dialog.findViewById(R.id.codeLayout);
        codeEditText = dialog.findViewById(R.id.edittext_code);
        codeButton = dialog.findViewById(R.id.button_code);

        if(this.theTitle != null){
            TextView titleTv= (TextView) dialog.findViewById(R.id.title_subscription);
            titleTv.setText(theTitle);
        }

        if(this.theMessage != null){
            TextView msgTv = (TextView) dialog.findViewById(R.id.form_error_msg);
            msgTv.setText(this.theMessage);
        }

        if(this.submitButtonText != null){
            submitButton.setText(this.submitButtonText);
        }

        if(this.cancelButtonText != null) {
            cancelButton.setText(this.cancelButtonText);
        }

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Loads the account only if none is set yet, and consumeCode reuses the same instance.
        if(account == null) {
            account = Account.loadAccount(sp);
        }

        String email = account.getEmail();
        // The code row is shown only when the stored email is non-empty, differs from the freemium
        // placeholder email resource, and the layout contains the code views.
        if (!email.equals("") && !email.equals(getActivity().getResources().getString(R.string.freemium_email)) && codeLayout != null && codeEditText != null) {
            codeLayout.setVisibility(View.VISIBLE);
            // onTextChanged always shows the button, but afterTextChanged runs later and hides it
            // again when the field is empty. So the button is visible exactly when there is text.
            codeEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d("SubscriptionFragment", "onTextChanged");
                    codeButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.d("SubscriptionFragment", "afterTextChanged");
                    if (s == null || s.toString().equals("")) {
                        codeButton.setVisibility(View.GONE);
                    } else {
                        codeButton.setVisibility(View.VISIBLE);
                    }
                }

            });

            codeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the trimmed code with an empty promo code, which selects the
                    // ConsumeCodeTask constructor without a promo code.
                    String code = codeEditText.getText().toString().trim();
                    consumeCodeInterface.consumeCode(code, "");
                }
            });
        }

        // Applied whether or not an info listener was set; the click handler is attached later
        // only when both the button and the listener exist.
        infoButton = (Button) dialog.findViewById(R.id.info_button);
        infoButton.setBackgroundResource(drawableButton);
    }

    public interface OnClickListener {
        void onClick();
    }
    /**
     * Replaces the default payment action of the submit button; it must be called before
     * onCreateDialog.
     */
    public void setOnClickSubmitButton(SubscriptionFragment.OnClickListener onClickListener) {
        onClickSubmitButton = onClickListener;
    }
    public void setInfoButton(SubscriptionFragment.OnClickListener onClickListener, int drawableIdButton) {
        drawableButton = drawableIdButton;
        onClickInfoButton = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setDialog(savedInstanceState, R.layout.dialog_subscribe, R.id.button_confirm);

        BlurView subscribeBlurView = (BlurView)dialog.findViewById(R.id.blurView);
        if(subscribeBlurView != null)
            Tools.blur(getActivity(), subscribeBlurView);

        if(infoButton != null && onClickInfoButton != null) {
            infoButton.setOnClickListener(v -> onClickInfoButton.onClick());
        }

        if (onClickSubmitButton == null) {
            submitButton.setOnClickListener(v -> goToPayment());
        } else {
            submitButton.setOnClickListener(v -> onClickSubmitButton.onClick());
        }

        // Cancel button : User says no
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Release the media player
                MediaPlayerManager mediaPlayerInstance = MediaPlayerManager.getInstance();
                mediaPlayerInstance.releaseMediaPlayer();

                if (dialog != null)
                    dialog.dismiss();
                if (requester != null)
                    requester.onSubscriptionIgnored();
            }
        });

        return dialog;
    }

    public void goToPayment() {
        // Reads a boolean string resource: true gives accept mode 2, false gives mode 0, and both
        // pass null as the second argument.
        boolean needsCode = Tools.isResourceTrue(getActivity().getApplicationContext(), R.string.needsCode);

        if (needsCode) {
            requester.onSubscriptionAccepted(2, null);
        } else {
            requester.onSubscriptionAccepted(0, null);
        }
    }

    @Override
    public void onSuccessOrFailure(String message) {
        TextView tv= (TextView) dialog.findViewById(R.id.form_error_msg);
        tv.setText(message);
        cancelButton.setVisibility(View.GONE);
        if (codeLayout != null) {
            codeLayout.setVisibility(View.GONE);
        }
        if(isAdded()) {
            submitButton.setText(getString(R.string.close));
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (requester != null)
                        requester.onSubscriptionIgnored();
                }
            });
        }
    }

    @Override
    public void displayInputEmail(SubscriptionInterface subscriptionRequester, String messageString, String defaultEmail){
        if(codeLayout != null) {
            codeLayout.setVisibility(View.GONE);
        }
        TextView errorMessage = (TextView) dialog.findViewById(R.id.form_error_msg);
        errorMessage.setText(Html.fromHtml(messageString));
        final EditText editText = (EditText) dialog.findViewById(R.id.input_email);
        editText.setVisibility(View.VISIBLE);
        editText.setText(defaultEmail);
        submitButton.setText(getString(R.string.validate));
        submitButton.setOnClickListener(v -> {
            editText.setVisibility(View.GONE);
            SubscriptionTask subscriptionTask = new SubscriptionTask(subscriptionRequester, editText.getText().toString());
            subscriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }

    @Override
    public void onError(int errorCode) {
        switch (errorCode) {
            case 18 : {
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_server_down));
                break;
            }
            case 14 : {
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_already_used_code));
                break;
            }
            case 15 : {
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_already_used_code_by_me));
                break;
            }
            case 13 : {
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_invalid_code));
                break;
            }
            case 99 : {
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_undefined));
                break;
            }
            default : {
                break;
            }
        }
    }

    @Override
    public void retrieveCode(String name, String email) {

    }
    @Override
    public void consumeCode(String code, String promoCode) {
        // Load the account if it was not loaded yet
        if(account == null) {
            account = Account.loadAccount(sp);
        }

        int userId = account.getUserId();

        ConsumeCodeTask consumeCodeTask;
        if (!promoCode.equals(""))
            consumeCodeTask = new ConsumeCodeTask(this, code, promoCode, userId);
        else
            consumeCodeTask = new ConsumeCodeTask(this, code, userId);

        consumeCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConsumeCodeSuccess(JSONObject data) {
        Log.d("onConsumeCodeSuccess", "Good Code Northwind");
        try {
            ConnectionConstants.setAccountData(data, sp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // To hide dialog
        dismiss();
        Tools.showToastBackgroundWhite(getActivity(), getString(R.string.subscription_activated));
    }

    @Override
    public void showConsumeCodeFragment() {

    }

    @Override
    public void doRetrieveCode() {

    }

}
