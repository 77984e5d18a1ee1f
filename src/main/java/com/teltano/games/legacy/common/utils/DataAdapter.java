package com.teltano.games.legacy.common.utils;

import androidx.fragment.app.Fragment;

import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

/**
 * Adapter of one menu section. The section factory hands it its section, and the composer
 * controller hands it new data later.
 *
 * @param <T> the type of the items the adapter shows
 */
public interface DataAdapter<T> {

    /** Gives the adapter its section (custom data, sub-sections, action) when the section is built. */
    default void setData(Section section, MenuViewModel menuViewModel, Sliding sliding) {
    }

    /** Replaces the data of the section (custom data or sub-sections) once it is shown. */
    default void setData(Section section) {
    }

    /** The fragment that hosts the section (its child fragment manager shows the sub-pages). */
    Fragment getFragmentManager();

    /** How the items of the section are laid out. */
    TypeOfRecycler getRecyclerViewType();
}
