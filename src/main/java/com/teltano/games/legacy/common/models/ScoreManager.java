package com.teltano.games.legacy.common.models;

import android.util.Log;

/**
 * Turns the raw facts of a game ({@link ScoreParams}) into the points and the success rate stored
 * with its result. Points are earned per challenge achieved and are worth more at higher levels;
 * clues and indications cost points; the success rate is the share of right answers (or, for
 * games without answers, of the indications not used, or all of it for a game measured by its time
 * and played to its end).
 */
public class ScoreManager {

    private static final String TAG = "ScoreManager";

    /** Points of one challenge achieved at level 1; level n is worth n times more. */
    protected static final int POINTS_PER_CHALLENGE = 10;
    /** Points lost per clue used at level 1. */
    protected static final int POINTS_PER_CLUE = 5;
    /** Points lost per indication used at level 1. */
    protected static final int POINTS_PER_INDICATION = 2;

    protected final Game game;
    protected final String gameMode;

    public ScoreManager(Game game, String gameMode) {
        this.game = game;
        this.gameMode = gameMode;
    }

    public Score computeScore(Score score, int level, ScoreParams params) {
        if (score == null || params == null) {
            return score;
        }
        int levelFactor = Math.max(1, level);

        float points = params.getNbChallenges() * POINTS_PER_CHALLENGE * levelFactor
                - params.getClues() * POINTS_PER_CLUE * levelFactor
                - params.getIndicationsUsed() * POINTS_PER_INDICATION * levelFactor;
        score.setNbPoints(Math.max(0, Math.round(points)));

        int right = params.getNbRightAnswers();
        int wrong = params.getNbWrongAnswers();
        if (right + wrong > 0 && right >= 0 && wrong >= 0) {
            score.setSuccessRate(100f * right / (right + wrong));
        } else if (params.getIndicationsAvailable() > 0) {
            int unused = Math.max(0, params.getIndicationsAvailable() - params.getIndicationsUsed());
            score.setSuccessRate(100f * unused / params.getIndicationsAvailable());
        } else if (game != null && game.timeBasedPerformance && score.isGameFinished()) {
            // a game measured by its time (a grid, a picture) succeeded once played to its end
            score.setSuccessRate(100f);
        }

        if (score.getDuration() == 0 && params.getTime() > 0) {
            score.setTime(params.getTime());
        }
        Log.d(TAG, "computeScore " + (game != null ? game.mnemonic : "") + "/" + gameMode + " level " + level
                + " " + params + " -> " + score);
        return score;
    }
}
