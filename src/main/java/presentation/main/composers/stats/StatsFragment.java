package presentation.main.composers.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltano.games.presentation.menu.SectionTag;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.common.models.Person;
import com.brimevel.tools.Tools;

import java.util.Collections;

import utils.ComposerController;
import utils.ComposerUtils;
import utils.ViewComposer;

/**
 * Stats tab: builds its view through StatsComposer. The view is built again when another profile
 * is chosen and when the tab comes back to the screen (e.g. after the detailed statistics or a
 * game), so the cards show current data; a newly recorded mood only refreshes the mood section.
 */
public class StatsFragment extends Fragment {

    private MenuViewModel menuViewModel;
    private ComposerController composerController;
    private FrameLayout rootView;
    /** Id of the profile the view was built for, null when none. */
    private Integer composedPersonId;
    private boolean resumedOnce;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        Tools.adjustFontScale(requireContext(), getResources().getConfiguration());
        menuViewModel = new ViewModelProvider(requireActivity()).get(MenuViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(requireContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        compose(inflater);
        return rootView;
    }

    private void compose(LayoutInflater inflater) {
        final ViewComposer composer = new StatsComposer().compose(requireActivity(), menuViewModel, this);
        View view = composer.composeView(inflater, rootView, menuViewModel, this);
        rootView.removeAllViews();
        rootView.addView(view);
        composerController = new ComposerController(view);
        composedPersonId = Person.currentPerson != null ? Person.currentPerson.getId() : null;
    }

    private boolean isComposedForCurrentPerson() {
        Integer currentId = Person.currentPerson != null ? Person.currentPerson.getId() : null;
        return composedPersonId == null ? currentId == null : composedPersonId.equals(currentId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A profile picked or created in the profile sheet.
        menuViewModel.getProfileChoose().observe(getViewLifecycleOwner(), person -> {
            if (!isComposedForCurrentPerson()) {
                compose(getLayoutInflater());
            }
        });

        // A mood recorded in the mood sheet (or the last mood read at start).
        menuViewModel.getLastMood().observe(getViewLifecycleOwner(), result -> {
            if (result != null && Person.currentPerson != null && result.getPersonId() == Person.currentPerson.getId()) {
                composerController.updateCustomData(SectionTag.MOOD_SECTION, Collections.singletonList(ComposerUtils.getMood(result)));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumedOnce) {
            compose(getLayoutInflater());
        }
        resumedOnce = true;
    }
}
