package com.brimevel.platform;

/**
 * Listener of a synchronisation run by SynchronizationTask. The task calls onSynchroFinish on the
 * main thread; onStepFinish and setSynchroProgress may come from the synchronisation thread.
 */
public interface SynchroFinishInterface {

    /** End of the synchronisation: 0 done, 8 failed (not authorised, no server, error). */
    void onSynchroFinish(int result);

    void onStepFinish(int step);

    /** Progress in percent. */
    void setSynchroProgress(int progress);

    void onError();
}
