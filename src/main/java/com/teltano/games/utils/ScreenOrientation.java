package com.teltano.games.utils;

/**
 * Orientation of the screen a set of coordinates is designed for.
 */
public enum ScreenOrientation {
    LANDSCAPE, PORTRAIT
}
