package com.brimevel.platform;

/** Receives the numeric error codes of the server protocol. */
public interface ErrorCodeInterface {

    void onError(int errorCode);
}
