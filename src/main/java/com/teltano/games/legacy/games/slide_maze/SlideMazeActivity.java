/*
 * Plays a series of generated slide mazes, taking swipes from SlideMazeView, moving the SlideMaze
 * model and judging each stop once the piece's glide has ended. newMaze takes a maze from the
 * random provider and resets the per-maze state; onSwipe moves the model and starts the animation,
 * whose end calls afterMove. A win, a loss or an accuracy-mode trap goes through endOfMaze, which
 * after a pause starts the next maze or ends the game. The roundOver flag blocks swipes while a
 * maze is finished or a zen trap reset is pending.
 */
package com.teltano.games.legacy.games.slide_maze;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.slide_maze.models.SlideMaze;
import com.teltano.games.legacy.games.slide_maze.provider.SlideMazeProvider;
import com.teltano.games.legacy.games.slide_maze.provider.SlideMazeProviderFromRandom;
import com.brimevel.tools.Tools;

/**
 * SLIDE_MAZE: on an icy grid the piece slides in the swiped direction until
 * an obstacle or the edge stops it; it must stop on the goal and keep off the traps. A game is a
 * series of mazes. ZEN: free play, a trap sends the piece back to the start (a mistake).
 * ACCURACY: the goal must be reached in the smallest number of moves; a trap, or that number spent
 * without reaching the goal, loses the maze.
 */
public class SlideMazeActivity extends GameActivity {

    /** Values of Game.currentGame.allPurposeParameter. */
    public static final int ZEN = 0;
    public static final int ACCURACY = 1;

    private final SlideMazeProvider provider = new SlideMazeProviderFromRandom();
    private SlideMaze maze;
    private SlideMazeView mazeView;
    private TextView infoTextView;
    private final Handler handler = new Handler();

    /**
     * nbMovesInMaze is reset for each maze and drives the accuracy limit; nbMovesTotal and nbTraps
     * add up over the whole game and go into the score.
     */
    private int nbMovesInMaze, nbMovesTotal, nbTraps;
    private boolean roundOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (doFinish) return;
        setContentView(R.layout.game_slide_maze_layout);

        mazeView = findViewById(R.id.slide_maze_view);
        infoTextView = findViewById(R.id.slide_maze_info);

        initialize();
    }

    private boolean isAccuracyMode() {
        return Game.currentGame.allPurposeParameter == ACCURACY;
    }

    @Override
    protected void initialize() {
        // Any allPurposeParameter other than ACCURACY plays as zen.
        gameMode = isAccuracyMode() ? "accuracy" : "zen";
        nbChallenges = getResources().getInteger(R.integer.slide_maze_nb_mazes);

        mazeView.setOnSwipeListener(this::onSwipe);

        startGame();
        newMaze();
    }

    private void newMaze() {
        maze = provider.getMaze(this);
        // With no maze the activity quits with a message instead of starting a round.
        if (maze == null) {
            quitCurrentActivity(getString(R.string.slide_maze_no_maze));
            return;
        }
        nbMovesInMaze = 0;
        roundOver = false;
        mazeView.setMaze(maze);
        updateInfo();
    }

    private void updateInfo() {
        if (isAccuracyMode()) {
            infoTextView.setText(getString(R.string.slide_maze_moves_exact, nbMovesInMaze, maze.getNbMinimalMoves()));
        } else {
            infoTextView.setText(getString(R.string.slide_maze_moves, nbMovesInMaze));
        }
    }

    private void onSwipe(SlideMaze.Direction direction) {
        // Swipes are dropped while a glide is still running or the round is over, and moves the
        // model rejects cost nothing.
        if (maze == null || roundOver || isGameOver || mazeView.isAnimating() || !maze.isMoveLegal(direction)) return;
        // The model moves first; the view then glides from its drawn position to the new model
        // position, and afterMove runs only when that glide ends.
        maze.move(direction);
        nbMovesInMaze++;
        nbMovesTotal++;
        updateInfo();
        mazeView.animatePiece(this::afterMove);
    }

    private void afterMove() {
        // The goal is checked before the traps and the move limit, so reaching it on the last
        // allowed move wins.
        if (maze.isOnGoal()) {
            endOfMaze(true);
        } else if (maze.isOnDeathTrap()) {
            nbTraps++;
            if (isAccuracyMode()) {
                endOfMaze(false);
            } else {
                // ZEN: back to the start, counted as a mistake
                nbWrongAnswers++;
                Tools.showToastBackgroundWhite(this, getString(R.string.slide_maze_trap));
                roundOver = true;
                // After 800 ms the model returns the piece to the start and the view snaps to it;
                // roundOver keeps swipes out in between.
                handler.postDelayed(() -> {
                    maze.resetPlayer();
                    mazeView.setMaze(maze);
                    roundOver = false;
                }, 800);
            }
        } else if (isAccuracyMode() && nbMovesInMaze >= maze.getNbMinimalMoves()) {
            endOfMaze(false);
        }
    }

    private void endOfMaze(boolean won) {
        roundOver = true;
        if (won) {
            nbRightAnswers++;
            infoTextView.setText(R.string.slide_maze_won);
        } else {
            nbWrongAnswers++;
            // A loss shows the trap text if the piece stopped on a trap, otherwise the
            // out-of-moves text.
            infoTextView.setText(maze.isOnDeathTrap() ? R.string.slide_maze_trap : R.string.slide_maze_lost);
        }
        // After 1.5 s the game ends once currentChallengeRound reaches nbChallenges, otherwise
        // nextRoundGame runs and a fresh maze is built; the guard skips this if the game ended or
        // the activity is closing meanwhile.
        handler.postDelayed(() -> {
            if (isGameOver || isFinishing()) return;
            if (currentChallengeRound >= nbChallenges) {
                endGame();
            } else {
                nextRoundGame();
                newMaze();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending resets and maze changes so none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Reports right and wrong mazes plus the total moves and traps hit over the whole game.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbMovesTotal, nbTraps);
        gameParams.setNbChallenges(nbChallenges);
    }

    @Override
    protected int calcPerformance() {
        return nbRightAnswers;
    }
}
