package com.teltano.games.presentation.menu;

/**
 * Whether a screen opens its sub-pages in the side pane of a sliding layout (on a tablet in
 * landscape) or as separate pages.
 */
public enum Sliding {
    SLIDING_ACTIVE(true),
    SLIDING_INACTIVE(false);

    private final boolean state;

    Sliding(boolean state) {
        this.state = state;
    }

    /** True for SLIDING_ACTIVE. */
    public boolean getState() {
        return state;
    }
}
