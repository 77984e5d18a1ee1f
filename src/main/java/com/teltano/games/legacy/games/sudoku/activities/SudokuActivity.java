/*
 * Runs the sudoku game screen. onCreate chooses the level and block side, then builds a new Sudoku
 * or rebuilds a saved one on a worker thread that it waits for. It then sizes cells from the
 * screen height, fills the GridView through SudokuAdapter and attaches a custom keyboard. Public
 * per-cell methods handle entry, checking and drawing. beforeDigitModified must run before
 * onDigitEntered so modifiedValue holds the cell's previous value. Several of these methods are
 * replaced in SudofunActivity to show shapes. Saving writes grid, base table, type and ids as
 * '#'-separated text, which onCreate and getSudokuTypeFromGPI parse back.
 */
package com.teltano.games.legacy.games.sudoku.activities;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.sudoku.adapters.SudokuAdapter;
import com.teltano.games.legacy.games.sudoku.models.Sudoku;
import com.teltano.games.legacy.games.sudoku.models.SudokuProvider;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.CustomKeyboard;
import com.brimevel.tools.Tools;

public class SudokuActivity extends GameActivity {

    /**
     *  This activity is the Sudoku Activity which is the core of the game
     *  Here display and interaction with the user is managed.
     */

    private final static String TAG = "SudokuActivity";

    /**
     * Null until the worker thread in onCreate finishes; every later setup step reads it.
     */
    protected Sudoku sudoku;

    public SudokuAdapter sudokuAdapter;
    CustomKeyboard customKeyboard;

    boolean gameSavedByUser;

    /**
     * Static, so it is shared by all instances. It is set by setParametersByLevel and read when
     * sizing the grid and each cell.
     */
    private static int UI_SQUARE_SIZE;

    /**
     * Stored in modifiedValue to mark a cell that was empty before the edit.
     */
    public static int editTextEmpty = -1;
    int wrongDigitColor, correctDigitColor, beginDigitColor, backgroundDifferenciationColor, modifiedValue;


    /**
     * Only the cell at this position plays a sound in updateCells, so redrawing other cells stays
     * silent.
     */
    public int lastDigitEnteredPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_sudoku_activity);

        // The early return also skips the later steps, so sudoku stays null.
        if (doFinish) return;
        //Defines the complexity of the game
        int level, squareSize;
        // The difficulty flag adds 2, so only level 1 without the flag gives block side 2. For
        // example, level 1 with the flag becomes 3 and gets side 3.
        if(Tools.isResourceTrue(this, R.string.sudoku_difficult))
            level = Game.currentGame.level+2;
        else
            level = Game.currentGame.level;

        // Side 2 selects the four-digit keyboard; any other level selects the nine-digit one.
        if(level == 1)
            squareSize = 2;
        else
            squareSize = 3;

        gameSavedByUser = false;

        this.wrongDigitColor = ContextCompat.getColor(this, R.color.red);
        this.correctDigitColor = ContextCompat.getColor(this, R.color.sudoku_correct_digit);
        this.beginDigitColor = ContextCompat.getColor(this, R.color.sudoku_digit_background);
        this.backgroundDifferenciationColor = ContextCompat.getColor(this, R.color.sudoku_background_extra_light);

        // Read before the thread starts; it may be null when nothing was stored.
        final GamePersonInfo savedSudokuInfo = GameActivity.getSavedDataForGame(Person.currentPerson, Game.currentGame.level, this);

        final SudokuActivity ctx = this;
        final int gameSize = squareSize;

        //Loads a new instance of Sudoku class with parameters set previously

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // For a new game, an existing record's fourth '#' field is reused as the result
                // id, so results keep updating the same entry.
                if (Game.currentGame.isNewGame){

                    // gets previous result (not really finished) id, to continue result update with same id
                    if (savedSudokuInfo != null) {
                        String[] values_str = savedSudokuInfo.getInfo1().split("#");
                        if (values_str.length >= 4)
                            setResultInterrupted(Integer.valueOf(values_str[3].trim()));
                    }
                    SudokuProvider sudokuProvider = new SudokuProvider(ctx);
                    sudoku = sudokuProvider.generate(gameSize, level, getSudokuType());

                    Log.d(TAG, "New game\n" + Tools.arrayToString(" ", sudoku.baseTable));
                    time = 0l;
                }
                else{
                    Log.d(TAG, "Saved game\n" + savedSudokuInfo.getInfo1());
                    String[] values_str =  savedSudokuInfo.getInfo1().split("#");

                    if (values_str.length >= 4) {
                        gameResultId = Integer.valueOf(values_str[3].trim());
                        Log.d(TAG, "Get result id from GPI : " + gameResultId);

                        if (values_str.length == 5) {
                            Game.currentGame.onlineGameId = Integer.valueOf(values_str[4].trim());
                            Game.currentGame.onlineMode = true;
                        }
                    }
                    sudoku = new Sudoku(values_str[0], values_str[1]);
                    time = Long.valueOf(savedSudokuInfo.getInfo2());
                }
            }
        });
        // The thread is started and joined at once, so onCreate blocks until sudoku exists, which
        // all following steps need. If the join is interrupted, setup continues anyway.
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Must precede initializeGridView, because it sets UI_SQUARE_SIZE, which grid and cells
        // are sized from.
        setParametersByLevel();
        initializeGridView();
        initialize();
        addQuitButtonOnRight();

        this.customKeyboard = setRightKeyboard(squareSize);
        customKeyboard.showCustomKeyboard(findViewById(android.R.id.content)) ;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Clears the stored game each time the screen starts; onCreate has already read it.
        removeSavedGame();
    }

    /*
     * Set a custom keyboard according to the size of the sudoku
     */

    public CustomKeyboard setRightKeyboard(int squareSize) {
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.custom_sudoku_keyboard);

        CustomKeyboard customKeyboard;

        // Side 2 gets the four-digit layout, anything else the full numeric one.
        if(squareSize==2)
            customKeyboard = new CustomKeyboard(this, keyboardView, R.xml.numeric_sudoku_four_digits);
        else customKeyboard = new CustomKeyboard(this, keyboardView, R.xml.numeric_sudoku);

        return customKeyboard;
    }

    /*
     * Initializes the Gridview and calls the adapter to set cells into this grid
     */
    public void initializeGridView()
    {
        GridView gridview = (GridView) findViewById(R.id.sudoku_gridview);
        // Five density-independent pixels converted to pixels. The grid's side is the cells plus
        // three paddings, matching the largest cell shift of 3 × padding. For example, cell 100, 9
        // cells and density 2 give padding 10 and side 930.
        int padding = (int) (5 * getResources().getDisplayMetrics().density);

        //Sets the Gridview's position and size on the screen
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UI_SQUARE_SIZE * sudoku.squareSize + padding * 3, UI_SQUARE_SIZE * sudoku.squareSize + padding * 3);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(30, 0, 0, 0);
        gridview.setLayoutParams(params);

        gridview.setColumnWidth(UI_SQUARE_SIZE);
        gridview.setNumColumns(sudoku.squareSize);

        // Negative spacing makes neighbouring cells overlap by one pixel, so their borders merge.
        gridview.setHorizontalSpacing(-1);
        gridview.setVerticalSpacing(-1);

        // Initialize the cell adapter and fill the gridview with TextView and ImageView
        this.sudokuAdapter = new SudokuAdapter(this, sudoku);
        gridview.setAdapter(sudokuAdapter);
        gridview.setBackground(ContextCompat.getDrawable(this, R.drawable.sudoku_puzzle_background));

    }

    /*
     * Defines the size of cells according to the size of the screen
     */
    public void setParametersByLevel()
    {
        //Set up and get size of the touchscreen device
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        final Point point = new Point();
        defaultDisplay.getSize(point);
        int height = point.y;
        // A sixth of the screen height is left free and the rest is split between the cells of a
        // row or column. For example, height 1200 with 9 cells gives (1200 − 200) / 9 = 111.
        float deltaY = height / 6.0F;

        int cellSquareLength = (int) ((height - deltaY) / sudoku.squareSize);

        UI_SQUARE_SIZE = cellSquareLength;

    }

    /*
     * Associates the keyboard to a specific editText
     */
    public void associateKeyboard(EditText editText)
    {
        this.customKeyboard.registerEditText(editText);
    }

    /*
     * When the user has entered a digit in a cell
     */
    public void onDigitEntered(Editable editable, int position, EditText editText) {
        Log.d(TAG, "onDigitEntered " + editable);
        // Verify if editText is not editTextEmpty
        if(editable.length() > 0 )
        {
            // A digit equal to the value before the edit is ignored; otherwise it goes into the
            // table and its position is remembered for the sound.
            int digitEntered = Integer.parseInt(editable.toString());
            if(modifiedValue != digitEntered)
            {
                this.sudoku.addDigitTable(position, digitEntered);
                this.lastDigitEnteredPosition = position;
                this.sudokuAdapter.notifyDataSetChanged();
            }
        } // Nothing is entered : digit deleted
        else
        {
            // Empty text means the digit was deleted.
            onDigitEnteredOnEmptyCell(position, editText);
        }

        // The solve check runs only when no zero is left. isGameOver keeps the result from being
        // sent twice; code 0 marks a solved game and quitGame uses 3.
        if(this.sudoku.numberOf(0) == 0)
        {
            if(this.sudoku.isSolved() && !isGameOver){
                showDialogsAndSendResult(0);
            }
        }

    }

    public void onDigitEnteredOnEmptyCell(int position, EditText editText) {
        // A cell that held a value loses it in the table; a cell that was already empty only has
        // its text color reset.
        if (modifiedValue != editTextEmpty) {
            this.sudoku.removeDigitTable(position);
            this.sudokuAdapter.notifyDataSetChanged();
        } else {
            editText.setTextColor(correctDigitColor);
        }
    }


    /*
     * Remembers the value of the cell before it is modified
     */
    public void beforeDigitModified(int value)
    {
        modifiedValue = value;
    }

    /*
     * Manages the color of EditTexts/TextViews in order to detect user's mistakes
     */
    public void updateCells(EditText numberInEditText, int position, ImageView shape)
    {
        Log.d("TESST", "updateCells: " );

        // Positions are row-major, so in a 9-wide grid position 13 is row 1, column 4.
        if(!numberInEditText.getText().toString().equals(""))
        {
            int row = position / this.sudoku.squareSize;
            int colomn = position % this.sudoku.squareSize;
            int value = Integer.parseInt(numberInEditText.getText().toString());

            // Text "0" is treated as a deletion and handed to digitDeleted, which is empty here.
            if(value == 0) {
                Log.d("TESST", "IF: " );
                digitDeleted(position, shape, numberInEditText);
                return;
            }
            Log.d("TESST", "else: " );


            // If user's digit is valid
            if(this.sudoku.isValid(row, colomn)){
                // Validity is judged for every cell redrawn, but only the last entered cell plays
                // the sound.
                if(position == lastDigitEnteredPosition){
                    SoundsManager.getInstance().playSoundForCorrectAnswer();
                }
                correctOrWrongDigitEntered(position, value, shape, numberInEditText,true);
            } else {
                if(position == lastDigitEnteredPosition){
                    SoundsManager.getInstance().playSoundForWrongAnswer();
                }
                correctOrWrongDigitEntered(position, value, shape, numberInEditText, false);
            }

        }
    }

    /**
     * Marks correctness by text color; SudofunActivity uses backgrounds instead.
     */
    public void correctOrWrongDigitEntered(int position, int value, ImageView shape, EditText numberInEditText, boolean correct)
    {
        if(correct)
            numberInEditText.setTextColor(this.correctDigitColor);
        else
            numberInEditText.setTextColor(this.wrongDigitColor);
    }

    public void digitDeleted(int position, ImageView shape, EditText numberInEditText)
    { }


    public void printCell(ImageView shape, EditText numberInEditText, int position, int random)
    {

        // Base cells are locked and tinted. In both branches a value of 0 is shown as empty text.
        if(!this.sudoku.baseTable[position].equals("0")){
            numberInEditText.setFocusable(false);
            numberInEditText.setText((random!=0 ? String.valueOf(random): ""));
            numberInEditText.getBackground().setColorFilter(beginDigitColor, PorterDuff.Mode.MULTIPLY);
        } else {
            numberInEditText.setText((random!=0 ? String.valueOf(random): "" ));
        }
    }

    /*
     * Hook to animate a cell; does nothing here
     */
    public void blink(EditText editText, boolean valid)
    {

    }

    /*
     * Defines the position of every cell
     */
    public void setCustomGriditemParams(View view, int position)
    {

        int padding = (int) (5 * getResources().getDisplayMetrics().density);

        // The grid's own layout params are resized rather than replaced: new ones would drop the
        // mark the grid sets on the first cell when it measures it, and that cell would then be
        // laid out without ever being attached to the window (it could not take the focus).
        ViewGroup.LayoutParams cellParams = view.getLayoutParams();
        // A view without params gets new grid params at full cell size.
        if (cellParams == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(UI_SQUARE_SIZE, UI_SQUARE_SIZE));
        } else {
            cellParams.width = UI_SQUARE_SIZE;
            cellParams.height = UI_SQUARE_SIZE;
            view.setLayoutParams(cellParams);
        }
        // Each block boundary adds one padding of shift. With 9 cells and blocks of 3, column 4
        // shifts 2 × padding and column 7 shifts 3 × padding; rows work the same way. With 4 cells
        // and blocks of 2, the third check never holds.
        view.setTranslationX(padding);
        view.setTranslationY(padding);

        if((position % this.sudoku.squareSize) >= this.sudoku.subSquareSize)
        {
            view.setTranslationX(padding * 2);
        }

        if((position % this.sudoku.squareSize) >= (this.sudoku.subSquareSize * 2))
        {
            view.setTranslationX(padding * 3);
        }

        if((position / this.sudoku.squareSize) >= this.sudoku.subSquareSize)
        {
            view.setTranslationY(padding * 2);
        }

        if((position / this.sudoku.squareSize) >= (this.sudoku.subSquareSize * 2))
        {
            view.setTranslationY(padding * 3);
        }
    }

    @Override
    public void initialize(){
        // Copies the mode chosen on the choice screen into the running game.
        gameMode = Game.currentGame.mode;
        Log.d(TAG, "initialize: " + this.gameScore.getGameMode());
    }

    @Override
    protected void addQuitButton() {
        addQuitButtonOnRight();
    }

    @Override
    public void quitGame(){
        // Quitting sends result code 3, unlike code 0 for a solved grid.
        showDialogsAndSendResult(3);
    }

    @Override
    public void saveCurrentGame() {
        // Wrong digits are dropped from the Sudoku before the parent saves, so the saved grid is
        // written after this cleanup.
        this.sudoku.deleteUncorrectDigits();
        super.saveCurrentGame();
        gameSavedByUser = true;
    }
    @Override
    protected String gameDescriptionToSave() {

        // Fields 0–2 are grid, base table and type; onCreate reads fields 3 and 4 as the result id
        // and online game id. trim removes the spaces around each '#'.
        String gameDescription = this.sudoku.toString() + "# " + Tools.arrayToString(" ", this.sudoku.baseTable) + "# " + getSudokuType();

        gameDescription += this.addIdsToDescription(" # ");

        Log.d(TAG, "gameDescriptionToSave\n" + gameDescription);

        return gameDescription;
    }

    /**
     * A missing record, or a type field that is absent or not the forms type, gives "digits". The
     * mode is written into the shared game and also returned.
     */
    public static String getSudokuTypeFromGPI(GamePersonInfo gpi){
        if(gpi != null ){
            String[] values_str = gpi.getInfo1().split("#");
            if (values_str.length >= 3 && Integer.valueOf(values_str[2].trim()) == Sudoku.SUDOKU_TYPE_FORMS)
                Game.currentGame.mode = "forms";
            else
                Game.currentGame.mode = "digits";
        }
        else
            Game.currentGame.mode = "digits";
        Log.d(TAG, "getTypeSavedDataForSudoku : " + Game.currentGame.mode);
        return Game.currentGame.mode;

    }

    @Override
    protected ViewGroup getGameLayout() {
        return (ViewGroup) findViewById(R.id.root_sudoku);
    }

    /**
     * Passed to the generator for new games and written as field 2 of the save text;
     * SudofunActivity returns the forms type instead.
     */
    protected int getSudokuType() {
        return Sudoku.SUDOKU_TYPE_DIGITS;
    }

    @Override
    protected int calcPerformance()
    {
        // Performance is the elapsed time cast to int.
        return (int) time;
    }
}
