/*
 * Offers the two Panurge game modes on a two-button screen, with the level title and a mode
 * explanation, and stores the pick in Game.currentGame.mode, which PanurgeActivity reads to decide
 * whether a countdown runs.
 */
package com.teltano.games.legacy.games.panurge.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChoosePanurgeGameActivity extends TwoChoicesActivity {
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonsText(getString(R.string.first_choice_gamemode), getString(R.string.second_choice_gamemode));
        title.setText(Game.currentGame.levelTitleTextId);

        setAdditionalInfo(R.string.gamemode_explanation,
                R.string.quick_game_description_panurge,
                R.string.careful_game_description_panurge,
                R.drawable.panurge_dog);
    }

    @Override
    protected void setChoice(int choiceId) {
        // Maps the pressed button to the mode string; any other id leaves the previous mode in
        // place.
        if(choiceId == R.id.first_choice) {
            Game.currentGame.mode = "quick";
        } else if (choiceId == R.id.second_choice) {
            Game.currentGame.mode = "careful";
        }

    }
}
