package com.teltano.stimart.common.models;

/**
 * Decides, for the current game, which screen really opens when the standard navigation chain asks
 * for nextClass. Set on Game with Game.setSequenceManager.
 */
public interface GameHelperInterface {
    Class changeStandardActivitySequence(Class nextClass) throws ClassNotFoundException;
}
