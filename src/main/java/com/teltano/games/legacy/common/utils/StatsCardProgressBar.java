/*
 * Sums the score durations of the loaded results for each game id and sorts the games by time from
 * most to least. It then adds one bar row per game, up to MAX_ROWS, each scaled against the
 * most-played game. The rows are rebuilt from empty on every loadData call.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Time played per game over the period, as one bar per game (the most played first, at most
 * MAX_ROWS). The break-time type counts the break-time activities.
 */
public class StatsCardProgressBar extends StatsCard {

    private static final int MAX_ROWS = 4;
    private LinearLayout rows;

    public StatsCardProgressBar(Context context, StatsDataType statsDataType) {
        super(context, statsDataType);
    }

    @Override
    protected View getContentView() {
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        return rows;
    }

    @Override
    public void loadData(int personId, String lastDate, ScoreFragmentTabs.FilterGames filterGames) {
        if (statsDataType == StatsDataType.TIME_BREAK_TIME_CONTEXT) {
            // For TIME_BREAK_TIME_CONTEXT the caller's filter is replaced by MOVES.
            filterGames = ScoreFragmentTabs.FilterGames.MOVES;
        }
        Map<Integer, Long> timeByGame = new LinkedHashMap<>();
        for (Result result : loadResults(personId, lastDate, filterGames)) {
            long duration = result.getScore() != null ? result.getScore().getDuration() : 0;
            Long previous = timeByGame.get(result.getGameId());
            timeByGame.put(result.getGameId(), (previous == null ? 0 : previous) + duration);
        }
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(timeByGame.entrySet());
        // Longest time first, so entry 0 holds the largest total and sets the scale of every bar.
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));

        rows.removeAllViews();
        // Shared scale: if the top game has 12 minutes, a game with 3 minutes is passed as 3 out
        // of 12. With no entries the scale falls back to 1, although no row is added in that case.
        int max = entries.isEmpty() ? 1 : toMinutes(entries.get(0).getValue());
        for (int i = 0; i < entries.size() && i < MAX_ROWS; i++) {
            int minutes = toMinutes(entries.get(i).getValue());
            rows.addView(makeBarRow(getGameTitle(entries.get(i).getKey()), minutes, max,
                    getContext().getString(R.string.stats_minutes, minutes)));
        }
        setNoEnoughDataVisibility(entries.isEmpty());
    }
}
