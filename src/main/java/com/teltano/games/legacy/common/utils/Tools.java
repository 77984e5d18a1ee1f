package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;

import java.util.Locale;
import java.util.Random;

/**
 * Static helpers of the games.
 */
public final class Tools {

    private static final String TAG = "GamesTools";
    private static final Random RANDOM = new Random();

    private Tools() {
    }

    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /** The value rounded to the nearest multiple of ten: 64.9 gives 60, 65 gives 70. */
    public static float roundToMultipleOfTen(float value) {
        return Math.round(value / 10f) * 10f;
    }

    /** The level as it appears in resource names: 1 gives "level1". */
    public static String getLevelStringParam(int level) {
        return "level" + level;
    }

    /**
     * The value of a score column named in the score visualisation resources, as shown to the
     * player: "score1" .. "score7", "points" (or "nbPoints"), "successRate" (a percentage),
     * "duration" (or "time", as minutes and seconds). Null for an unknown column, or a count that
     * the level doesn't have.
     */
    public static String getValueForScoreColumnString(String column, Score score) {
        if (column == null || score == null) {
            return null;
        }
        String key = column.trim();
        switch (key.toLowerCase(Locale.US)) {
            case "points":
            case "nbpoints":
                return String.valueOf(score.getNbPoints());
            case "successrate":
                return Math.round(score.getSuccessRate()) + " %";
            case "duration":
            case "time":
                return formatDuration(score.getDuration());
            default:
                if (key.toLowerCase(Locale.US).startsWith("score")) {
                    try {
                        int index = Integer.parseInt(key.substring(5));
                        // -1: the games' value of a count that this level doesn't have
                        if (index >= 1 && index <= Score.NB_SCORES && score.getScore(index) != -1) {
                            return String.valueOf(score.getScore(index));
                        }
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "unknown score column " + column);
                    }
                }
                return null;
        }
    }

    /** 83000 ms gives "1:23". */
    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Sets the background of the view to the colour resource. */
    public static void setLayoutBackgroundColor(Context context, View view, int colorRes) {
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        }
    }

    /**
     * Recolours a view tree with the colour (a colour value, not a resource): buttons get it as
     * background tint with white text, tab layouts as indicator and selected text, other texts as
     * text colour.
     */
    public static void colorizeAll(Context context, View root, int color) {
        if (root == null) {
            return;
        }
        if (root instanceof TabLayout) {
            TabLayout tabLayout = (TabLayout) root;
            tabLayout.setSelectedTabIndicatorColor(color);
            tabLayout.setTabTextColors(Color.GRAY, color);
            return;
        }
        if (root instanceof Button && !(root instanceof CompoundButton)) {
            root.setBackgroundTintList(ColorStateList.valueOf(color));
            ((Button) root).setTextColor(Color.WHITE);
        } else if (root instanceof TextView) {
            ((TextView) root).setTextColor(color);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                colorizeAll(context, group.getChildAt(i), color);
            }
        }
    }

    /**
     * Starts the game of that mnemonic (any case) from its first screen, as its menu tile does.
     */
    public static void launchGame(Context context, String mnemo) {
        Game game = Game.getGameByMnemo(mnemo);
        if (game == null) {
            Log.e(TAG, "launchGame: unknown game " + mnemo);
            return;
        }
        Game.currentGame = game;
        game.resetParameters();
        try {
            Intent intent = new Intent(context, game.getFirstActivity());
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "launchGame: no first screen for " + mnemo, e);
        }
    }

    /** A random number from min (included) to maxExclusive (excluded). */
    public static int getRandomNumber(int min, int maxExclusive) {
        if (maxExclusive <= min) {
            return min;
        }
        return min + RANDOM.nextInt(maxExclusive - min);
    }
}
