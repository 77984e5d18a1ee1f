package com.brimevel.platform;

/**
 * A synchronisation with the server, run in the background by SynchronizationTask:
 * authorizeSynchro(), then doSynchro(step) (which goes through its own next steps), then
 * endOfSynchro() (null when the server did not answer).
 */
public interface SynchroInterface {

    boolean authorizeSynchro();

    String endOfSynchro();

    void doSynchro(int step) throws Exception;

    void nextStepSynchro() throws Exception;

    void onSynchroSuccess(int nbResults);

    void onSynchroFailure();

    void manageResultOfResourcesDownload();

    void onError(int errorCode);
}
