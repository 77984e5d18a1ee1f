/*
 * Counts the loaded results for each level from 1 to 3 and passes the three counts, with the level
 * names as labels, to a bar chart. loadData writes into the chart that getContentView creates, so
 * getContentView has to run first.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.View;

import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Result;

/**
 * Number of games played per level (easy, medium, hard) over the period, as bars.
 */
public class StatsCardBarChart extends StatsCard {

    private StatsChartView chart;

    public StatsCardBarChart(Context context, StatsDataType statsDataType) {
        super(context, statsDataType);
    }

    @Override
    protected View getContentView() {
        chart = new StatsChartView(getContext());
        return chart;
    }

    @Override
    public void loadData(int personId, String lastDate, ScoreFragmentTabs.FilterGames filterGames) {
        // The count for level n goes in slot n - 1, so level 1 fills slot 0 and level 3 fills slot
        // 2. Results with any other level are skipped and are left out of total as well.
        float[] count = new float[3];
        int total = 0;
        for (Result result : loadResults(personId, lastDate, filterGames)) {
            int level = result.getLevel();
            if (level < 1 || level > 3) continue;
            count[level - 1]++;
            total++;
        }
        chart.setBars(count, new String[]{getLevelName(1), getLevelName(2), getLevelName(3)});
        setNoEnoughDataVisibility(total == 0);
    }
}
