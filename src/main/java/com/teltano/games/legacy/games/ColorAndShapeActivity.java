package com.teltano.games.legacy.games;

import com.teltano.games.R;
import com.teltano.stimart.utils.SoundsManager;

import java.util.ArrayList;

/**
 * Base of the shape games (ColorForm, ShapeBox): each round has a question shape and answer
 * shapes ({@link ChallengeShape}); a round is set up by showing its instruction and filling the
 * shape images.
 */
public abstract class ColorAndShapeActivity extends GameActivity {

    /** The challenge of the round being played. */
    protected ChallengeShape currentChallenge;

    /** Sets up the round of currentChallenge: the instruction first, then the images. */
    protected void initRound() {
        setInstruction();
        fillImageView();
    }

    /** Shows what must match in this round (colour, form or both). */
    protected abstract void setInstruction();

    /** Shows the question shape and the answer shapes of currentChallenge. */
    protected abstract void fillImageView();

    /**
     * Loads the sound pool again with the right / wrong answer sounds played by
     * SoundsManager.playSoundForCorrectAnswer / playSoundForWrongAnswer, keeping the end-of-game
     * sounds GameActivity.onCreate loaded.
     */
    protected void initSounds() {
        ArrayList<Integer> sounds = new ArrayList<>();
        sounds.add(R.raw.end_game_suspens_win);
        sounds.add(R.raw.end_game_win);
        sounds.add(R.raw.applause_sound);
        SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, sounds, () -> {
        });
    }

    /** Looks up the views of the game layout; the games override it. */
    protected void initLayoutVariables() {
    }

    @Override
    protected void endGame() {
        super.endGame();
    }
}
