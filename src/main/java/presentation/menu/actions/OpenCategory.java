/*
 * Opens a page for a game category, built as a nested fragment shown in the child fragment manager
 * of the fragment the games adapter belongs to. For a plain category, one untitled section lists
 * that category's games using the adapter given at construction. The multiplayer category instead
 * gets three titled sections: online, face to face and buzzer. Every section runs the same
 * openGame action on its tiles, and any section with no games is hidden.
 */
package presentation.menu.actions;

import android.content.Context;

import com.teltano.games.legacy.games.breaktime.adapters.GamesAdapter;
import com.teltano.games.presentation.menu.NestedFragment;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.TextSizeComposer;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.games.utils.MultiplayerCategory;
import com.teltano.stimart.papy.R;

import java.util.ArrayList;
import java.util.List;

import presentation.main.builders.SectionBuilder;

import utils.ComposerUtils;

/**
 * Opens the page of a game category: the visible games of the category (array
 * games_of_category_&lt;category&gt;), each tile running the openGame action. The "Multiplayer"
 * category lists the games by way of playing together: online, face to face, with buzzers.
 */
public class OpenCategory implements com.teltano.games.legacy.common.utils.IAction<String> {

    /**
     * Compared ignoring case, so "multiplayer" also matches.
     */
    static final String MULTIPLAYER = "Multiplayer";

    private final GamesAdapter gamesAdapter;
    private final openGame action;
    private final MenuViewModel menuViewModel;
    private final Sliding sliding;

    public OpenCategory(GamesAdapter gamesAdapter, openGame action, MenuViewModel menuViewModel, Sliding sliding) {
        this.gamesAdapter = gamesAdapter;
        this.action = action;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
    }

    @Override
    public void action(TouchType touchType, String category) {
        // A null category opens nothing.
        if (category == null) {
            return;
        }
        // The adapter hands back its fragment; it supplies both the context and the manager that
        // shows the page.
        androidx.fragment.app.Fragment fragment = gamesAdapter.getFragmentManager();
        Context context = fragment.requireContext();
        List<Section> sections = new ArrayList<>();
        String title;
        // Each of the three sections gets a new GamesAdapter with the same recycler view type as
        // the given one, rather than sharing gamesAdapter.
        if (category.equalsIgnoreCase(MULTIPLAYER)) {
            title = context.getString(R.string.menu_multiplayer);
            sections.add(gamesSection(context.getString(R.string.menu_multiplayer_online),
                    ComposerUtils.getGamesOfMultiplayerCategory(context, MultiplayerCategory.ONLINE),
                    new GamesAdapter(context, fragment, gamesAdapter.getRecyclerViewType()), action));
            sections.add(gamesSection(context.getString(R.string.menu_multiplayer_face_to_face),
                    ComposerUtils.getGamesOfMultiplayerCategory(context, MultiplayerCategory.FACE_TO_FACE),
                    new GamesAdapter(context, fragment, gamesAdapter.getRecyclerViewType()), action));
            sections.add(gamesSection(context.getString(R.string.menu_multiplayer_buzzer),
                    ComposerUtils.getGamesOfMultiplayerCategory(context, MultiplayerCategory.BUZZER),
                    new GamesAdapter(context, fragment, gamesAdapter.getRecyclerViewType()), action));
        } else {
            // For example, category "Memory" looks up the string "menu_categorie_memory_title"; an
            // id of 0 means no such string, and the raw category name becomes the title.
            int titleId = ComposerUtils.getResIdByName(context, "menu_categorie_" + category.toLowerCase() + "_title", "string");
            title = titleId != 0 ? context.getString(titleId) : category;
            sections.add(gamesSection(null,
                    ComposerUtils.getGamesOfCategory(context, category), gamesAdapter, action));
        }
        NestedFragment page = NestedFragment.newInstance();
        // No description is passed; only the title and the sections.
        page.setData(title, null, sections, menuViewModel, sliding);
        page.show(fragment.getChildFragmentManager(), "NestedFragment");
    }

    /** A section listing the given games as tiles; hidden when there is none. */
    static Section gamesSection(String title, List<String> games, GamesAdapter adapter, openGame action) {
        // Precondition: games is not null, since isEmpty is called on it. An empty list builds a
        // hidden section.
        return SectionBuilder.create(title, TextSizeComposer.DEFAULT_SIZE_TEXT, adapter)
                .withCustomData(games, action)
                .hide(games.isEmpty())
                .build();
    }
}
