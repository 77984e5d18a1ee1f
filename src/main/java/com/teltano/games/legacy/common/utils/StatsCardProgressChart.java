/*
 * Averages the success rate for each level from 1 to 3. It adds one bar row per level that has at
 * least one scored result, on a 0 to 100 scale, with the rounded percentage as the row's text.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Result;

/**
 * Average success rate per level (easy, medium, hard) over the period; levels without a result
 * are left out.
 */
public class StatsCardProgressChart extends StatsCard {

    private LinearLayout rows;

    public StatsCardProgressChart(Context context, StatsDataType statsDataType) {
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
        float[] sum = new float[3];
        int[] count = new int[3];
        for (Result result : loadResults(personId, lastDate, filterGames)) {
            int level = result.getLevel();
            // Results outside levels 1 to 3, or without a score, add to neither the sum nor the
            // count, so they do not pull the average down.
            if (level < 1 || level > 3 || result.getScore() == null) continue;
            sum[level - 1] += result.getScore().getSuccessRate();
            count[level - 1]++;
        }
        rows.removeAllViews();
        boolean any = false;
        for (int i = 0; i < 3; i++) {
            if (count[i] == 0) continue;
            any = true;
            // For example, rates of 70, 85 and 90 on one level sum to 245; divided by 3 that is
            // 81.67, which rounds to 82.
            int average = Math.round(sum[i] / count[i]);
            rows.addView(makeBarRow(getLevelName(i + 1), average, 100,
                    getContext().getString(R.string.stats_percent, average)));
        }
        // The no-data state shows only when every level was skipped.
        setNoEnoughDataVisibility(!any);
    }
}
