package com.brimevel.platform;

/**
 * An action run in the background by UpdatePersonTask: authorizedAction(), doAction(), then
 * endOfAction() tells the outcome ("0..." = done, otherwise an error code).
 */
public interface GenericActionInterface {

    boolean authorizedAction();

    void doAction();

    String endOfAction();

    void onError(int errorCode);

    void onActionSuccess(int nbResults);

    void onActionFailure();
}
