/*
 * Two-button screen that sets how the math game is played. The first button stores "propositions"
 * in Game.currentGame.mode and the second stores "keyboard"; CalculusKeyboardActivity reads that
 * field in onCreate.
 */
package com.teltano.games.legacy.games.calculus.activities;

import android.os.Bundle;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

/**
 * Allow the user to choose a game mode of the current math game
 */
public class ChooseModeActivity extends TwoChoicesActivity{

    private final static String TAG = ChooseModeActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        // setButtonsText and title are used only after super.onCreate.
        super.onCreate(savedInstanceState);
        setButtonsText(getString(R.string.mode_button), getString(R.string.mode_keyboard));
        title.setText(getString(R.string.mode_game));
    }

    /**
     * c is the clicked view id; any other id leaves the mode unchanged. The keyboard choice also
     * sets nbPlayer to 1, matching the single player slot the keyboard game uses.
     */
    protected void setChoice(int c) {
        if (c == R.id.first_choice) {
            Log.e(TAG,"COCO first choice");
            Game.currentGame.mode = "propositions";
        } else if (c == R.id.second_choice) {
            Game.currentGame.mode = "keyboard";
            Game.nbPlayer = 1;
        }
    }
}
