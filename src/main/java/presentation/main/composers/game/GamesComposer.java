/*
 * Builds the games tab as a Fragment<GamesFragment> description that GamesFragment inflates each
 * time it creates its view. compose gathers data from MenuViewModel, ComposerUtils and
 * Person.currentPerson, then feeds it through FragmentBuilder into three parts: an app bar with a
 * profiles badge, a daily-game banner header, and a body of six sections. Each section pairs an
 * adapter with its data and a tap action, and a hide flag computed here decides whether it shows.
 * Most-played mnemonics go through getFilteredStrings first, which folds GEO_LOCAL_US and
 * GEO_LOCAL_EU into GEO_LOCAL.
 */
package presentation.main.composers.game;

import android.content.Context;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.legacy.games.breaktime.adapters.GamesAdapter;
import com.teltano.games.presentation.menu.DailyGame;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.SectionTag;
import com.teltano.games.presentation.menu.SeeAllBuilder;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.TextSizeComposer;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.games.utils.OrientationUtils;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;
import com.teltano.stimart.utils.SubscribeAndAddAccount;
import com.brimevel.account.Account;
import com.brimevel.utils.SubscriptionBottomSheet;

import features.profiles.ProfilesBottomSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import presentation.main.builders.AppBarBuilder;
import presentation.main.builders.BadgeAppBarBuilder;
import presentation.main.builders.BannerBuilder;
import presentation.main.builders.BodyBuilder;
import presentation.main.builders.FragmentBuilder;
import presentation.main.builders.SectionBuilder;
import presentation.main.components.Fragment;
import presentation.menu.actions.OpenCategory;
import presentation.menu.actions.OpenDialog;
import presentation.menu.actions.OpenMore;
import presentation.menu.actions.openGame;
import presentation.menu.adapters.BigSectionAdapter;
import presentation.menu.adapters.CategoryAdapter;
import presentation.menu.adapters.GameToResumeAdapter;
import presentation.menu.adapters.SubscriptionInfoAdapter;

import utils.ComposeView;
import utils.ComposerUtils;
import utils.IComposer;

/**
 * Has no fields, so all state comes from the arguments and from static data read during compose.
 */
public class GamesComposer implements IComposer {

    /**
     * The fragment supplies the child FragmentManager for every dialog and openGame action, so it
     * must be attached when this runs; getChildFragmentManager throws otherwise.
     */
    @Override
    public Fragment<GamesFragment> compose(Context context, MenuViewModel viewModel, androidx.fragment.app.Fragment fragment) {

        // The instance is not kept, so only what its constructor does with context matters here,
        // before the static ComposerUtils calls below.
        new ComposerUtils(context);
        FragmentBuilder<GamesFragment> sections = new FragmentBuilder<>("games_fragment");

        // Read once, so the banner's text, icon and open action all come from the same DailyGame.
        DailyGame dailyGames = viewModel.getDailyGame(context);

        SubscribeAndAddAccount subscribeAndAddAccount = new SubscribeAndAddAccount(context);

        // Starts empty so the favorite and most-played titles still get a non-null String.format
        // argument when there is no current person or no first name.
        String name = "";
        if (Person.currentPerson != null && Person.currentPerson.getFirstName() != null) {
            name = Person.currentPerson.getFirstName();
        }

        // Raw List: it goes straight to the favorite section as data, and its emptiness drives two
        // hide flags.
        List favoriteGame = ComposerUtils.favoriteGames();
        List<String> mostPlayedGames = ComposerUtils.mostPlayedGames();

        // Filtered only for display. The most-played hide flag tests the unfiltered list, which
        // gives the same answer because filtering returns an empty list only for empty input; any
        // GEO_LOCAL_US or GEO_LOCAL_EU item becomes GEO_LOCAL.
        List<String> filteredGames = getFilteredStrings(mostPlayedGames);

        // getIdentifier finds the drawable by name at run time and returns 0 when no such resource
        // exists; the id goes to SubscriptionBottomSheet.
        int coachAdvantage = context.getResources().getIdentifier("coach_advantage", "drawable", context.getPackageName());

        SlidingPaneLayout slidingPaneLayout = new SlidingPaneLayout(context);

        // The badge opens ProfilesBottomSheet as a dialog built on the same viewModel given to
        // compose.
        sections.withAppBar(AppBarBuilder.create(context.getString(R.string.tab_title_games))
                .withBadge(
                        BadgeAppBarBuilder.create()
                                .withAction(new OpenDialog<>(new ProfilesBottomSheet(viewModel, context, fragment.getChildFragmentManager())))
                                .build()
                )
                .build());

        // The top text is a fixed label, while the bottom text, icon and action come from the
        // daily game. This is the only openGame in compose built with a mnemo; those in the
        // sections receive none.
        sections.withHeader(BannerBuilder.create(R.drawable.coach)
                .withTopText(context.getString(com.teltano.games.R.string.menu_daily_game))
                .withBottomText(dailyGames.getNameOfGame())
                .withCustomView(
                        ComposeView.withRoundedIconBackground(
                                context,
                                dailyGames.getIconOfGame()
                        )
                )
                .withAction(new openGame(viewModel, context, fragment.getChildFragmentManager(), dailyGames.getMnemo()))
                .build());

        // The six sections are subscription info, games to resume, categories, favorites, most
        // played and all games. Account.loadAccount and getGameToResume each run twice, once for
        // the data and once for the hide flag, so the flag matches the data only if the stored
        // state does not change in between. Most played is hidden whenever favorites exist, so at
        // most one of the two shows. The category and all-games sections each get a second adapter
        // for their see-all screen. For all games, its recycler type checks tablet landscape
        // first, then landscape, then portrait, and falls back to FLEX.
        sections.withBody(BodyBuilder.create(slidingPaneLayout, new Section[]{
                        SectionBuilder.create(
                                SectionTag.SUBSCRIPTION_SECTION,
                                new SubscriptionInfoAdapter(viewModel, fragment, TypeOfRecycler.CENTER))
                                .withCustomData(
                                        Collections.singletonList(ComposerUtils.getSubscriptionInfo(
                                                Account.loadAccount(viewModel.getSharedPrefs()), context)),
                                        new OpenDialog(
                                                new SubscriptionBottomSheet(
                                                        context,
                                                        subscribeAndAddAccount,
                                                        coachAdvantage
                                                )))
                                .hide(ComposerUtils.shouldHideSubscriptionInfo(
                                        viewModel.getAppManager().isSubscriptionValid(),
                                        Account.loadAccount(viewModel.getSharedPrefs())))
                                .build(),
                        SectionBuilder.create(
                                SectionTag.GAME_TO_RESUME,
                                context.getString(R.string.resume_saved_games),
                                TextSizeComposer.DEFAULT_SIZE_TEXT,
                                new GameToResumeAdapter(context, viewModel, fragment, TypeOfRecycler.HORIZONTAL))
                                .withCustomData(
                                        ComposerUtils.getGameToResume(viewModel.getExtractorGames(), Person.currentPerson),
                                        new openGame(
                                                viewModel,
                                                context,
                                                fragment.getChildFragmentManager()
                                        )
                                )
                                .hide(ComposerUtils.getGameToResume(viewModel.getExtractorGames(), Person.currentPerson).isEmpty())
                                .build(),
                        SectionBuilder.create(
                                SectionTag.GAMES_BY_CATEGORY_SECTION,
                                context.getString(R.string.game_by_categories),
                                TextSizeComposer.DEFAULT_SIZE_TEXT,
                                new CategoryAdapter(viewModel, fragment, TypeOfRecycler.HORIZONTAL))
                                .withSeeAll(SeeAllBuilder.create(
                                        context.getString(R.string.see_all),
                                        TextSizeComposer.SMALL_SIZE_TEXT,
                                        new OpenMore<>(
                                                context.getString(R.string.game_by_categories),
                                                ComposerUtils.getAllCategory(),
                                                new CategoryAdapter(viewModel, fragment, TypeOfRecycler.FLEX),
                                                new OpenCategory(
                                                        new GamesAdapter(context, fragment, TypeOfRecycler.FLEX),
                                                        new openGame(viewModel,context, fragment.getChildFragmentManager()),
                                                        viewModel,
                                                        Sliding.SLIDING_INACTIVE),
                                                context,
                                                viewModel,
                                                Sliding.SLIDING_INACTIVE)
                                ).build())
                                .withCustomData(ComposerUtils.getAllCategory(), new OpenCategory(
                                                new GamesAdapter(context, fragment, TypeOfRecycler.FLEX),
                                                new openGame(viewModel, context, fragment.getChildFragmentManager()),
                                                viewModel,
                                                Sliding.SLIDING_INACTIVE
                                        )
                                )
                                .withTopDivider(new View(context))
                                .build(),
                        SectionBuilder.create(
                                        SectionTag.FAVORITE_SECTION,
                                        String.format(
                                                context.getString(R.string.user_favorite_games),
                                                name),
                                        TextSizeComposer.DEFAULT_SIZE_TEXT,
                                        new BigSectionAdapter(fragment, TypeOfRecycler.HORIZONTAL))
                                .hide(favoriteGame.isEmpty())
                                .withCustomData(
                                        favoriteGame,
                                        new openGame(
                                                viewModel,
                                                context,
                                                fragment.getChildFragmentManager()))
                                .withTopDivider(new View(context))
                                .build(),
                        SectionBuilder.create(
                                SectionTag.MOST_PLAYED_SECTION,
                                String.format(
                                        context.getString(R.string.user_most_played_games),
                                        name),
                                TextSizeComposer.DEFAULT_SIZE_TEXT,
                                new BigSectionAdapter(fragment, TypeOfRecycler.HORIZONTAL))
                                .hide(!favoriteGame.isEmpty() || mostPlayedGames.isEmpty())
                                .withCustomData(
                                        filteredGames,
                                        new openGame(
                                                viewModel,
                                                context,
                                                fragment.getChildFragmentManager()))
                                .withTopDivider(new View(context))
                                .build(),
                        SectionBuilder.create(
                                SectionTag.ALL_GAMES_SECTION,
                                context.getString(R.string.all_the_games),
                                TextSizeComposer.DEFAULT_SIZE_TEXT,
                                new GamesAdapter(context, fragment, TypeOfRecycler.GRID))
                                .withSeeAll(SeeAllBuilder.create(
                                        context.getString(R.string.see_all),
                                        TextSizeComposer.SMALL_SIZE_TEXT,
                                        new OpenMore<>(
                                                context.getString(R.string.all_the_games),
                                                ComposerUtils.allGames(),
                                                // recycler type chosen from the device orientation
                                                new GamesAdapter(context, fragment,
                                                        OrientationUtils.isTabletInLandscape(context) ? TypeOfRecycler.GRID_FREEMIUM
                                                                : OrientationUtils.isLandscape(context) ? TypeOfRecycler.VERTICAL
                                                                : OrientationUtils.isPortrait(context) ? TypeOfRecycler.FLEX_COLUMN
                                                                : TypeOfRecycler.FLEX),
                                                new openGame(viewModel, context,fragment.getChildFragmentManager()),
                                                context,
                                                viewModel,
                                                Sliding.SLIDING_INACTIVE
                                        )
                                ).build())
                                .withCustomData(ComposerUtils.allGames(),
                                        new openGame(
                                                viewModel,
                                                context,
                                                fragment.getChildFragmentManager()))
                                .withTopDivider(new View(context))
                                .build()})
                .build());

        // Turns the collected app bar, header and body into the Fragment that GamesFragment
        // renders with composeView.
        return sections.build();
    }

    /**
     * remove the games where the mnemonic is GEO_LOCAL_EU or GEO_LOCAL_US add GEO_LOCAL if either has been played
     * @param inputList List<String>
     * @return List<String>
     */
    private static List<String> getFilteredStrings(List<String> inputList) {
        // Non-geo items keep their original order, and GEO_LOCAL is only ever appended at the end,
        // so it never takes the position of the item it replaces.
        List<String> filteredList = new ArrayList<>();
        // These flags record that a regional entry appeared, since the entries themselves are
        // dropped from the output.
        boolean hasGeoLocalEU = false;
        boolean hasGeoLocalUS = false;

        // A null inputList throws NullPointerException here; null items fail both equals checks
        // and are kept.
        for (String item : inputList) {
            // Example: [A, GEO_LOCAL_US, B, GEO_LOCAL_EU] leaves [A, B] after the loop with both
            // flags true, and the result is then [A, B, GEO_LOCAL].
            if (!"GEO_LOCAL_US".equals(item) && !"GEO_LOCAL_EU".equals(item)) {
                filteredList.add(item);
            } else {
                if ("GEO_LOCAL_US".equals(item)) {
                    hasGeoLocalUS = true;
                }
                if ("GEO_LOCAL_EU".equals(item)) {
                    hasGeoLocalEU = true;
                }
            }
        }

        // The contains check prevents a duplicate when the input already held GEO_LOCAL:
        // [GEO_LOCAL, GEO_LOCAL_EU] gives [GEO_LOCAL].
        if ((hasGeoLocalUS || hasGeoLocalEU) && !filteredList.contains("GEO_LOCAL")) {
            filteredList.add("GEO_LOCAL");
        }
        // A new list is returned, and inputList is left unchanged.
        return filteredList;
    }
}
