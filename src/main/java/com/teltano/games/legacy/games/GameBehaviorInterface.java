package com.teltano.games.legacy.games;

import android.content.Context;

import com.teltano.games.legacy.common.utils.DialogManager;

/**
 * Per-application customisation of the end of a game: the animation played over the score dialog
 * and the score information it shows. The class named by R.string.game_behavior_class implements
 * it and is loaded by {@link GameBehaviorFactory}.
 */
public interface GameBehaviorInterface {

    void gameOverAnimation(Context context, DialogManager dialogManager, String scoreString);

    GameActivity.ScoreInformation buildScoreInformation(Context context, int currentPerformance, int bestPerformance);
}
