/*
 * RecyclerView adapter drawing a word search grid, with one cell per letter held by GridOfWords.
 * Binding paints each cell from the letter's background colour and adds a black stroke when it is
 * selected. A tap passes the position to gridOfWords.letterSelected, then refreshes the positions
 * it returns and all selected letters so that the stroke and colours redraw. When a word is found,
 * the adapter resets the selection, shows a toast with the number of words left and updates the
 * counter and word labels in the activity. After the grid reports it is finished, the next bind
 * notifies the activity once, and later binds remove click handling.
 */
package com.teltano.games.legacy.games.wordsearch.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.wordsearch.activities.WordSearchActivity;
import com.teltano.games.legacy.games.wordsearch.models.GridOfWords;

import java.util.ArrayList;

public class WordSearchAdapter extends RecyclerView.Adapter<WordSearchAdapter.ViewHolder> {

    private LayoutInflater inflater;
    GridOfWords gridOfWords;

    int rowHeight;
    private Activity activity;
    private Context context;

    /**
     * Captured once at construction and used as the denominator of the counter label.
     */
    int totalWordToFind;

    public WordSearchAdapter(Context context, Activity activity, GridOfWords gridOfWords, int rowHeight) {
        this.activity = activity;
        this.context = context;
        this.gridOfWords = gridOfWords;
        this.inflater = LayoutInflater.from(context);
        this.rowHeight = rowHeight;
        this.totalWordToFind = gridOfWords.getTotalWordsToFind();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_cell_word_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final GridOfWords.Letter letter = gridOfWords.getLetterFromPosition(position);
        GradientDrawable borderDrawable = new GradientDrawable();
        // A colour of 0 means none is set, so the drawable keeps no fill.
        if (letter.getBackgroundColor() != 0) {
            borderDrawable.setColor(letter.getBackgroundColor());
        }
        borderDrawable.setCornerRadius(5);
        TextView caseLetter = holder.textView;
        caseLetter.setText(letter.getLetter().toString().toUpperCase());
        if (letter.getBackgroundColor() != 0 && !letter.isSelected()) {
            caseLetter.setBackground(borderDrawable);
        } else if (letter.isSelected()) {
            borderDrawable.setStroke(2, Color.BLACK);
        }

        caseLetter.setBackground(borderDrawable);

        // The finished and hasToBeCorrected flags make onGameFinished fire once. Finished is
        // cleared and hasToBeCorrected set, so later binds skip this block and go to the branch
        // that removes listeners.
        if (gridOfWords.isFinished() && !gridOfWords.getHasToBeCorrected()) {
            gridOfWords.setFinished(false);
            ((WordSearchActivity) activity).onGameFinished();
            gridOfWords.setHasToBeCorrected(true);
            // The early return leaves this view's click listener as it was.
            return;
        }

        if (gridOfWords.getHasToBeCorrected()) {
            caseLetter.setOnClickListener(null);
        } else {
            // The lambda keeps the bind-time position; notifyItemChanged rebinds cells, which
            // replaces the listener with one for the current position.
            caseLetter.setOnClickListener(view -> {
                ArrayList<Integer> positionsToUpdate = gridOfWords.letterSelected(position, context);
                if (positionsToUpdate != null) {
                    for (Integer pos : positionsToUpdate) {
                        notifyItemChanged(pos);
                    }
                }
                // Selected letters are refreshed as well, so their stroke is drawn even when
                // letterSelected returns null.
                ArrayList<GridOfWords.Letter> lettersSelected = gridOfWords.getLettersSelected();
                for (GridOfWords.Letter ls : lettersSelected) {
                    notifyItemChanged(ls.getPosition());
                }
                if (gridOfWords.isFound()) {
                    // The selection is cleared before the counts are read.
                    gridOfWords.resetSelection();
                    int nbWordsLeft = gridOfWords.getNbWordsLeft();
                    if(nbWordsLeft != 0){
                        // Chooses the plural form by count and inserts the count, for example 3
                        // uses the form for 3 with "3" filled in.
                        String wordsLeft = context.getResources().getQuantityString(R.plurals.remaining_words, nbWordsLeft, nbWordsLeft);

                        Toast.makeText(context, wordsLeft, Toast.LENGTH_SHORT).show();
                    }
                    TextView wordCounterLabel = activity.findViewById(R.id.word_counter);
                    // For example, with 4 words found out of 10, the label reads "4 / 10".
                    wordCounterLabel.setText(gridOfWords.getNbWordsFound() + " / " + totalWordToFind);
                    TextView wordToFindLabel = activity.findViewById(R.id.word_to_find);
                    wordToFindLabel.setText("");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One cell per letter in the grid.
        return gridOfWords.getNbLetters();
    }

    /**
     * Inner, not static, so it can read the adapter's rowHeight when it builds each cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);

            LinearLayout linearLayout = itemView.findViewById(R.id.caseCellWordSearch);
            // Each cell takes its parent's width and the fixed row height given to the adapter.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            linearLayout.setPadding(2, 2, 2, 2);

            textView = itemView.findViewById(R.id.wordSearchTv);
        }
    }
}
