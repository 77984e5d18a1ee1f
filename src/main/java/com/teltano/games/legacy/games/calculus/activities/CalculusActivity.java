package com.teltano.games.legacy.games.calculus.activities;

import android.os.Bundle;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.Challenge;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameActivityWithButtons;
import com.teltano.games.legacy.games.calculus.models.ChallengeProvider;
import com.brimevel.tools.Tools;

/**
 * Math game, propositions mode: an operation is shown ("7 + 5 = ?") and the player taps the right
 * result among four answers. The keyboard mode is CalculusKeyboardActivity.
 */
public class CalculusActivity extends GameActivityWithButtons {

    private static final String TAG = "CalculusActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The questions are generated, so the provider must exist before the parent loads them.
        challengeProvider = new ChallengeProvider();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentViewWithLayout() {
        setContentView(R.layout.game_calculus_layout);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Read before loadData, which passes it to the provider (bigger numbers when true).
        isDifficult = Tools.isResourceTrue(this, R.string.calculus_difficult);
        gameMode = Game.currentGame.mode;

        setBackground(Tools.isResourceTrue(this, R.string.calculus_with_background_images) ?
                getResources().getIdentifier(Game.currentGame.mnemonic.toLowerCase() + "_background", "drawable", getPackageName()) :
                0);
    }

    /**
     * The operation is the title; a question already answered (reviewed with Previous) shows its
     * result in place of the question mark.
     */
    @Override
    protected void showChallenge(Challenge challenge, int indexCurrentChallenge) {
        super.showChallenge(challenge, indexCurrentChallenge);
        ChallengeQuestion question = (ChallengeQuestion) challenge;
        if (indexCurrentChallenge < this.indexCurrentChallenge) {
            title.setText(questionWithResult(question));
        } else {
            title.setText(question.getQuestion());
        }
    }

    /**
     * Writes the correct result into the operation, then lets the parent check the answer and go
     * on to the next question.
     */
    @Override
    public void onClick(View v) {
        if (v != null && challenges[0] != null) {
            title.setText(questionWithResult((ChallengeQuestion) challenges[0]));
        }
        super.onClick(v);
    }

    /** "3 + 4 = ?" becomes "3 + 4 = 7": the trailing question mark is replaced by the answer. */
    private String questionWithResult(ChallengeQuestion question) {
        String text = question.getQuestion();
        return text.substring(0, text.length() - 1) + question.getAnswer();
    }
}
