package com.brimevel.platform;

import com.brimevel.account.Account;

import org.json.JSONObject;

/**
 * Requester of the account dialogs (connect, sign up, visit) and of the account server tasks.
 * Error codes are those of the server protocol (1-8 form checks, 11-34 server answers, 18 no
 * reply, 99 undefined).
 */
public interface SignUpOrConnectInterface {

    /** Kind of account being created. */
    enum AccountType {
        INDIVIDUAL,
        PROFESSIONAL,
        INSTITUTION
    }

    void onError(int errorCode);

    void onLoginSuccess(JSONObject jsonObject);

    /** step 0: the server created the account (its data in jsonObject); 1: the user closes the success view. */
    void onCreateAccountSuccess(int step, JSONObject jsonObject);

    void logIn(String pseudoOrEmail, String password);

    void createAccount(Account account);

    void attachToInstitution(String email, String name, String city, String message);

    void setAccountType(AccountType accountType);

    /** Shows the log-in form. */
    void doConnect(int connectionType);

    /** Shows the sign-up form of the type (ConnectionConstants.PARTICULAR, PROFESSIONAL, INSTITUTION). */
    void doSignUp(int connectionType);

    /** Goes on without an account. */
    void doVisit();

    /** Lets the user choose the kind of account to create. */
    void doSelectTypeForSignUp(boolean gotoSubscribe);

    /** The user left the chooser. */
    void onReturn();
}
