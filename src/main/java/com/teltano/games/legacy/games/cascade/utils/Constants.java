package com.teltano.games.legacy.games.cascade.utils;

import com.teltano.stimart.common.models.ScreenSize;

/**
 * The cascade screens are designed on a 100 x 100 grid of units covering the screen: a width of 8
 * units is 8 % of the screen width, a height of 15 units 15 % of its height.
 */
public class Constants {

    public static final int DESIGN_WIDTH = 100;
    public static final int DESIGN_HEIGHT = 100;

    private Constants() {
    }

    /** Design width units to pixels. */
    public static int toWidthRate(int units) {
        return Math.round(ScreenSize.screenWidth * units / (float) DESIGN_WIDTH);
    }

    /** Design height units to pixels. */
    public static int toHeightRate(int units) {
        return Math.round(ScreenSize.screenHeight * units / (float) DESIGN_HEIGHT);
    }
}
