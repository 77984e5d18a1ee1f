/*
 * Runs the Panurge sheep game: PanurgeView reports engine readiness, line hits and area changes
 * through callbacks, and this activity turns them into lives, levels, score and a game-over
 * result. Once the engine is ready, onNewGame resets the counters and the engine, and in quick
 * mode starts a countdown whose end finishes the game. mNumSheeps is both the number of sheep
 * handed to the engine and the level shown and scored, so each level-up adds one sheep. Running
 * out of lives, reaching the last level or the timer ending pauses the view and calls
 * showDialogsAndSendResult. calculScore then reads mNumSheeps, mNumLives and
 * finalPercentageFilled.
 */
package com.teltano.games.legacy.games.panurge.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.panurge.NewGameCallBack;
import com.teltano.games.legacy.games.panurge.PanurgeView;
import com.teltano.games.legacy.games.panurge.models.SheepEngine;
import com.teltano.stimart.common.models.ScreenSize;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

public class PanurgeActivity extends GameActivity implements PanurgeView.SheepEngineCallBack, NewGameCallBack, DialogInterface.OnCancelListener {
    private final String TAG = "PanurgeActivity";
    /**
     * Sheep count given to the engine; it also serves as the level number in the display and the
     * score.
     */
    private int mNumSheeps;
    /**
     * Lives left: starts at mNumLivesStart, drops on each line hit and grows by one on bonus
     * levels.
     */
    private int mNumLives;
    private PanurgeView mSheepsView;
    private TextView mPercentContained;
    private TextView mLevelInfo;
    private LinearLayout mLinearLivesLeft;
    /**
     * The static fields below are shared by every instance and are refilled from resources in each
     * onCreate before use.
     */
    private static int NEW_GAME_NUM_SHEEPS;
    private static double LEVEL_UP_THRESHOLD;
    private static int LEVEL_FOR_NEW_BONUS;
    private static int LEVEL_END_GAME;
    private TextView timeRemaining;
    private static int mNumLivesStart;
    private static long TIME_FOR_QUICK_GAME;
    private ImageView wolfIcon;
    /**
     * Percent passed to the score: 100 minus the truncated engine value times 100, forced to 100
     * after a level-up or a new game.
     */
    private int finalPercentageFilled;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // doFinish comes from the parent class; when it is set, no layout is inflated and none of
        // the fields below are initialised.
        if(doFinish) {
            return;
        }

        gameMode = Game.currentGame.mode;

        setContentView(R.layout.game_panurge_layout);

        mSheepsView = findViewById(R.id.sheepsView);
        mSheepsView.setCallback(this);
        mPercentContained = findViewById(R.id.percentContained);
        mLevelInfo = findViewById(R.id.levelInfo);
        mLinearLivesLeft = findViewById(R.id.linearJokerLeft);
        timeRemaining = findViewById(R.id.time_remaining);
        wolfIcon = findViewById(R.id.panurge_wolf_timer);

        // init game values from resources to keep changes easier
        NEW_GAME_NUM_SHEEPS = getResources().getInteger(R.integer.new_game_num_sheeps);
        LEVEL_FOR_NEW_BONUS = getResources().getInteger(R.integer.level_for_new_bonus);
        LEVEL_END_GAME = getResources().getInteger(R.integer.level_end_game);
        // Stored as a string resource and parsed, so a non-numeric value throws
        // NumberFormatException here.
        LEVEL_UP_THRESHOLD = Double.valueOf(getResources().getString(R.string.level_up_threshold));
        // Countdown length for quick mode; onTick treats the remaining time as milliseconds.
        TIME_FOR_QUICK_GAME = Long.valueOf(getResources().getString(R.string.time_for_quick_game));
        mNumLivesStart = 3;

        wolfIcon.setVisibility(View.INVISIBLE);
        mNumSheeps = NEW_GAME_NUM_SHEEPS;
        mNumLives = mNumLivesStart;

        // initialisation des sons
        initSounds();
    }


    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.root_panurge);
    }

    @Override
    public void resumeGame(){
       super.resumeGame();

       // updating joker
        updateJoker(mLinearLivesLeft, mNumLives);

        // definning screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Written to the shared ScreenSize static on every resume, so readers see the height
        // measured at the latest resume.
        ScreenSize.screenHeight = metrics.heightPixels;
    }


    @Override
    protected void initialize() {
    }

    @Override
    public void onEngineReady(SheepEngine engine) {
        // The first game starts only once the view's engine exists, because onNewGame resets that
        // engine.
        onNewGame();
    }

    public void onEndGame() {
        SoundsManager.getInstance().playSound(R.raw.panurge_game_over);
        mSheepsView.setMode(PanurgeView.Mode.Paused);

        showDialogsAndSendResult(0);
    }

    @Override
    public void onSheepHitsMovingLine(SheepEngine engine, float fromX, float fromY){
        // Pre-decrement: the game ends exactly when lives reach zero. With three lives, the first
        // two hits show toasts for 2 and 1 left, and the third ends the game.
        if (--mNumLives == 0){
            this.onEndGame();
        } else {
            Tools.showToastBackgroundWhite(this, updateLivesDisplay(mNumLives));
        }
        updateJoker(mLinearLivesLeft, mNumLives);
    }

    @Override
    public void onAreaChange(SheepEngine engine){
        updateLevelDisplay(mNumSheeps);
        // The engine value is used as a 0..1 fraction. For example, 0.934 scales to 93.4,
        // truncates to 93 and gives 7 for both the display and finalPercentageFilled.
        float unfilledArea = engine.getPercentageFilled();
        // final percentage filled (used in performance calcul)
        finalPercentageFilled = 100 - (int)(unfilledArea*100);
        updatePercentDisplay(unfilledArea);
        // Exceeding the threshold moves to the next level within this same callback.
        if (unfilledArea > LEVEL_UP_THRESHOLD){
            this.levelUp(engine);
        }
    }

    private void levelUp(SheepEngine engine){
        // check for game end
        mNumSheeps++;
        // le pourcentage se déplace quand le level up ce fait ET quand le score s'affiche à la fin donc
        // on le force à 100 (pour ne pas avoir les 99 etc.)
        finalPercentageFilled = 100;
        // Reaching the level limit ends the game instead of resetting. Equality is checked, so the
        // count must step through LEVEL_END_GAME one level at a time.
        if (mNumSheeps == LEVEL_END_GAME){
            // end game
            mSheepsView.setMode(PanurgeView.Mode.Paused);
            showDialogsAndSendResult(0);
        }else {
            updatePercentDisplay(0);

            updateLevelDisplay(mNumSheeps);
            // The engine gets the new count and a fresh time base before bouncing resumes.
            engine.reset(SystemClock.elapsedRealtime(), mNumSheeps);
            mSheepsView.setMode(PanurgeView.Mode.Bouncing);
            // A bonus life comes every LEVEL_FOR_NEW_BONUS sheep; with a value of 5, it comes on
            // reaching 5, 10 and 15 sheep.
            if (mNumSheeps % LEVEL_FOR_NEW_BONUS == 0){
                SoundsManager.getInstance().playSoundTwice(R.raw.panurge_dog);
                mNumLives++;
                Tools.showToastBackgroundWhite(this, getResources().getString(R.string.toast_bonus_life));
            }
            updateJoker(mLinearLivesLeft, mNumLives);
        }
    }

    private void updatePercentDisplay(float unfilledArea){
        // Same conversion as onAreaChange, so passing 0 shows 100.
        String percentageContained = getString(R.string.percent_contained, (100 - (int)(unfilledArea*100)));
        mPercentContained.setText(percentageContained);
    }


    @Override
    public void onNewGame() {
        // reset final percentage filled (used in performance calcul)
        finalPercentageFilled = 100;

        // gameMode was copied from Game.currentGame.mode in onCreate. Only "quick" gets a timer;
        // any other value, or null, hides the time view.
        if (gameMode != null && gameMode.equals("quick")) {
            // setting countDown (quick mode)
            countDownTimer = new CountDownTimerPausable(TIME_FOR_QUICK_GAME, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 10999 ms reads as 10. From 10 down, every
                    // tick sets the text bold and toggles the wolf icon, making it blink once per
                    // second. The looping wolf sound starts on the tick that reads 10.
                    long secondsLeft = millisUntilFinished / 1000;
                    // update timer
                    timeRemaining.setText(secondsToString(secondsLeft));
                    // < 10 sec
                    if (secondsLeft <= 10) {
                        // bold
                        timeRemaining.setTypeface(timeRemaining.getTypeface(), Typeface.BOLD);
                        // image
                        if (wolfIcon.getVisibility() == View.INVISIBLE) {
                            wolfIcon.setVisibility(View.VISIBLE);
                        } else {
                            wolfIcon.setVisibility(View.INVISIBLE);
                        }
                        // sound
                        if (secondsLeft == 10) {
                            SoundsManager.getInstance().playSoundWithLoop(R.raw.panurge_wolf);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // game over at the end of timer in quick mode
                    mSheepsView.setMode(PanurgeView.Mode.Paused);
                    // Game over. The sound is stopped and the icon forced visible because the
                    // blinking may have left it hidden.
                    showDialogsAndSendResult(0);
                    SoundsManager.getInstance().stop();
                    // staying visible
                    wolfIcon.setVisibility(View.VISIBLE);
                    timeRemaining.setText("0:00");
                    timeRemaining.setTypeface(timeRemaining.getTypeface(), Typeface.BOLD);
                }
            }.start();
        }
        else {
            // Careful mode has no time limit, so the timer text is removed from the layout.
            timeRemaining.setVisibility(View.GONE);
        }

        // add sheeps according to level
        mNumSheeps = NEW_GAME_NUM_SHEEPS;

        // add life jokers
        mNumLives = mNumLivesStart;

        // Shows 100 percent before any area change arrives.
        updatePercentDisplay(0);

        // The start hint stays until the first onAreaChange replaces it with the level.
        mLevelInfo.setText(R.string.hint_start_explanation);

        // updates number of sheeps
        mSheepsView.getEngine().reset(SystemClock.elapsedRealtime(), mNumSheeps);
        // The engine is reset with the starting sheep count before the view switches to bouncing.
        mSheepsView.setMode(PanurgeView.Mode.Bouncing);

        updateJoker(mLinearLivesLeft, mNumLives);
    }

    private void updateLevelDisplay(int level) {
        // The sheep count is both the plural quantity and the number inserted into the text.
        String levelText = getResources().getQuantityString(R.plurals.panurge_level, level, level);
        mLevelInfo.setText(levelText);
    }

    public String updateLivesDisplay(int livesLeft) {

        // Negative counts are clamped to 0 so the plural lookup and the toast never show a
        // negative number.
        if (livesLeft < 0) {
            livesLeft = 0;
        }

        return getResources().getQuantityString(R.plurals.lives_left, livesLeft, livesLeft);
    }

    /**
     * Keeps one dog image per life by comparing the layout's children with numJokers: extras are
     * removed from the front and missing ones appended. For example, 4 children and 2 lives
     * removes 2. A zero or negative count with an empty layout leaves it unchanged.
     */
    protected void updateJoker(LinearLayout layout, int numJokers) {
        int currentNbChild = layout.getChildCount();

        if(currentNbChild > 0 && currentNbChild > numJokers ){
            int diff = currentNbChild - numJokers;
            for(int i = 0; i < diff; i++){
                layout.removeView(layout.getChildAt(0));
            }
        } else {
            // ajout des images de joker dans le layout
            for (int i = currentNbChild; i < numJokers; i++) {
                ImageView joker = new ImageView(this);
                joker.setImageResource(R.drawable.panurge_dog);
                // layout params
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so the 7 is not scaled for screen density.
                lp.setMargins(0, 7, 0, 0);
                // apply
                joker.setLayoutParams(lp);

                layout.addView(joker);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {}

    @Override
    public void calculScore(){
        super.calculScore();

        // Level and final percent are the two score values. Right after a level-up
        // finalPercentageFilled is 100, so the fraction added to nbChallenges below is 0, for
        // example 4 + 0.
        gameScore.setScores(mNumSheeps, finalPercentageFilled);

        gameScore.setExtraData(gameMode);

        Log.d(TAG, "calculScore : " + gameScore.toString() + "\n" + mNumSheeps + (1-((float)finalPercentageFilled/100)));

        // The second value is lives lost against the starting count; bonus lives can make it zero
        // or negative.
        this.gameParams.setAnswers(mNumLivesStart, mNumLivesStart - mNumLives);

        // mNumSheeps represents mostly the level number. but the added : 1 - (uncompleted percentage level / 100)
        // equals to percentage of the level completed.
        // eg : (level 3) 93 % completed : 3 + (1- (7/100)) = 3 + 0,93
        this.gameParams.setNbChallenges(mNumSheeps + (1-((float)finalPercentageFilled/100)));
    }

    @Override
    protected int calcPerformance() {
        // The flag is a string resource read through Tools. When it is off, the parent's
        // NO_PERFORMANCE_SET marker is returned instead of points.
        if(Tools.isResourceTrue(this, R.string.play_with_performances)) {
            return gameScore.getNbPoints();
        }
        else {
            return  NO_PERFORMANCE_SET;
        }
    }

    /**
     * Formats seconds as m:ss, for example 75 gives 1:15 and 65 gives 1:05. Minutes do not wrap,
     * so 3600 gives 60:00.
     */
    private String secondsToString(long pTime) {
        long min = pTime/60;
        long sec = pTime - (min*60);
        if (sec < 10)
            return min+":0"+sec;
        else
            return min+":"+sec;
    }

    // use of common sounds manager
    private void initSounds(){
        // Registers the dog, wolf and game-over sounds with the shared SoundsManager. The load
        // callback is empty, so nothing waits for loading to finish.
        ArrayList<Integer> soundResIds = new ArrayList<>();
        // sound ids to add
        soundResIds.add(R.raw.panurge_dog);
        soundResIds.add(R.raw.panurge_wolf);
        soundResIds.add(R.raw.panurge_game_over);

        SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(PanurgeActivity.this, soundResIds, new SoundsManager.SoundPoolLoadedCallback(){
            @Override
            public void onSoundsLoaded() {
            }
        });
    }
}
