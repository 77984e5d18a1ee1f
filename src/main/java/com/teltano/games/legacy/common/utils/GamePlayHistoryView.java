/*
 * Loads the current person's completed results for one game through ExtractorGames, sorts a copy
 * newest first, and keeps up to MAX_RESULTS of them. They become ResultElement rows in a
 * ScoreListAdapter, and an empty-state text replaces the list when there are none. The end-of-game
 * dialog calls animateView when the tab is shown, fading the view in.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.adapters.ScoreListAdapter;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.ResultElement;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.AnimatedView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Side tab of the end-of-game dialog: the last completed results of the current person in a
 * game, newest first.
 */
public class GamePlayHistoryView extends LinearLayout implements AnimatedView {

    /**
     * Upper bound on rows: with 35 results, only the 20 newest are listed.
     */
    private static final int MAX_RESULTS = 20;
    private final RecyclerView list;
    private final TextView empty;

    public GamePlayHistoryView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.game_play_history_view, this, true);
        list = findViewById(R.id.history_list);
        empty = findViewById(R.id.history_empty);
        list.setLayoutManager(new LinearLayoutManager(context));
    }

    public void configure(Game game) {
        List<ResultElement> elements = new ArrayList<>();
        if (game != null && Person.currentPerson != null) {
            ExtractorGames extractor = new ExtractorGames(getContext());
            extractor.open();
            // Only this game's number is queried, and null is passed as the date, the form
            // StatsCard uses for no lower date limit.
            Result[] results = extractor.getResults(new int[]{game.gameNumber}, Person.currentPerson.getId(), true, null);
            extractor.close();
            if (results != null) {
                Result[] sorted = results.clone();
                Arrays.sort(sorted, (a, b) -> {
                    // A missing date on either side makes the pair compare as equal.
                    if (a.getCreationDate() == null || b.getCreationDate() == null) return 0;
                    return b.getCreationDate().compareTo(a.getCreationDate());
                });
                // Day and short month name in the default locale, e.g. "5 Mar"; a result with no
                // date gets an empty label.
                SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
                for (int i = 0; i < sorted.length && i < MAX_RESULTS; i++) {
                    Result result = sorted[i];
                    elements.add(new ResultElement(
                            result.getCreationDate() != null ? sdf.format(result.getCreationDate()) : "",
                            null, null,
                            result.getScore().getNbPoints(),
                            (int) result.getScore().getDuration(),
                            result.getLevel()));
                }
            }
        }
        // The adapter is set even when the list is empty, so a reconfigured view drops its old
        // rows.
        list.setAdapter(new ScoreListAdapter(getContext(), elements, game));
        empty.setVisibility(elements.isEmpty() ? VISIBLE : GONE);
        list.setVisibility(elements.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void animateView() {
        // The view starts fully transparent, then fades to full opacity over 500 ms.
        setAlpha(0f);
        animate().alpha(1f).setDuration(500).start();
    }
}
