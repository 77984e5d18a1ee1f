/*
 * Shows the two snowball effect game variants as buttons and stores the chosen one in the shared
 * current game's mode. setChoice maps the pressed button's id to the mode string "quick" or
 * "careful".
 */
package com.teltano.games.legacy.games.snowball_effect.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseSnowballEffectGameActivity extends TwoChoicesActivity {

    /*
     * This activity lets the user choose between the two versions of the snowball effect game
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonsText(getString(R.string.first_choice_gamemode_snowball_effect), getString(R.string.second_choice_gamemode_snowball_effect));

        // Boolean.valueOf only yields true for the text "true" in any letter case, so any other
        // value of this string resource leaves the title as the parent set it.
        if(Boolean.valueOf(getResources().getString(R.string.level_title_with_game_name)))
            title.setText(Game.currentGame.levelTitleTextId);

        setAdditionalInfo(R.string.gamemode_explanation, R.string.quick_game_description_snowball_effect,
                R.string.careful_game_description_snowball_effect, R.drawable.snowman);
    }

    @Override
    protected void setChoice(int choice_id)
    {
        // An id matching neither button leaves the current mode untouched.
        if (choice_id == R.id.first_choice){
            Game.currentGame.mode = "quick";
        } else if (choice_id == R.id.second_choice) {
            Game.currentGame.mode = "careful";
        }
    }
}
