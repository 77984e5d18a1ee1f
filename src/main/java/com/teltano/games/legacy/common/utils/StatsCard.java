package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A statistics card: a title, a content view given by the subclass, and a "not enough data" text
 * shown instead of the content when the period holds no result. Subclasses read the results of a
 * person through the games database.
 */
public abstract class StatsCard extends FrameLayout {

    /** What a card shows; the title of each comes from its string resource. */
    public enum StatsDataType {
        FAVORITE_GAMES(R.string.stats_card_favorite_games),
        TIME_GAMES_ALL(R.string.stats_card_time_games_all),
        TIME_BREAK_TIME_CONTEXT(R.string.stats_card_time_break_time_context),
        PROGRESS(R.string.stats_card_progress),
        AVG_BY_LEVEL(R.string.stats_card_avg_by_level),
        TIME_BREAK_TIME_TOTAL(R.string.stats_card_time_break_time_total),
        NUMBER_GAMES_WITH_LEVEL(R.string.stats_card_number_games_with_level),
        NUMBER_GAMES(R.string.stats_card_number_games),
        TOTAL_TIME(R.string.stats_card_total_time);

        private final int titleId;

        StatsDataType(int titleId) {
            this.titleId = titleId;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    protected ExtractorGames extractor;
    protected StatsDataType statsDataType;
    private View contentView;
    private TextView noEnoughDataView;

    public StatsCard(Context context, StatsDataType statsDataType) {
        super(context);
        this.statsDataType = statsDataType;
        this.extractor = new ExtractorGames(context);
        init();
    }

    /** Inflates the card and puts the subclass's content view into it. */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.stats_card, this, true);
        ((TextView) findViewById(R.id.stats_card_title)).setText(statsDataType.getTitleId());
        noEnoughDataView = findViewById(R.id.stats_card_no_data);
        contentView = getContentView();
        ((ViewGroup) findViewById(R.id.stats_card_content)).addView(contentView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract View getContentView();

    /**
     * Fills the card with the results of a person since lastDate ("yyyy-MM-dd", null for no
     * limit), for the games of the filter.
     */
    public abstract void loadData(int personId, String lastDate, ScoreFragmentTabs.FilterGames filterGames);

    public void setNoEnoughDataVisibility(boolean visible) {
        noEnoughDataView.setVisibility(visible ? VISIBLE : GONE);
        contentView.setVisibility(visible ? INVISIBLE : VISIBLE);
    }

    /**
     * Game numbers of a filter: the visible games for THINKS, break time for MOVES (when the app
     * has it), both for ALL.
     */
    protected int[] getGameNumbers(ScoreFragmentTabs.FilterGames filterGames) {
        List<Integer> numbers = new ArrayList<>();
        if (filterGames != ScoreFragmentTabs.FilterGames.MOVES) {
            for (String mnemonic : getResources().getStringArray(R.array.visible_game_list)) {
                Game game = Game.getGameByMnemo(mnemonic);
                if (game != null && !numbers.contains(game.gameNumber)) numbers.add(game.gameNumber);
            }
        }
        if (filterGames != ScoreFragmentTabs.FilterGames.THINKS && getResources().getBoolean(R.bool.has_break_time)) {
            numbers.add(Game.BREAK_TIME.gameNumber);
        }
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++) result[i] = numbers.get(i);
        return result;
    }

    /** Completed results of the person for the filter since lastDate, oldest first. */
    protected Result[] loadResults(int personId, String lastDate, ScoreFragmentTabs.FilterGames filterGames) {
        int[] gameNumbers = getGameNumbers(filterGames);
        if (gameNumbers.length == 0 || personId < 0) return new Result[0];
        extractor.open();
        Result[] results = extractor.getResults(gameNumbers, personId, true, lastDate);
        extractor.close();
        if (results == null) return new Result[0];
        Result[] sorted = results.clone();
        Arrays.sort(sorted, (a, b) -> {
            if (a.getCreationDate() == null || b.getCreationDate() == null) return 0;
            return a.getCreationDate().compareTo(b.getCreationDate());
        });
        return sorted;
    }

    /** Title of a game ("title_game_&lt;mnemonic&gt;"), or the mnemonic when there is none. */
    protected String getGameTitle(int gameNumber) {
        String mnemonic = Game.getGameMnemoByNumber(gameNumber);
        if (mnemonic == null) return String.valueOf(gameNumber);
        int id = getResources().getIdentifier("title_game_" + mnemonic.toLowerCase(), "string", getContext().getPackageName());
        return id != 0 ? getContext().getString(id) : mnemonic;
    }

    /** Name of a level 1..3. */
    protected String getLevelName(int level) {
        switch (level) {
            case 1:
                return getContext().getString(R.string.easy);
            case 2:
                return getContext().getString(R.string.medium);
            default:
                return getContext().getString(R.string.hard);
        }
    }

    /** Minutes, rounded up, of a duration in milliseconds. */
    protected static int toMinutes(long durationMs) {
        return (int) ((durationMs + 59999) / 60000);
    }

    /** One row: a label, a horizontal bar filled to progress/max, and a value text. */
    protected View makeBarRow(String label, int progress, int max, String valueText) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.stats_card_bar_row, null, false);
        ((TextView) row.findViewById(R.id.stats_bar_label)).setText(label);
        ProgressBar bar = row.findViewById(R.id.stats_bar_progress);
        bar.setMax(Math.max(1, max));
        bar.setProgress(progress);
        ((TextView) row.findViewById(R.id.stats_bar_value)).setText(valueText);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }
}
