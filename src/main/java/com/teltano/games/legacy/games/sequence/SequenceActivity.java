/*
 * Runs a timed stream of entries from a SequenceGenerator and scores taps on one button against
 * it. initialize reads the per-level settings, builds the generator and shows the first entry.
 * showCurrentEntry then posts advanceRunnable, whose advance step scores a missed run, moves the
 * generator on and either shows the next entry, which posts itself again, or ends the game. The
 * currentEntryAnswered flag is shared by taps and advance, so each entry is scored at most once.
 * Pausing drops the pending advance, and resuming posts a full delay again.
 */
package com.teltano.games.legacy.games.sequence;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.brimevel.tools.Tools;

/**
 * SEQUENCE: numbers or letters (the mode) are shown one by one. The player taps "It's a run!" when
 * the last entries shown form a run of consecutive values (ascending, descending or either, and of
 * a length set by the level). A tap on the last entry of a run is right, any other tap is wrong, and
 * a run left without a tap is missed. Entries move on by themselves after a delay.
 */
public class SequenceActivity extends GameActivity {

    private SequenceGenerator generator;
    private TextView entryTextView, windowTextView, feedbackTextView;
    private Button runButton;
    private boolean showWindow;
    /**
     * Milliseconds each entry stays on screen before advance runs, used as the postDelayed delay.
     */
    private int entryDuration;
    /**
     * Set by a tap on the current entry and cleared when a new entry is shown; it blocks a second
     * tap and stops advance from also counting a miss.
     */
    private boolean currentEntryAnswered;
    /**
     * Runs whose last entry passed without a tap; calculScore adds them to the wrong answers.
     */
    private int nbMissed;
    private final Handler handler = new Handler();
    /**
     * One instance is kept so that removeCallbacks in showCurrentEntry, pauseGame and resumeGame
     * matches exactly what was posted.
     */
    private final Runnable advanceRunnable = this::advance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (doFinish) return;
        setContentView(R.layout.game_sequence_layout);

        entryTextView = findViewById(R.id.sequence_entry);
        windowTextView = findViewById(R.id.sequence_window);
        feedbackTextView = findViewById(R.id.sequence_feedback);
        runButton = findViewById(R.id.sequence_run);

        initialize();
    }

    @Override
    protected void initialize() {
        // mode: numbers (0) or letters (1); level: order (0 ascending, 1 descending, 2 both) and run length
        gameMode = "letters".equals(Game.currentGame.mode) ? "letters" : "numbers";
        // Game levels start at 1 and the resource arrays at 0, so level 1 reads index 0 of each
        // array.
        int level = Game.currentGame.level - 1;
        int typeIndex = "letters".equals(gameMode) ? 1 : 0;
        int orderIndex = Tools.intResourceArray(this, R.string.sequence_order)[level];
        int length = Tools.intResourceArray(this, R.string.sequence_length)[level];
        entryDuration = Tools.intResourceArray(this, R.string.sequence_entry_duration)[level];
        showWindow = Tools.booleanResourceArray(this, R.string.sequence_show_window)[level];

        generator = new SequenceGenerator(typeIndex, orderIndex, length);
        generator.generateAndInitSequence();
        // One challenge per run placed by the generator, so at most one right answer is possible
        // per run.
        nbChallenges = generator.getNumberOfSeriesInSequence();

        TextView ruleTextView = findViewById(R.id.sequence_rule);
        ruleTextView.setText(generator.getRuleHintText(getResources(), getPackageName()));

        runButton.setOnClickListener(v -> onRunTapped());

        startGame();
        showCurrentEntry();
    }

    private void showCurrentEntry() {
        currentEntryAnswered = false;
        entryTextView.setText(generator.getCurrentSequenceEntryRepresentation());
        windowTextView.setVisibility(showWindow ? View.VISIBLE : View.INVISIBLE);
        windowTextView.setText(generator.getCurrentSequenceRepresentation());
        // Removing before posting keeps a single pending advance, so every new entry gets its full
        // duration even if one was already queued.
        handler.removeCallbacks(advanceRunnable);
        handler.postDelayed(advanceRunnable, entryDuration);
    }

    private void onRunTapped() {
        // Ignores taps after game over, a second tap on the same entry, or taps once the sequence
        // has ended.
        if (isGameOver || currentEntryAnswered || generator.isSequenceEnd()) return;
        currentEntryAnswered = true;
        // Only the last entry of a run counts as right; a tap inside a run gets the "too early"
        // feedback but still counts as wrong.
        if (generator.isCurrentEntryLastPartOfAValidSeries()) {
            nbRightAnswers++;
            showFeedback(getString(R.string.sequence_right), Color.rgb(46, 160, 67));
        } else {
            nbWrongAnswers++;
            if (generator.isCurrentEntryPartOfAValidSeriesButNotFirstOrLastPosition()) {
                showFeedback(getString(R.string.sequence_too_early), Color.rgb(230, 120, 0));
            } else {
                showFeedback(getString(R.string.sequence_wrong), Color.rgb(200, 40, 40));
            }
        }
    }

    private void showFeedback(String text, int color) {
        feedbackTextView.setText(text);
        feedbackTextView.setTextColor(color);
    }

    /** Goes to the next entry; a run whose last entry passes without a tap is missed. */
    private void advance() {
        if (isGameOver) return;
        // If the player already tapped this entry, its feedback stays; otherwise a run ending here
        // counts as missed, and any other untapped entry clears the feedback.
        if (!currentEntryAnswered && generator.isCurrentEntryLastPartOfAValidSeries()) {
            nbMissed++;
            showFeedback(getString(R.string.sequence_missed), Color.rgb(200, 40, 40));
        } else if (!currentEntryAnswered) {
            feedbackTextView.setText("");
        }
        generator.goToNextSequenceEntry();
        // At the end the timer is stopped and the button disabled before endGame, so no further
        // advance or tap can change the score.
        if (generator.isSequenceEnd()) {
            handler.removeCallbacks(advanceRunnable);
            runButton.setEnabled(false);
            endGame();
        } else {
            showCurrentEntry();
        }
    }

    @Override
    protected void pauseGame() {
        super.pauseGame();
        handler.removeCallbacks(advanceRunnable);
    }

    @Override
    public void resumeGame() {
        super.resumeGame();
        // generator is null if resume comes before initialize; the current entry gets the full
        // duration again, so time spent on it before the pause is not deducted.
        if (generator != null && !isGameOver && !generator.isSequenceEnd()) {
            handler.removeCallbacks(advanceRunnable);
            handler.postDelayed(advanceRunnable, entryDuration);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Misses are folded into the wrong count: for example 3 right, 1 wrong tap and 2 missed
        // runs report 3 right and 3 wrong.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers + nbMissed, nbMissed);
        gameParams.setAnswers(nbRightAnswers, nbWrongAnswers + nbMissed);
        gameParams.setNbChallenges(nbChallenges);
    }

    @Override
    protected int calcPerformance() {
        return nbRightAnswers;
    }
}
