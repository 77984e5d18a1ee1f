/*
 * Shows the two sudoku variants, digits or shapes ("forms"), as buttons, titles the screen with
 * the current level's title and stores the chosen variant in the shared current game's mode.
 */
package com.teltano.games.legacy.games.sudoku.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseSudokuGameActivity extends TwoChoicesActivity {

    /*
     * This activity lets the user choose between the two versions of the sudoku game
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonsText(getString(R.string.digits_type), getString(R.string.forms_type));
        title.setText(Game.currentGame.levelTitleTextId);
    }

    @Override
    protected void setChoice(int choice_id)
    {
        // Any other id keeps whatever mode was already stored, for example one set from a saved
        // game.
        if (choice_id == R.id.first_choice){
            Game.currentGame.mode = "digits";
        } else if (choice_id == R.id.second_choice) {
            Game.currentGame.mode = "forms";
        }
    }
}
