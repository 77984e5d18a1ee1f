/*
 * Sums the score durations of the loaded results for each game id, sorts the games by time from
 * most to least, and shows the largest ones as pie slices, each with one legend line. Legend line
 * i gets PALETTE[i], the same colour the chart gives slice i. The two match only because values
 * and legend lines are built in the same loop and the same order.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Share of the time played per activity over the period, as a pie with its legend. The
 * break-time type counts the break-time activities.
 */
public class StatsCardPieChart extends StatsCard {

    /**
     * One slice per palette colour, so no two slices share a colour. Games beyond the first
     * MAX_SLICES are dropped, and the pie is shared among the shown games only.
     */
    private static final int MAX_SLICES = StatsChartView.PALETTE.length;
    private StatsChartView chart;
    private LinearLayout legend;

    public StatsCardPieChart(Context context, StatsDataType statsDataType) {
        super(context, statsDataType);
    }

    @Override
    protected View getContentView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        chart = new StatsChartView(getContext());
        // The chart and the legend each take half the width, using width 0 with weight 1.
        layout.addView(chart, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        legend = new LinearLayout(getContext());
        legend.setOrientation(LinearLayout.VERTICAL);
        layout.addView(legend, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return layout;
    }

    @Override
    public void loadData(int personId, String lastDate, ScoreFragmentTabs.FilterGames filterGames) {
        if (statsDataType == StatsDataType.TIME_BREAK_TIME_TOTAL) {
            // For the break-time type the caller's filter is replaced by MOVES.
            filterGames = ScoreFragmentTabs.FilterGames.MOVES;
        }
        Map<Integer, Long> timeByGame = new LinkedHashMap<>();
        for (Result result : loadResults(personId, lastDate, filterGames)) {
            long duration = result.getScore() != null ? result.getScore().getDuration() : 0;
            Long previous = timeByGame.get(result.getGameId());
            // A LinkedHashMap keeps the order in which games first appear, and List.sort is
            // stable, so games with equal time stay in that order after sorting.
            timeByGame.put(result.getGameId(), (previous == null ? 0 : previous) + duration);
        }
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(timeByGame.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));

        int n = Math.min(entries.size(), MAX_SLICES);
        float[] values = new float[n];
        // Cleared first so that a reload does not add lines after the previous legend.
        legend.removeAllViews();
        for (int i = 0; i < n; i++) {
            values[i] = entries.get(i).getValue();
            TextView line = new TextView(getContext());
            line.setTextColor(StatsChartView.PALETTE[i]);
            line.setText(getGameTitle(entries.get(i).getKey()) + " - "
                    + getContext().getString(R.string.stats_minutes, toMinutes(entries.get(i).getValue())));
            legend.addView(line);
        }
        chart.setPie(values);
        setNoEnoughDataVisibility(n == 0);
    }
}
