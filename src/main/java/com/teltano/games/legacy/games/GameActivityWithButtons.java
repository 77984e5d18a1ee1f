/*
 * An abstract one-player quiz screen with four answer buttons. onCreate inflates the subclass
 * layout, sets up the game state and buttons, then loads a fixed-length set of questions on a
 * worker thread and shows the first one on the main thread. A tap on an answer stores the chosen
 * index in responses, colors the chosen and correct buttons and updates the right/wrong counts;
 * after delayNewQuestion the next question comes through gameNextStep, or gameIsOver ends the
 * game. Previous/Next let the player review past questions (indexCurrentPosition) up to the
 * furthest question reached (indexCurrentChallenge), or skip the current one. The audio
 * description reads the title, then each option in turn through onSpeechDone.
 */
package com.teltano.games.legacy.games;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.TextToSpeechManager;

import java.util.Objects;

public abstract class GameActivityWithButtons extends GameActivity implements View.OnClickListener, TextToSpeechManager.TextToSpeechListener {

    private static final String TAG = "GameActivityWithButtons";
    public TextView title;
    /**
     * Holds, per player, the button painted as correct after an answer. There is one slot, so only
     * player 0 is served; onClick reads slot 0 after either checkAnswer (wrong answer) or onClick
     * itself (right answer) has filled it.
     */
    protected Button[] btnCorrectAnswerPlayer = new Button[1];
    /**
     * Created only in animal mode and otherwise left null, which is why gameIsOver checks it
     * before use.
     */
    protected ImageView[][] ivOptionsPlayer;
    /**
     * Indexed [player][option]; initializeGameButtons fills only row 0, in the order of the answer
     * button ids.
     */
    protected Button[][] buttonOptionsPlayer;
    protected ColorizableButton audioDescriptionButton;
    protected ColorizableButton buttonNext;
    protected ColorizableButton buttonPrevious;
    protected ChallengeProvider challengeProvider;
    protected ChallengeGame currentChallengeGame;
    protected int nbPlayers = 1;
    /**
     * Field initializers run in textual order, so this array is sized from nbPlayers = 1 at
     * construction; a later change to nbPlayers does not resize it.
     */
    protected Challenge[] challenges = new ChallengeQuestion[nbPlayers];
    protected final Handler uiThreadHander = new Handler();

    /**
     * -1 while the title is being read or nothing is read; 0..nbButtons-1 is the option currently
     * spoken, which onSpeechDone advances.
     */
    int questionToRead = -1;

    /**
     * The question on screen, which Previous/Next move while the player reviews past questions.
     */
    protected int indexCurrentPosition;
    /**
     * The furthest round reached, whose question awaits an answer; showChallenge treats any
     * smaller index as a past question.
     */
    protected int indexCurrentChallenge;

    protected float buttonTextSize;
    protected float buttonTextLarge, buttonTextSmall;
    /**
     * Percentages of screen width (Left) and height (Top), turned into pixels in positionButtons
     * and initializeGameButtons.
     */
    protected int buttonMarginLeft1, buttonMarginTop1, buttonMarginLeft2, buttonMarginTop2;
    protected int answerWidth, answerHeight; // width and height of the answers in the board activity
    protected int buttonNextDrawableId, buttonPreviousDrawableId;
    /**
     * Passed to postDelayed, so the integer resource is taken as milliseconds.
     */
    protected int delayNewQuestion;
    protected int buttonDefaultDrawable;
    protected int buttonTextDefaultColor;

    protected ProgressDialog progressDialog;
    protected ImageView backgroundImage;

    protected boolean chronoOn;

    protected int nbQuestions;
    protected boolean isDifficult = false; // To know wheter the game is difficult or not

    protected int nbButtons; // Number of buttons to display
    protected boolean isButtonsEnabled;
    protected boolean isGameAnimal = false; // To know if the game is an animal game

    /**
     * Per question index: the option the player chose, or -1 when the question was skipped with
     * Next; showChallenge reads it to redraw past questions.
     */
    protected int[] responses;

    protected int width; // Width of the screen
    protected int height; // Height of the screen

    @Override
    // do:
    //   - set the layout (done by the sub-classes concrete child)
    //   - initialize the game and the answer buttons
    //   - display the loading dialog
    //   - load the challenges and display the first one
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the parent onCreate has set doFinish, none of the layout, buttons or loading below
        // is set up.
        if (doFinish) return;

        delayNewQuestion = getResources().getInteger(R.integer.duration_delay_new_question);
        // The layout must be in place before any findViewById call below.
        setContentViewWithLayout();

        title = findViewById(R.id.gameTitle);

        // Objects.equals tolerates a null mode, which simply leaves isGameAnimal false.
        if (Objects.equals(Game.currentGame.mode, "animal")) {
            isGameAnimal = true;
        }

        // initialize must run before loadData, because the loader thread uses the
        // currentChallengeGame created there.
        initialize();
        initializeGameButtons();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Chargement en cours");
        progressDialog.show();

        // loadData sets nbQuestions before starting its thread, so the array below gets the right
        // length. The thread posts its UI work to the main thread, and that work runs only after
        // onCreate returns, so responses already exists by then.
        loadData();

        responses = new int[nbQuestions];
    }

    /**
     * A positive id loads a nine-patch drawable onto the root layout; zero or a negative id falls
     * back to the game's light background color.
     */
    protected void setBackground(int backgroundId) {

        RelativeLayout layout = findViewById(R.id.root);
        if(backgroundId > 0) {
            imageLoader.loadNinePatchBackground(backgroundId, layout);
        }else{
            layout.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundLightId));
        }
    }

    protected void loadData() {

        // number of questions to play with
        this.nbQuestions = ChallengeGame.standardChallengeLength;

        // Fetching runs off the main thread; every view change goes back through runOnUiThread.
        new Thread() {
            public void run() {

                ChallengeQuestion challengeLoad[] = challengeProvider.getChallenges(Game.currentGame.level, ChallengeGame.standardChallengeLength, isDifficult);
                // A null or empty result means nothing could be loaded (e.g. no downloaded
                // sounds). The activity shows a toast, dismisses the dialog and finishes instead
                // of showing a question.
                if (challengeLoad == null || challengeLoad.length == 0) {
                    runOnUiThread(() -> {
                        Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.passynchro_res));
                        progressDialog.dismiss();
                        finish();
                    });
                    return;
                }
                for (ChallengeQuestion challenge : challengeLoad) {
                    Log.d(TAG, "challenges : " + challenge.toStringWithOptions());
                }
                currentChallengeGame.setChallenges(challengeLoad);

                // Both indices start at the round reported for player 0, so reviewing starts with
                // no offset and Previous stays disabled.
                indexCurrentPosition = indexCurrentChallenge = currentChallengeGame.getRoundPlayer(0);
                // challenges[0] always holds the question awaiting an answer; checkAnswer tests
                // taps against it.
                challenges[0] = currentChallengeGame.getNextChallenge(0);
                Log.d(TAG, "challenge loaded : " + challenges[0].toString());
                runOnUiThread(() -> {
                    // The dialog is dismissed only after the first question is on screen.
                    showChallenge((ChallengeQuestion) challenges[0], indexCurrentPosition);
                    progressDialog.dismiss();
                });
            }
        }.start();
    }

    @Override
    protected void initialize() {
        // Resets score3, builds a one-player ChallengeGame and sets its round count to
        // standardChallengeLength.
        Log.d("GameActivityWithButtons", "initialize");
        gameScore.setScore3(0);
        chronoOn = true;
        currentChallengeGame = new ChallengeGame(1);
        currentChallengeGame.setStyleDeJeu(0);
        currentChallengeGame.setNumRounds(ChallengeGame.standardChallengeLength); // simple challenges
    }

    /**
     * Loads both answer text sizes in pixels; setButtonParameters then picks one of them for
     * buttonTextSize.
     */
    protected void setButtonTextSize() {

        buttonTextLarge = getResources().getDimension(R.dimen.text_size_answer_large);
        buttonTextSmall = getResources().getDimension(R.dimen.text_size_answer_small);
    }

    public void initializeGameButtons() {

        /**
         * audio description button
         */
        audioDescriptionButton = findViewById(R.id.audio_description);

        // Layouts without an audio description button skip this whole block.
        if (audioDescriptionButton != null) {
            // The button is hidden when no TTS engine is on, but the click listener below is still
            // attached.
            if (!TextToSpeechManager.engineIsOn()) {
                audioDescriptionButton.setVisibility(View.GONE);
            } else {
                if (AppManager.getAppManager().getMainLang() != null) {
                    TextToSpeechManager.handleMultipleLanguagesActivity(Game.language, AppManager.getAppManager().getMainLang());
                }

                audioDescriptionButton.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
                audioDescriptionButton.refreshPressedColor();

                audioDescriptionButton.configureAudioDescriptionButton();
            }

            // The button toggles speech: a tap while speaking stops it; otherwise it reads the
            // title with questionToRead at -1, so onSpeechDone continues with option 0.
            audioDescriptionButton.setOnClickListener(view -> {
                if (TextToSpeechManager.isSpeaking()) {
                    TextToSpeechManager.stop();
                } else {
                    TextToSpeechManager.setListener(this);
                    questionToRead = -1;
                    TextToSpeechManager.speak(title.getText().toString());
                }
            });
        }

        // answer buttons
        buttonDefaultDrawable = R.drawable.background_button_option;
        // Used by setButtonsWithCurrentChallengePlayer; showChallenge sets black directly.
        buttonTextDefaultColor = getResources().getColor(R.color.black);
        setButtonTextSize();

        // The order of these ids sets the option index 0..3 that matches getOption(i) and the grid
        // of positionButtons: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
        int[] answerButtons = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};

        nbButtons = answerButtons.length;
        Log.d(TAG, "nbButtons = " + nbButtons);
        buttonOptionsPlayer = new Button[nbPlayers][nbButtons];
        for (int i = 0; i < nbButtons; i++) {
            Log.d(TAG, "Looping to set button at index " + i + " ; found tag " + findViewById(answerButtons[i]).getTag());
            buttonOptionsPlayer[0][i] = findViewById(answerButtons[i]);
            buttonOptionsPlayer[0][i].setOnClickListener(this);
            // In one-player mode each tag is replaced by the Integer index; otherwise the layout
            // tag stays, and getButtonTag also accepts it as a String.
            if (Game.nbPlayer == 1) {
                //1 Player Mode
                Log.d(TAG, "Should not go here");
                buttonOptionsPlayer[0][i].setTag(i);
            }
        }

        /**
         * Buttons previous and next - From 2 players activity
         */
        if (Game.nbPlayer < 2) {
            Log.d(TAG, "Should not go here either");
            // Any exception here, such as a missing button in the layout, silently ends the
            // navigation setup, so buttonPrevious or buttonNext can stay null; onClick and
            // gameNextStep check for null before using them.
            try {
                NavigationButtonListener navigationButtonListener = new NavigationButtonListener();

                this.buttonPrevious = findViewById(R.id.buttonPrevious);
                buttonPrevious.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
                buttonPrevious.refreshPressedColor();

                buttonPrevious.setOnClickListener(navigationButtonListener);

                buttonPrevious.configurePreviousButton();

                // Previous starts disabled because there is no earlier question; Next starts
                // enabled so the first question can be skipped.
                enableButtonPrevious(false);


                this.buttonNext = findViewById(R.id.buttonNext);
                buttonNext.setOnClickListener(navigationButtonListener);
                buttonNext.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
                buttonNext.refreshPressedColor();

                buttonNext.configureNextButton();

                enableButtonNext(true);
            } catch (Exception e) {
                // Catch the error because if the button doesn't exist, an exception can be threw here. But in the latter case, there is noting to do here.
            }
        }

        // System click effect disable
        setSystemSoundEffectDisabledPlayer(0);

        // Size and position of buttons
        // Get the sizes of the screen
        DisplayMetrics dm = new DisplayMetrics();
        // The full display size in pixels is the base for every percentage below.
        getWindowManager().getDefaultDisplay().getMetrics(dm);        // Gives access to the dimensions of the screen

        // Size of the screen
        this.width = dm.widthPixels;
        this.height = dm.heightPixels;

        // Set button sizes, margins and texts
        setButtonParameters();

        // Place buttons depending on dimensions
        int buttonMarginLeftAbsolute1 = buttonMarginLeft1 * width / 100;
        int buttonMarginTopAbsolute1 = buttonMarginTop1 * height / 100;
        int buttonMarginLeftAbsolute2 = buttonMarginLeft2 * width / 100;
        int buttonMarginTopAbsolute2 = buttonMarginTop2 * height / 100;

        // The image views take the same absolute margins as the buttons, so each icon sits inside
        // its button; positionButtons computes the same values again.
        if (isGameAnimal) {
            // Create internal images view
            ivOptionsPlayer = new ImageView[nbPlayers][nbButtons];

            // The image views are added to the layout before the buttons are sized;
            // setButtonAppearance then calls bringToFront on each button.
            positionImageViews(buttonMarginLeftAbsolute1, buttonMarginTopAbsolute1, buttonMarginLeftAbsolute2, buttonMarginTopAbsolute2);
        }

        // Set buttons parameters
        positionButtons();

        for (int i = 0; i < nbButtons; i++) {

            setButtonAppearance(buttonOptionsPlayer[0][i], buttonTextSize);
        }
    }

    /**
     * Turns off the framework click sound on each answer button of the given player, so that the
     * only audio feedback is what SoundsManager plays.
     */
    public void setSystemSoundEffectDisabledPlayer(int player) {
        Log.e(TAG, "setSystemSoundEffectDisabledPlayer");
        for (int i = 0; i < nbButtons; i++) {
            buttonOptionsPlayer[player][i].setSoundEffectsEnabled(false);
        }
    }

    /**
     * Stopping speech and removing the listener keeps onSpeechDone from moving on to the next
     * option after an answer or a navigation step; questionToRead goes back to -1 so the next
     * reading starts from the title.
     */
    private void resetTextToSpeech() {
        TextToSpeechManager.stop();
        TextToSpeechManager.removeListener();
        clearButtonAnimation();
        questionToRead = -1;

    }

    /**
     * The large branch applies only to the three listed sub-app names when the game asks for large
     * buttons. On a 1920x1080 screen the ratio is 1.78 > 1.7, so answerWidth = 768 and
     * answerHeight = 270. At 1280x800 (ratio 1.6) answerWidth = 512 and answerHeight = (int) (512
     * * 0.391) = 200. In the small branch, 1280 wide gives answerWidth = 396 and answerHeight =
     * (int) (396 * 0.302) = 119.
     */
    protected void setButtonParameters() {

        // Medium size for these sub-Apps
        if ((getResources().getString(R.string.app_sub_name).equals("EHPAD") ||
                getResources().getString(R.string.app_sub_name).equals("COCO_1") ||
                getResources().getString(R.string.app_sub_name).equals("PAPY")) &&
                Game.currentGame.hasLargeButtons) {

            answerWidth = width * 40 / 100;
            // Height based exactly on the drawable (variable depending on the main attribute)
            if ((float) width / height > 1.7)
                answerHeight = height * 25 / 100;
            else { // Old tablets or a phone
                answerHeight = (int) (answerWidth * 0.391);
            }

            // Rows start at 22% and 52% of the screen height, columns at 7% and 53% of the width.
            buttonMarginTop1 = 22; // Buttons top margin 1
            buttonMarginTop2 = 52; // Buttons top margin 2
            buttonMarginLeft1 = 7; // Buttons left margin 1
            buttonMarginLeft2 = 53; // Buttons left margin 2
            buttonTextSize = buttonTextLarge;

        } else { // Small size is now default for all the other sub-Apps

            answerWidth = width * 31 / 100;
            answerHeight = (int) (answerWidth * 0.302);
            // Small layout: rows start at 28% and 48% of the height, columns at 13% and 56% of the
            // width.
            buttonMarginTop1 = 28; // Buttons top margin 1
            buttonMarginTop2 = 48; // Buttons top margin 2
            buttonMarginLeft1 = 13; // Buttons left margin 1
            buttonMarginLeft2 = 56; // Buttons left margin 2
            buttonTextSize = buttonTextSmall;
        }
    }

    /**
     * Arranges the four buttons as a 2x2 grid, with column 1/2 from the left margins and row 1/2
     * from the top margins; it relies on width, height and the margin fields already being set.
     */
    public void positionButtons() {
        // Place buttons depending on dimensions
        int buttonMarginLeftAbsolute1 = buttonMarginLeft1 * width / 100;
        int buttonMarginTopAbsolute1 = buttonMarginTop1 * height / 100;
        int buttonMarginLeftAbsolute2 = buttonMarginLeft2 * width / 100;
        int buttonMarginTopAbsolute2 = buttonMarginTop2 * height / 100;

        // Set buttons positions
        setPositionButton(0, buttonMarginLeftAbsolute1, buttonMarginTopAbsolute1);
        setPositionButton(1, buttonMarginLeftAbsolute2, buttonMarginTopAbsolute1);
        setPositionButton(2, buttonMarginLeftAbsolute1, buttonMarginTopAbsolute2);
        setPositionButton(3, buttonMarginLeftAbsolute2, buttonMarginTopAbsolute2);
    }

    /**
     * Takes the absolute button margins and places one icon per button in the same grid order;
     * each icon is half the button height, so answerHeight 270 gives 135 px icons.
     */
    public void positionImageViews(int tl1, int tt1, int tl2, int tt2) {

        RelativeLayout layout = findViewById(R.id.root);
        int imagesize = answerHeight / 2;

        ivOptionsPlayer[0][0] = createImageView(layout, tl1, tt1, imagesize);
        ivOptionsPlayer[0][1] = createImageView(layout, tl2, tt1, imagesize);
        ivOptionsPlayer[0][2] = createImageView(layout, tl1, tt2, imagesize);
        ivOptionsPlayer[0][3] = createImageView(layout, tl2, tt2, imagesize);
    }

    /**
     * Resets a button to its default state. COMPLEX_UNIT_PX is used because getDimension already
     * returns pixels, so the size is not scaled a second time.
     */
    public void setButtonAppearance(Button btn, float textSize) {
        Log.d(TAG, "setButtonAppearance ; Button tag = " + btn.getTag());
        btn.setBackgroundResource(buttonDefaultDrawable);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        btn.setTypeface(null, Typeface.BOLD); // Force bold face
        btn.setVisibility(View.VISIBLE);
        btn.setEnabled(true);
        btn.bringToFront();
    }

    /**
     * Only player 0 updates isButtonsEnabled, the flag showChallenge reads to skip redundant
     * enable/disable loops.
     */
    public void enableButtonsPlayer(int player, boolean isEnable) {
        for (int i = 0; i < nbButtons; i++) {
            buttonOptionsPlayer[player][i].setEnabled(isEnable);
        }
        if (player == 0) {
            isButtonsEnabled = isEnable;
        }
    }

    public void enableButtonPrevious(boolean enable) {
        this.buttonPrevious.setEnabled(enable);
    }

    public void enableButtonNext(boolean enable) {
        this.buttonNext.setEnabled(enable);
    }

    /**
     * The parameter indexCurrentChallenge shadows the field: an index below the field means a past
     * question, shown locked with its recorded result.
     */
    protected void showChallenge(Challenge challenge, int indexCurrentChallenge) {
        Log.i("GameActivityWithButtons", "showChallenge() :" + indexCurrentChallenge);
        ChallengeQuestion challengeQuestion = (ChallengeQuestion) challenge;
        int idImage;
        for (int i = 0; i < nbButtons; i++) {
            buttonOptionsPlayer[0][i].setText(challengeQuestion.getOption(i)); // set the user options
            Log.i("GameActivityWithButtons", "animal_text :" + challengeQuestion.getOption(i));

            // Reset to default buttons colors
            buttonOptionsPlayer[0][i].setBackgroundResource(buttonDefaultDrawable);
            buttonOptionsPlayer[0][i].setTextColor(getResources().getColor(R.color.black));

            if (isGameAnimal) {
                idImage = getIdImage(challengeQuestion, i);
                ivOptionsPlayer[0][i].setImageResource(idImage);
            }
        }
        // navigation between questions
        if (indexCurrentChallenge < this.indexCurrentChallenge) {
            if (isButtonsEnabled)
                enableButtonsPlayer(0, false);
            if (responses[indexCurrentChallenge] == -1) { // no response for current question
                buttonOptionsPlayer[0][challengeQuestion.getAnswerIndex()].setBackgroundResource(R.drawable.button_yellow);
            } else {
                buttonOptionsPlayer[0][challengeQuestion.getAnswerIndex()].setBackgroundResource(R.drawable.button_right);
                buttonOptionsPlayer[0][challengeQuestion.getAnswerIndex()].setTextColor(getResources().getColor(R.color.white));
                if (responses[indexCurrentChallenge] != challengeQuestion.getAnswerIndex()) {
                    buttonOptionsPlayer[0][responses[indexCurrentChallenge]].setBackgroundResource(R.drawable.button_wrong);
                    buttonOptionsPlayer[0][responses[indexCurrentChallenge]].setTextColor(getResources().getColor(R.color.white));
                }
            }
        } else {
            // The current question gets its buttons re-enabled, which happens for example after
            // onClick locked them.
            if (!isButtonsEnabled)
                enableButtonsPlayer(0, true);
        }
    }

    /**
     * Fills the given player's row from challenges[player], restores the default look and unlocks
     * the buttons.
     */
    protected void setButtonsWithCurrentChallengePlayer(int player) {
        Log.d(TAG, "setButtonsWithCurrentChallengePlayer");
        for (int i = 0; i < nbButtons; i++) {
            buttonOptionsPlayer[player][i].setText(((ChallengeQuestion) challenges[player]).getOption(i)); // set the user options
            buttonOptionsPlayer[player][i].setBackgroundResource(buttonDefaultDrawable);
            buttonOptionsPlayer[player][i].setTextColor(buttonTextDefaultColor);
        }
        enableButtonsPlayer(player, true);
    }

    protected boolean checkAnswer(int player, int indexOption) {
        boolean returnbool;
        ChallengeQuestion challengeQuestion = (ChallengeQuestion) challenges[player];
        // Player 1 indices are shifted down by 4, so taps on buttons 4..7 map to options 0..3.
        indexOption = (player == 1) ? indexOption - 4 : indexOption;
        if (challengeQuestion.isValid(indexOption)) {
            returnbool = true;
            currentChallengeGame.incrementNbRightAnswers(player);
            nbRightAnswers++;// update the number of good answers for the ending dialog
        } else {
            returnbool = false;
            currentChallengeGame.incrementNbWrongAnswers(player);
            nbWrongAnswers++;// update the number of wrong answers for the ending dialog
            // Only a wrong answer stores the correct button here; on a right answer onClick stores
            // the tapped button itself.
            btnCorrectAnswerPlayer[player] = buttonOptionsPlayer[player][challengeQuestion.getAnswerIndex()];
        }
        return returnbool;
    }

    /**
     * Compares text without regard to case. On a wrong answer it looks for the button whose text
     * equals the answer exactly and leaves the slot null if none matches. A null answer returns
     * false without counting anything.
     */
    protected boolean checkAnswer(int player, String answer) {
        if (answer != null) {
            String correctAnswer = ((ChallengeQuestion) challenges[player]).getAnswer();
            if (answer.equalsIgnoreCase(correctAnswer)) {
                nbRightAnswers++;
                currentChallengeGame.incrementNbRightAnswers(player);
                return true;
            } else {
                nbWrongAnswers++;
                currentChallengeGame.incrementNbWrongAnswers(player);
                btnCorrectAnswerPlayer[player] = null;

                for (int i = 0; i < nbButtons; i++) {
                    if (correctAnswer.equals(String.valueOf(buttonOptionsPlayer[player][i].getText()))) {
                        btnCorrectAnswerPlayer[player] = buttonOptionsPlayer[player][i];
                        break;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * On button click, we check the answer using the checkAnswer method then give feedback to the user:
     * - a double click has no effect
     * - a wrong selected button gets the wrong background and a white font
     * - the correct button gets the right background and a white font
     * - the score is updated
     * The next question is shown after delayNewQuestion
     */
    @Override
    public void onClick(View v) {
        // Speech is stopped first so an option is not read over the answer feedback.
        resetTextToSpeech();

        // Locking the answer buttons makes a second tap do nothing until showChallenge enables
        // them for the next question.
        enableButtonsPlayer(0, false);
        if (buttonNext != null) {
            enableButtonNext(false);
        }
        if (buttonPrevious != null) {
            enableButtonPrevious(false);
        }
        if (v != null) {
            int indexResponse = getButtonTag(v);
            // The chosen index is stored only in one-player mode, for later review through
            // showChallenge.
            if (Game.nbPlayer == 1) {
                responses[indexCurrentChallenge] = indexResponse;
            }
            // Record the answer
            Button buttonResponse = (Button) v;
            Log.e("indexResponse", "" + indexResponse);
            // The button text is captured as the answer passed to addAnswer below.
            String response = String.valueOf(buttonResponse.getText());
            // Right answer
            if (checkAnswer(0, indexResponse)) {
                Log.e(TAG, "playSoundForCorrectAnswer");
                SoundsManager.getInstance().playSoundForCorrectAnswer();
                btnCorrectAnswerPlayer[0] = buttonResponse;
            } else {
                Log.e(TAG, "playSoundForWrongAnswer");
                SoundsManager.getInstance().playSoundForWrongAnswer();
                buttonResponse.setBackgroundResource(R.drawable.button_wrong);
                buttonResponse.setTextColor(getResources().getColor(R.color.white));
            }
            // By now slot 0 is always set, either by checkAnswer on a wrong answer or just above
            // on a right one, so the correct button is always painted right.
            btnCorrectAnswerPlayer[0].setBackgroundResource(R.drawable.button_right);
            btnCorrectAnswerPlayer[0].setTextColor(getResources().getColor(R.color.white));
            Log.d("Challenge", "update buzzers color");
            Log.d(TAG, "onClick: call addAnswer for player 0");
            currentChallengeGame.addAnswer(0, response);
            // Set the timer to go to next Question
            if (currentChallengeGame.isGameOver(0) && currentChallengeGame.isGameOver(1)) {
                if (buttonNext != null) {
                    enableButtonNext(false);
                }
                Log.d(TAG, "onClick: call gameIsOver");
                gameIsOver();
            } else {
                Log.d(TAG, "onClick: start delay before call gameNextStep");
                // The next question appears after delayNewQuestion ms; Next/Previous stay disabled
                // until gameNextStep enables them again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: call gameNextStep");
                        gameNextStep(0);
                    }
                }, delayNewQuestion);
            }
        }
    }

    /**
     * Accepts a String tag from the layout ("2" gives 2) or the Integer set in
     * initializeGameButtons; a null tag fails when unboxed, and any other type throws
     * ClassCastException.
     */
    protected int getButtonTag(View v) {
        Log.e("v.getTag()", "" + v.getTag());
        return v.getTag() instanceof String ? Integer.parseInt((String) v.getTag()) : (int) v.getTag();
    }


    /**
     * go to the next step in the mini game
     * - choose the next challenge
     * - set all button with user responses
     */
    protected void gameNextStep(int player) {
        Log.d(TAG, "gameNextStep player " + player);
        if (buttonPrevious != null) {
            enableButtonPrevious(true);
        }
        if (buttonNext != null) {
            enableButtonNext(true);
        }
        // Both indices move to the new round, which drops any review position and makes Next the
        // skip action again.
        indexCurrentPosition = indexCurrentChallenge = currentChallengeGame.getRoundPlayer(player);
        challenges[player] = (ChallengeQuestion) currentChallengeGame.getNextChallenge(player);
        // Because the index passed equals indexCurrentChallenge, showChallenge takes its
        // current-question branch and enables the buttons.
        showChallenge((ChallengeQuestion) challenges[player], indexCurrentPosition);
    }

    /**
     * Invisible buttons when game game is over
     */
    public void gameIsOver() {
        Log.d(TAG, "gameIsOver");
        // Answer buttons and, when they exist, their icons are hidden before the parent shows its
        // end dialogs and sends the result for player 0.
        for (int i = 0; i < nbButtons; i++) {
            buttonOptionsPlayer[0][i].setVisibility(View.INVISIBLE);  // Invisible
            if (ivOptionsPlayer != null) {
                if (ivOptionsPlayer[0][i] != null) {
                    ivOptionsPlayer[0][i].setVisibility(View.INVISIBLE);
                }
            }
        }
        showDialogsAndSendResult(0);
    }

    @Override
    protected void onDestroy() {
        // Speech is stopped, and when the app has a main language, the TTS engine is switched to
        // it.
        super.onDestroy();
        TextToSpeechManager.stop();
        if (AppManager.getAppManager().getMainLang() != null) {
            TextToSpeechManager.switchLanguage(AppManager.getAppManager().getMainLang());
        }
    }

    // Set the position of button i
    public void setPositionButton(int i, int margL, int margT) {
        // Gives the button a fixed answerWidth x answerHeight size at absolute margins in the
        // RelativeLayout, which replaces its layout parameters from XML.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(answerWidth, answerHeight);
        params.topMargin = margT;
        params.leftMargin = margL;
        buttonOptionsPlayer[0][i].setLayoutParams(params);
    }

    // Set the position of icon of a button
    public ImageView createImageView(RelativeLayout layout, int buttonMarginLeftAbsolute, int buttonMarginTopAbsolute, int imagesize) {
        // The icon sits at the right of its button. Since imagesize is half of answerHeight, a top
        // offset of imagesize/2 centers it vertically. With answerWidth 396 and answerHeight 119:
        // imagesize = 59, top offset 29, left offset 396 - 590/9 = 396 - 65 = 331, so the icon
        // ends 6 px before the button's right edge.
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(imagesize, imagesize);
        paramsImg.topMargin = buttonMarginTopAbsolute + imagesize / 2;
        paramsImg.leftMargin = buttonMarginLeftAbsolute + answerWidth - (imagesize * 10 / 9);
        ImageView imageView = new ImageView(GameActivityWithButtons.this);
        imageView.setLayoutParams(paramsImg);
        layout.addView(imageView);
        // An elevation of 10 draws the icon above sibling views that have a lower elevation.
        ViewCompat.setElevation(imageView, 10);

        return imageView;
    }

    /**
     * One instance serves both navigation buttons and tells them apart by view id.
     */
    class NavigationButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.buttonPrevious) {
                resetTextToSpeech();

                // Moves back one question; at index 0, Previous disables itself. With
                // indexCurrentChallenge 3, two presses show questions 2 and 1 with their stored
                // results.
                indexCurrentPosition--;//go to the previous step
                if (indexCurrentPosition == 0)
                    enableButtonPrevious(false);
                if (!buttonNext.isEnabled())
                    enableButtonNext(true);
                showChallenge((ChallengeQuestion) currentChallengeGame.getChallenges()[indexCurrentPosition], indexCurrentPosition);
            } else if (v.getId() == R.id.buttonNext) {
                resetTextToSpeech();

                indexCurrentPosition++;//go to the next step

                // While reviewing, Next only moves the view forward. Once the position goes past
                // indexCurrentChallenge, the current question is skipped: it is stored as -1,
                // counted as wrong and sent to ChallengeGame as an empty answer.
                if (indexCurrentPosition <= indexCurrentChallenge)// Navigation
                {
                    showChallenge((ChallengeQuestion) currentChallengeGame.getChallenges()[indexCurrentPosition], indexCurrentPosition);
                } else // user hasn't clicked next before
                {
                    responses[indexCurrentChallenge] = -1;
                    // The value set here is replaced by getRoundPlayer when gameNextStep runs.
                    indexCurrentChallenge++;
                    nbWrongAnswers++;
                    Log.d(TAG, "onClick: call addAnswer for player 0");
                    currentChallengeGame.addAnswer(0, "");// user chosen next , meaning he found this question hard
                    enableButtonNext(true);
                    // check if the game is over or not
                    if (currentChallengeGame.isGameOver(0) && currentChallengeGame.isGameOver(1)) {
                        if (buttonNext != null) {
                            enableButtonNext(false);
                        }
                        Log.d(TAG, "onClick: call gameIsOver");
                        gameIsOver();
                    } else {
                        Log.d(TAG, "onClick: call gameNextStep");
                        gameNextStep(0);
                    }
                }
                // After any Next there is a question behind the current one, so Previous is
                // enabled.
                if (!buttonPrevious.isEnabled())
                    enableButtonPrevious(true);
            }

            Log.d("indexCurrentPosition", "" + indexCurrentPosition);

        }
    }

    /**
     * Text to speech OnDone
     */
    @Override
    public void onSpeechDone() {
        clearButtonAnimation();
        if (questionToRead < nbButtons - 1) {
            questionToRead++;
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
            buttonOptionsPlayer[0][questionToRead].startAnimation(animation);
            TextToSpeechManager.speak((String) currentChallengeGame.getChallenges()[indexCurrentPosition].getOption(questionToRead));
        } else {
            TextToSpeechManager.removeListener();
            questionToRead = -1;

        }

    }

    /**
     * Stops the scale animation on every answer button of player 0.
     */
    private void clearButtonAnimation() {
        for (Button btn : buttonOptionsPlayer[0]) {
            btn.clearAnimation();
        }
    }

    /**
     * Subclasses call setContentView here; the layout must have the root, title and answer button
     * ids that onCreate and initializeGameButtons look up.
     */
    protected abstract void setContentViewWithLayout();

    /**
     * showChallenge passes this value to setImageResource in animal mode; this base version
     * returns 0 for every option.
     */
    public int getIdImage(ChallengeQuestion challengeQuestion, int i) {
        return 0;
    }

}
