/*
 * Offers paintings or photographs as the image source and stores the choice in
 * Game.currentGame.mode. The title reads hidden_image for QUIZZLE and the game's level title
 * otherwise.
 */
package com.teltano.games.legacy.common.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;

public class QuizzleOrPuzzleResourcesActivity extends TwoChoicesActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setButtonsText(getString(R.string.paintings), getString(R.string.photographs));
        if (Game.currentGame == Game.QUIZZLE) {
            title.setText(getString(R.string.hidden_image));
        }
        else {
            title.setText(Game.currentGame.levelTitleTextId);
        }
    }
    /**
     * Stores paintings or photos as the mode; any other id leaves the mode unchanged.
     */
    @Override
    protected void setChoice(int choiceId){
        if (choiceId == R.id.first_choice) {
            Game.currentGame.mode = "paintings";
        } else if(choiceId == R.id.second_choice) {
            Game.currentGame.mode = "photos";
        }
    }
}
