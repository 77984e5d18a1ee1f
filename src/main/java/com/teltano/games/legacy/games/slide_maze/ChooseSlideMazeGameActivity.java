/*
 * Offers the slide maze's two game modes as buttons and records the pick in the shared current
 * game: the first button stores SlideMazeActivity.ZEN in its all-purpose parameter and the second
 * stores ACCURACY.
 */
package com.teltano.games.legacy.games.slide_maze;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseSlideMazeGameActivity extends TwoChoicesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonsText(getString(R.string.slide_maze_regular_gamemode),getString(R.string.slide_maze_exact_gamemode));
        title.setText(Game.currentGame.levelTitleTextId);

        // The extra mode explanation is only set up when the layout holds the four_choice_hint
        // view, so layouts without that view skip it.
        if (findViewById(R.id.four_choice_hint) != null) {
            setAdditionalInfo(R.string.gamemode_explanation,
                R.string.slide_maze_regular_description, R.string.slide_maze_exact_description, R.drawable.slide_maze_goal);
        }
    }

    @Override
    protected void setChoice(int id) {
        if (id == R.id.first_choice) {
            Game.currentGame.allPurposeParameter = SlideMazeActivity.ZEN;
        } else if (id == R.id.second_choice) {
            Game.currentGame.allPurposeParameter = SlideMazeActivity.ACCURACY;
        }
    }
}
