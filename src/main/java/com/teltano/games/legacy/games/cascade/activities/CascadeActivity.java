/*
 * Runs a game of several grids in which the left grid, built by ListAdapterLeft from a random
 * model, differs from the model shown on the right, and the player taps cells and then validates.
 * initialize reads the per-level settings, sizes both grids and calls startGame, then newGrid.
 * Each validate scores the marks and colours the left cells. Three seconds later it either ends
 * the game or moves to the next round with a new grid. The validated flag, shared by tap handling
 * and validate, blocks input between a validation and the next grid. One Handler carries the
 * memorise and next-grid delays and is cleared in onDestroy.
 */
package com.teltano.games.legacy.games.cascade.activities;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.cascade.utils.Constants;
import com.teltano.games.legacy.games.cascade.utils.ListAdapterLeft;
import com.teltano.games.legacy.games.cascade.utils.MyImageView;
import com.brimevel.tools.Tools;

import java.util.Random;

/**
 * CASCADE: a grid of icons (left) is a copy of the model (right) in which some icons have been
 * replaced. The player marks (taps) the icons that differ from the model and validates: a right
 * mark shows the icon of the model, a wrong mark and a missed difference get a red cross. On the
 * hardest level the model is shown alone first, to be memorised, then hidden. A game is a few grids.
 */
public class CascadeActivity extends GameActivity {

    /** Cells added after the icons of a grid to complete its last row (white squares). */
    public static int[] white = new int[0];

    private GridView leftGrid, rightGrid;
    private TextView infoTextView;
    private Button validateButton;
    private ListAdapterLeft leftAdapter;
    private int[] icons;
    private int[] model;
    /**
     * Per-level settings read in initialize: percentage goes to ListAdapterLeft with the model,
     * and memorizeTime is the delay in milliseconds before a hidden model disappears.
     */
    private int nbRows, nbColumns, percentage, memorizeTime;
    private boolean hideModel;
    /**
     * Set by validate and cleared by newGrid, so taps and a second validation are ignored while a
     * grid's result is shown.
     */
    private boolean validated;
    /**
     * Running totals over all grids of the game; nbWrongAnswers is recomputed from their sum after
     * each validation.
     */
    private int nbMissed, nbWrongMarks;
    /**
     * A no-argument Handler posts to the thread that creates the activity, so the delayed tasks
     * run there; onDestroy removes them all.
     */
    private final Handler handler = new Handler();
    private final Random random = new Random();

    /**
     * Builds a new array of the summed length holding first's items, then second's; for example
     * {1, 2} and {3} give {1, 2, 3}.
     */
    public static int[] concatenate(int[] first, int[] second) {
        int[] result = new int[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If doFinish is already set, no layout is set and initialize never runs.
        if (doFinish) return;
        setContentView(R.layout.game_cascade_layout);

        leftGrid = findViewById(R.id.cascade_grid_left);
        rightGrid = findViewById(R.id.cascade_grid_right);
        infoTextView = findViewById(R.id.cascade_info);
        validateButton = findViewById(R.id.cascade_validate);

        initialize();
    }

    @Override
    protected void initialize() {
        gameMode = Game.currentGame.mode;
        // Game levels start at 1, but the per-level resource arrays are indexed from 0, so level 1
        // reads item 0.
        int level = Game.currentGame.level - 1;
        nbRows = Tools.intResourceArray(this, R.string.cascade_nb_rows)[level];
        nbColumns = Tools.intResourceArray(this, R.string.cascade_nb_columns)[level];
        percentage = Tools.intResourceArray(this, R.string.cascade_percentage)[level];
        hideModel = Tools.booleanResourceArray(this, R.string.cascade_hide_model)[level];
        memorizeTime = getResources().getInteger(R.integer.cascade_memorize_time);
        nbChallenges = getResources().getInteger(R.integer.cascade_nb_rounds);

        // Collects the drawable ids of the icon array, with 0 as the default for an item that is
        // not a resource; the TypedArray is recycled once read.
        TypedArray iconArray = getResources().obtainTypedArray(R.array.cascade_icons);
        icons = new int[iconArray.length()];
        for (int i = 0; i < icons.length; i++) icons[i] = iconArray.getResourceId(i, 0);
        iconArray.recycle();

        // 4 dp converted to pixels, used as the gap between cells in both directions.
        int spacing = (int) (4 * getResources().getDisplayMetrics().density);
        for (GridView grid : new GridView[]{leftGrid, rightGrid}) {
            grid.setNumColumns(nbColumns);
            grid.setColumnWidth(Constants.toWidthRate(8));
            grid.setHorizontalSpacing(spacing);
            grid.setVerticalSpacing(spacing);
            ViewGroup.LayoutParams lp = grid.getLayoutParams();
            // The grid is exactly wide enough for nbColumns cells of 8 % of the screen width plus
            // the gaps between them; on a 1000 px wide screen at density 2, 5 columns give 80*5 +
            // 8*4 = 432 px.
            lp.width = Constants.toWidthRate(8) * nbColumns + spacing * (nbColumns - 1);
            grid.setLayoutParams(lp);
        }
        // No listener is set on the right grid, so only taps on the left grid count as marks.
        leftGrid.setOnItemClickListener((parent, view, position, id) -> onIconTapped(position));
        validateButton.setOnClickListener(v -> validate());

        startGame();
        newGrid();
    }

    private void newGrid() {
        validated = false;
        int nbCells = nbRows * nbColumns;
        model = new int[nbCells];
        // Each model cell is drawn independently from all the icons, so an icon can appear any
        // number of times.
        for (int i = 0; i < nbCells; i++) model[i] = icons[random.nextInt(icons.length)];
        // The public static white array is emptied before the new left adapter is built.
        white = new int[0];

        // group-wise mix: every row holds at least one change
        leftAdapter = new ListAdapterLeft(this, model, percentage, 0, nbColumns);
        // A fresh ListAdapterLeft replaces the previous one, so marks set through the old adapter
        // no longer count.
        leftGrid.setAdapter(leftAdapter);
        rightGrid.setAdapter(new ModelAdapter());

        // On a hide-model level the model is shown alone and validation is disabled for
        // memorizeTime ms, then the grids swap; otherwise both grids appear at once.
        if (hideModel) {
            leftGrid.setVisibility(View.INVISIBLE);
            rightGrid.setVisibility(View.VISIBLE);
            validateButton.setEnabled(false);
            infoTextView.setText(R.string.cascade_memorize);
            handler.postDelayed(() -> {
                rightGrid.setVisibility(View.INVISIBLE);
                leftGrid.setVisibility(View.VISIBLE);
                validateButton.setEnabled(true);
                infoTextView.setText(R.string.cascade_find_differences);
            }, memorizeTime);
        } else {
            leftGrid.setVisibility(View.VISIBLE);
            rightGrid.setVisibility(View.VISIBLE);
            validateButton.setEnabled(true);
            infoTextView.setText(R.string.cascade_find_differences);
        }
    }

    private void onIconTapped(int position) {
        // Ignores taps after validation, after the game is over, or on a position past the model's
        // cells.
        if (validated || isGameOver || position >= model.length) return;
        leftAdapter.setWhiteSquare(position);
        leftAdapter.notifyDataSetChanged();
    }

    private void validate() {
        // A second press during the three-second result is ignored, because validated stays true
        // until newGrid.
        if (validated || isGameOver) return;
        validated = true;
        validateButton.setEnabled(false);
        // Per-cell results are kept for the task posted below, which restyles the cell views after
        // the adapter refresh.
        final boolean[] crossed = new boolean[model.length];
        final boolean[] found = new boolean[model.length];
        int right = 0, wrongMarks = 0, missed = 0;
        for (int i = 0; i < model.length; i++) {
            // A cell differs when the adapter's two stored icons for it are not equal; the mark
            // and the difference then pick one of three outcomes: right, wrong mark or missed.
            boolean differs = leftAdapter.getPreviousIconCopy(i) != leftAdapter.getPreviousIconRed(i);
            boolean marked = leftAdapter.checkIfWhiteSquare(i);
            if (marked) leftAdapter.setWhiteSquare(i);
            if (marked && differs) {
                right++;
                found[i] = true;
                // shows the icon of the model in place of the changed one
                leftAdapter.setRedCross(i);
            } else if (marked) {
                wrongMarks++;
                crossed[i] = true;
            } else if (differs) {
                missed++;
                crossed[i] = true;
            }
        }
        nbRightAnswers += right;
        nbWrongMarks += wrongMarks;
        nbMissed += missed;
        // Recomputed from the running totals rather than added to, so nbWrongAnswers always equals
        // nbWrongMarks + nbMissed.
        nbWrongAnswers = nbWrongMarks + nbMissed;
        // right + missed is the number of differing cells; with 3 right and 2 missed, the text is
        // built from 3 and 5.
        infoTextView.setText(getString(R.string.cascade_result, right, right + missed));
        // The model is shown again for comparison, on hide-model levels too.
        rightGrid.setVisibility(View.VISIBLE);
        leftAdapter.notifyDataSetChanged();
        // Posted so it runs after the grid lays out its refreshed children. Only visible children
        // exist, so a child's position is the first visible position plus its index, and positions
        // past the model are skipped.
        leftGrid.post(() -> {
            for (int i = 0; i < leftGrid.getChildCount(); i++) {
                int position = leftGrid.getFirstVisiblePosition() + i;
                if (position >= model.length) continue;
                View child = leftGrid.getChildAt(i);
                if (child instanceof MyImageView) {
                    ((MyImageView) child).red = crossed[position];
                    // Found cells get a light green background; every other cell is reset to
                    // transparent.
                    child.setBackgroundColor(found[position] ? Color.rgb(170, 230, 170) : Color.TRANSPARENT);
                    child.invalidate();
                }
            }
        });

        // After three seconds, the game ends once currentChallengeRound reaches nbChallenges,
        // otherwise the next round starts with a new grid; nothing runs if the game has ended or
        // the activity is finishing.
        handler.postDelayed(() -> {
            if (isGameOver || isFinishing()) return;
            if (currentChallengeRound >= nbChallenges) {
                endGame();
            } else {
                nextRoundGame();
                newGrid();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending memorise or next-grid task so that none touches the views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Reports the right and wrong totals plus the split of wrong answers into wrong marks and
        // missed differences.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbWrongMarks, nbMissed);
        gameParams.setNbChallenges(nbChallenges);
    }

    @Override
    protected int calcPerformance() {
        // Performance counts only the differences found across all grids; wrong marks and misses
        // don't lower it.
        return nbRightAnswers;
    }

    /** The icons of the model, as big as the cells of the left grid. */
    private class ModelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return model.length;
        }

        @Override
        public Object getItem(int position) {
            return model[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Reuses a recycled ImageView. A new one is 8 % of the screen width, matching the left
            // grid's column width, and 15 % of the screen height.
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(CascadeActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(Constants.toWidthRate(8), Constants.toHeightRate(15)));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            imageLoader.loadImageSource(model[position], imageView);
            return imageView;
        }
    }
}
