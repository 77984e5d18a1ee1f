/*
 * Drives one block puzzle game between the model and the view. The constructor builds the model,
 * picks the one- or two-player view, adds it to the layout and makes the first deal. Each drop
 * reported by the view goes through onPieceDropped, which checks the drop, places the piece and
 * scores it. When lines are full, clearing them is delayed on the main-thread handler before
 * afterPlacement runs. afterPlacement deals new pieces once every slot is empty, then either
 * finishes the game or passes the turn. The clearing flag rejects drops during that delay, and
 * once gameOver is set, finish, turnOver and afterPlacement do nothing.
 */
package com.teltano.games.legacy.games.block_puzzle.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.block_puzzle.PiecesManager;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzleGame;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzlePlayer;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleTwoPlayersView;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleView;
import com.teltano.stimart.utils.SoundsManager;

import java.util.List;

/**
 * The block puzzle game: deals the pieces, puts them on the board, clears the full rows and
 * columns, counts the points and combos and ends the game when the objective is reached or when no
 * piece fits any more. With two players, the turn passes after each piece (or when the turn's timer
 * runs out, see {@link BlockPuzzleActivity#endOfTimer()}).
 */
public class BlockPuzzleController implements BlockPuzzleView.Listener {
    private static final int BOARD_SIZE = 8;
    /** Time the full lines blink before they are cleared (ms). */
    private static final long CLEAR_DELAY = 450;

    private final BlockPuzzleActivity activity;
    private final BlockPuzzleGame blockPuzzleGame;
    private final BlockPuzzleView blockPuzzleView;
    private final PiecesManager piecesManager;
    /**
     * Bound to the main looper, so the delayed clear and the posted finish run on the UI thread
     * like the view callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int nbPlayers;
    private final int nbPieces;
    private final int objective;
    private final boolean versus;
    private Toast toast;
    private boolean gameOver = false;
    private boolean clearing = false;
    private boolean lastRound = false;
    /**
     * Set to nbPlayers by initLastRound and decremented by each turnOver during the last round.
     */
    private int lastRoundTurnsLeft;

    public BlockPuzzleController(BlockPuzzleActivity activity) {
        this.activity = activity;
        // A zero or negative Game.nbPlayer still gives a one-player game.
        this.nbPlayers = Math.max(1, Game.nbPlayer);
        int pieces = activity.getNumberOfPieces();
        // A non-positive piece count falls back to three pieces per deal.
        this.nbPieces = pieces > 0 ? pieces : 3;
        this.objective = activity.getObjectiveNumber();
        this.versus = nbPlayers > 1 && activity.isVersusMode();
        this.blockPuzzleGame = new BlockPuzzleGame(BOARD_SIZE, nbPlayers);
        this.piecesManager = new PiecesManager(activity.getPiecesToExclude());

        if (nbPlayers > 1) {
            blockPuzzleView = new BlockPuzzleTwoPlayersView(activity, BOARD_SIZE, blockPuzzleGame.copyBoard(), this);
        } else {
            blockPuzzleView = new BlockPuzzleView(activity, BOARD_SIZE, blockPuzzleGame.copyBoard(), this);
            // Only the single-player view gets here, so the activity receives that player's score
            // info object.
            activity.setScoreInfo(blockPuzzleGame.getCurrentPlayer().getScoreInfo());
        }
        ViewGroup container = activity.findViewById(R.id.block_puzzle_container);
        container.addView(blockPuzzleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Must come after blockPuzzleView is assigned, because dealPieces hands the new pieces to
        // the view.
        dealPieces();
        updateTexts();
        if (nbPlayers > 1) showToast(activity.getString(R.string.block_puzzle_player_turn, 1));
    }

    public Toast getToast() {
        return toast;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public BlockPuzzleView getBlockPuzzleView() {
        return blockPuzzleView;
    }

    public BlockPuzzleGame getBlockPuzzleGame() {
        return blockPuzzleGame;
    }

    /**
     * The turn passes to the other player (two players). During the last round, the game ends when
     * every player has had his last turn.
     */
    public void turnOver() {
        if (gameOver) return;
        // Pre-decrement: with two players the count starts at 2, the first turnOver brings it to 1
        // and passes the turn, and the second brings it to 0 and ends the game.
        if (lastRound && --lastRoundTurnsLeft <= 0) {
            // after the caller has restarted the timer, so that endGame stops it for good
            handler.post(() -> finish(R.string.block_puzzle_last_round_over));
            return;
        }
        blockPuzzleGame.nextPlayer();
        updateTexts();
        showToast(activity.getString(R.string.block_puzzle_player_turn, blockPuzzleGame.getCurrentPlayer().getId() + 1));
    }

    /**
     * Starts the last round: each player plays one more turn.
     */
    public void initLastRound() {
        // Guards against a second call resetting the count of turns left.
        if (lastRound || gameOver) return;
        lastRound = true;
        lastRoundTurnsLeft = nbPlayers;
        showToast(activity.getString(R.string.block_puzzle_last_round));
    }

    @Override
    public void onPieceDropped(int pieceIndex, int row, int col) {
        if (gameOver || clearing) return;
        List<Piece> pieces = blockPuzzleGame.getPieces();
        // Out-of-range indexes and already placed pieces (null slots) are ignored.
        if (pieceIndex < 0 || pieceIndex >= pieces.size() || pieces.get(pieceIndex) == null) return;
        Piece piece = pieces.get(pieceIndex);
        if (!blockPuzzleGame.canPlace(piece, row, col)) {
            // A rejected drop counts as a wrong answer and the piece stays on offer.
            activity.addWrongAnswer();
            SoundsManager.getInstance().playSoundForWrongAnswer();
            return;
        }

        blockPuzzleGame.place(piece, row, col);
        // The slot is nulled rather than removed, so the indexes the view uses for the other
        // pieces stay valid.
        pieces.set(pieceIndex, null);
        activity.addRightAnswer();
        // Computed before clearing. A row and a column both full give nbLines 2, so the placement
        // scores its blocks plus 10 * 2 * 2 = 40.
        final List<Integer> rows = blockPuzzleGame.getFullRows();
        final List<Integer> cols = blockPuzzleGame.getFullColumns();
        BlockPuzzlePlayer player = blockPuzzleGame.getCurrentPlayer();
        // Credited to the player who dropped the piece, before any turn change.
        player.addPlacement(piece.getNbBlocks(), rows.size() + cols.size());
        blockPuzzleView.setPieces(pieces);

        if (rows.isEmpty() && cols.isEmpty()) {
            afterPlacement();
        } else {
            SoundsManager.getInstance().playSoundForCorrectAnswer();
            clearing = true;
            // The view gets a copy that still holds the full lines, so it can show them before the
            // model empties them.
            blockPuzzleView.showLinesToClear(blockPuzzleGame.copyBoard(), rows, cols);
            handler.postDelayed(() -> {
                blockPuzzleGame.clearLines(rows, cols);
                clearing = false;
                afterPlacement();
            }, CLEAR_DELAY);
        }
    }

    private void afterPlacement() {
        // The delayed clear may run after the game has already ended, for example by the timer.
        if (gameOver) return;
        blockPuzzleView.refreshBoard(blockPuzzleGame.copyBoard());
        if (blockPuzzleGame.areAllPiecesPlaced()) {
            // New pieces are dealt only once all offered slots are null.
            dealPieces();
        }
        boolean canPlay = blockPuzzleGame.updatePlaceablePieces();
        blockPuzzleView.refreshPieces();
        updateTexts();

        // Checked before the no-room case, so reaching the objective on a blocked board reports
        // the objective. The objective is compared with the total of all players' scores.
        if (objective > 0 && blockPuzzleGame.getTotalScore() >= objective) {
            finish(R.string.block_puzzle_objective_reached);
        } else if (!canPlay) {
            finish(R.string.block_puzzle_no_more_room);
        } else if (nbPlayers > 1) {
            turnOver();
            // In the last round turnOver only posts finish, so gameOver is still false here and
            // the timer is restarted; the posted finish then ends the game.
            if (!gameOver) activity.resetTimer();
        }
    }

    private void dealPieces() {
        blockPuzzleGame.setPieces(piecesManager.dealPieces(nbPieces));
        // Sets the placeable flags of the new pieces before the view receives them.
        blockPuzzleGame.updatePlaceablePieces();
        blockPuzzleView.setPieces(blockPuzzleGame.getPieces());
    }

    private void updateTexts() {
        if (blockPuzzleView instanceof BlockPuzzleTwoPlayersView) {
            ((BlockPuzzleTwoPlayersView) blockPuzzleView).showPlayers(blockPuzzleGame.getCurrentPlayer().getId(),
                    blockPuzzleGame.getPlayers(), versus);
        } else {
            blockPuzzleView.showScore(blockPuzzleGame.getCurrentPlayer().getScorePoint());
        }
        if (objective > 0) {
            blockPuzzleView.setInfoText(activity.getString(R.string.block_puzzle_objective, objective));
        }
    }

    private void finish(int messageId) {
        // Makes the end run once, whichever path reaches it first.
        if (gameOver) return;
        gameOver = true;
        blockPuzzleView.setInputEnabled(false);
        showToast(activity.getString(messageId));
        activity.endGame();
    }

    private void showToast(String message) {
        // Cancels the previous toast so that a new message replaces it instead of queuing behind
        // it.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
