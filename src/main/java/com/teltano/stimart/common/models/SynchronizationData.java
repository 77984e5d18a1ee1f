package com.teltano.stimart.common.models;

import com.brimevel.platform.SynchroInterface;

/**
 * A synchronisation that SynchronizationLauncher can run in a SynchronizationTask: the data
 * (persons and results) or the resources synchronisation built by the SynchronizationFactory.
 */
public interface SynchronizationData extends SynchroInterface {
}
