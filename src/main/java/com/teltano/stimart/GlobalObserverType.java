/*
 * The kinds of change GlobalObserver can send; RESUME_GAME is the only one.
 */
package com.teltano.stimart;

public enum GlobalObserverType {
    RESUME_GAME
}
