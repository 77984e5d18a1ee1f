package com.teltano.games.legacy.games.block_puzzle.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.GameEndScreenDualMode;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzlePlayer;

import java.util.List;

/**
 * The board for two players taking turns: it also shows whose turn it is and the score of each
 * player, and the winner at the end of a versus game.
 */
public class BlockPuzzleTwoPlayersView extends BlockPuzzleView {
    private final TextView turnTextView;

    public BlockPuzzleTwoPlayersView(BlockPuzzleActivity activity, int boardSize, int[][] board, Listener listener) {
        super(activity, boardSize, board, listener);
        turnTextView = new TextView(activity);
        turnTextView.setGravity(Gravity.CENTER);
        turnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        turnTextView.setTextColor(Color.BLACK);
        sidePanel.addView(turnTextView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows whose turn it is (ids start at 0) and the scores.
     */
    public void showPlayers(int currentPlayerId, List<BlockPuzzlePlayer> players, boolean versus) {
        turnTextView.setText(activity.getString(R.string.block_puzzle_player_turn, currentPlayerId + 1));
        if (versus) {
            StringBuilder scores = new StringBuilder();
            for (BlockPuzzlePlayer player : players) {
                if (scores.length() > 0) scores.append('\n');
                scores.append(activity.getString(R.string.block_puzzle_player)).append(' ')
                        .append(player.getId() + 1).append(" : ").append(player.getScorePoint()).append(' ')
                        .append(activity.getResources().getQuantityString(R.plurals.numberOfPoints, player.getScorePoint()));
            }
            setScoreText(scores.toString());
        } else {
            int total = 0;
            for (BlockPuzzlePlayer player : players) total += player.getScorePoint();
            setScoreText(pointsText(total));
        }
    }

    /**
     * Replaces the game by the winner / loser halves of the versus mode.
     */
    public void addDualModeEndingLayout(List<BlockPuzzlePlayer> winnerPlayers) {
        int scorePlayer1 = 0;
        int scorePlayer2 = 0;
        if (winnerPlayers.size() == 1) {
            if (winnerPlayers.get(0).getId() == 0) scorePlayer1 = 1;
            else scorePlayer2 = 1;
        }
        GameEndScreenDualMode.addLayout(activity, GameEndScreenDualMode.HORIZONTAL, scorePlayer1, scorePlayer2);
    }
}
