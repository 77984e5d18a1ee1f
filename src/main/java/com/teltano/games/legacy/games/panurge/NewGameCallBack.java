package com.teltano.games.legacy.games.panurge;

/**
 * Told when a new game must start (the field is ready or the player asked for a new game).
 */
public interface NewGameCallBack {
    void onNewGame();
}
