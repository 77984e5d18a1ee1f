/*
 * Fills one icon, one value and one label from the loaded results. For TOTAL_TIME the value is the
 * sum of the score durations, shown in minutes; for any other type it is the number of results,
 * with a plural label. The three views are looked up in getContentView, so loadData depends on
 * that call having run first.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Result;

/**
 * One figure with an icon: the total time played for TOTAL_TIME, otherwise the number of games
 * played over the period.
 */
public class StatsCardImageText extends StatsCard {

    private ImageView icon;
    private TextView value;
    private TextView label;

    public StatsCardImageText(Context context, StatsDataType statsDataType) {
        super(context, statsDataType);
    }

    @Override
    protected View getContentView() {
        // Inflated without attaching to a parent; the returned view becomes the card's content.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.stats_card_image_text, null, false);
        icon = view.findViewById(R.id.stats_image_text_icon);
        value = view.findViewById(R.id.stats_image_text_value);
        label = view.findViewById(R.id.stats_image_text_label);
        return view;
    }

    @Override
    public void loadData(int personId, String lastDate, ScoreFragmentTabs.FilterGames filterGames) {
        Result[] results = loadResults(personId, lastDate, filterGames);
        if (statsDataType == StatsDataType.TOTAL_TIME) {
            long total = 0;
            for (Result result : results) {
                // A result without a score adds nothing to the total time, but it still counts in
                // results.length, and that count decides the no-data state.
                if (result.getScore() != null) total += result.getScore().getDuration();
            }
            icon.setImageResource(R.drawable.stats_total_time);
            value.setText(getContext().getString(R.string.stats_minutes, toMinutes(total)));
            label.setText(R.string.stats_time_played);
        } else {
            icon.setImageResource(R.drawable.stats_number_games);
            value.setText(String.valueOf(results.length));
            // The plural form comes from the same count that is shown as the value, so a count of
            // 1 gives the singular form.
            label.setText(getResources().getQuantityString(R.plurals.stats_games_played, results.length));
        }
        setNoEnoughDataVisibility(results.length == 0);
    }
}
