/*
 * Maps each statistics data type to the card class that draws it; TIME_GAMES_ALL and
 * TIME_BREAK_TIME_CONTEXT share the progress-bar card.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;

public class StatsCardFactory {

    /**
     * Each call builds a new card and hands it the same data type.
     */
    public static StatsCard createCard(Context context, StatsCard.StatsDataType statsDataType) {
        switch(statsDataType) {
            case FAVORITE_GAMES:
                return new StatsCardRecyclerView(context, statsDataType);
            case TIME_GAMES_ALL:
                // fallthrough
            case TIME_BREAK_TIME_CONTEXT:
                return new StatsCardProgressBar(context, statsDataType);
            case PROGRESS:
                return new StatsCardLineChart(context, statsDataType);
            case AVG_BY_LEVEL:
                return new StatsCardProgressChart(context, statsDataType);
            case TIME_BREAK_TIME_TOTAL:
                return new StatsCardPieChart(context, statsDataType);
            case NUMBER_GAMES_WITH_LEVEL:
                return new StatsCardBarChart(context, statsDataType);
            // Every type not listed above gets the image-and-text card.
            default:
                return new StatsCardImageText(context, statsDataType);
        }
    }
}
