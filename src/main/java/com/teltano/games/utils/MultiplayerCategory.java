package com.teltano.games.utils;

/**
 * The ways several players can play a game: online against another player, face to face on one
 * screen, or with buzzers.
 */
public enum MultiplayerCategory {
    ONLINE, FACE_TO_FACE, BUZZER
}
