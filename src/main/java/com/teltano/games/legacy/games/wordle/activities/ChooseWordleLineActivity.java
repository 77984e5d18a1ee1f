/*
 * Two-button screen that sets the shared game's subMode: the first button sets "line", any other
 * choice sets "free". The title shows the current level's title text.
 */
package com.teltano.games.legacy.games.wordle.activities;

import android.os.Bundle;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

import java.util.Objects;

public class ChooseWordleLineActivity extends TwoChoicesActivity {
    private static final String TAG = "ChooseWordleLine";
    /**
     * Read once when the class loads, so it throws if no game is current then and does not see
     * later changes to Game.currentGame.
     */
    private static final Game currentGame = Objects.requireNonNull(Game.currentGame);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonsText(
                getString(R.string.wordle_line_type),
                getString(R.string.wordle_free_type)
        );
        title.setText(currentGame.levelTitleTextId);
    }

    @Override
    protected void setChoice(int choice) {
        Log.e(TAG, "setChoice");
        if (choice == R.id.first_choice) {
            currentGame.subMode = "line";
        } else {
            currentGame.subMode = "free";
        }
    }
}
