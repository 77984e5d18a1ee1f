/*
 * Builds the description of the stats tab, which a fragment then turns into views. Whether a
 * current person exists is read once, and it decides which of the four always-built sections are
 * hidden. With no profile, only the "choose a profile" row shows; otherwise the mood, mood button
 * and stats sections show. The profile badge and the no-profile row share one action that opens
 * the profiles sheet. The last mood is read from the stored game results, opening the results
 * store just for that query.
 */
package presentation.main.composers.stats;

import android.content.Context;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.utils.StatsCard;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.SectionTag;
import com.teltano.games.presentation.menu.SeeAllBuilder;
import com.teltano.games.presentation.menu.TextSizeComposer;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;
import com.brimevel.account.Account;

import features.profiles.ProfilesBottomSheet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import presentation.main.builders.AppBarBuilder;
import presentation.main.builders.BadgeAppBarBuilder;
import presentation.main.builders.BodyBuilder;
import presentation.main.builders.FragmentBuilder;
import presentation.main.builders.SectionBuilder;
import presentation.main.components.Fragment;
import presentation.menu.actions.OpenDialog;
import presentation.menu.actions.OpenStats;
import presentation.menu.adapters.ButtonSelectMoodAdapter;
import presentation.menu.adapters.DisplayMoodAdapter;
import presentation.menu.adapters.NoProfileAdapter;
import presentation.menu.adapters.StatsAdapter;
import presentation.menu.models.MoodAttr;

import utils.ComposerUtils;
import utils.Constants;
import utils.IComposer;

/**
 * Builds the stats tab: an app bar with a profile badge, then either a "choose a profile" row (no
 * profile selected) or the sections of the selected profile: the last mood recorded, a button to
 * record today's mood, and statistics cards of the last seven days with a link to the detailed
 * statistics.
 */
public class StatsComposer implements IComposer {

    /** The cards of the stats tab, in order. */
    static final List<StatsCard.StatsDataType> STATS_CARDS = Arrays.asList(
            StatsCard.StatsDataType.NUMBER_GAMES,
            StatsCard.StatsDataType.TOTAL_TIME,
            StatsCard.StatsDataType.FAVORITE_GAMES,
            StatsCard.StatsDataType.PROGRESS,
            StatsCard.StatsDataType.NUMBER_GAMES_WITH_LEVEL,
            StatsCard.StatsDataType.AVG_BY_LEVEL);

    /**
     * Each call builds a fresh description, so the fragment calls it again whenever it needs a
     * rebuild. The ComposerUtils constructor has to run before getLastMood, which reaches
     * ComposerUtils.getMood.
     */
    @Override
    public Fragment<StatsFragment> compose(Context context, MenuViewModel menuViewModel, androidx.fragment.app.Fragment parentFragment) {
        // Sets the context ComposerUtils.getMood reads.
        new ComposerUtils(context);

        // The id ties the built fragment to the stats tab.
        FragmentBuilder<StatsFragment> builder = new FragmentBuilder<>(Constants.ID_STATS_FRAGMENT);
        // Taken once, at compose time; the description does not follow later profile changes, so a
        // new profile needs a new compose.
        boolean noProfile = Person.currentPerson == null;
        // Read from the shared preferences of the view model and handed only to the detailed
        // statistics link.
        Account account = Account.loadAccount(menuViewModel.getSharedPrefs());
        // One instance serves both the app bar badge and the no-profile row, so both open the same
        // profiles sheet, shown through the parent fragment's child fragment manager.
        OpenDialog openProfiles = new OpenDialog<>(new ProfilesBottomSheet(menuViewModel, context, parentFragment.getChildFragmentManager()));
        // A single action object is enough, because OpenMoodSheet builds a new sheet on each soft
        // tap.
        OpenMoodSheet openMood = new OpenMoodSheet<>(context, menuViewModel);

        // The container BodyBuilder lays the sections into.
        SlidingPaneLayout slidingPaneLayout = new SlidingPaneLayout(context);

        // Section order here is the display order. The mood section gets null instead of calling
        // getLastMood when there is no profile, because getLastMood reads
        // Person.currentPerson.getId() and would throw on a null person. The stats section uses
        // STATS_CARDS as its card list, in that order, and its "see all" link opens the detailed
        // statistics for the loaded account.
        builder
                .withAppBar(
                        AppBarBuilder
                                .create(context.getString(R.string.tab_title_stats))
                                .withBadge(
                                        BadgeAppBarBuilder
                                                .create()
                                                .withAction(openProfiles)
                                                .build()
                                )
                                .build()
                )
                .withBody(
                        BodyBuilder
                                .create(slidingPaneLayout,
                                        SectionBuilder
                                                .create(
                                                        SectionTag.NO_PROFILE_SECTION,
                                                        context.getString(R.string.stats_no_profile_title),
                                                        TextSizeComposer.DEFAULT_SIZE_TEXT,
                                                        new NoProfileAdapter(menuViewModel, parentFragment, TypeOfRecycler.VERTICAL),
                                                        openProfiles
                                                )
                                                .hide(!noProfile)
                                                .build(),
                                        SectionBuilder
                                                .create(
                                                        SectionTag.MOOD_SECTION,
                                                        context.getString(R.string.stats_mood_title),
                                                        TextSizeComposer.DEFAULT_SIZE_TEXT,
                                                        new DisplayMoodAdapter(menuViewModel, parentFragment, TypeOfRecycler.VERTICAL)
                                                )
                                                .withCustomData(Collections.singletonList(noProfile ? null : getLastMood(menuViewModel)))
                                                .withTopDivider(new View(context))
                                                .hide(noProfile)
                                                .build(),
                                        SectionBuilder
                                                .create(
                                                        SectionTag.SELECT_MOOD_SECTION,
                                                        new ButtonSelectMoodAdapter(menuViewModel, parentFragment, TypeOfRecycler.CENTER)
                                                )
                                                .withItemData(
                                                        SectionBuilder
                                                                .create(context.getString(R.string.stats_select_mood), TextSizeComposer.DEFAULT_SIZE_TEXT, openMood)
                                                                .build()
                                                )
                                                .hide(noProfile)
                                                .build(),
                                        SectionBuilder
                                                .create(
                                                        SectionTag.STATS_SECTION,
                                                        context.getString(R.string.stats_cards_title),
                                                        TextSizeComposer.DEFAULT_SIZE_TEXT,
                                                        new StatsAdapter(menuViewModel, parentFragment, TypeOfRecycler.HORIZONTAL)
                                                )
                                                .withSubTitle(context.getString(R.string.stats_cards_subtitle))
                                                .withCustomData(STATS_CARDS)
                                                .withSeeAll(
                                                        SeeAllBuilder
                                                                .create(context.getString(R.string.stats_see_details), TextSizeComposer.SMALL_SIZE_TEXT, new OpenStats<>(context, account))
                                                                .build()
                                                )
                                                .withTopDivider(new View(context))
                                                .hide(noProfile)
                                                .build()
                                )
                                .build()
                );

        // The result is typed for StatsFragment.
        return builder.build();
    }

    /** The last mood recorded by the current person, or null when none. */
    static MoodAttr getLastMood(MenuViewModel menuViewModel) {
        // The results store is opened only around the one query and closed right after.
        menuViewModel.getExtractorGames().open();
        // Precondition: Person.currentPerson is not null; compose only calls this when a profile
        // exists. The query is the mood game's last result for that person's id.
        Result result = menuViewModel.getExtractorGames().getLastResult(Game.MOOD.gameNumber, Person.currentPerson.getId(), true);
        menuViewModel.getExtractorGames().close();
        // Turns the stored result into the mood shown by the mood section.
        return ComposerUtils.getMood(result);
    }
}
