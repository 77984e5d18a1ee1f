package com.brimevel.platform;

/** Choices offered when the free tries of visit mode are used up. */
public interface VisitModeInterface {

    void onVisitModeQuitApp();

    void onVisitModeBackToMenu();
}
