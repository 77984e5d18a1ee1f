package com.teltano.games.legacy.common.activities;

import androidx.activity.ComponentActivity;

import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.ui.QuitButton;

/**
 * Base of the small screens of a game's chain (mode, players, tables, ...). It is a
 * ComponentActivity so that its screens can use view models.
 */
public abstract class GameUtilitiesActivity extends ComponentActivity {

    protected QuitButton quitButton;

    /**
     * Adds the quit button of the current game's colour to the content view; it leaves the screen
     * as the back key does. position: 1 top left, 2 top right.
     */
    public void addQuitButton(int position) {
        int colorId = Game.currentGame.colorGameBackgroundDarkId != 0
                ? Game.currentGame.colorGameBackgroundDarkId : Game.currentGame.colorGameBackgroundLightId;
        quitButton = QuitButton.add(this, colorId, android.R.id.content, position, v -> onBackPressed());
    }
}
