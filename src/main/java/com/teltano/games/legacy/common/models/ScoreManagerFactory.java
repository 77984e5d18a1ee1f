package com.teltano.games.legacy.common.models;

import android.content.Context;

/**
 * Builds the score manager of a game and gives the version of the scoring rules stored with every
 * score.
 */
public class ScoreManagerFactory {

    /** Version of the scoring rules of {@link ScoreManager}. */
    public static final int SCORE_VERSION = 1;

    private ScoreManagerFactory() {
    }

    public static int getScoreVersion() {
        return SCORE_VERSION;
    }

    /**
     * The score manager of the game in that mode, or null for the games that have no levels and
     * keep their score as they computed it (mood, break time).
     */
    public static ScoreManager getScoreManager(Context context, Game game, String gameMode) {
        if (game == null || !game.hasLevel) {
            return null;
        }
        return new ScoreManager(game, gameMode);
    }
}
