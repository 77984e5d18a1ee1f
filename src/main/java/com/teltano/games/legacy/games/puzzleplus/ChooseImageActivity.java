package com.teltano.games.legacy.games.puzzleplus;

import android.content.Intent;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameImage;
import com.teltano.games.legacy.games.GameImageProviderFromXML;

/**
 * Gallery of the puzzle pictures of the chosen level: a tap starts the puzzle with the picture
 * (extra "rank").
 */
public class ChooseImageActivity extends AllImagesActivity {

    /** The pictures of the level; PuzzleActivity reads the chosen one by its rank. */
    public static GameImage[] puzzlesByLevel;

    @Override
    protected GameImage[] loadImages() {
        puzzlesByLevel = new GameImageProviderFromXML().getGameImages(this, Game.currentGame.level, getXmlName());
        return puzzlesByLevel;
    }

    @Override
    protected void openPuzzle(int rank) {
        Intent intent = new Intent(this, PuzzleActivity.class);
        intent.putExtra("rank", rank);
        startActivity(intent);
        finish();
    }
}
