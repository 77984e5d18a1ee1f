/*
 * Runs the block-puzzle game screen on top of the shared GameActivity lifecycle: onCreate sets the
 * current game, inflates the layout, creates the controller and binds the countdown bar, sizes and
 * fills that bar, then starts the game. Per-level settings (timer use and visibility, timer
 * duration, objective, piece count, excluded shapes) come from resource arrays indexed by level
 * minus one, and two-player sessions override several of them. The controller calls back into the
 * activity to count answers, reset the timer and hand over score info. When the timer runs out in
 * a two-player game that is still going, the turn passes and the timer restarts; otherwise the
 * game ends and the score dialog shows a single score, a shared total or the versus winner.
 */
package com.teltano.games.legacy.games.block_puzzle.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.ExtendedProgressBar;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.block_puzzle.PiecesManager;
import com.teltano.games.legacy.games.block_puzzle.controller.BlockPuzzleController;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzleScoreInfo;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleTwoPlayersView;
import com.brimevel.tools.Tools;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class BlockPuzzleActivity extends GameActivity {
    private static final String TAG = "BlockPuzzleGameActivity";

    // CONTROLLERS
    private BlockPuzzleController blockPuzzleController;

    // MODELS
    private BlockPuzzleScoreInfo blockPuzzleScoreInfo = new BlockPuzzleScoreInfo();

    // PROGRESSBAR
    private ExtendedProgressBar timerProgressBar;
    /**
     * Countdown bar progress, saved in pauseGame and restored in resumeGame.
     */
    private int progressbarTimeLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup when the base class has flagged the activity to finish, so no layout,
        // controller or timer bar is created.
        if (doFinish) return;

        //TODO: facto the following line in GameActivity with a Virtual getCurrentGameObject ? ;)
        Game.currentGame = Game.BLOCK_PUZZLE;

        // The layout must be set before initialize, which looks up the progress bar in it.
        this.setContentView(R.layout.game_block_puzzle_activity_layout);

        this.initialize();

        this.initializeTimerProgressBar();

        // Started only after the bar is configured, so the countdown has its duration in place.
        this.startGame();
    }

    @Override
    protected void pauseGame() {
        super.pauseGame();
        Log.i(TAG, "pauseGame: fnusudsdij ");
        // Records where the countdown stood so resumeGame can show the same point.
        progressbarTimeLeft = timerProgressBar.getProgress();
    }

    @Override
    public void resumeGame() {
        super.resumeGame();
        // Animates the secondary bar back to the saved progress rather than refilling it to the
        // full duration.
        timerProgressBar.updateSecondarySmooth(progressbarTimeLeft);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //in two-players mode, cancel the toast still shown by the controller
        if (Game.nbPlayer > 1 && blockPuzzleController.getToast() != null) blockPuzzleController.getToast().cancel();
    }

    @Override
    protected void initialize() {
        // The controller is given this activity and calls back into it for answers, timer resets
        // and score info.
        this.blockPuzzleController = new BlockPuzzleController(this);
        this.timerProgressBar = findViewById(R.id.progressBarCountdown);
    }

    private void initializeTimerProgressBar() {
        //below, just to prevent null pointer exceptions
        boolean[] useTimerArray = Tools.booleanResourceArray(this, R.string.block_puzzle_use_timer);
        // Level is 1-based, so level 2 reads the second entry; a missing array means no timer.
        this.useTimer = useTimerArray != null && useTimerArray[Game.currentGame.level - 1];
        //if the mode se two players is activated, we activate the use of the timer
        if (Game.nbPlayer > 1) {
            this.timerProgressBar.setVisibility(View.VISIBLE);
            // Two-player sessions always show the bar and force the timer on, whatever the level
            // arrays say.
            this.useTimer = true;
        } else {
            boolean[] showTimerBarArray = Tools.booleanResourceArray(this, R.string.block_puzzle_show_timer);
            // Single player: the bar keeps its space in the layout but is INVISIBLE unless the
            // level entry is true.
            int visibility = showTimerBarArray != null && showTimerBarArray[Game.currentGame.level - 1] ? View.VISIBLE : View.INVISIBLE;
            this.timerProgressBar.setVisibility(visibility);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double height = displayMetrics.heightPixels;
        ViewGroup.LayoutParams timerProgressBarParams = this.timerProgressBar.getLayoutParams();
        // Bar height is 75% of 5% of the screen height, truncated twice: on a 1920-pixel screen,
        // 0.05 * 1920 = 96, then 96 * 0.75 = 72 pixels.
        timerProgressBarParams.height = (int) (((int) (0.05 * height)) * 0.75);
        this.timerProgressBar.setLayoutParams(timerProgressBarParams);
        this.timerProgressBar.bringToFront();
        // The countdown gets the full duration and the secondary bar is filled to match;
        // resetTimer repeats these two steps.
        this.timerProgressBar.convertToCountdown(this.getTimerDuration());
        this.timerProgressBar.updateSecondarySmooth(this.getTimerDuration());
    }

    @Override
    public int getTimerDuration() {
        int[] timerDurationsArray = Tools.intResourceArray(this, R.string.block_puzzle_chrono_time);
        // Two-player turns always use 30000, ignoring the level array; single player falls back to
        // the base duration when the array is missing or too short for the level.
        if (Game.nbPlayer > 1) return 30000;
        else if (timerDurationsArray != null && timerDurationsArray.length > Game.currentGame.level - 1)
            return timerDurationsArray[Game.currentGame.level - 1];
        else return super.getTimerDuration();
    }

    public int getObjectiveNumber() {
        int[] objectiveNumbersArray = Tools.intResourceArray(this, R.string.block_puzzle_objective_number);
        // Returns 0 when no objective is configured for the current level.
        if (objectiveNumbersArray != null && objectiveNumbersArray.length > Game.currentGame.level - 1)
            return objectiveNumbersArray[Game.currentGame.level - 1];
        else return 0;
    }

    public int getNumberOfPieces() {
        int[] piecesNumberArray = Tools.intResourceArray(this, R.string.block_puzzle_number_of_pieces);
        // Single player takes the level's entry; two players always get 3 pieces; any other player
        // count, or a missing entry, gives 0.
        if (Game.nbPlayer == 1) {
            if (piecesNumberArray != null && piecesNumberArray.length > Game.currentGame.level - 1)
                return piecesNumberArray[Game.currentGame.level - 1];
        } else if (Game.nbPlayer == 2)
            return 3; //TODO get the value from the strings arrays, needs to add a level=0 or something for this case
        return 0;
    }

    public boolean isVersusMode() {
        // Only the first element matters, so the setting does not depend on level; a missing array
        // means false.
        return Tools.booleanResourceArray(this, R.string.block_puzzle_versus_mode) != null
                ? Objects.requireNonNull(Tools.booleanResourceArray(this, R.string.block_puzzle_versus_mode))[0] : false;
    }

    public boolean isTimedHardMode() {
        return Tools.booleanResourceArray(this, R.string.block_puzzle_timed_papy_mode) != null
                ? Objects.requireNonNull(Tools.booleanResourceArray(this, R.string.block_puzzle_timed_papy_mode))[0] : false;
    }

    public List<PiecesManager.Shape> getPiecesToExclude() {
        final Resources resources = getResources();
        List<PiecesManager.Shape> piecesToExclude;
        // Levels 1 to 3 each read their own comma-separated list of shape names; any other level
        // excludes nothing.
        if (Game.currentGame.level == 1)
            piecesToExclude = convertStringToList(resources.getString(R.string.block_puzzle_easy_shapes_excluded));
        else if (Game.currentGame.level == 2)
            piecesToExclude = convertStringToList(resources.getString(R.string.block_puzzle_medium_shapes_excluded));
        else if (Game.currentGame.level == 3)
            piecesToExclude = convertStringToList(resources.getString(R.string.block_puzzle_hard_shapes_excluded));
        else piecesToExclude = new ArrayList<>();
        return piecesToExclude;
    }

    private List<PiecesManager.Shape> convertStringToList(String shapesToSplit) {
        List<PiecesManager.Shape> result = new ArrayList<>();
        String[] piecesSplited = shapesToSplit.split(",");
        for (String piece : piecesSplited) {
            try {
                // Each token is trimmed and must match a Shape constant name exactly; unknown
                // tokens, and the single empty token from splitting an empty string, are skipped.
                result.add(PiecesManager.Shape.valueOf(piece.trim()));
            } catch (IllegalArgumentException e) {
                //When the string is empty we don't do anything
            }
        }
        return result;
    }

    public boolean getTimedTwoPlayersMode() {
        // Reads the same resource and first element as isTimedHardMode.
        return Tools.booleanResourceArray(this, R.string.block_puzzle_timed_papy_mode) != null
                ? Tools.booleanResourceArray(this, R.string.block_puzzle_timed_papy_mode)[0] : false;
    }

    public void addRightAnswer() {
        nbRightAnswers++;
    }

    public void addWrongAnswer() {
        nbWrongAnswers++;
    }

    /**
     * reset the timer to the max possible value according to the player number
     */
    public void resetTimer() {
        // Restarts the countdown from the full duration when one exists; the bar is refilled
        // either way.
        if (countDownTimer != null) {
            countDownTimer.reset();
            countDownTimer.start();
        }
        this.timerProgressBar.convertToCountdown(this.getTimerDuration());
        this.timerProgressBar.updateSecondarySmooth(this.getTimerDuration());
    }

    @Override
    protected void endOfTimer() {
        // In a two-player game that is not yet over, a timeout passes the turn instead of ending
        // the game.
        if (Game.nbPlayer > 1 && !blockPuzzleController.isGameOver()) {
            blockPuzzleController.turnOver();
            this.resetTimer();
            //we init the last round for the hard level two player party mode, see BlockPuzzleTwoPlayersView
            if (Game.currentGame.level == 3 && this.isTimedHardMode()) {
                // On level 3 with the timed mode on, the controller prepares the last round after
                // the timer has been reset.
                blockPuzzleController.initLastRound();
                return;
            }
        } else if (countDownTimer != null) {
            countDownTimer.cancel();
            this.endGame();
        }
    }

    @Override
    public void endGame() {
        if (Game.nbPlayer != 1) {
            if (isVersusMode()) {
                BlockPuzzleTwoPlayersView blockPuzzleView = (BlockPuzzleTwoPlayersView) blockPuzzleController.getBlockPuzzleView();
                blockPuzzleView.addDualModeEndingLayout(blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers());
                // Versus mode first lays the winners over the board, then waits 2500 ms before the
                // dialogs so that layout stays visible.
                new Handler().postDelayed(() -> showDialogsAndSendResult(0), 2500);
            } else showDialogsAndSendResult(0);
            countDownTimer.cancel();
        } else showDialogsAndSendResult(0);
    }

    @Override
    public void calculScore() {
        // The point score doubles as the challenge count; the last three score slots are passed as
        // 0.
        gameParams.setNbChallenges(blockPuzzleScoreInfo.scorePoint);
        gameScore.setScores(blockPuzzleScoreInfo.scorePoint, blockPuzzleScoreInfo.nbRowAndColumnCompleted, blockPuzzleScoreInfo.nbCombos, blockPuzzleScoreInfo.combosMax, 0, 0, 0);
    }

    @Override
    protected ScoreInformation gameScoreInformation() {
        ScoreInformation si = super.gameScoreInformation();
        if (Game.nbPlayer == 1)
            si.scoreMessage = getString(R.string.block_puzzle_you) + " " + blockPuzzleScoreInfo.scorePoint + " " + getResources().getQuantityString(R.plurals.numberOfPoints, blockPuzzleScoreInfo.scorePoint) + "\n"
                    + getString(R.string.dialog_playagain_message);
        else {
            // Co-op two-player play reports the shared total rather than one player's score.
            if (!isVersusMode())
                si.scoreMessage = getResources().getString(R.string.block_puzzle_you) + " " + blockPuzzleController.getBlockPuzzleGame().getTotalScore() + " " + getResources().getQuantityString(R.plurals.numberOfPoints, blockPuzzleController.getBlockPuzzleGame().getTotalScore()) + "\n"
                        + getString(R.string.dialog_playagain_message);
            else {
                if (blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().size() == 1) {
                    // A single winner is named by 1-based player number (id 0 shows as player 1)
                    // along with that player's points.
                    si.scoreMessage = getString(R.string.block_puzzle_player) + " " + (blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().get(0).getId() + 1) + " " + getString(R.string.block_puzzle_win)
                            + getResources().getString(R.string.block_puzzle_number_of_lines_completed, getString(R.string.block_puzzle_player) + " " + (blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().get(0).getId() + 1), blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().get(0).getScorePoint())
                            + " " + getResources().getQuantityString(R.plurals.numberOfPoints, blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().get(0).getScorePoint()) + "\n"
                            + getString(R.string.dialog_playagain_message);
                } else {
                    // Any winner count other than one is shown as an equality.
                    si.scoreMessage = getResources().getString(R.string.equality) + " !\n ";
                    si.scoreMessage += getString(R.string.dialog_playagain_message);
                }
            }
        }
        return si;
    }

    public void setScoreInfo(BlockPuzzleScoreInfo blockPuzzleScoreInfo) {
        // Replaces the score model that calculScore and gameScoreInformation read.
        this.blockPuzzleScoreInfo = blockPuzzleScoreInfo;
    }
}
