package com.teltano.games.legacy.games.syllabus.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.syllabus.models.SyllabusModel;
import com.brimevel.tools.Tools;

/**
 * Base of the syllable games: the syllables of some words of a theme are mixed and the player
 * rebuilds the words. This class loads the theme and its words (see {@link SyllabusModel}), sets up
 * the screen (layout game_syllabus_layout) and the continue button of the end; the subclass lets the player move
 * the syllables, checks the words ({@link #checkAnswer()}) and gives hints ({@link #hint()}).
 */
public abstract class SyllabusActivity extends GameActivity {
    private static final String TAG = "SyllabusActivity";

    /** Name of the theme. */
    protected String category;
    protected TextView categoryTv;
    /** Number of words to find. */
    protected int nbWords;
    protected RelativeLayout root;
    /** 0 at the first level: the answer slots are as many as the syllables of the longest word. */
    protected int difficultyStage;
    /** Moves of syllables made by the player. */
    protected int nbClick;
    protected SyllabusModel syllabusModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (doFinish) return;

        setContentView(R.layout.game_syllabus_layout);
        initialize();
    }

    @Override
    protected void initialize() {
        root = findViewById(R.id.root);
        categoryTv = findViewById(R.id.syllabus_category);
        difficultyStage = Game.currentGame.level - 1;
        nbClick = 0;

        int[] nbWordsByLevel = Tools.intResourceArray(this, R.string.syllabus_nb_words);
        nbWords = nbWordsByLevel[Math.min(Game.currentGame.level, nbWordsByLevel.length) - 1];
        try {
            syllabusModel = SyllabusModel.load(this, nbWords);
        } catch (Exception e) {
            // the shipped copy of the words is always readable; this is only a corrupt download
            Log.e(TAG, "Syllabus data not readable", e);
            throw new IllegalStateException(e);
        }
        nbWords = syllabusModel.getCorrectWords().size();
        category = syllabusModel.getCategory();

        // shown once the words are found and the player chose to review them: it opens the score
        continueButton = findViewById(R.id.buttonContinue);
        continueButton.setVisibility(View.GONE);
    }

    /**
     * Helps the player towards the next syllable to place.
     */
    public abstract void hint();

    /**
     * Checks the syllables placed by the player and accepts a found word.
     */
    public abstract void checkAnswer();

    @Override
    public void calculScore() {
        super.calculScore();
        gameScore.setExtraData(category);
        gameParams.setNbChallenges(nbWords);
    }

    /**
     * A syllable on screen: its TextView and the cell it was taken from (column and zone row, see
     * {@link com.teltano.games.legacy.common.models.UIPositioner}).
     */
    public static class ExtendedTextView {
        private static RelativeLayout.LayoutParams textParams;

        private final TextView textView;
        private int col;
        private int row;

        public ExtendedTextView(Context context) {
            textView = new TextView(context);
            if (textParams != null) {
                textView.setLayoutParams(new RelativeLayout.LayoutParams(textParams));
            }
        }

        /**
         * Layout parameters given to the syllables created from now on (before their own ones).
         */
        public static void settextParams(RelativeLayout.LayoutParams params) {
            textParams = params;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setColumnRow(int col, int row) {
            this.col = col;
            this.row = row;
        }

        public int getCol() {
            return col;
        }

        public int getRow() {
            return row;
        }
    }
}
