package com.teltano.games.presentation.menu;

/**
 * Text sizes of the menu titles, in sp.
 */
public enum TextSizeComposer {
    SMALL_SIZE_TEXT(14f),
    DEFAULT_SIZE_TEXT(18f),
    BIG_SIZE_TEXT(24f);

    private final float textSize;

    TextSizeComposer(float textSize) {
        this.textSize = textSize;
    }

    /** The size in sp (use with TypedValue.COMPLEX_UNIT_SP). */
    public float getTextSize() {
        return textSize;
    }
}
