package com.brimevel.platform;

import android.app.FragmentManager;

import com.brimevel.utils.IConnect;

import org.json.JSONObject;

/**
 * A screen where a subscription code can be entered (and a lost code asked for). The dialog
 * methods have defaults so that non-dialog implementers (the account helper) need not write them.
 */
public interface ConsumeCodeInterface extends IConnect {

    void consumeCode(String code, String extra);

    void onConsumeCodeSuccess(JSONObject jsonObject);

    void onError(int errorCode);

    void retrieveCode(String email, String pseudo);

    void doRetrieveCode();

    void showConsumeCodeFragment();

    /** Texts of the dialog; a null value keeps the layout's own text. */
    default void setTexts(String title, String message, String submit, String cancel) {
    }

    /** Shows the final message of a request in place of the form. */
    default void onSuccessOrFailure(String message) {
    }

    /** Asks for the e-mail address the subscription offer is to be sent to. */
    default void displayInputEmail(SubscriptionInterface requester, String htmlMessage, String defaultEmail) {
    }

    /** The subscription cannot be renewed any more: shows the message. */
    default void onTerminal(String message) {
        onSuccessOrFailure(message);
    }

    @Override
    default boolean isAdded() {
        return false;
    }

    @Override
    default void show(FragmentManager fragmentManager, String tag) {
    }

    @Override
    default void dismiss() {
    }
}
