package com.teltano.games.legacy.common.utils;

/**
 * Follows an automatic resources synchronisation (see the games SynchronizationLauncher). The
 * calls may come from a background thread.
 */
public interface SynchronizationListener {
    void startSynchro();

    void setProgress(int progress);

    void onProgressFinished();

    void onError();
}
