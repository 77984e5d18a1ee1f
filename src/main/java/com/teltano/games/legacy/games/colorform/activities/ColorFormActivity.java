/*
 * Runs a ten-round game where the player picks, among level+2 answer cards, the one matching a
 * question symbol by colour, by shape or by both. initialize builds the cards once and draws
 * challenges from ShapeProvider. initRound then fills the current challenge into the views, and a
 * click goes through checkAnswer to either the success path or one of two wrong-answer paths,
 * chosen per level by a boolean resource. The buttonsEnabled flag drops every click while feedback
 * is playing, until a delayed callback or the end of the fade-out sets it again. Outside challenge
 * mode the game ends after the last round; in challenge mode the rounds wrap around with fresh
 * challenges.
 */
package com.teltano.games.legacy.games.colorform.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeShape;
import com.teltano.games.legacy.games.ColorAndShapeActivity;
import com.teltano.games.legacy.games.Shape;
import com.teltano.games.legacy.games.ShapeProvider;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;

import java.util.Objects;

public class ColorFormActivity extends ColorAndShapeActivity implements View.OnClickListener {
    private static final String TAG = "ColorFormActivity";
    protected int nbShapes;
    protected static final int TOTAL_ROUNDS = 10;

    ChallengeShape[][] challenges;
    int currentRound = 0;
    protected long delayWrongAnswer;
    protected long delayNewQuestion;
    private boolean buttonsEnabled = true;

    StimartTextView titleTv;
    ImageView currentSymbol;
    ImageView[] answerImageViews;
    CardView [] answerCardViews;
    LinearLayout answerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initLayoutVariables, since every findViewById there
        // depends on it.
        setContentViewWithLayout();
        if (doFinish) return;
        initLayoutVariables();

        startGame();
        initialize();
    }


    protected void setContentViewWithLayout() {
        setContentView(R.layout.game_colorform_layout);
    }

    protected void initLayoutVariables() {
        setBackgroundColor();
        currentSymbol = findViewById(R.id.current_symbol);
        answerLayout = findViewById(R.id.layoutAnswers);
        titleTv = findViewById(R.id.titleTv);

        // Level is 1-based, so level 1 reads index 0. requireNonNull throws if the resource array
        // cannot be read.
        useTimer = Objects.requireNonNull(Tools.booleanResourceArray(this, R.string.colorform_chrono))[Game.currentGame.level-1];
        showTimer = Objects.requireNonNull(Tools.booleanResourceArray(this, R.string.colorform_chrono_display))[Game.currentGame.level-1];
    }



    @Override
    protected void initialize() {
        Log.d(TAG,"initialize");
        gameMode = Game.currentGame.mode;
        // Level 1 gives 3 answer cards, level 3 gives 5.
        nbShapes = Game.currentGame.level + 2;
        Shape.initShape(this);

        ShapeProvider shapeProvider = new ShapeProvider(TOTAL_ROUNDS, nbShapes, Game.currentGame.allPurposeParameter);
        challenges = shapeProvider.getChallenges(Game.nbPlayer);

        answerCardViews = new CardView[nbShapes];
        answerImageViews = new ImageView[nbShapes];

        // The cards must exist before initRound, because fillImageView indexes answerImageViews
        // from 0 to nbShapes-1.
        for (int i=0; i< nbShapes; i++){
            generateAnswersLayout(i);
        }

        // The fast delay is used after a right answer and for re-enabling clicks; the longer one
        // paces wrong-answer feedback.
        delayNewQuestion = getResources().getInteger(R.integer.duration_delay_new_question_fast);
        delayWrongAnswer = getResources().getInteger(R.integer.duration_delay_new_question);

        initSounds();

        initRound();
    }

    protected void setBackgroundColor() {
        findViewById(R.id.gameScreen).setBackgroundColor(getResources().getColor(R.color.colorform_background_light));
    }

    @Override
    protected void initRound() {
        Log.d(TAG,"initRound");
        // Regenerates the challenge set when the rounds are used up, which happens only in
        // challenge mode where endOfRound keeps counting, or when no challenge is set yet. Only
        // column 0 of each round is ever used.
        if (currentRound >= challenges.length || currentChallenge == null) {
            // recreate challenges
            ShapeProvider shapeProvider = new ShapeProvider(TOTAL_ROUNDS, nbShapes, Game.currentGame.allPurposeParameter);
            currentRound = 0;
            challenges = shapeProvider.getChallenges(Game.nbPlayer);

        }
        currentChallenge = challenges[currentRound][0];
        super.initRound();
        answerLayout.setPadding(0, 25, 0, 25);
    }

    @Override
    protected void setInstruction() {
        // mode 0: color, 1: form, 2: color and form
        switch (currentChallenge.getMode()){
            case 0:
                titleTv.setText(getText(R.string.mode_color));
                break;
            case 1:
                titleTv.setText(getText(R.string.mode_form));
                break;
            case 2:
                titleTv.setText(getText(R.string.color_and_form));
                break;
        }
    }


    /**
     * Each answer is an image inside an inner card inside an outer padded card. The 8-pixel
     * padding lets the outer card's background show as a coloured frame, and tryAgain reaches that
     * outer card through two getParent calls, so this nesting must stay. The index tag maps a
     * click back to its option.
     */
    private void generateAnswersLayout(int index) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.colorform_shape_dimen),
                (int) getResources().getDimension(R.dimen.colorform_shape_dimen));
        layoutParams.setMargins(25, 0, 25, 0);



        CardView cardView1 = new CardView(this);
        cardView1.setCardElevation(0);
        cardView1.setContentPadding(8,8,8,8);
        cardView1.setRadius(15);

        CardView cardView2 = new CardView(this);
        cardView2.setCardElevation(0);
        cardView2.setRadius(15);

        ImageView imageView = new ImageView(this);
        imageView.setOnClickListener(this);
        cardView2.addView(imageView);
        cardView1.addView(cardView2);
        imageView.setTag(R.id.index, index);
        answerLayout.addView(cardView1, layoutParams);
        answerImageViews[index] = imageView;
        answerCardViews[index] = cardView1;
    }

    @Override
    protected void fillImageView() {
        fillImageView(answerImageViews, currentSymbol);
    }


    protected void fillImageView(ImageView[] answerImageViews, ImageView symbolImageView) {
        for (int i=0; i< nbShapes; i++) {
            answerImageViews[i].setColorFilter(currentChallenge.getOption(i).getColor());
            answerImageViews[i].setImageResource(currentChallenge.getOption(i).getType());
            // Resetting visibility brings back options that tryAgain hid in an earlier round.
            answerImageViews[i].setVisibility(View.VISIBLE);
        }

        symbolImageView.setColorFilter(currentChallenge.getQuestion().getColor());
        symbolImageView.setImageResource(currentChallenge.getQuestion().getType());
    }



    public void checkAnswer(ImageView selectedImageView) {
        int index = (int) selectedImageView.getTag(R.id.index);
        Log.d(TAG,"checkAnswer " + index);
        // On a right answer, clicks stay disabled through the green delay until endOfRound
        // schedules re-enabling.
        if (currentChallenge.isValid(index)) {
            nbRightAnswers++;
            SoundsManager.getInstance().playSoundForCorrectAnswer();

            // change background color :  green
            answerCardViews[index].setCardBackgroundColor(getResources().getColor(R.color.buttons_right));
            new Handler().postDelayed(() -> {
                answerCardViews[index].setCardBackgroundColor(Color.WHITE);
                endOfRound();
            }, delayNewQuestion);
        } else {
            nbWrongAnswers++;
            SoundsManager.getInstance().playSoundForWrongAnswer();
            // This resource array is indexed by level like the others but without a null check.
            if (Tools.booleanResourceArray(this, R.string.color_form_go_to_next_if_error)[Game.currentGame.level - 1]) {
                showCorrectAnswer(index);
            } else {
                tryAgain(selectedImageView);
            }
        }
    }

    // show the correct answer when wrong :
    private void showCorrectAnswer(int wrongIndex){
        // show wrong answer
        answerCardViews[wrongIndex].setCardBackgroundColor(getResources().getColor(R.color.buttons_wrong));
        // One delayed callback is posted for each option that passes isValidAnswer, and each one
        // ends the round and resets the colours.
        for (int j = 0; j <  nbShapes; j++) {
            if (currentChallenge.getOption(j).isValidAnswer(currentChallenge.getQuestion(), currentChallenge.getMode())) {
                answerCardViews[j].setCardBackgroundColor(getResources().getColor(R.color.buttons_right));
                // This is a final copy of j so the lambda can capture it.
                int index = j;
                // go to next round after a delay
                new Handler().postDelayed(() -> {
                    endOfRound();
                    answerCardViews[index].setCardBackgroundColor(Color.WHITE);
                    answerCardViews[wrongIndex].setCardBackgroundColor(Color.WHITE);
                }, delayWrongAnswer);
            }
        }
    }

    // let the user try again after a wrong answer :
    private void tryAgain(ImageView selectedImageView) {
        // fade out the wrong answer on a red background
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setDuration(delayWrongAnswer);


        // The animator below changes no property and serves only as a timer of delayWrongAnswer
        // length to which these callbacks are attached.
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation) {
                // start animations of the background card
                ((CardView)selectedImageView.getParent().getParent()).setCardBackgroundColor(getResources().getColor(R.color.buttons_wrong));
                selectedImageView.startAnimation(fadeOut);
                ((CardView) selectedImageView.getParent().getParent()).startAnimation(fadeOut);

            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // after animations have finished, hide the answer and put back the initial color
                selectedImageView.setVisibility(View.INVISIBLE);
                ((CardView)selectedImageView.getParent().getParent()).setCardBackgroundColor(Color.WHITE);
                // Here clicks are re-enabled on the same round, so the player can try the
                // remaining options.
                buttonsEnabled = true;
            }
        };
        selectedImageView.animate().setDuration(delayWrongAnswer).setListener(listener).start();
    }

    private void endOfRound() {
        // currentRound is 0-based, so 9 is the tenth round. The game ends here without re-enabling
        // clicks.
        if (! isChallengeMode && currentRound == TOTAL_ROUNDS - 1) {
            endGame();
            return;
        }
        // The next round is shown at once, but clicks stay blocked for delayNewQuestion.
        enableButtonsAfterDelay(delayNewQuestion);
        currentRound++;
        initRound();
    }

    private void enableButtonsAfterDelay(long ms){
        new Handler().postDelayed(() -> buttonsEnabled = true, ms);
    }

    @Override
    public void calculScore() {
        super.calculScore();
        gameScore.setGameMode(gameMode);
        Log.d(TAG,"calculScore : " + gameScore.toString());
        gameParams.setNbChallenges(gameScore.getScore1());
    }

    @Override
    public void onClick(View v) {
        // Sets the flag before checking, so fast repeated taps are handled only once.
        if (buttonsEnabled) {
            buttonsEnabled = false;
            checkAnswer((ImageView) v);
        }
    }

    @Override
    protected void endGame() {
        showDialogsAndSendResult(0);
    }

    @Override
    protected int calcPerformance() {
        // A performance is reported only when both the global switch and this level's entry are
        // true; then it is the count of right answers.
        if(Tools.isResourceTrue(this, R.string.play_with_performances) &&
           Objects.requireNonNull(Tools.booleanResourceArray(this, R.string.colorform_with_performances))[Game.currentGame.level -1])
            return nbRightAnswers;

        return NO_PERFORMANCE_SET;
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.ecranprincipal);
    }
}
