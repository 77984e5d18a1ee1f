/*
 * Plays sudoku with pictures instead of digits. It reuses SudokuActivity's setup, saving and win
 * check and replaces its per-cell methods. The keyboard comes from symbol layouts, and one bitmap
 * per value 1..squareSize is loaded into imageLoader. Each entered value is drawn as its bitmap,
 * and the text field is emptied. getSudokuType returns the forms type, which the parent passes to
 * the generator and writes into the save text.
 */
package com.teltano.games.legacy.games.sudoku.activities;

import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.sudoku.models.Sudoku;
import com.brimevel.tools.CustomKeyboard;

public class SudofunActivity extends SudokuActivity {

    private final static String TAG = "SudofunActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Sudofun launched");

        super.onCreate(savedInstanceState);

        // If the parent stopped early, sudoku was never built, so loadImages, which reads
        // sudoku.squareSize, must not run.
        if (doFinish) return;

        loadImages();
    }

    @Override
    public CustomKeyboard setRightKeyboard(int squareSize) {
        KeyboardView keyboardView = ((KeyboardView) findViewById(R.id.custom_sudofun_keyboard_no_shadow));

        CustomKeyboard customKeyboard;

        // The argument is the block side chosen in the parent's onCreate, 2 or 3, so 2 selects the
        // four-symbol keyboard and 3 the nine-symbol one.
        if (squareSize == 2)
            customKeyboard = new CustomKeyboard(this, keyboardView, R.xml.sudofun_four_symbols);
        else
            customKeyboard = new CustomKeyboard(this, keyboardView, R.xml.sudofun_nine_symbols);

        return customKeyboard;
    }

    public void loadImages() {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.sudofun_shapes);

        int[] correctIndexes;

        // For a 4-wide grid four entries of the shape array are picked out of order, so value 1
        // shows entry 5 and value 4 shows entry 0. Otherwise the first nine entries are used in
        // order.
        if (sudoku.squareSize == 4)
            correctIndexes = new int[]{5, 3, 2, 0};
        else
            correctIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};

        // Bitmaps are keyed by cell value starting at 1. If an entry holds no resource,
        // getResourceId returns the default 1.
        for (int i = 1; i <= sudoku.squareSize; i++)
            imageLoader.addBitmap(i, BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(correctIndexes[i - 1], 1)));

        // recycle runs only after every id has been read, because the TypedArray must not be used
        // after it.
        typedArray.recycle();
    }

    @Override
    public void onDigitEnteredOnEmptyCell(int position, EditText editText) {
        // modifiedValue is the value before the edit. If the cell was empty before and is empty
        // now, the digit is removed from the table; otherwise only the grid is redrawn.
        if (modifiedValue == editTextEmpty) {
            this.sudoku.removeDigitTable(position);
            Log.d("TESST", "sudokuAdapter: " + "== ");
        } else {
            Log.d("TESST", "sudokuAdapter: " + "!+ ");
            this.sudokuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void correctOrWrongDigitEntered(int position, int value, ImageView shape, EditText numberInEditText, boolean correct) {
        // The text is cleared so only the picture shows. Correctness is then marked by the field's
        // background drawable rather than by text color.
        emptyEditText(numberInEditText);

        Log.d("TESST", "correctOrWrongDigitEntered: " + "FUN");

        shape.setImageBitmap(imageLoader.getBitmap(value));

        if (!correct)
            numberInEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_wrong_textview));
        else
            numberInEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_textview));

        numberInEditText.setCursorVisible(false);
    }

    @Override
    public void digitDeleted(int position, ImageView shape, EditText numberInEditText) {
        // Clears both the picture and the wrong-answer background, then redraws the grid.
        emptyEditText(numberInEditText);

        shape.setImageResource(android.R.color.transparent);
        numberInEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_textview));
        this.sudokuAdapter.notifyDataSetChanged();
    }


    public void emptyEditText(EditText editText) {
        editText.setText("");
        editText.setCursorVisible(true);
    }

    @Override
    public void printCell(ImageView shape, EditText numberInEditText, int position, int random) {
        // A base cell (baseTable entry other than "0") is tinted and made unfocusable so the
        // player cannot edit it. Unlike the parent, no text is written; only the bitmap for the
        // value is shown.
        if (!this.sudoku.baseTable[position].equals("0")) {
            numberInEditText.getBackground().setColorFilter(beginDigitColor, PorterDuff.Mode.MULTIPLY);
            numberInEditText.setFocusable(false);
        }

        shape.setImageBitmap(imageLoader.getBitmap(random));
    }

    @Override
    protected int getSudokuType() {
        return Sudoku.SUDOKU_TYPE_FORMS;
    }
}
