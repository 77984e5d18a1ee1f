/*
 * Builds the app's own Fragment component from a context, the menu view model and an AndroidX host
 * fragment.
 */
package utils;

import android.content.Context;

import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

import presentation.main.components.Fragment;

public interface IComposer {
    Fragment compose(Context context, MenuViewModel menuViewModel, androidx.fragment.app.Fragment fragment);
}
