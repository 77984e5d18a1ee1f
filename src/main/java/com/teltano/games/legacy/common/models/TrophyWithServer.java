package com.teltano.games.legacy.common.models;

import android.util.Log;

import com.teltano.games.legacy.common.dao.ExtractorGames;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Champion trophies: the server ranks the persons of a community for each game over the month and
 * sends the first three (reply of urlChampionTrophies: {"trophies": [{"personId": server id of the
 * person, "game": mnemonic, "rank": 1..3}, ...]}). Rank 1 is gold, 2 silver, 3 bronze.
 */
public class TrophyWithServer extends Trophy {

    private static final String TAG = "TrophyWithServer";

    private static boolean enabled = false;

    public TrophyWithServer(int gameNumber, int level, String period) {
        super(TYPE_CHAMPION, gameNumber, level, period);
    }

    /** Turns the champion trophies on (apps with trophies). */
    public static void init() {
        enabled = true;
    }

    static String currentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    }

    /**
     * Awards the champion trophies of the month that begins at fromFirstOfMonth to the local
     * persons they name. The extractor is open.
     */
    public static void awardChampionTrophies(JSONArray trophies, ExtractorGames extractor, Date fromFirstOfMonth) {
        if (!enabled || trophies == null) {
            return;
        }
        String period = new SimpleDateFormat("yyyy-MM", Locale.US).format(fromFirstOfMonth != null ? fromFirstOfMonth : new Date());
        Hashtable<Integer, Integer> localIdByServerId = extractor.getPersonsServerId(null);
        Hashtable<Integer, List<Trophy>> byPerson = new Hashtable<>();
        for (int i = 0; i < trophies.length(); i++) {
            JSONObject json = trophies.optJSONObject(i);
            if (json == null) {
                continue;
            }
            Integer localId = localIdByServerId.get(json.optInt("personId", -1));
            Game game = Game.getGameByMnemo(json.optString("game", null));
            int rank = json.optInt("rank", 0);
            if (localId == null || game == null || rank < 1 || rank > 3) {
                continue;
            }
            List<Trophy> list = byPerson.get(localId);
            if (list == null) {
                list = new ArrayList<>();
                byPerson.put(localId, list);
            }
            list.add(new TrophyWithServer(game.gameNumber, LEVEL_GOLD + 1 - rank, period));
        }
        for (Integer personId : byPerson.keySet()) {
            Log.d(TAG, "champion trophies of " + personId + " : " + byPerson.get(personId));
            award(extractor.getContext(), personId, byPerson.get(personId));
        }
    }
}
