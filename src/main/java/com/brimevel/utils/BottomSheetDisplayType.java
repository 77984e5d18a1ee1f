package com.brimevel.utils;

/**
 * Size of a bottom sheet: its minimum height as a fraction of the screen height, and (on tablets)
 * its width as the screen width divided by the width value.
 */
public enum BottomSheetDisplayType {
    DEFAULT_DISPLAYING(0.5f, 1.5f),
    FULL_SCREEN_DISPLAYING(1.0f, 1.0f);

    private final float heightValue;
    private final float widthValue;

    BottomSheetDisplayType(float heightValue, float widthValue) {
        this.heightValue = heightValue;
        this.widthValue = widthValue;
    }

    public float getHeightValue() {
        return heightValue;
    }

    public float getWidthValue() {
        return widthValue;
    }
}
