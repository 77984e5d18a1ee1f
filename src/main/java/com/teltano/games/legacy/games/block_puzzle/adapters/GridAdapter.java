/*
 * Supplies an AbsListView grid with one square cell per entry of a row-major int matrix, so
 * position p maps to row p / columns and column p % columns. One constructor renders a piece: only
 * cells above 0 get a background, colored by value or gray when the piece cannot be placed or
 * placement is turned off. The other renders the board, where every cell gets a background.
 * Callers can mark rows and columns to clear; those cells blink during the next full pass and the
 * marks are then dropped.
 */
package com.teltano.games.legacy.games.block_puzzle.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.games.block_puzzle.PiecesManager;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleView;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    /**
     * Matrix shown by the grid; for a piece it is the piece's own matrix, for the board it is
     * replaced through refresh.
     */
    private int[][] board;
    /**
     * Per instance, so each adapter uses the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    private Piece piece = null;
    /**
     * True for the piece constructor; board cells with value 0 are then left without a background.
     */
    private boolean isForPiece = false;
    /**
     * When false, every filled cell is drawn gray.
     */
    private boolean canPlacePiece = true;
    /**
     * Scales cell size, so pieces can be drawn smaller or larger than board squares.
     */
    private float scaleFactorForPieces = 1;
    private final BlockPuzzleActivity blockPuzzleActivity;
    /**
     * Row indices whose cells blink on the next render; cleared once the last cell has been drawn.
     */
    private List<Integer> rowsToDelete;
    private List<Integer> colsToDelete;


    public GridAdapter(Context context, Piece piece, float scaleFactor) {
        super();
        // The context must be the BlockPuzzleActivity, otherwise the cast throws
        // ClassCastException.
        this.blockPuzzleActivity = (BlockPuzzleActivity) context;
        this.board = piece.getMatrix();
        this.piece = piece;
        this.scaleFactorForPieces = scaleFactor;
        isForPiece = true;
        inflater = (LayoutInflater) blockPuzzleActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public GridAdapter(Context context, int[][] matrix) {
        super();
        this.blockPuzzleActivity = (BlockPuzzleActivity) context;
        this.board = matrix;
        inflater = (LayoutInflater) blockPuzzleActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Expects a non-empty rectangular matrix: a 3x4 matrix gives 12 cells.
        return board.length * board[0].length;
    }

    @Override
    public Object getItem(int position) {
        // Position 7 in a 4-column matrix maps to row 7 / 4 = 1, column 7 % 4 = 3.
        return (board[position / board[0].length][position % board[0].length]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        int cell = (int) getItem(index);
        if (view == null) {
            view = inflater.inflate(R.layout.game_block_puzzle_block_display, null);
            // Size is set only on freshly inflated views; recycled views keep the size they
            // already have.
            setCustomGridItemParams(view);
        }
        RelativeLayout gridItemLayout = view.findViewById(R.id.layout);
        if (cell > 0 || !isForPiece) {
            // mutate gives this cell its own drawable, so setting its color does not recolor other
            // cells that share the resource.
            final GradientDrawable border = (GradientDrawable) ContextCompat.getDrawable(blockPuzzleActivity, R.drawable.rectangle_white_with_border).mutate();
            if (!this.canPlacePiece && cell > 0) border.setColor(ContextCompat.getColor(blockPuzzleActivity, R.color.colorform_gray));
            else if (cell > 0)
                border.setColor(this.piece == null || this.piece.isPlaceable() ?
                        ContextCompat.getColor(blockPuzzleActivity, PiecesManager.colorFromInt(cell)) : ContextCompat.getColor(blockPuzzleActivity, R.color.colorform_gray));
            // A cell in a marked row or column gets the blinking animation instead of its colored
            // border.
            if (shouldAnimate(index)) {
                AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(blockPuzzleActivity, R.drawable.blink_animation);
                animationDrawable.setEnterFadeDuration(200);
                animationDrawable.setExitFadeDuration(200);
                gridItemLayout.setBackground(animationDrawable);
                animationDrawable.start();
            } else gridItemLayout.setBackground(border);
        }
        // After the last cell is drawn the marks are dropped, so the blink shows for only one full
        // pass.
        if (index == getCount() - 1) {
            rowsToDelete = null;
            colsToDelete = null;
        }
        return view;
    }

    private boolean shouldAnimate(int index) {
        if (rowsToDelete != null && rowsToDelete.contains(index / board[0].length))
            return true;
        else if (colsToDelete != null && colsToDelete.contains(index % board[0].length))
            return true;
        else return false;
    }

    public void setCustomGridItemParams(View view) {
        // Both offsets are multiplied by 0, so the cell is never translated.
        final int VERTICALPADDING = (int) (0 * blockPuzzleActivity.getResources().getDisplayMetrics().density);
        final int VERTICALSPACING = (int) (0 * blockPuzzleActivity.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams((int) (BlockPuzzleView.UI_SQUARE_SIZE * scaleFactorForPieces), (int) (BlockPuzzleView.UI_SQUARE_SIZE * scaleFactorForPieces)));
        view.setTranslationX(VERTICALSPACING);
        view.setTranslationY(VERTICALPADDING);
    }

    public void setCanPlacePiece(boolean b) {
        this.canPlacePiece = b;
        // Redraws every cell so the new color choice shows at once.
        this.notifyDataSetChanged();
    }

    public void refresh(int[][] matrix) {
        this.board = matrix;
        this.notifyDataSetChanged();
    }

    public void setRowsToDelete(List<Integer> rowsToDelete) {
        // Does not trigger a redraw; the marks take effect on the next render, such as the one
        // from refresh.
        this.rowsToDelete = rowsToDelete;
    }

    public void setColsToDelete(List<Integer> colsToDelete) {
        this.colsToDelete = colsToDelete;
    }
}
