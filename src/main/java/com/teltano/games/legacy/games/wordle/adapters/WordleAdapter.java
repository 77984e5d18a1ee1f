/*
 * Backs a GridView of letter cells with the character array, inflating one cell layout per
 * position and showing that letter in it. Beyond the adapter methods, it recolours on-screen cells
 * during a selection gesture. setPressedBackground marks the pressed cells and appends the tapped
 * letter to the running selection shown in a label. updateCellAdjacent highlights the neighbours
 * of a position that pass a caller's predicate and are not already pressed. resetBackgroundColor
 * restores every visible cell, while the selected list is shared state that getString reads and
 * clearSelected empties.
 */
package com.teltano.games.legacy.games.wordle.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.wordle.activities.WordleActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

public class WordleAdapter extends BaseAdapter {

    private static final String TAG = WordleAdapter.class.getSimpleName();
    private final WordleActivity wordleActivity;

    /**
     * One entry per grid cell in row-major order; its length is the item count, and row and column
     * are derived from an index by dividing by the row width.
     */
    private final Character[] wordToPrint;

    /**
     * Letters in the order they were pressed; getString joins them with no separator.
     */
    private final List<String> selected = new ArrayList<>();

    public WordleAdapter(WordleActivity wordleActivity, Character[] wordToPrint) {
        super();
        this.wordleActivity = wordleActivity;
        this.wordToPrint = wordToPrint;
        Log.d(TAG, Arrays.toString(wordToPrint));
    }

    @Override
    public int getCount() {
        return wordToPrint.length;
    }

    @Override
    public Character getItem(int position) {
        return wordToPrint[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Only new cells are inflated and sized by the activity; recycled views keep their
            // layout and only get new text.
            convertView = LayoutInflater.from(wordleActivity).inflate(R.layout.game_wordle_character_cell, parent, false);
            wordleActivity.setCustomGridItemParams(convertView);
        }
        final TextView textView = convertView.findViewById(R.id.wordle_cell);
        textView.setText(String.valueOf(wordToPrint[position]));
        return convertView;
    }

    /**
     * Indexes are adapter positions turned into child indexes by subtracting the first visible
     * position, so they must be on screen or getChildAt has no view to return.
     */
    public void setPressedBackground(View convertView, LinearLayout tableLayout, GridView gridView, List<Integer> adjacentIndexes){
        for (Integer adjacentIndex : adjacentIndexes){
            final View view = gridView.getChildAt(adjacentIndex - gridView.getFirstVisiblePosition());
            final TextView textView = view.findViewById(R.id.wordle_cell);
            textView.setBackgroundResource(R.drawable.wordle_character_cell_pressed_background);
        }

        // A null convertView only repaints the given indexes, leaving the selection string
        // unchanged.
        if(convertView != null){
            final TextView cellView = convertView.findViewById(R.id.wordle_cell);
            cellView.setBackgroundResource(R.drawable.wordle_character_cell_pressed_background);
            final TextView tv = tableLayout.findViewById(R.id.wordle_selected_letter_view);
            selected.add(cellView.getText().toString());
            // Shows the whole selection so far, for example "C", "A", "T" pressed in turn shows
            // "CAT".
            tv.setText(selected.stream().collect(Collectors.joining()));

            Log.i(TAG, cellView.getText().toString());
        }
    }

    /**
     * Cells already in pressedCellIndex keep their pressed background; only the others get the
     * adjacent background.
     */
    public void updateCellAdjacent(int position, int nbElementsInARow, List<Integer> pressedCellIndex, GridView gridView, BiPredicate<Integer, Integer> predicate) {
        final Set<Integer> adjacentIndexes = adjacentIndexes(position, nbElementsInARow, predicate);
        for (Integer index : adjacentIndexes){
            boolean isPressed = false;
            for(Integer pressedIndex : pressedCellIndex){
                if(pressedIndex.equals(index)){
                    isPressed = true;
                    break;
                }
            }
            if(!isPressed){
                final View view = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
                final TextView tv = view.findViewById(R.id.wordle_cell);
                tv.setBackgroundResource(R.drawable.wordle_character_cell_adjacent_background);
            }
        }
    }

    /**
     * Checks the up to eight cells around position within the three rows above, on and below it.
     * Row membership is tested by integer division, so candidates that wrap onto another row are
     * dropped. With a row width of 5 and position 5, 4 is rejected because 4/5 is row 0, not 1,
     * while 6 is kept. Above, -1 is rejected as negative and 0 and 1 are kept. Below, 9 is
     * rejected because it is not in row 2, while 10 and 11 are kept, each also subject to the
     * predicate.
     */
    private Set<Integer> adjacentIndexes(int position, int nbElementsInARow, BiPredicate<Integer, Integer> predicate){
        Set<Integer> neighbours = new HashSet<>();

        int arrLength = wordToPrint.length;

        for(int i = -1; i <= 1; i++){

            int index = position + i;
            if(predicate.test(index, position) &&
                    index != position &&
                    index >= 0 &&
                    index < arrLength &&
                    index / nbElementsInARow == position / nbElementsInARow
            ){
                neighbours.add(index);
            }

            index =  position + i - nbElementsInARow;
            // The row-above check requires position to have a row above it; without that, negative
            // values near zero would divide into row 0.
            if(predicate.test(index, position) && position - nbElementsInARow >= 0 && index >= 0 && index / nbElementsInARow == (position - nbElementsInARow) / nbElementsInARow ){
                neighbours.add(index);
            }

            index =  position + i + nbElementsInARow;
            // Below, the length bound alone suffices for the upper edge, and the row comparison
            // removes wrap-around at the row ends.
            if(predicate.test(index, position)&& index < arrLength && index / nbElementsInARow == (position + nbElementsInARow) / nbElementsInARow){
                neighbours.add(index);
            }

        }
        // Returns an unmodifiable copy.
        return Set.copyOf(neighbours);
    }

    public void resetBackgroundColor(GridView gridView) {
        int first = gridView.getFirstVisiblePosition();
        int last = gridView.getLastVisiblePosition();

        // Only visible positions are reset; cells scrolled off screen keep whatever background
        // they had.
        for (int i=first; i<=last; i++) {
            View view = gridView.getChildAt(i - first);
            TextView tv = view.findViewById(R.id.wordle_cell);
            tv.setBackgroundResource(R.drawable.wordle_character_cell_normal_background);
        }
    }

    public String getString(){
        return selected.stream().collect(Collectors.joining());
    }

    /**
     * Clears both the stored letters and the label, so the two stay in step.
     */
    public void clearSelected(TextView selectedLetterView) {
        selected.clear();
        selectedLetterView.setText("");
    }
}
