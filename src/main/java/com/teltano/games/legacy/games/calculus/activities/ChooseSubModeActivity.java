/*
 * Two-button screen that stores the math game's sub mode. The first button sets
 * Game.currentGame.subMode to "operation" and the second to "multiplication"; no other state is
 * touched.
 */
package com.teltano.games.legacy.games.calculus.activities;

import android.os.Bundle;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

/**
 * Allow the user to choose a sub mode of the current math game
 */
public class ChooseSubModeActivity extends TwoChoicesActivity{

    private final static String TAG = ChooseSubModeActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        // title and the buttons are used only after super.onCreate.
        super.onCreate(savedInstanceState);
        setButtonsText(getString(R.string.submode_operation), getString(R.string.submode_multiplication));
        title.setText(getString(R.string.submode_game));
    }

    /**
     * c is the clicked view id; any other id leaves subMode as it was.
     */
    protected void setChoice(int c) {
        if (c == R.id.first_choice) {
            Log.e(TAG,"COCO first choice");
            Game.currentGame.subMode = "operation";
        } else if (c == R.id.second_choice) {
            Game.currentGame.subMode = "multiplication";
        }
    }
}
