package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GameSelector {

    private Context context;

    private static final String TAG = GameSelector.class.getSimpleName();

    public GameSelector(Context context) {
        this.context = context;
    }

    /**
     * Returns the daily game mnemonic. This game is chosen in visibleGamesList,
     * depending on the current date. Changes daily.
     */
    public String getDailyGameMnemo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int index = prefs.getInt("dailyGameIndex", -1);
        Log.d(TAG, "daily game index : " + index);
        //change daily game only once a day
        //get dayly game
        String today = new SimpleDateFormat("MMdd", Locale.US).format(new Date());
        boolean updateValues;
        // -1 is the default when no index has been stored yet.
        if (index == -1) {
            index = 0; //new app, very first use
            updateValues = true;
        } else {
            String lastDay = prefs.getString("dailyGameDay", "");
            Log.d(TAG, "daily game last date : " + lastDay);
            if (!today.equals(lastDay)) {
                index++;
                updateValues = true;
            } else {
                updateValues = false;
            }
        }
        // The stored index reaches the list size after a day past the last game, or when the list
        // has shrunk since it was saved. Wrapping to 0 cycles the list. For example, with 5 games
        // and 4 stored, a new day gives 5, which becomes 0.
        if (index >= GameParameters.visibleGamesList.size()) { //verif. garantissant qu'on ne dépasse pas
            index = 0;
        }
        // Index and day are written only on first use or on a new day. Repeated calls on the same
        // day return the same game.
        if (updateValues) {
            prefs.edit().putInt("dailyGameIndex", index)
                    .putString("dailyGameDay", today).commit();
        }

        String mnemo = GameParameters.visibleGamesList.get(index);
        return mnemo;
    }

    /**
     * Returns the number of the daily game in allGames, or -1 if it is not found.
     */
    public int getDailyGameNumber() {
        // This may advance and persist the daily game on a new day, because getDailyGameMnemo
        // writes the preferences.
        String mnemo = getDailyGameMnemo();
        for (Map.Entry<Integer, String> game : GameParameters.allGames.entrySet()) {
            if (mnemo.equals(game.getValue())) {
                return game.getKey();
            }
        }
        // -1 is returned when no allGames value equals the daily mnemonic.
        return -1;
    }
}
