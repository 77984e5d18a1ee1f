/*
 * Builds a block-puzzle screen with a square board grid and, beside it, a side panel of score
 * text, info text and a tray of pieces, with the cell size taken from the display. setPieces fills
 * the tray. A touch on a slot goes to onPieceTouch, which makes a full-size floating copy, moves
 * it with the finger once the touch passes the slop, and on release turns its position into a
 * board cell for the Listener. The view never places the piece; the caller redraws through
 * refreshBoard or showLinesToClear. UI_SQUARE_SIZE is static and each constructor rewrites it, so
 * all readers share the last value.
 */
package com.teltano.games.legacy.games.block_puzzle.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.block_puzzle.adapters.GridAdapter;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;

import java.util.ArrayList;
import java.util.List;

/**
 * The board of the block puzzle and the pieces on offer beside it. A piece is dragged onto the
 * board.
 */
public class BlockPuzzleView extends FrameLayout {

    /** Side of a board cell, in pixels (set from the screen size). */
    public static int UI_SQUARE_SIZE = 60;
    /** Largest scale of the pieces on offer compared with the board cells. */
    protected static final float TRAY_SCALE = 0.5f;
    /** Largest side of a piece, in cells. */
    private static final int MAX_PIECE_SIDE = 5;

    /**
     * Nothing clamps row and col to the board, so a drop beside or above it arrives as a negative
     * or too-large cell, and the listener must check it.
     */
    public interface Listener {
        /**
         * The player wants to put the piece of the given slot with its top-left cell on (row, col).
         */
        void onPieceDropped(int pieceIndex, int row, int col);
    }

    protected final BlockPuzzleActivity activity;
    protected final Listener listener;
    protected final int boardSize;
    protected final LinearLayout content;
    protected final LinearLayout sidePanel;
    protected final GridView boardGridView;
    protected final GridAdapter boardAdapter;
    protected final LinearLayout trayLayout;
    protected final TextView scoreTextView;
    protected final TextView infoTextView;
    /**
     * One entry per tray slot, in the same order as pieces, with null for an empty slot, so slot i
     * always maps to pieces.get(i).
     */
    private final List<GridAdapter> trayAdapters = new ArrayList<>();
    /**
     * Distance in pixels the finger must travel from the press before the press counts as a drag.
     */
    private final int touchSlop;

    /**
     * Copy of the list last given to setPieces; onPieceTouch reads a slot's piece from it by
     * index.
     */
    private List<Piece> pieces = new ArrayList<>();
    /**
     * Full-scale copy of the piece being dragged, a child of this frame; there is at most one, and
     * it is null when none.
     */
    private GridView floatingPiece;
    /**
     * Set once the finger passes the touch slop; only then is the floating piece shown, and only
     * then does a release report a drop.
     */
    private boolean dragging;
    /**
     * Raw screen coordinates of the press, used as the origin of the slop test.
     */
    private float downX;
    private float downY;
    /**
     * False while input is off; onPieceTouch then consumes touches without acting.
     */
    private boolean inputEnabled = true;
    /** Width left beside the board for the pieces on offer. */
    private final int trayWidth;

    public BlockPuzzleView(BlockPuzzleActivity activity, int boardSize, int[][] board, Listener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.boardSize = boardSize;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // the board takes most of the height (the top strip keeps the timer bar and the quit button)
        int boardSide = (int) Math.min(metrics.heightPixels * 0.80, metrics.widthPixels * 0.55);
        // Example for a 1920 x 1080 landscape screen: min(1080 * 0.80, 1920 * 0.55) = min(864,
        // 1056) = 864, and with an 8-cell board the cell is 108 px. The floor of 8 px keeps very
        // large boards drawable.
        UI_SQUARE_SIZE = Math.max(8, boardSide / boardSize);
        // Screen width minus the board, minus its two half-cell margins (counted as one extra
        // cell), minus 16 px of padding: 1920 - 108 * 9 - 16 = 932 for the example above.
        trayWidth = metrics.widthPixels - UI_SQUARE_SIZE * (boardSize + 1) - 16;

        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        boardGridView = new GridView(activity);
        boardGridView.setNumColumns(boardSize);
        boardGridView.setColumnWidth(UI_SQUARE_SIZE);
        boardGridView.setStretchMode(GridView.NO_STRETCH);
        boardGridView.setHorizontalSpacing(0);
        boardGridView.setVerticalSpacing(0);
        boardGridView.setVerticalScrollBarEnabled(false);
        boardGridView.setSelector(android.R.color.transparent);
        boardGridView.setBackgroundColor(Color.WHITE);
        boardAdapter = new GridAdapter(activity, board);
        boardGridView.setAdapter(boardAdapter);
        LinearLayout.LayoutParams boardParams = new LinearLayout.LayoutParams(UI_SQUARE_SIZE * boardSize, UI_SQUARE_SIZE * boardSize);
        // The half-cell margins on each side are the extra cell already subtracted in trayWidth.
        boardParams.setMargins(UI_SQUARE_SIZE / 2, 0, UI_SQUARE_SIZE / 2, 0);
        content.addView(boardGridView, boardParams);

        sidePanel = new LinearLayout(activity);
        sidePanel.setOrientation(LinearLayout.VERTICAL);
        sidePanel.setGravity(Gravity.CENTER_HORIZONTAL);
        // Zero width with weight 1 gives the side panel all the width left after the board.
        content.addView(sidePanel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        scoreTextView = new TextView(activity);
        scoreTextView.setGravity(Gravity.CENTER);
        scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        scoreTextView.setTextColor(Color.BLACK);
        sidePanel.addView(scoreTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        infoTextView = new TextView(activity);
        infoTextView.setGravity(Gravity.CENTER);
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        infoTextView.setTextColor(Color.DKGRAY);
        sidePanel.addView(infoTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        trayLayout = new LinearLayout(activity);
        trayLayout.setOrientation(LinearLayout.HORIZONTAL);
        trayLayout.setGravity(Gravity.CENTER);
        // Weight 1 with zero height lets the tray take the panel height left under the two texts.
        sidePanel.addView(trayLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public GridView getBoardGridView() {
        return boardGridView;
    }

    public void setScoreText(String text) {
        scoreTextView.setText(text);
    }

    public void setInfoText(String text) {
        infoTextView.setText(text);
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        if (!enabled) {
            // Drops a piece being dragged, so disabling input mid-gesture leaves nothing floating.
            removeFloatingPiece();
        }
    }

    public void refreshBoard(int[][] board) {
        boardAdapter.refresh(board);
    }

    /**
     * Shows the board with the rows and columns about to be cleared blinking.
     */
    public void showLinesToClear(int[][] board, List<Integer> rows, List<Integer> cols) {
        // The row and column lists are given to the adapter before the refresh so the same redraw
        // marks them.
        boardAdapter.setRowsToDelete(rows);
        boardAdapter.setColsToDelete(cols);
        boardAdapter.refresh(board);
    }

    /**
     * Shows the pieces on offer (null slots stay empty).
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setPieces(List<Piece> newPieces) {
        // Copies the list so later changes to the caller's list cannot shift the slot indices held
        // by the touch listeners.
        pieces = new ArrayList<>(newPieces);
        trayLayout.removeAllViews();
        trayAdapters.clear();
        // the slots share the width beside the board; a piece of MAX_PIECE_SIDE cells fits in a slot
        int nbSlots = Math.max(1, pieces.size());
        // Each slot gets an equal share of trayWidth less 16 px and must hold a 5-cell side: with
        // 932 px and 3 slots, (310.7 - 16) / 540 = 0.546, capped to TRAY_SCALE 0.5.
        float scale = Math.min(TRAY_SCALE, (trayWidth / (float) nbSlots - 16) / (MAX_PIECE_SIDE * UI_SQUARE_SIZE));
        // A floor of 0.15 keeps pieces visible when the tray is very narrow.
        scale = Math.max(0.15f, scale);
        // With a 108 px cell and scale 0.5: (int)(108 * 0.5 * 5) + 8 = 278 px per square slot.
        int slotSide = (int) (UI_SQUARE_SIZE * scale * MAX_PIECE_SIDE) + 8;
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = pieces.get(i);
            FrameLayout slot = new FrameLayout(activity);
            LinearLayout.LayoutParams slotParams = new LinearLayout.LayoutParams(slotSide, slotSide);
            slotParams.setMargins(4, 4, 4, 4);
            trayLayout.addView(slot, slotParams);
            // An empty slot keeps its frame and a null adapter entry so later slots stay at their
            // indices.
            if (piece == null) {
                trayAdapters.add(null);
                continue;
            }
            GridView pieceView = buildPieceView(piece, scale);
            // Truncated the same way as the column width in buildPieceView, so the frame matches
            // the grid it holds.
            int cellSide = (int) (UI_SQUARE_SIZE * scale);
            FrameLayout.LayoutParams pieceParams = new FrameLayout.LayoutParams(
                    piece.getNbColumns() * cellSide, piece.getNbRows() * cellSide, Gravity.CENTER);
            slot.addView(pieceView, pieceParams);
            final int index = i;
            // Both the slot and the piece grid get the listener, so a press on the piece or on the
            // empty part of its slot starts a drag; index is copied to a final local for the
            // lambda.
            slot.setOnTouchListener((v, event) -> onPieceTouch(index, event));
            pieceView.setOnTouchListener((v, event) -> onPieceTouch(index, event));
            trayAdapters.add((GridAdapter) pieceView.getAdapter());
        }
    }

    /**
     * Redraws the pieces on offer (a piece that fits nowhere turns grey).
     */
    public void refreshPieces() {
        // Passes true to every tray adapter; empty slots have no adapter and are skipped.
        for (GridAdapter adapter : trayAdapters) {
            if (adapter != null) adapter.setCanPlacePiece(true);
        }
    }

    /**
     * Shared by the tray (scale below 1) and the floating piece (scale 1); column width is
     * truncated to whole pixels.
     */
    protected GridView buildPieceView(Piece piece, float scale) {
        GridView pieceView = new GridView(activity);
        pieceView.setNumColumns(piece.getNbColumns());
        pieceView.setColumnWidth((int) (UI_SQUARE_SIZE * scale));
        pieceView.setStretchMode(GridView.NO_STRETCH);
        pieceView.setHorizontalSpacing(0);
        pieceView.setVerticalSpacing(0);
        pieceView.setVerticalScrollBarEnabled(false);
        pieceView.setSelector(android.R.color.transparent);
        pieceView.setAdapter(new GridAdapter(activity, piece, scale));
        return pieceView;
    }

    private boolean onPieceTouch(int index, MotionEvent event) {
        // Touches are still consumed (true) when input is off or the slot is empty or past the
        // list, so the rest of the gesture is not handed elsewhere.
        if (!inputEnabled || index >= pieces.size() || pieces.get(index) == null) return true;
        Piece piece = pieces.get(index);
        // Raw screen coordinates are converted because the event's own x and y are relative to
        // whichever slot or piece view received it, not to this frame.
        float[] local = toLocal(event.getRawX(), event.getRawY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                // Any earlier floating piece is removed first so only one exists.
                removeFloatingPiece();
                floatingPiece = buildPieceView(piece, 1f);
                floatingPiece.setAlpha(0.8f);
                // Kept invisible until the touch passes the slop, so a plain tap shows nothing.
                floatingPiece.setVisibility(View.INVISIBLE);
                // Sized at full board scale so its cells line up with the board's cells.
                addView(floatingPiece, new LayoutParams(piece.getNbColumns() * UI_SQUARE_SIZE, piece.getNbRows() * UI_SQUARE_SIZE));
                moveFloatingPiece(piece, local[0], local[1]);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each axis is tested separately against the slop, measured from the press point.
                if (Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && floatingPiece != null) {
                    floatingPiece.setVisibility(View.VISIBLE);
                    moveFloatingPiece(piece, local[0], local[1]);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The cell is read before removal because cellUnderFloatingPiece uses the floating
                // piece's position, which is gone once removeFloatingPiece nulls it.
                if (dragging && floatingPiece != null) {
                    moveFloatingPiece(piece, local[0], local[1]);
                    int[] cell = cellUnderFloatingPiece();
                    removeFloatingPiece();
                    // The listener is called after the floating view is gone, so it may rebuild
                    // the tray or board freely.
                    listener.onPieceDropped(index, cell[0], cell[1]);
                } else {
                    // A release without a drag is a tap and drops nothing.
                    removeFloatingPiece();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeFloatingPiece();
                return true;
            default:
                return true;
        }
    }

    /** The piece is held above the finger, so that it stays visible. */
    private void moveFloatingPiece(Piece piece, float x, float y) {
        // Called on press before dragging starts, and guarded in case no floating piece exists.
        if (floatingPiece == null) return;
        // Centres the piece on the finger horizontally and puts its bottom half a cell above it: a
        // 3 x 2 piece with 108 px cells under a finger at (500, 600) gets x = 500 - 162 = 338 and
        // y = 600 - 216 - 54 = 330.
        floatingPiece.setX(x - piece.getNbColumns() * UI_SQUARE_SIZE / 2f);
        floatingPiece.setY(y - piece.getNbRows() * UI_SQUARE_SIZE - UI_SQUARE_SIZE / 2f);
    }

    /**
     * Moves the floating piece's top-left from this frame's coordinates into the board's through
     * their screen positions, then rounds to the nearest cell and returns {row, col}: with 108 px
     * cells, left 230 gives col round(2.13) = 2 and top -60 gives row round(-0.56) = -1.
     */
    private int[] cellUnderFloatingPiece() {
        int[] boardOnScreen = new int[2];
        boardGridView.getLocationOnScreen(boardOnScreen);
        int[] thisOnScreen = new int[2];
        getLocationOnScreen(thisOnScreen);
        float left = thisOnScreen[0] + floatingPiece.getX() - boardOnScreen[0];
        float top = thisOnScreen[1] + floatingPiece.getY() - boardOnScreen[1];
        return new int[]{Math.round(top / UI_SQUARE_SIZE), Math.round(left / UI_SQUARE_SIZE)};
    }

    /**
     * Subtracts this frame's screen position so raw coordinates become positions for setX and setY
     * of a child.
     */
    private float[] toLocal(float rawX, float rawY) {
        int[] thisOnScreen = new int[2];
        getLocationOnScreen(thisOnScreen);
        return new float[]{rawX - thisOnScreen[0], rawY - thisOnScreen[1]};
    }

    /**
     * Does nothing when no piece is floating, so it may be called at any time.
     */
    private void removeFloatingPiece() {
        if (floatingPiece != null) {
            removeView(floatingPiece);
            floatingPiece = null;
        }
    }

    /**
     * Formats the total through the block_puzzle_score string with the number as its argument.
     */
    protected String pointsText(int points) {
        return activity.getString(R.string.block_puzzle_score, points);
    }

    /**
     * Shows the score of the player (one player).
     */
    public void showScore(int points) {
        setScoreText(pointsText(points));
    }
}
