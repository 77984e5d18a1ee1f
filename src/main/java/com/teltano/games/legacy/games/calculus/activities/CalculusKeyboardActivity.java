/*
 * Runs a single-player arithmetic quiz where the answer is typed on a custom numeric keyboard.
 * onCreate builds the views, initialize creates a ChallengeGame sized to the standard length, and
 * loadData fills it on a worker thread before posting the first question back through
 * uiThreadHander. onClick checks the typed answer, shows feedback and records it. After
 * delayNewQuestion milliseconds, a second worker posts gameNextStep, which shows the next
 * challenge or ends the game. The challenge and currentGame fields are written from worker threads
 * and read on the UI thread.
 */
package com.teltano.games.legacy.games.calculus.activities;

import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeGame;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.calculus.models.ChallengeProvider;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.CustomKeyboard;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;

/**
 * Base Class - Math game : uses a custom keyboard to input the answer
 */
public class CalculusKeyboardActivity extends GameActivity {

    // Views needed to modify elements of the UI
    TextView question;
    ImageTextButton buttonAnswer;
    EditText answer;
    CustomKeyboard customKeyboard;

    //State for the game
    protected ChallengeQuestion challenge;
    protected ChallengeGame currentGame;
    /**
     * Pause in milliseconds between showing the verdict and moving on; set to 1000 in onCreate.
     */
    int delayNewQuestion;
    /**
     * Read from a boolean resource and passed to ChallengeProvider when challenges are generated.
     */
    boolean isDifficult = false;

    //For posting work to the UI thread from worker threads
    protected final Handler uiThreadHander = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When doFinish is set after super.onCreate, setup stops here, so no views are built and
        // no loading thread starts.
        if(doFinish) {
            return;
        }
        delayNewQuestion = 1000;

        isDifficult = Tools.isResourceTrue(this, R.string.calculus_difficult);

        // Order matters: the views must exist before the posted setCurrentChallenge writes to
        // them, and currentGame must exist before the loading thread calls setChallenges on it.
        setContentViewWithLayout();
        initialize();
        loadData();
        // decide the mode of the game

        gameMode =  Game.currentGame.mode;

    }

    protected void setContentViewWithLayout(){
        setContentView(R.layout.activity_calculus_fill);
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.custom_calculus_keyboard);
        customKeyboard = new CustomKeyboard(this, keyboardView, R.xml.numeric_calculus);
        question = (TextView) findViewById(R.id.titleGame);
        answer = (EditText) findViewById(R.id.answer);
        customKeyboard.registerEditText(answer);
        buttonAnswer = (ImageTextButton) findViewById(R.id.buttonAnswer);
        buttonAnswer.setBackgroundResource(R.drawable.background_button_option);

        /** Specific to Calculus with background **/
        RelativeLayout mainPanel = findViewById(R.id.root);
        if (Tools.isResourceTrue(CalculusKeyboardActivity.this, R.string.calculus_with_background_images)){
            // The drawable is looked up by name, e.g. mnemonic "ADD" gives "add_background";
            // getIdentifier returns 0 when no such drawable exists.
            int branchLevelInt = getResources().getIdentifier(Game.currentGame.mnemonic.toLowerCase() + "_background", "drawable", getPackageName());
            imageLoader.loadNinePatchBackground(branchLevelInt, mainPanel);
        } else {
            mainPanel.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundLightId));
        }
    }
    @Override
    public void initialize(){
        // Every later call on currentGame in this class uses player index 0.
        currentGame = new ChallengeGame<ChallengeQuestion>(1);
        currentGame.setStyleDeJeu(0);
        // The round count equals the number of challenges requested in loadData, since both use
        // standardChallengeLength.
        currentGame.setNumRounds(ChallengeGame.standardChallengeLength);
    }

    protected void loadData() {
        // Challenge generation runs off the UI thread; only setCurrentChallenge, which touches
        // views, is posted back to the UI thread.
        Thread informationFetcherThread = new Thread() {
            private ChallengeQuestion[] challenges;

            public void run() {
                challenges = new ChallengeProvider().getChallenges(Game.currentGame.level, ChallengeGame.standardChallengeLength, isDifficult);
                currentGame.setChallenges(challenges);
                // The first challenge is fetched before posting, so it is already set when
                // setCurrentChallenge reads it.
                challenge = (ChallengeQuestion) currentGame.getNextChallenge(0);

                uiThreadHander.post(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentChallenge();
                    }
                });
            }
        };
        informationFetcherThread.start();

    }

    /**
     * Clears the previous input, restores black after the red or green feedback, and re-enables
     * the button that onClick disabled.
     */
    protected void setCurrentChallenge() {
        // Reset answer field
        answer.setText("");
        answer.setTextColor(Color.BLACK);
        buttonAnswer.setEnabled(true);
        question.setText(challenge.getQuestion());
    }

    // Validates the answer when the user clicks 'ok', not at every key press
    public void onClick(View view) {
        // Strips leading zeros but keeps a lone zero: "007" becomes "7", and "000" becomes "0"
        // because the lookahead (?!$) stops the match before the last character.
        String ans = String.valueOf(answer.getText()).replaceFirst("^0+(?!$)", "");
        answer.setText(ans);
        // Empty input only shows a toast; nothing is scored and the button stays enabled.
        if (ans.equals("")){
            Tools.showToastBackgroundWhite(getApplicationContext(),  getString(R.string.enter_answer));
        } else {
            // Drops the question's last character and appends the expected answer, e.g. "3+4=?"
            // becomes "3+4=7", so the correct result is shown whether or not the player was right.
            String questionNew = challenge.getQuestion().substring(0, challenge.getQuestion().length() - 1) + challenge.getAnswer();
            question.setText(questionNew);
            // Exact string comparison with the stored answer, after the zeros were stripped.
            if (!ans.equals(challenge.getAnswer())) {
                nbWrongAnswers++;
                SoundsManager.getInstance().playSoundForWrongAnswer();
                answer.setTextColor(Color.RED);
                Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.bad_calculate));
            } else {
                nbRightAnswers++;
                SoundsManager.getInstance().playSoundForCorrectAnswer();
                answer.setTextColor(getResources().getColor(R.color.calculus_good_answer));
                Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.good_calculate));
            }
            // The worker sleeps so the feedback stays visible, then posts gameNextStep to the UI
            // thread; an interrupted sleep just moves on early.
            new Thread(){
                @Override
                public void run(){
                    try{
                        Thread.sleep(delayNewQuestion);}
                    catch (Exception e){
                    }
                    uiThreadHander.post(new Runnable(){
                        @Override
                        public void run(){
                            gameNextStep();
                        }
                    });
                }
            }.start();
            // These run right after the thread starts, so the button is off during the delay and
            // the same question can't be answered twice.
            buttonAnswer.setEnabled(false);
            currentGame.addAnswer(0, ans);
        }

    }

    // next step of the game & test if game is over
    protected void gameNextStep(){
        // At game end, result handling goes to showDialogsAndSendResult for player 0; otherwise
        // the next challenge replaces the current one and the view is reset.
        if (currentGame.isGameOver(0)) {
            showDialogsAndSendResult(0);
        } else {
            challenge = (ChallengeQuestion) currentGame.getNextChallenge(0);
            setCurrentChallenge();
        }
    }
}
