package com.teltano.games.legacy.common.utils;

import android.view.View;

import com.teltano.games.presentation.menu.Sliding;

/**
 * Action run by a menu element (badge, banner, section item, "see all" link, settings row). Each
 * caller uses the form that carries what it knows; an action overrides the forms it answers to.
 * A form that an action does not override does nothing.
 *
 * @param <T> the type of the item the action is run for (a game mnemonic, a category, a Section, ...)
 */
public interface IAction<T> {

    /** How the element was touched. */
    enum TouchType {
        SOFT, LONG
    }

    default void action(TouchType touchType) {
    }

    default void action(TouchType touchType, T param) {
    }

    default void action(TouchType touchType, T param, View view) {
    }

    default void action(TouchType touchType, T param, View view, boolean resetOnResumeGame) {
    }

    default void action(TouchType touchType, T param, Sliding sliding) {
    }

    default void action(TouchType touchType, T param, Sliding sliding, View view, int itemPosition, int itemCount) {
    }
}
