package com.teltano.games.legacy.games.sudoku.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.sudoku.models.Sudoku;

/**
 * The cells of the sudoku grid. Each cell is an EditText (the digit, typed with the on-screen
 * keyboard) over an ImageView (the shape of Sudofun). The activity places and paints the cells and
 * is told of every digit typed.
 */
public class SudokuAdapter extends BaseAdapter {

    private final SudokuActivity activity;
    private final Sudoku sudoku;

    public SudokuAdapter(SudokuActivity activity, Sudoku sudoku) {
        this.activity = activity;
        this.sudoku = sudoku;
    }

    @Override
    public int getCount() {
        return sudoku.squareSize * sudoku.squareSize;
    }

    @Override
    public Integer getItem(int position) {
        return sudoku.getValue(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.game_sudoku_cell, parent, false);
        }
        EditText editText = convertView.findViewById(R.id.sudoku_cell_text);
        ImageView shape = convertView.findViewById(R.id.sudoku_cell_shape);

        // The cell is painted with its watcher off: only what the player types is an entry.
        CellWatcher watcher = (CellWatcher) editText.getTag(R.id.sudoku_cell_text);
        if (watcher != null) {
            editText.removeTextChangedListener(watcher);
        }

        activity.setCustomGriditemParams(convertView, position);
        int value = sudoku.getValue(position);
        activity.printCell(shape, editText, position, value);
        if (!sudoku.isGiven(position)) {
            if (value != 0) {
                int row = position / sudoku.squareSize;
                int col = position % sudoku.squareSize;
                activity.correctOrWrongDigitEntered(position, value, shape, editText, sudoku.isValid(row, col));
            }
            activity.associateKeyboard(editText);
            if (watcher == null) {
                watcher = new CellWatcher();
                editText.setTag(R.id.sudoku_cell_text, watcher);
            }
            watcher.bind(position, editText, shape);
            editText.addTextChangedListener(watcher);
            // The keypad types and erases at the cursor: it is kept after the digit.
            editText.setSelection(editText.length());
            editText.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.post(() -> ((EditText) v).setSelection(((EditText) v).length()));
                }
                return false;
            });
        }
        return convertView;
    }

    /** Passes the digits typed in a cell to the activity. */
    private class CellWatcher implements TextWatcher {
        private int position;
        private EditText editText;
        private ImageView shape;
        private boolean adjusting;
        private String typed = "";

        void bind(int position, EditText editText, ImageView shape) {
            this.position = position;
            this.editText = editText;
            this.shape = shape;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (adjusting) {
                return;
            }
            // The value of the cell before the change, editTextEmpty when it was empty.
            activity.beforeDigitModified(s.length() == 0 ? SudokuActivity.editTextEmpty
                    : Character.getNumericValue(s.charAt(s.length() - 1)));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!adjusting) {
                typed = s.subSequence(start, start + count).toString();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (adjusting) {
                return;
            }
            // A cell holds one digit: a digit typed in a full cell replaces the one there.
            if (editable.length() > 1) {
                adjusting = true;
                CharSequence last = typed.isEmpty() ? editable.subSequence(editable.length() - 1, editable.length())
                        : typed.substring(typed.length() - 1);
                editable.replace(0, editable.length(), last);
                adjusting = false;
            }
            activity.onDigitEntered(editable, position, editText);
            activity.updateCells(editText, position, shape);
            if (editable.length() > 0) {
                int row = position / sudoku.squareSize;
                int col = position % sudoku.squareSize;
                activity.blink(editText, sudoku.isValid(row, col));
            }
        }
    }
}
