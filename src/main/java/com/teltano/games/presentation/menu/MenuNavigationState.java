package com.teltano.games.presentation.menu;

import androidx.fragment.app.Fragment;

/**
 * The tab fragment shown in the main menu and the one shown before it.
 */
public class MenuNavigationState {

    private final Fragment currentFragment;
    private final Fragment lastFragment;

    public MenuNavigationState(Fragment currentFragment, Fragment lastFragment) {
        this.currentFragment = currentFragment;
        this.lastFragment = lastFragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public Fragment getLastFragment() {
        return lastFragment;
    }
}
