package com.teltano.games.legacy.games.wordsearch.activities;

import android.app.Activity;

import com.brimevel.tools.Tools;
import com.teltano.games.R;

/**
 * Screen of the word search (a game of another version: nothing routes to it). WordSearchAdapter
 * calls onGameFinished when every word of the grid has been found.
 */
public class WordSearchActivity extends Activity {

    public void onGameFinished() {
        Tools.showToastBackgroundWhite(this, getString(R.string.wordsearch_finished));
        finish();
    }
}
