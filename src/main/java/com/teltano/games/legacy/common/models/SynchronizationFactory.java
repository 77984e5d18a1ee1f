package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimevel.platform.SynchroFinishInterface;
import com.teltano.games.legacy.common.server.SynchronizationData;
import com.teltano.games.legacy.common.server.SynchronizationResources;

/**
 * Builds the synchronisation of a value type for SynchronizationLauncher: "data" (persons and
 * results) or "resources" (downloaded content, from a step when an earlier download stopped).
 */
public class SynchronizationFactory {

    public SynchronizationFactory() {
    }

    /**
     * @param progressListener told of the progress of a resources download (may be null)
     * @return the synchronisation, or null for an unknown value type
     */
    public com.teltano.stimart.common.models.SynchronizationData getSynchronization(Context context, SharedPreferences sharedPreferences,
                                                                                    String valueType, int step,
                                                                                    SynchroFinishInterface progressListener) {
        if ("data".equals(valueType)) {
            return new SynchronizationData(context, sharedPreferences, "data");
        } else if ("resources".equals(valueType)) {
            return new SynchronizationResources(context, sharedPreferences, step, progressListener);
        }
        return null;
    }
}
