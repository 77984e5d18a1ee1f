package com.teltano.games.legacy.common.server;

/**
 * Outcome of a picture upload (SendPictureAsyncTask), reported on the UI thread.
 */
public interface SendPictureInterface {

    void onSuccess(String result);

    void onError(String error);
}
