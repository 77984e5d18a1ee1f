/*
 * Extends the shared synchronization launcher so that an auto-launched "resources" sync reports to
 * a static SynchronizationListener instead of the base dialog. In that case hideDialog returns
 * true, and the start, progress and error events go to the listener. The listener is called
 * without a null check, so setLauncherListener must run before such a sync starts.
 */
package com.teltano.games.legacy.common.activities;

import android.content.Context;

import com.teltano.games.legacy.common.utils.SynchronizationListener;

public class SynchronizationLauncher extends com.teltano.stimart.common.activities.SynchronizationLauncher {

    private boolean isBottomNavMain;
    /**
     * Static, so it is shared by every launcher instance and the last listener set wins.
     */
    private static SynchronizationListener synchronizationListener;


    /**
     * With this constructor isBottomNavMain stays false.
     */
    public SynchronizationLauncher(Context context, boolean autoLaunch, int originalActivityLayoutResourceId, String valueType, String synchronizationType, String defaultMessage, SynchronizationRequester requestSynchronization) {
        super(context, autoLaunch, originalActivityLayoutResourceId, valueType, synchronizationType, defaultMessage, requestSynchronization);
    }

    public SynchronizationLauncher(Context context, boolean isBottomNavMain, boolean autoLaunch, int originalActivityLayoutResourceId, String valueType, String synchronizationType, String defaultMessage, SynchronizationRequester requestSynchronization) {
        super(context, autoLaunch, originalActivityLayoutResourceId, valueType, synchronizationType, defaultMessage, requestSynchronization);
        this.isBottomNavMain = isBottomNavMain;
    }

    @Override
    protected boolean hideDialog() {
        return autoLaunch && valueType.equals("resources");
    }

    @Override
    protected boolean bottomNavMain() {
        return isBottomNavMain;
    }

    public static void setLauncherListener(SynchronizationListener synchroListener){
        synchronizationListener = synchroListener;
    }

    @Override
    protected void launch(String valueType, int originalActivityLayoutResourceId) {
        super.launch(valueType, originalActivityLayoutResourceId);
        if (autoLaunch && valueType.equals("resources")) {
            synchronizationListener.startSynchro();
        }
    }

    @Override
    public void setSynchroProgress(int progress){

        // Progress goes either to the listener or to the base class, never to both.
        if (autoLaunch && valueType.equals("resources")){
            synchronizationListener.setProgress(progress);
        }else {
            super.setSynchroProgress(progress);
        }
    }

    @Override
    public void onSynchroFinish(int syncResult){

        super.onSynchroFinish(syncResult);
        // Unlike the other hooks this one does not check autoLaunch, so a manual resources sync
        // also notifies the listener.
        if (valueType.equals("resources"))
            synchronizationListener.onProgressFinished();
    }

    @Override
    public void onError(){
        super.onError();
        if(autoLaunch && valueType.equals("resources"))
            synchronizationListener.onError();
    }


}
