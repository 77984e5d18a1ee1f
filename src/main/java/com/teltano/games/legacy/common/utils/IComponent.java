package com.teltano.games.legacy.common.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

/**
 * One part of a menu screen (app bar, badge, banner, body) that builds its view.
 */
public interface IComponent {

    /** Builds the view of the component; a component that builds none returns null. */
    default View getView(LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, Fragment parentFragment) {
        return null;
    }

    /**
     * Builds the view of the component when it needs the whole screen's view (rootView) too. A
     * component that does not need it builds the same view as the form without rootView.
     */
    default View getView(View rootView, LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, Fragment parentFragment) {
        return getView(inflater, container, menuViewModel, parentFragment);
    }
}
