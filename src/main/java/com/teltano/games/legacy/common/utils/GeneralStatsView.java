/*
 * Shows a person's statistics as a vertical column of StatsCard views inside a scroll view.
 * loadData picks the card list by the games filter, creates each card through StatsCardFactory and
 * lets each card load its own data for the person and period. Every constructor calls init, so the
 * inner column exists however the view is created.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;

/**
 * General statistics of a person (first tab of the statistics screen): a scrolling column of
 * statistics cards, chosen by the games filter.
 */
public class GeneralStatsView extends ScrollView {

    /**
     * Seven cards for any filter other than MOVES, in display order.
     */
    private static final StatsCard.StatsDataType[] GAMES_CARDS = {
            StatsCard.StatsDataType.NUMBER_GAMES,
            StatsCard.StatsDataType.TOTAL_TIME,
            StatsCard.StatsDataType.FAVORITE_GAMES,
            StatsCard.StatsDataType.TIME_GAMES_ALL,
            StatsCard.StatsDataType.NUMBER_GAMES_WITH_LEVEL,
            StatsCard.StatsDataType.AVG_BY_LEVEL,
            StatsCard.StatsDataType.PROGRESS
    };
    /**
     * Four cards for the MOVES filter, in display order.
     */
    private static final StatsCard.StatsDataType[] BREAK_TIME_CARDS = {
            StatsCard.StatsDataType.NUMBER_GAMES,
            StatsCard.StatsDataType.TOTAL_TIME,
            StatsCard.StatsDataType.TIME_BREAK_TIME_TOTAL,
            StatsCard.StatsDataType.TIME_BREAK_TIME_CONTEXT
    };

    private LinearLayout cards;

    public GeneralStatsView(Context context) {
        super(context);
        init(context);
    }

    public GeneralStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GeneralStatsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single child, so the cards go into this column rather than into the
        // scroll view itself.
        addView(cards, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Rebuilds the cards for a person, the games filter and the first day ("yyyy-MM-dd", or null). */
    public void loadData(int personId, ScoreFragmentTabs.FilterGames filterGames, String fromDate) {
        // Old cards are removed first, so repeated calls replace the cards instead of stacking
        // them.
        cards.removeAllViews();
        StatsCard.StatsDataType[] types = filterGames == ScoreFragmentTabs.FilterGames.MOVES ? BREAK_TIME_CARDS : GAMES_CARDS;
        for (StatsCard.StatsDataType type : types) {
            StatsCard card = StatsCardFactory.createCard(getContext(), type);
            card.loadData(personId, fromDate, filterGames);
            cards.addView(card, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Back to the top, so a new filter or period starts on its first card.
        scrollTo(0, 0);
    }
}
