/*
 * Builds the description of the coach screen that CoachFragment turns into views. It has an app
 * bar with a profile badge, a banner with the daily tip, and a body of three sections:
 * recommendations, cognitive functions and good habits. One OpenDialog over a coach tips sheet is
 * shared by the banner, the good-habit items and the full good-habits list, so all of them open
 * the same sheet. Everything is built anew on each call, so every onCreateView gets fresh
 * builders, adapters and views.
 */
package presentation.main.composers.coach;

import android.content.Context;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.legacy.games.breaktime.adapters.GamesAdapter;
import com.teltano.games.presentation.menu.GoodHabit;
import com.teltano.games.presentation.menu.SectionTag;
import com.teltano.games.presentation.menu.SeeAllBuilder;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.TextSizeComposer;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.games.utils.OrientationUtils;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;

import features.coach_tips.CoachTipsBottomSheet;
import features.profiles.ProfilesBottomSheet;

import presentation.main.builders.AppBarBuilder;
import presentation.main.builders.BadgeAppBarBuilder;
import presentation.main.builders.BannerBuilder;
import presentation.main.builders.BodyBuilder;
import presentation.main.builders.FragmentBuilder;
import presentation.main.builders.SectionBuilder;
import presentation.main.components.Fragment;
import presentation.menu.actions.OpenCognitiveFunc;
import presentation.menu.actions.OpenDialog;
import presentation.menu.actions.OpenMore;
import presentation.menu.actions.OpenURL;
import presentation.menu.actions.openGame;
import presentation.menu.adapters.CognitiveFunctionSectionAdapter;
import presentation.menu.adapters.HealthyTipsAdapter;
import presentation.menu.adapters.RecommendationSectionAdapter;

import utils.ComposeView;
import utils.ComposerUtils;
import utils.IComposer;

public class CoachComposer implements IComposer {

    /**
     * parentFragment supplies the child fragment manager for the sheets and the game opener, and
     * it is handed to each adapter.
     */
    @Override
    public Fragment<CoachFragment> compose(Context context, MenuViewModel menuViewModel, androidx.fragment.app.Fragment parentFragment) {
       // The instance is dropped; only its construction with the context matters, and it happens
       // before every static ComposerUtils call below.
       new ComposerUtils(context);

        FragmentBuilder<CoachFragment> builder = new FragmentBuilder<>("coach_fragment");

        // The dialog gets the view model's current good habit when it is created; the
        // pending-habit call below passes its own habit with the soft touch.
        OpenDialog openDialog = new OpenDialog<>(new CoachTipsBottomSheet(context, menuViewModel), menuViewModel.getGoodHabit());

        // A pending good habit makes compose open its tips at once, before any view of this screen
        // is built.
        if (menuViewModel.getCurrentGoodHabit() != null) {
            GoodHabit goodHabit = menuViewModel.getCurrentGoodHabit();

            // Any bottom sheet still open is dismissed first, so it is closed before the tips
            // sheet opens for the pending habit.
            if (menuViewModel.getCurrentBottomSheet() != null)
                menuViewModel.getCurrentBottomSheet().dismiss();

            openDialog.action(IAction.TouchType.SOFT, goodHabit);
        }

        // A new, unattached SlidingPaneLayout is created on every compose and handed to the body
        // builder along with the sections.
        SlidingPaneLayout slidingPaneLayout = new SlidingPaneLayout(context);
        // The profiles badge uses the parent's child fragment manager, and the banner's text and
        // rounded icon come from the same good habit. Recommendations are hidden when coach
        // resources are missing or no person is set, and cognitive functions only when coach
        // resources are missing; CoachFragment shows both again later. The test link is hidden
        // unless app_name equals the literal compared here. The full good-habits list picks its
        // layout from the screen: tablet landscape gives GRID_FREEMIUM, other landscape VERTICAL,
        // portrait FLEX_COLUMN, and anything else FLEX.
        builder
                .withAppBar(
                        AppBarBuilder
                                .create(context.getString(R.string.tab_title_coach))
                                .withBadge(
                                        BadgeAppBarBuilder
                                                .create()
                                                .withAction(new OpenDialog<>(new ProfilesBottomSheet(menuViewModel, context, parentFragment.getChildFragmentManager())))
                                                .build()
                                )
                                .build()
                )
                .withHeader(
                   BannerBuilder
                           .create(R.drawable.coach) //Coach
                           .withTopText(context.getString(R.string.daily_tip))
                           .withBottomText(menuViewModel.getGoodHabit().getTitle())
                           .withAction(openDialog)
                           .withCustomView(ComposeView.withRoundedIconBackground(context, menuViewModel.getGoodHabitIcon(menuViewModel.getGoodHabit().getCategory())))
                           .build()
                )
                .withBody(
                   BodyBuilder
                           .create(slidingPaneLayout,
                                   SectionBuilder
                                           .create(
                                                   SectionTag.RECOMMENDATION,
                                                   String.format(context.getString(R.string.recommendations), context.getString(R.string.app_name)),
                                                   TextSizeComposer.DEFAULT_SIZE_TEXT,
                                                   new RecommendationSectionAdapter(parentFragment, TypeOfRecycler.HORIZONTAL)
                                           )
                                   .withSubTitle(context.getString(R.string.recommendations_profile))
                                   .withCustomData(ComposerUtils.getRecommendations(), new openGame(menuViewModel, context, parentFragment.getChildFragmentManager()))
                                   .withTopDivider(new View(context))
                                   .hide(ComposerUtils.coachResNoExists() || Person.currentPerson == null)
                                   .build(),
                                SectionBuilder.create(
                                                SectionTag.COGNITIVE_FUNCTION,
                                                context.getString(R.string.cognitive_functions),
                                                TextSizeComposer.DEFAULT_SIZE_TEXT,
                                                new CognitiveFunctionSectionAdapter(menuViewModel, parentFragment, TypeOfRecycler.FLEX)
                                        )
                                        .withSubTitle(context.getString(R.string.cognitive_functions_specific))
                                        .withCustomData(ComposerUtils.getCognitiveFunctions(), new OpenCognitiveFunc(new GamesAdapter<>(context, parentFragment, TypeOfRecycler.FLEX), new openGame<>(menuViewModel, context, parentFragment.getChildFragmentManager()), menuViewModel, Sliding.SLIDING_INACTIVE, context))
                                        .withSeeAll(
                                                SeeAllBuilder
                                                        .create(context.getString(R.string.make_the_test), TextSizeComposer.SMALL_SIZE_TEXT, new OpenURL<>(context, context.getString(R.string.link_cognitives_functions_test)))
                                                        .hide(!"Joe".equals(context.getString(R.string.app_name)))
                                                        .build()
                                        )
                                        .withTopDivider(new View(context))
                                        .hide(ComposerUtils.coachResNoExists())
                                        .build(),
                                SectionBuilder
                                        .create(
                                                SectionTag.HEALTHY_TIPS_SECTION,
                                                context.getString(R.string.good_habit_title),
                                                TextSizeComposer.DEFAULT_SIZE_TEXT,
                                                new HealthyTipsAdapter(menuViewModel, parentFragment, TypeOfRecycler.GRID)
                                        )
                                        .withSubTitle(context.getString(R.string.good_habit_subtitle))
                                        .withCustomData(ComposerUtils.goodHabits(context, R.raw.good_habits, menuViewModel.getAppManager().getLang()), openDialog)
                                        .withSeeAll(SeeAllBuilder
                                                .create(context.getString(R.string.see_all), TextSizeComposer.SMALL_SIZE_TEXT, new OpenMore<>(context.getString(R.string.good_habit_title), context.getString(R.string.good_habit_subtitle), ComposerUtils.goodHabits(context, R.raw.good_habits, menuViewModel.getAppManager().getLang()), new HealthyTipsAdapter(menuViewModel, parentFragment, OrientationUtils.isTabletInLandscape(context) ? TypeOfRecycler.GRID_FREEMIUM : OrientationUtils.isLandscape(context) ? TypeOfRecycler.VERTICAL : OrientationUtils.isPortrait(context) ? TypeOfRecycler.FLEX_COLUMN : TypeOfRecycler.FLEX), openDialog, context, menuViewModel))
                                                .build())
                                        .withTopDivider(new View(context))
                                        .build()
                           )
                           .build()
                );

        // Builds the Fragment description from the parts set above; no view exists until
        // CoachFragment calls composeView on it.
        return builder.build();
    }

}
