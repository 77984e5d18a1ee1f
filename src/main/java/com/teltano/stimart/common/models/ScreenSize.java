package com.teltano.stimart.common.models;

/**
 * Screen size of the device, filled by GameActivity. screenSizeW and screenSizeH scale layout
 * values given for a 1280 x 800 reference screen; buttonSize is a button size in those units.
 */
public class ScreenSize {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float screenSizeW = 1.0f;
    public static float screenSizeH = 1.0f;
    public static int[] buttonSize = new int[]{300, 120};
}
