package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.models.Person;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * A trophy of a person for a game: a regularity trophy (bronze, silver, gold after a number of
 * finished plays of the game) or a champion trophy of the month (TrophyWithServer). The trophies
 * a person holds are kept in the preferences ("trophies_<personId>"); new ones go to
 * GameActivity.awardedTrophiesToNotify, lost ones to GameActivity.removedTrophiesToNotify.
 */
public class Trophy {

    private static final String TAG = "Trophy";

    public static final int LEVEL_BRONZE = 1;
    public static final int LEVEL_SILVER = 2;
    public static final int LEVEL_GOLD = 3;

    public static final String TYPE_REGULARITY = "regularity";
    public static final String TYPE_CHAMPION = "champion";

    /** Finished plays of a game needed for the regularity trophy of each level. */
    public static final int[] REGULARITY_THRESHOLDS = new int[]{10, 50, 100};

    /**
     * Released once the trophies are initialised (initTrophies); the data synchronisation waits
     * for it before it awards the champion trophies.
     */
    public static final Semaphore initTrophySemaphore = new Semaphore(0);

    /** Higher level first, then by game number. */
    public static Comparator<Trophy> trophyComparator = (t1, t2) -> {
        if (t1.level != t2.level) {
            return Integer.compare(t2.level, t1.level);
        }
        if (!t1.type.equals(t2.type)) {
            return t1.type.compareTo(t2.type);
        }
        return Integer.compare(t1.gameNumber, t2.gameNumber);
    };

    protected final String type;
    protected final int gameNumber;
    protected final int level;
    /** Month of a champion trophy ("yyyy-MM"), null for the others. */
    protected final String period;

    public Trophy(String type, int gameNumber, int level, String period) {
        this.type = type;
        this.gameNumber = gameNumber;
        this.level = level;
        this.period = period;
    }

    public int getTrophyNameId() {
        if (TYPE_CHAMPION.equals(type)) {
            return level == LEVEL_GOLD ? R.string.data_trophy_champion_gold
                    : level == LEVEL_SILVER ? R.string.data_trophy_champion_silver : R.string.data_trophy_champion_bronze;
        }
        return level == LEVEL_GOLD ? R.string.data_trophy_regularity_gold
                : level == LEVEL_SILVER ? R.string.data_trophy_regularity_silver : R.string.data_trophy_regularity_bronze;
    }

    public int getTrophyExplanationId() {
        if (TYPE_CHAMPION.equals(type)) {
            return level == LEVEL_GOLD ? R.string.data_trophy_champion_gold_explanation
                    : level == LEVEL_SILVER ? R.string.data_trophy_champion_silver_explanation : R.string.data_trophy_champion_bronze_explanation;
        }
        return level == LEVEL_GOLD ? R.string.data_trophy_regularity_gold_explanation
                : level == LEVEL_SILVER ? R.string.data_trophy_regularity_silver_explanation : R.string.data_trophy_regularity_bronze_explanation;
    }

    public int getTrophyDrawableId() {
        return TYPE_CHAMPION.equals(type) ? R.drawable.data_trophy_champion : R.drawable.data_trophy_regularity;
    }

    public int getTrophyColorId() {
        return level == LEVEL_GOLD ? R.color.data_trophy_gold : level == LEVEL_SILVER ? R.color.data_trophy_silver : R.color.data_trophy_bronze;
    }

    /** Paints the circle and the ring of the trophy in the colour of its level. */
    public void colorTrophy(Context context, ImageView circle, ImageView ring) {
        int color = ContextCompat.getColor(context, getTrophyColorId());
        if (circle != null) {
            circle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            circle.setAlpha(0.35f);
        }
        if (ring != null) {
            ring.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    protected String key() {
        return type + ":" + gameNumber + ":" + level + (period == null ? "" : ":" + period);
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("game", gameNumber);
        json.put("level", level);
        json.putOpt("period", period);
        return json;
    }

    static Trophy fromJSON(JSONObject json) {
        return new Trophy(json.optString("type", TYPE_REGULARITY), json.optInt("game"), json.optInt("level", LEVEL_BRONZE),
                json.isNull("period") ? null : json.optString("period", null));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Trophy && ((Trophy) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public String toString() {
        return key();
    }

    /* ---------------- stored trophies ---------------- */

    private static String prefKey(int personId) {
        return "trophies_" + personId;
    }

    /** The trophies the person holds. */
    public static List<Trophy> getTrophies(Context context, int personId) {
        List<Trophy> trophies = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            JSONArray array = new JSONArray(prefs.getString(prefKey(personId), "[]"));
            for (int i = 0; i < array.length(); i++) {
                trophies.add(fromJSON(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "stored trophies", e);
        }
        return trophies;
    }

    static void saveTrophies(Context context, int personId, List<Trophy> trophies) {
        JSONArray array = new JSONArray();
        try {
            for (Trophy trophy : trophies) {
                array.put(trophy.toJSON());
            }
        } catch (JSONException e) {
            Log.e(TAG, "save trophies", e);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey(personId), array.toString()).apply();
    }

    /** Adds the trophies the person does not hold yet and lists them to notify. */
    static synchronized void award(Context context, int personId, List<Trophy> deserved) {
        List<Trophy> held = getTrophies(context, personId);
        boolean changed = false;
        for (Trophy trophy : deserved) {
            if (!held.contains(trophy)) {
                held.add(trophy);
                changed = true;
                if (Person.currentPerson != null && Person.currentPerson.getId() == personId) {
                    GameActivity.awardedTrophiesToNotify.add(trophy);
                }
            }
        }
        if (changed) {
            saveTrophies(context, personId, held);
        }
    }

    /* ---------------- life cycle ---------------- */

    /** Prepares the trophies of the app and lets the data synchronisation award them. */
    public static void initTrophies(Context context) {
        if (initTrophySemaphore.availablePermits() == 0) {
            initTrophySemaphore.release();
        }
    }

    /** Regularity trophies the person deserves for the games (all games with null). */
    static List<Trophy> deservedRegularityTrophies(Context context, int personId, Set<Integer> gameIds) {
        List<Trophy> deserved = new ArrayList<>();
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        Result[] results = extractor.getResults(null, personId, true, null);
        extractor.close();
        java.util.Map<Integer, Integer> plays = new java.util.HashMap<>();
        for (Result result : results) {
            if (result.getGameId() == GameParameters.GAME_NUMBER_MOOD) {
                continue;
            }
            if (gameIds == null || gameIds.contains(result.getGameId())) {
                plays.merge(result.getGameId(), 1, Integer::sum);
            }
        }
        for (java.util.Map.Entry<Integer, Integer> entry : plays.entrySet()) {
            for (int i = 0; i < REGULARITY_THRESHOLDS.length; i++) {
                if (entry.getValue() >= REGULARITY_THRESHOLDS[i]) {
                    deserved.add(new Trophy(TYPE_REGULARITY, entry.getKey(), i + 1, null));
                }
            }
        }
        return deserved;
    }

    /** Awards the person the trophies its plays deserve. */
    public static void initializeAwardedTrophies(Context context, int personId) {
        award(context, personId, deservedRegularityTrophies(context, personId, null));
    }

    /**
     * Takes away the trophies the person no longer deserves: regularity trophies whose plays are
     * gone, champion trophies of an earlier month.
     */
    public static synchronized void removeObsoleteTrophies(Context context, int personId) {
        List<Trophy> held = getTrophies(context, personId);
        List<Trophy> deserved = deservedRegularityTrophies(context, personId, null);
        String month = TrophyWithServer.currentMonth();
        List<Trophy> kept = new ArrayList<>();
        for (Trophy trophy : held) {
            boolean obsolete = TYPE_CHAMPION.equals(trophy.type) ? !month.equals(trophy.period) : !deserved.contains(trophy);
            if (obsolete) {
                if (Person.currentPerson != null && Person.currentPerson.getId() == personId) {
                    GameActivity.removedTrophiesToNotify.add(trophy);
                }
            } else {
                kept.add(trophy);
            }
        }
        if (kept.size() != held.size()) {
            saveTrophies(context, personId, kept);
        }
    }

    /**
     * After results of the person came from the server (plays since from), awards the trophies of
     * those games.
     */
    public static void updateTrophiesAfterSynchronization(Date from, Context context, HashSet<Integer> gameIds, int personId) {
        Log.d(TAG, "updateTrophiesAfterSynchronization from " + from + " games " + gameIds + " person " + personId);
        if (gameIds == null || gameIds.isEmpty()) {
            return;
        }
        award(context, personId, deservedRegularityTrophies(context, personId, gameIds));
    }
}
