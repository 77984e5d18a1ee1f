/*
 * Opens a page for one cognitive function, found by its mnemonic among those
 * CognitiveFunctionManager lists. Its games are taken in descending intensity order and kept only
 * when available; names are upper-cased. They fill a single untitled section through
 * OpenCategory.gamesSection, so the section is hidden when none remain. The page shows the
 * function's name and description and is displayed through the games adapter's fragment.
 */
package presentation.menu.actions;

import android.content.Context;

import com.teltano.games.legacy.common.models.CognitiveFunction;
import com.teltano.games.legacy.common.utils.CognitiveFunctionManager;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.games.breaktime.adapters.GamesAdapter;
import com.teltano.games.presentation.menu.NestedFragment;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

import java.util.ArrayList;
import java.util.List;

import utils.ComposerUtils;

/**
 * Opens the page of a cognitive function: its description and the visible games that work it,
 * the games that work it most first, each tile running the openGame action.
 */
public class OpenCognitiveFunc implements IAction<String> {

    private final GamesAdapter gamesAdapter;
    private final openGame action;
    private final MenuViewModel menuViewModel;
    private final Sliding sliding;
    private final Context context;

    public OpenCognitiveFunc(GamesAdapter gamesAdapter, openGame action, MenuViewModel menuViewModel, Sliding sliding, Context context) {
        this.gamesAdapter = gamesAdapter;
        this.action = action;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
        this.context = context;
    }

    @Override
    public void action(TouchType touchType, String mnemonic) {
        CognitiveFunction cognitiveFunction = null;
        // Linear search; the first function whose mnemonic equals the argument wins. An unknown or
        // null mnemonic finds nothing.
        for (CognitiveFunction function : CognitiveFunctionManager.getCognitiveFunction()) {
            if (function.getMnemonic().equals(mnemonic)) {
                cognitiveFunction = function;
                break;
            }
        }
        // No matching function means no page is opened.
        if (cognitiveFunction == null) {
            return;
        }
        // Built before the availability checks below, as StatsComposer does before its
        // ComposerUtils calls.
        new ComposerUtils(context);
        List<String> games = new ArrayList<>();
        // Iteration keeps the order of sortedByIntensityDesc, so games that work the function most
        // come first. The upper-cased name is used both for the check and for the tile.
        for (String game : cognitiveFunction.sortedByIntensityDesc().keySet()) {
            if (ComposerUtils.isGameAvailable(game.toUpperCase())) {
                games.add(game.toUpperCase());
            }
        }
        List<Section> sections = new ArrayList<>();
        sections.add(OpenCategory.gamesSection(null, games, gamesAdapter, action));

        NestedFragment page = NestedFragment.newInstance();
        // Unlike OpenCategory, the description is passed as well as the name.
        page.setData(cognitiveFunction.getName(), cognitiveFunction.getDescription(), sections, menuViewModel, sliding);
        page.show(gamesAdapter.getFragmentManager().getChildFragmentManager(), "NestedFragment");
    }
}
