/*
 * Starts a synchronization of the given type through the legacy SynchronizationLauncher, or shows
 * the no_synchro_in_visit_mode toast when visitId is -1. A resource synchronization also needs
 * external-storage write permission on Android 10 (Q) and below. Without that permission, a
 * permission dialog is shown and the synchronization is not started.
 */
package com.teltano.games.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.stimart.common.activities.SynchronizationLauncher;
import com.brimevel.tools.Tools;

public class SyncUtils {


    public static void  synchro(int visitId, SyncType syncMode, Context context, SynchronizationLauncher.SynchronizationRequester requester) {
        if(visitId!= -1) {
            Log.i("ComposerUtils", "synchro : "+syncMode.getType());
            com.teltano.games.legacy.common.activities.SynchronizationLauncher synchronizationLauncher = new com.teltano.games.legacy.common.activities.SynchronizationLauncher(context, true, 0, syncMode.getType(), null, null, requester);
            if (syncMode.getType().equals(SyncType.RESOURCES.getType())) {
                // Above Q the permission is never checked, so the launcher always starts there.
                if (!Tools.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    com.teltano.stimart.utils.Tools.showRequestPermissionDialog(context, false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    synchronizationLauncher.start();
                }

            } else {
                synchronizationLauncher.start();
            }
        }
        else
            Tools.showToastBackgroundWhite(context, context.getString(R.string.no_synchro_in_visit_mode));
    }

}
