/*
 * Extends the memory game to two players who take turns on the same grid. The first player is
 * drawn at random when the cards have been turned down. A matched pair adds a point to the current
 * player, who keeps the turn, and a mismatch passes the turn through switchPlayer. Each player's
 * button shows their pair count and is enabled only during their turn. At the end, the two counts
 * are compared on an ending layout that replaces the game screen, and the inherited result dialogs
 * follow.
 */
package com.teltano.games.legacy.games.memory;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.utils.MathRandom;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;

public class MemoryActivityTwoPlayers extends MemoryActivity {

    public static final String TAG = "MemoryTwoPlayers";

    protected ImageTextButton player1Btn;
    protected ImageTextButton player2Btn;
    protected TextView score;
    /**
     * Holds 1 or 2; startToast overwrites it before any click is handled.
     */
    protected int currentIndexPlayer = 1;
    /**
     * Pairs found by each player; their sum drives isGameOver, and the base class's nbRightAnswers
     * is not updated here.
     */
    protected int playerOneCorrectAnswer = 0;
    protected int playerTwoCorrectAnswer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player1Btn = findViewById(R.id.player1);
        player2Btn = findViewById(R.id.player2);
        player1Btn.setVisibility(View.VISIBLE);
        player2Btn.setVisibility(View.VISIBLE);
        int colorPlayer = getResources().getColor(Game.currentGame.colorGameBackgroundDarkId);
        player1Btn.colorize(colorPlayer, colorPlayer);
        player2Btn.colorize(colorPlayer, colorPlayer);
        // Both buttons start disabled; startToast enables the one whose turn comes first.
        player1Btn.setEnabled(false);
        player2Btn.setEnabled(false);
        player1Btn.setTextColor(Color.WHITE);
        player2Btn.setTextColor(Color.WHITE);

        setPlayersButton();
    }

    /**
     * Called only from the mismatch callback. It toggles between 1 and 2 and enables just the new
     * player's button.
     */
    protected void switchPlayer() {
        if (currentIndexPlayer == 1) {
            currentIndexPlayer = 2;
            player2Btn.setEnabled(true);
            player1Btn.setEnabled(false);
            animateButton(player2Btn);
            Tools.showToastBackgroundWhite(this, getString(R.string.switch_player_turn, "2"));
        } else {
            currentIndexPlayer = 1;
            player1Btn.setEnabled(true);
            player2Btn.setEnabled(false);
            animateButton(player1Btn);
            Tools.showToastBackgroundWhite(this, getString(R.string.switch_player_turn, "1"));
        }
    }

    @Override
    protected void addPoint() {
        // A match keeps the turn: the point goes to currentIndexPlayer and switchPlayer is not
        // called, so the same player is prompted to continue unless the game is over.
        if (currentIndexPlayer == 1) {
            playerOneCorrectAnswer ++;
        } else {
            playerTwoCorrectAnswer ++;
        }
        setPlayersButton();
        if (!isGameOver()){
            Tools.showToastBackgroundWhite(this, getString(R.string.player_turn_continue, getString(R.string.player)+" "+currentIndexPlayer));
        }


    }

    public void setPlayersButton() {
        // Each count is used both to choose the plural form and as its format argument, and the
        // result is parsed as HTML.
        player1Btn.setText(Html.fromHtml(getString(R.string.memory_scores, getString(R.string.player1), getResources().getQuantityString(R.plurals.memory_pair, playerOneCorrectAnswer, playerOneCorrectAnswer))));
        player2Btn.setText(Html.fromHtml(getString(R.string.memory_scores, getString(R.string.player2), getResources().getQuantityString(R.plurals.memory_pair, playerTwoCorrectAnswer, playerTwoCorrectAnswer))));

    }

    @Override
    protected boolean isGameOver() {
        // The game ends when both counts together cover every card; 12 cards end at, for example,
        // 4 + 2 pairs.
        return cards.size() == (playerOneCorrectAnswer + playerTwoCorrectAnswer) * 2;
    }

    @Override
    public void endGame() {
        Handler handler = new Handler();
        // Both callbacks share one handler: the ending layout appears after secondFlipDelay, and
        // the result dialogs after a fixed 3000 ms with a score of 0.
        handler.postDelayed(this::addDualModeEndingLayout, secondFlipDelay);
        handler.postDelayed(()-> {
            int score = 0;
            showDialogsAndSendResult(score);
        }, 3000);
    }

    public void animateButton(ImageTextButton buttonToAnimate){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        buttonToAnimate.startAnimation(animation);
    }

    @Override
    protected void startToast() {
        // Runs from endOfTimer after all cards are turned down, so the first player is chosen just
        // before clicks are accepted.
        currentIndexPlayer = MathRandom.chooseRandom(1, 2);
        Tools.showToastBackgroundWhite(this, getString(R.string.random_resulted_player, currentIndexPlayer));
        if (currentIndexPlayer == 1) {
            player1Btn.setEnabled(true);
            animateButton(player1Btn);
        }else {
            player2Btn.setEnabled(true);
            animateButton(player2Btn);
        }
        Log.d("Riendespecial", "startToast: Random = " + currentIndexPlayer);
    }

    @Override
    protected int calcPerformance() {
        // Always reports no performance, whereas the base class may return the elapsed time.
        return NO_PERFORMANCE_SET;
    }

    @Override
    protected String twoPlayersScore() {
        int score1 = playerOneCorrectAnswer;
        int score2 = playerTwoCorrectAnswer;

        // Equal counts give the equality text.
        if (score1 > score2) {
            return getString(R.string.player1_win);
        } else if (score1 < score2) {
            return getString(R.string.player2_win);
        }else {
            return getString(R.string.equality);
        }
    }

    public void addDualModeEndingLayout() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout mainLayout = findViewById(R.id.root);
        // Clears the whole game screen before inflating the ending view into it; a tie gives both
        // sides the success background.
        mainLayout.removeAllViews();

        View view = inflater.inflate(R.layout.dual_mode_vertical_ending, mainLayout);
        TextView player1Result = view.findViewById(R.id.resultPlayer1);
        TextView player2Result = view.findViewById(R.id.resultPlayer2);
        RelativeLayout player1Background = view.findViewById(R.id.background_player1);
        RelativeLayout player2Background = view.findViewById(R.id.background_player2);

        int score1 = playerOneCorrectAnswer;
        int score2 = playerTwoCorrectAnswer;

        if (score1 > score2) {
            player1Background.setBackgroundColor(getResources().getColor(R.color.success_background));
            player2Background.setBackgroundColor(getResources().getColor(R.color.failure_background));
            player1Result.setText(getString(R.string.win));
            player2Result.setText(getString(R.string.lose));
        } else if (score1 < score2) {
            player1Background.setBackgroundColor(getResources().getColor(R.color.failure_background));
            player2Background.setBackgroundColor(getResources().getColor(R.color.success_background));
            player1Result.setText(getString(R.string.lose));
            player2Result.setText(getString(R.string.win));
        }else {
            player1Background.setBackgroundColor(getResources().getColor(R.color.success_background));
            player2Background.setBackgroundColor(getResources().getColor(R.color.success_background));
            player1Result.setText(getString(R.string.equality));
            player2Result.setText(getString(R.string.equality));
        }
    }
}
