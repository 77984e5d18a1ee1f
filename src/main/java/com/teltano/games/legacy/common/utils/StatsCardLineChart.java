/*
 * Plots the success rates of the last MAX_POINTS loaded results, or fewer when there are fewer, as
 * a line on a 0 to 100 scale. The points keep the order in which loadResults returns them.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.View;

import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Result;

/**
 * Progress: the success rate (0 to 100) of the last results of the period, oldest to newest.
 */
public class StatsCardLineChart extends StatsCard {

    private static final int MAX_POINTS = 10;
    private StatsChartView chart;

    public StatsCardLineChart(Context context, StatsDataType statsDataType) {
        super(context, statsDataType);
    }

    @Override
    protected View getContentView() {
        chart = new StatsChartView(getContext());
        return chart;
    }

    @Override
    public void loadData(int personId, String lastDate, ScoreFragmentTabs.FilterGames filterGames) {
        Result[] results = loadResults(personId, lastDate, filterGames);
        // Start of the window that is kept. With 14 results, from is 4 and values holds results 4
        // to 13; with 5 results, from is 0 and all of them are kept.
        int from = Math.max(0, results.length - MAX_POINTS);
        float[] values = new float[results.length - from];
        for (int i = from; i < results.length; i++) {
            // A result without a score is plotted at 0 rather than dropped.
            values[i - from] = results[i].getScore() != null ? results[i].getScore().getSuccessRate() : 0;
        }
        chart.setLine(values, 100);
        // A line needs two points.
        setNoEnoughDataVisibility(values.length < 2);
    }
}
