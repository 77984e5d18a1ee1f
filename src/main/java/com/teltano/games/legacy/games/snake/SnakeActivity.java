/*
 * Hosts the snake game. It inflates the layout and waits for the surface view to be laid out so
 * its real size is known. It then builds a SnakeEngine with the four direction buttons and starts
 * it. Pauses and resumes come from the activity lifecycle and from the play/pause control, and all
 * of them go through the engine's isPlaying flag while the control's text or icon is swapped to
 * match. The score is filled from the engine's prey counters, and the engine stays null until the
 * posted setup has run.
 */
package com.teltano.games.legacy.games.snake;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.QuitButton;

public class SnakeActivity extends GameActivity {
    private static final String TAG = "SnakeActivity";

    //state variable
    private boolean isPlaying = true;

    //activity elements
    private SurfaceView gameSurfaceView;
    /**
     * Null until the runnable posted in onCreate has run.
     */
    private SnakeEngine snakeEngine;
    private int gameLevel;
    private TextView buttonPlayTv;
    private ColorizableButton buttonPlay;
    private TextView fruitCountTextView;
    /**
     * Read from a resource only when the snake moves automatically; it decides whether the text
     * view or the image button shows the play/pause state, and it stays false otherwise.
     */
    private boolean isPlayButtonWithText;

    @Override
    protected ViewGroup getGameLayout() {
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // doFinish comes from the parent onCreate; returning here skips all layout and engine
        // setup.
        if (doFinish) return;

        // Level numbers start at 1, so level 1 is passed to the engine as 0.
        gameLevel = Game.currentGame.level - 1;

        setContentView(R.layout.game_snake_layout);

        // get page elements
        gameSurfaceView = findViewById(R.id.game_surface_view);
        // Putting the surface on top with a transparent pixel format lets its drawing appear over
        // the rest of the layout.
        gameSurfaceView.setZOrderOnTop(true);
        gameSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        buttonPlayTv = findViewById(R.id.pauseButtonText);
        buttonPlay = findViewById(R.id.pauseButton);
        fruitCountTextView = findViewById(R.id.money_text_view);
        setFruitCount(0);

        // Posting delays engine creation until after layout, when getWidth and getHeight return
        // the view's real size; those values overwrite the display size read first.
        gameSurfaceView.post(() -> {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            size.x = gameSurfaceView.getWidth();
            size.y = gameSurfaceView.getHeight();
            snakeEngine = new SnakeEngine(this, this, size, gameSurfaceView, gameLevel, extractor,
                    createButton("button_left", R.id.left_button),
                    createButton("button_right", R.id.right_button),
                    createButton("button_up", R.id.up_button),
                    createButton("button_down", R.id.down_button));

            // Only an automatically moving snake gets a pause control; otherwise neither
            // play/pause view gets a listener and both keep their layout visibility.
            if (snakeEngine.isAutomaticMove()) {
                isPlayButtonWithText = Tools.isResourceTrue(this, R.string.is_play_button_with_text);
                if (isPlayButtonWithText) {
                    buttonPlayTv.bringToFront();
                    buttonPlayTv.setText(R.string.snake_pause_text);
                    buttonPlayTv.setOnClickListener(view -> pauseOrResumeGameAction());
                    buttonPlayTv.setVisibility(View.VISIBLE);
                    buttonPlay.setVisibility(View.GONE);
                } else {
                    buttonPlay.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
                    buttonPlay.refreshPressedColor();
                    buttonPlay.configurePlayButton();

                    buttonPlay.setOnClickListener(view -> pauseOrResumeGameAction());
                    buttonPlay.setVisibility(View.VISIBLE);
                    buttonPlayTv.setVisibility(View.GONE);
                }
            }

            // The engine starts at once and the control shows the pause state.
            snakeEngine.resume();
            changePlayerButtonToPause();
        });
    }

    /**
     * Gives each direction button a string tag and tints it with the current game's dark
     * background colour.
     */
    private ColorizableButton createButton(String tag, int buttonId) {
        ColorizableButton button = findViewById(buttonId);
        button.setTag(tag);
        button.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
        return button;
    }

    private void changePlayerButtonToPlay() {
        if (isPlayButtonWithText)
            buttonPlayTv.setText(R.string.snake_play_text);
        else
            buttonPlay.setImageResource(R.drawable.button_play);
    }

    private void changePlayerButtonToPause() {
        if (isPlayButtonWithText)
            buttonPlayTv.setText(R.string.snake_pause_text);
        else
            buttonPlay.setImageResource(R.drawable.button_pause);
    }

    @Override
    protected void initialize() {}

    /**
     * Delete saved game
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Any saved game is discarded each time the activity starts.
        removeSavedGame();
    }

    /**
     * Resume the snake engine if the game was paused
     */
    @Override
    public void resumeGame() {
        super.resumeGame();
        // isPlaying is false only after pauseGame, so a resume without an earlier pause leaves the
        // engine alone.
        if (!isPlaying) {
            snakeEngine.resume();
            isPlaying = true;
            changePlayerButtonToPause();
        }
    }

    /**
     * Pause the snake engine
     */
    @Override
    protected void pauseGame() {
        super.pauseGame();
        // The engine is created in a posted runnable, so a pause can come before it exists.
        if (snakeEngine == null) return;
        snakeEngine.pause();
        isPlaying = false;
        // Forcing the engine flag to true makes pauseOrResumeGameAction take its pause branch, so
        // the engine ends paused whatever the flag held before.
        snakeEngine.isPlaying = true;
        pauseOrResumeGameAction();
        changePlayerButtonToPlay();
    }

    /**
     * Add the quit button at the top left of the layout
     */
    @Override
    protected void addQuitButton() {
        ConstraintLayout rootLayout = findViewById(R.id.parent_constraint_layout);
        ConstraintSet constraintSet = new ConstraintSet();
        buttonQuit = QuitButton.add(this, Game.currentGame.colorGameBackgroundDarkId, android.R.id.content, 1, view -> onBackPressed());
        // generateViewId exists only from API 17; on older devices the button keeps its existing
        // id, and the constraints below use that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            buttonQuit.setId(View.generateViewId());
        }
        constraintSet.clone(rootLayout);
        // Pins the quit button 15 pixels from the top and left edges of the root layout.
        constraintSet.connect(buttonQuit.getId(), ConstraintSet.TOP, rootLayout.getId(), ConstraintSet.TOP, 15);
        constraintSet.connect(buttonQuit.getId(), ConstraintSet.LEFT, rootLayout.getId(), ConstraintSet.LEFT, 15);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Display the number of fruit on the screen
     *
     * @param count fruit count
     */
    public void setFruitCount(int count) {
        runOnUiThread(() -> {
            // A count of 3 shows "x 3"; because the text is set through runOnUiThread, this method
            // can be called from any thread.
            String fruitCountText = "x " + count;
            fruitCountTextView.setText(fruitCountText);
        });
    }

    /**
     * Pause or resume the snake engine on button click
     */
    private void pauseOrResumeGameAction() {
        if (snakeEngine.isPlaying) {
            snakeEngine.pause();
            changePlayerButtonToPlay();
        } else {
            snakeEngine.resume();
            changePlayerButtonToPause();
        }
    }

    /***
     * Method that calculates general score
     */
    @Override
    public void calculScore() {
        super.calculScore();
        gameScore.setScore1(snakeEngine.getEatenPreys());
        // Score 2 holds the missed preys only when preys are time-limited; otherwise it is -1.
        gameScore.setScore2(snakeEngine.isLimitedTimePreys() ? snakeEngine.getMissedPreys(): -1);
        gameScore.setScore3(snakeEngine.getPreysToEat());
        gameParams.setTime(time);
        // The answers are the eaten preys and the remainder of the target, so 7 eaten out of 10
        // gives 7 and 3.
        gameParams.setAnswers(snakeEngine.getEatenPreys(), snakeEngine.getPreysToEat() - snakeEngine.getEatenPreys());
        Log.d(TAG, "calculScore : " + gameScore.toString());
    }
}
