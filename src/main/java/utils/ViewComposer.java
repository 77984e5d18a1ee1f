/*
 * Creates the view for a fragment from an inflater, an optional parent container and the menu view
 * model; the result may be null.
 */
package utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

public interface ViewComposer {

    @Nullable
    View composeView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, MenuViewModel viewModel, Fragment fragment);
}
