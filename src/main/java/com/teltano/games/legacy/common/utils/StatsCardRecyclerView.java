/*
 * Shows statistics as a vertical list in a RecyclerView. Only FAVORITE_GAMES loads data: play
 * counts per game, with every geo_local variant merged into one entry. init sets up the list once,
 * and each loadData call replaces the adapter and sets the not-enough-data state.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.adapters.FavoriteGamesAdapter;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsCardRecyclerView extends StatsCard {
    RecyclerView recyclerView;

    public StatsCardRecyclerView(Context context, StatsDataType statsDataType) {
        super(context, statsDataType);
    }

    @Override
    protected void init() {
        super.init();
        recyclerView = findViewById(R.id.generic_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    protected View getContentView() {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // here.
        return LayoutInflater.from(getContext()).inflate(R.layout.stats_card_recycler_view, null, false);
    }

    @Override
    public void loadData(int personId, String userType, ScoreFragmentTabs.FilterGames filterGames) {
        // Starts empty, so any type other than FAVORITE_GAMES reports not enough data.
        ArrayList<Pair<String, Integer>> pairArrayList = new ArrayList<>();
        extractor.open();
        switch(statsDataType) {
            case FAVORITE_GAMES:
                pairArrayList = extractor.getNumberGamesByGames(personId, userType, filterGames);
                /* All games whose mnemonic starts with geo_local are merged into one entry. */
                ArrayList<Pair<String, Integer>> mergedList = new ArrayList<>();
                // The merged entries come out in HashMap order, not in the order the query
                // returned them.
                for (Map.Entry<String, Integer> entry : getMergedGeoLocal(pairArrayList).entrySet()) {
                    mergedList.add(new Pair<>(entry.getKey(), entry.getValue()));
                }
                FavoriteGamesAdapter adapter = new FavoriteGamesAdapter(getContext(), mergedList);
                recyclerView.setAdapter(adapter);
                break;
            default:
                break;
        }
        extractor.close();
        // Measured on the unmerged list; merging leaves the result non-empty whenever its input is
        // non-empty.
        setNoEnoughDataVisibility(pairArrayList.size() == 0);
    }

    /**
     * Sums play counts per mnemonic after renaming any mnemonic that starts with geo_local to
     * geo_local. For example, (geo_local_a, 3), (geo_local_b, 2), (chess, 4) gives geo_local 5 and
     * chess 4. A null mnemonic or count would throw.
     */
    private static Map<String, Integer> getMergedGeoLocal(ArrayList<Pair<String, Integer>> pairArrayList) {
        Map<String, Integer> pairMapMerged = new HashMap<>();
        for (Pair<String, Integer> gamePair : pairArrayList) {
            String gameMnemonic = gamePair.first;
            if (gameMnemonic.startsWith("geo_local")) {
                gameMnemonic = "geo_local";
            }
            int gameNbPlays = gamePair.second;
            if (pairMapMerged.containsKey(gameMnemonic)) {
                int previousValue = pairMapMerged.get(gameMnemonic);
                pairMapMerged.put(gameMnemonic, previousValue + gameNbPlays);
            } else {
                pairMapMerged.put(gameMnemonic, gameNbPlays);
            }
        }
        return pairMapMerged;
    }
}
