/*
 * Shows a four-choice menu for the music game and stores the picked entry as a mode string ("son",
 * "animal", "instrument" or "quizz_musical") on the shared current game object. Later code reads
 * that string to choose titles and challenge categories. The fourth entry is hidden unless a
 * boolean resource enables it.
 */
package com.teltano.games.legacy.games.music.activities;

import android.os.Bundle;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.FourChoicesActivity;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.Tools;

public class ChooseMusicGameActivity extends FourChoicesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set title
        title.setText(Game.currentGame.levelTitleTextId);

        // Set buttons text
        setButtonsText(
                getString(R.string.music_game_title_son),
                getString(R.string.music_game_title_animal),
                getString(R.string.music_game_title_instrument),
                getString(R.string.music_game_title_quizz));

        // The quiz button is hidden, not removed, so setChoice still maps four_choice, but a user
        // cannot tap it while it is gone.
        if (!Tools.isResourceTrue(this, R.string.quizz_musical)) {
            four.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setChoice(final int id) {
        // An id matching none of the four buttons leaves the current mode unchanged.
        if (id == R.id.first_choice) {
            Game.currentGame.mode = "son";
        } else if (id == R.id.second_choice) {
            Game.currentGame.mode = "animal";
        } else if (id == R.id.third_choice) {
            Game.currentGame.mode = "instrument";
        } else if (id == R.id.four_choice) {
            Game.currentGame.mode = "quizz_musical";
        }
    }
}
