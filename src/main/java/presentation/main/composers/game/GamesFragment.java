/*
 * Hosts the games tab. onCreate fetches the activity-scoped MenuViewModel, and onCreateView asks
 * GamesComposer for the screen description and inflates it. A ComposerController over the
 * resulting root view then lets sections change in place. onViewCreated observes the subscription
 * state and hides the subscription section when it becomes valid. The observer relies on
 * composerController being set in onCreateView, which the fragment lifecycle runs first.
 */
package presentation.main.composers.game;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.presentation.menu.SectionTag;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.common.models.Person;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import utils.ComposerController;

public class GamesFragment extends Fragment {

    private static final String TAG = "GamesFragment";

    private presentation.main.components.Fragment<GamesFragment> composer;
    private MenuViewModel menuViewModel;
    private View rootView;
    private ComposerController composerController;
    private final Handler waitingAction = new Handler();
    private Runnable waitToShow;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so vector drawables from resources are enabled for everything
        // created afterwards.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        Tools.adjustFontScale(requireContext(), getResources().getConfiguration());
        // Keyed to the activity, so this fragment shares one MenuViewModel with the activity and
        // its other fragments.
        menuViewModel = new ViewModelProvider(requireActivity()).get(MenuViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recomposed on every view creation, so returning to the fragment rebuilds the sections
        // from current data.
        composer = new GamesComposer().compose(requireActivity(), menuViewModel, this);
        rootView = composer.composeView(inflater, container, menuViewModel, this);
        // Built over the inflated root; the hideSection call in onViewCreated goes through it.
        composerController = new ComposerController(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observed on the view's lifecycle. Only a true value acts: the
        // subscription section is hidden, and a later false does not show it again.
        menuViewModel.getSubscribeValidly().observe(getViewLifecycleOwner(), subscribeValidly -> {
            Log.d(TAG, "getSubscribeValidly : " + subscribeValidly);
            if (subscribeValidly) {
                composerController.hideSection(SectionTag.SUBSCRIPTION_SECTION);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns mnemonics for the game numbers in the first row of the play-count array, in the
     * order that row lists them; an empty first row gives an empty list.
     */
    private List getMostPlayedGames(Person currentPerson) {
        List<String> mostPlayedGames = new ArrayList<>();

        if (currentPerson != null) {
            menuViewModel.getExtractorGames().open();

            int[][] resultGames = menuViewModel.getExtractorGames().getNbPlaysPerGames(Person.currentPerson.getId(), -1);

            // Vérifier l'ensemble de résultats
            if (resultGames[0].length != 0) {
                // Récupérer les mnémoniques des jeux joués
                for (int i = 0; i < resultGames[0].length; i++) {
                    mostPlayedGames.add(Game.getGameMnemoByNumber(resultGames[0][i]));
                }
            }
        }

        menuViewModel.getExtractorGames().close();
        return mostPlayedGames;

    }

}
