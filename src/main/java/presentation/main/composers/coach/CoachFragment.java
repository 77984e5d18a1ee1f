/*
 * Shows the coach screen. onCreateView builds a fresh description with CoachComposer, composes it
 * into views, and wraps the view in a ComposerController that later events use to reveal and
 * refill sections. The two observers in onViewCreated rely on that controller, which onCreateView
 * has already set. After a resource sync, cognitive functions are reloaded and the
 * cognitive-function and recommendation sections are shown with new data when their lists have
 * items. A games event refreshes recommendations whenever a person is set.
 */
package presentation.main.composers.coach;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltano.games.legacy.common.utils.CognitiveFunctionManager;
import com.teltano.games.presentation.menu.SectionTag;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.tools.Tools;

import utils.ComposerController;
import utils.ComposerUtils;
import utils.ViewComposer;

public class CoachFragment extends Fragment {

    private static final String TAG = "CoachFragment";

    private MenuViewModel menuViewModel;
    private ComposerController composerController;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // Vector drawables from resources are enabled before super.onCreate, so the setting is on
        // before any view of this fragment is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(bundle);

        Tools.adjustFontScale(requireActivity(), this.getResources().getConfiguration());

        // The view model is scoped to the activity, so this fragment shares the same MenuViewModel
        // instance with the other fragments of that activity.
        menuViewModel = new ViewModelProvider(requireActivity()).get(MenuViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewComposer composer = new CoachComposer().compose(requireActivity(), menuViewModel, this);
        View view = composer.composeView(inflater, container, menuViewModel, this);

        this.composerController = new ComposerController(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view's lifecycle is the owner, so this observer is removed when the fragment's view
        // is destroyed, and each onViewCreated registers a fresh one.
        menuViewModel.getSyncResFinished().observe(getViewLifecycleOwner(), o -> {
            Log.d(TAG, "EVENT (SyncResFinished) : " + o);

            // The account is loaded from the view model's shared preferences on each event, and
            // the cognitive functions are set up from the JSON before the lists below are read.
            CognitiveFunctionManager.initCognitiveFunctionWithJson("cognitiveFunctions", Account.loadAccount(menuViewModel.getSharedPrefs()));
                if (!ComposerUtils.getCognitiveFunctions().isEmpty()) {
                    this.composerController.showSection(SectionTag.COGNITIVE_FUNCTION);
                    this.composerController.updateCustomData(SectionTag.COGNITIVE_FUNCTION, ComposerUtils.getCognitiveFunctions());
                }

                // A current person is required here as well, as in the rule that hides this
                // section at compose time.
                if (!ComposerUtils.getRecommendations().isEmpty() && Person.currentPerson != null) {
                    this.composerController.showSection(SectionTag.RECOMMENDATION);
                    this.composerController.updateCustomData(SectionTag.RECOMMENDATION, ComposerUtils.getRecommendations());
                }
            }
        );

        menuViewModel.getEventGamesLiveData().observe(getViewLifecycleOwner(), o -> {
            // Only a current person is checked here; the recommendations list is passed as it is,
            // whether or not it has items.
            if (Person.currentPerson != null) {
                this.composerController.showSection(SectionTag.RECOMMENDATION);
                this.composerController.updateCustomData(SectionTag.RECOMMENDATION, ComposerUtils.getRecommendations());
            }
        });
    }
}
