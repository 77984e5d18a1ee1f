/*
 * Runs an abstract letter-grid word game on Android, leaving the layout sizes, adjacency rules,
 * word checks and solution handling to subclasses. onCreate calls initialize, initializeGrid,
 * initializeViews and startGame in that order, and the order matters. initialize builds a new grid
 * or restores a saved one and derives nbCols and UI_CELL_SIZE. initializeGrid needs those values
 * and creates wordleAdapter. initializeViews then binds the validate button to that adapter. Touch
 * handling records the cells a finger passes over in indexesPassed and previousIndex, and
 * validation checks the word against answers. The state is saved as JSON and read back on resume.
 * In quick mode each found word can add time to the countdown.
 */
package com.teltano.games.legacy.games.wordle.activities;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.wordle.adapters.WordleAdapter;
import com.teltano.games.legacy.games.wordle.models.WordleCanvasView;
import com.teltano.games.legacy.games.wordle.models.WordleGrid;
import com.teltano.games.legacy.games.wordle.models.WordleGridGenerator;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.StimartTextView;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiPredicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WordleActivity extends GameActivity {

    static final String TAG = "WordleGameActivity";
    /**
     * Static, so every instance shares it and the value set by the most recent initialize wins. It
     * is read both when building the grid and when sizing each cell.
     */
    static int UI_CELL_SIZE;
    int defaultMargin;
    private Typeface defaultTypeface;
    /**
     * Exponent for the quick-mode time bonus, picked per level when getTimerDuration runs.
     */
    private double timePow;
    int nbRows, nbCols;

    WordleGrid wordleGrid;
    WordleGridGenerator wordleGridGenerator;
    int maxTryCount = 3;

    LinearLayout bottomLayout;
    TextView clockView;
    StimartTextView ruleView;
    int paddingPixel;
    GridView gridView;
    WordleCanvasView canvasView;
    FrameLayout hintLayout;
    LinearLayout hintsLayout;
    ColorizableButton clearButton;
    ColorizableButton validateButton;
    StimartTextView selectedLettersView;

    WordleAdapter wordleAdapter;
    /**
     * -1 means no cell is currently selected; resetGameScreen sets it back to -1.
     */
    int previousIndex = -1;

    /**
     * Words already found, kept in the order they were found. The validate listener uses it to
     * reject repeats.
     */
    final Set<String> answers = new LinkedHashSet<>();
    /**
     * Grid indexes of the path being drawn, in the order they were touched. It is cleared by the
     * clear button, by a non-adjacent tap and after every validate.
     */
    final List<Integer> indexesPassed = new ArrayList<>();
    /**
     * Index paths of found words, saved under "answers". Because this is a set of lists, two
     * identical paths collapse into one entry.
     */
    final Set<List<Integer>> answersIndexes = new HashSet<>();
    /**
     * Counts validate presses whose word failed isValidateWord.
     */
    int nbBadAnswers;
    int nbClues;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have flagged the activity to finish; none of the setup below
        // runs then.
        if(doFinish) return;
        gameMode = Game.currentGame.mode;

        // parseBoolean yields true only for "true" in any letter case; any other resource text
        // disables the timer.
        useTimer = Boolean.parseBoolean(getString(R.string.wordle_chrono));
        // The resource array is indexed by level - 1, so level 1 reads entry 0. If the array
        // cannot be read, requireNonNull throws.
        showTimer = Objects.requireNonNull(Tools.booleanResourceArray(this, R.string.wordle_show_timer))[Game.currentGame.level - 1];
        Log.d(TAG, "game name : " + gameMode);
        setContentView(R.layout.game_wordle_layout);

        initialize();
        initializeGrid();
        initializeViews();
        startGame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The saved game is removed each time the activity starts, after initialize has already
        // read it.
        removeSavedGame();
    }

    @Override
    public void quitGame() {
        // Quitting reports code 3, while a finished game reports 0 from the validate listener.
        showDialogsAndSendResult(3);
    }

    @Override
    protected void initialize() {
        // Views are looked up first because the rest of initialize writes to clockView.
        getAllViewsAndLayouts();

        Log.i(TAG, "Screen size : " + SCREEN_WIDTH + ", " + SCREEN_HEIGHT);
        Log.i(TAG, "density : " + getResources().getDisplayMetrics().density);

        defaultMargin = getResources().getDimensionPixelSize(R.dimen.wordle_margin);
        Log.i(TAG, "defaultMargin : " + defaultMargin);
        paddingPixel = getResources().getDimensionPixelSize(R.dimen.wordle_general_padding);
        Log.i(TAG, "paddingPx : " + paddingPixel);


        // setNewGame or setSavedGame must assign wordleGrid, since the next lines read its size.
        if (Game.currentGame.isNewGame) {
            Log.i(TAG, "set new game");
            setNewGame();
        } else {
            Log.i(TAG, "Load game");
            setSavedGame();
        }

        nbRows = wordleGrid.getNbRows();
        nbCols = wordleGrid.getNbCols();

        // Computed after nbRows and nbCols are known, and before initializeGrid uses it for the
        // column width.
        UI_CELL_SIZE = getUiCellSize();
        Log.i(TAG, "UI cell size : " + UI_CELL_SIZE);

        // The default typeface is captured only when the clock is shown in quick mode; doOnTick
        // restores it once the bold warning is no longer needed.
        if (Game.currentGame.mode.equals("quick") && showTimer) {
            clockView.setVisibility(View.VISIBLE);
            defaultTypeface = clockView.getTypeface();
        }
    }

    void getAllViewsAndLayouts() {
        bottomLayout = findViewById(R.id.wordle_bottom_linear);
        hintLayout = findViewById(R.id.wordle_hints_frame_layout);
        hintsLayout = getHintsLayout();
        gridView = findViewById(R.id.wordle_gridview);
        ruleView = findViewById(R.id.wordle_rule_view);

        canvasView = findViewById(R.id.wordle_custom_canvas_view);
        canvasView.setGridView(gridView);

        clockView = findViewById(R.id.wordle_time_remaining);
        RelativeLayout.LayoutParams timerParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
        timerParams.leftMargin = getClockLeftMargin();
        clockView.setLayoutParams(timerParams);
    }

    @Override
    protected void doOnTick(long millisUntilFinished) {
        timeRemaining = millisUntilFinished;

        if (showTimer) {
            // The remaining milliseconds are turned into whole ticks. With a 1000 ms interval,
            // 125000 ms gives 125 s, shown as "02:05".
            long secondsUntilFinished = timeRemaining / countDownInterval;
            clockView.setText(String.format(Locale.getDefault(), "%02d:%02d", secondsUntilFinished / 60, secondsUntilFinished - ((secondsUntilFinished / 60) * 60)));

            // At 10 seconds or less the clock turns bold; above that the default typeface is put
            // back.
            if(secondsUntilFinished <= 10) {
                clockView.setTypeface(clockView.getTypeface(), Typeface.BOLD);
            } else clockView.setTypeface(defaultTypeface);
        }
    }

    @Override
    protected void endOfTimer() {
        if (showTimer) {
            // Forces the display to zero, since the last tick may have left a higher value
            // showing.
            clockView.setText("00:00");
        }
        super.endOfTimer();
    }

    @Override
    protected int getTimerDuration() {
        String timePows = getString(R.string.wordle_letter_time_pow_by_level);
        String[] array = timePows.split(",");
        // Sets timePow as a side effect, whether or not the game is new. This requires the comma
        // list to have at least as many entries as the level number.
        timePow = Arrays.stream(array).mapToDouble(Double::parseDouble).toArray()[Game.currentGame.level - 1];
        if (Game.currentGame.isNewGame) {
            String countDownTime = getString(R.string.wordle_start_time_sec_by_level);
            int[] time;
            String[] tempArray;
            tempArray = countDownTime.split(",");
            time = Arrays.stream(tempArray).mapToInt(Integer::parseInt).toArray();
            // Careful mode always takes the fourth start time, whatever the level, so the list
            // needs at least four entries.
            if (Game.currentGame.mode.equals("careful")) {
                return time[3];
            } else return time[Game.currentGame.level - 1];
        } else return (int) timeRemaining;
    }

    void addTimeRemaining(String word) {
        // The bonus is floor(length ^ timePow) seconds. For example, a 5-letter word with timePow
        // 1.5 gives 5^1.5 = 11.18, which becomes 11, so 11000 ms are added.
        if (Game.currentGame.mode.equals("quick") && timeRemaining >= 0) {
            Log.i(TAG, "add time : " + ((long) Math.pow(word.length(), timePow)));
            timeRemaining += ((long) Math.pow(word.length(), timePow)) * 1000;
            // The remaining time is capped at 3600000 ms, which is one hour.
            if (timeRemaining >= 3600000) {
                timeRemaining = 3600000;
            }
            Log.i(TAG, "timeRemaining : " + timeRemaining);

            // The running timer is restarted from the new remaining time so the bonus takes effect
            // immediately.
            countDownTimer.setMillisInFuture(timeRemaining);
            countDownTimer.reset();
            countDownTimer.start();
        }
    }

    @Override
    protected String gameDescriptionToSave() {
        // setSavedGame reads these keys back, except modeMnemonic and subMnemonic, which
        // getModeAndSubMode reads, and nbGoodAnswers, which neither reads.
        try {
            return new WordleDescriptionBuilder()
                    .putGrid(wordleGrid)
                    .putGameResultId(gameResultId)
                    .putModeMnemonic(Game.currentGame.mode)
                    .putSubMnemonic(Game.currentGame.subMode)
                    .putSolutions(getSolutionWords())
                    .putAnswers(answersIndexes)
                    .putCategory(getWordsCategory())
                    .putCurrentTime(timeRemaining)
                    .putNbBadAnswers(nbBadAnswers)
                    .putNbGoodAnswers(answers.size())
                    .putNbClues(nbClues)
                    .putNbPoints(getNbPoints())
                    .build()
                    .toString();
        } catch (JSONException e) {
            // Serialisation failures are rethrown unchecked, so saving cannot fail silently.
            throw new RuntimeException(e);
        }
    }


    /**
     * Turns finger gestures on the grid into a path of cell indexes. Subclasses supply the
     * adjacency test, the neighbour-highlight predicate and the move checks.
     */
    abstract class WordleOnTouchListener implements View.OnTouchListener {

        /**
         * True between a down and an up event, so moves extend the path only while the finger
         * stays down.
         */
        private boolean isLongPressed = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int xPos = (int) event.getX();
            int yPos = (int) event.getY();
            // pointToPosition returns -1 outside any cell, and the child view may then be null.
            final int position = gridView.pointToPosition(xPos, yPos);
            final View view = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isLongPressed = true;
                    boolean isAdjacent = isAdjacent(position, previousIndex);
                    Log.i(TAG, "isAdjacent : " + isAdjacent);
                    Log.i(TAG, "position : " + position);
                    Log.i(TAG, "previousPosition : " + previousIndex);
                    if(position >= 0) {
                        // Touching a cell that is neither adjacent to nor the same as the last one
                        // starts a fresh path.
                        if(!isAdjacent && position != previousIndex) {
                            doIfNotAdjacent();
                        }
                        // A cell already in the path is never added a second time.
                        if (!indexesPassed.contains(position)) {
                            updateGrid(position, view);
                        }
                    }
                    // Shown on every down event, even one that lands outside the grid.
                    clearButton.setVisibility(View.VISIBLE);
                    Log.i(TAG, "DOWN!");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i(TAG, "Moved!");

                    if(isLongPressed) updateLongTap(xPos, yPos);
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "UP!");
                    isLongPressed = false;
                    break;
            }
            return true;
        }


        void doIfNotAdjacent() {
            // Only the path and the selection are dropped; previousIndex is left alone and is
            // overwritten by the updateGrid call that follows.
            indexesPassed.clear();
            wordleAdapter.clearSelected(selectedLettersView);
            validateButton.setVisibility(View.GONE);
        }

        abstract boolean isAdjacent(int index, int adjacent);

        void updateGrid(int index, View view) {
            Log.i(TAG, "updateGrid");
            // Backgrounds are reset before the touched cell is highlighted, and the index is
            // appended before updateCellAdjacent runs, so the adapter sees the path including the
            // new cell.
            wordleAdapter.resetBackgroundColor(gridView);
            wordleAdapter.setPressedBackground(view, bottomLayout, gridView, indexesPassed);
            previousIndex = index;
            indexesPassed.add(index);
            wordleAdapter.updateCellAdjacent(index, nbCols, indexesPassed, gridView, updateCellPredicate());
            // Validate appears only once the path has three or more cells, so shorter words cannot
            // be submitted.
            if (indexesPassed.size() >= 3)
                validateButton.setVisibility(View.VISIBLE);
            // The sound is chosen from the new path length, which is at least 1 here.
            playSoundCells();
        }

        abstract BiPredicate<Integer, Integer> updateCellPredicate();

        void updateLongTap(int xPos, int yPos) {
            int newX = xPos;
            int newY = yPos;

            final int position = gridView.pointToPosition(newX, newY);

            // Outside any cell, fall back to the last selected cell
            final int indexPos = position >= 0 ? position : previousIndex;

            // The trail is drawn to the raw finger point, even when that point lies outside a
            // cell.
            canvasView.updateDrawSetting(newX, newY, indexesPassed);

            Log.i(TAG, "Position index : " + indexPos);
            Log.i(TAG, "previousIndex index : " + previousIndex);

            // Lets a subclass refuse the move outright, before any view lookup.
            if (gridMoveChecker(indexPos)) return;
            final View view = gridView.getChildAt(indexPos - gridView.getFirstVisiblePosition());
            // indexPos is -1 when the finger is outside the grid and no cell has been selected
            // yet.
            if (indexPos >= 0 && view != null) {
                boolean condition = updateGridCondition(indexPos);
                Log.i(TAG, "indexPassed : " + indexesPassed.contains(indexPos));
                Log.i(TAG, "isAdjacent : " + isAdjacent(indexPos, previousIndex));
                Log.i(TAG, "condition : " + condition);
                if (condition) {
                    Log.i(TAG, "update on long tap");
                    updateGrid(indexPos, view);
                }
            }
        }
        abstract boolean gridMoveChecker(int position);
        abstract boolean updateGridCondition(int position);
    }

    View.OnClickListener getOnClickListenerForValidate(WordleAdapter wordleAdapter) {
        return v -> {
            Log.i(TAG, "onClick validateButton");
            // The word is built by the adapter from the current selection.
            final String word = wordleAdapter.getString();
            if (isValidateWord(word)) {
                // A repeated word only shows a toast and is not counted as bad. doIfValidate runs
                // for both new and repeated valid words.
                if (answers.contains(word)) {
                    Tools.showToastBackgroundWhite(this, String.format(getString(R.string.wordle_already_found), word));
                } else {
                    doIfNotFound(word);
                }
                doIfValidate();
            } else {
                nbBadAnswers++;
                SoundsManager.getInstance().playSoundForWrongAnswer();
            }
            updateRule();
            // The selection is cleared after every press, whatever the result.
            clearCurrentSelect();
            // The finish check runs after each validate, so the game ends on the press that
            // completes it.
            if (isGameFinished()) {
                showDialogsAndSendResult(0);
            }
        };
    }

    abstract void doIfNotFound(String word);

    abstract void doIfValidate();


    void initializeViews() {
        setRuleViewParams();
        RelativeLayout.LayoutParams bottomParams = getBottomParams();
        bottomLayout.setLayoutParams(bottomParams);

        initializeButtons();


        RelativeLayout.LayoutParams hintLayoutParams = getHintLayoutParams(
                getHintViewWidth(),
                getHintViewHeight());
        hintLayout.setLayoutParams(hintLayoutParams);
    }

    abstract RelativeLayout.LayoutParams getHintLayoutParams(int hintViewWidth, int hintsHeight);

    abstract int getClockLeftMargin();

    abstract RelativeLayout.LayoutParams getBottomParams();

    abstract RelativeLayout.LayoutParams getTimerViewParams(int width);


    abstract LinearLayout getHintsLayout();

    abstract void drawHintsView();

    void initializeButtons() {
        validateButton = bottomLayout.findViewById(R.id.wordle_word_validate_button);
        selectedLettersView = bottomLayout.findViewById(R.id.wordle_selected_letter_view);

        // The listener captures wordleAdapter, which is why initializeGrid must run before
        // initializeViews.
        validateButton.setOnClickListener(getOnClickListenerForValidate(wordleAdapter));
        clearButton = bottomLayout.findViewById(R.id.wordle_word_clear_button);
        clearButton.setOnClickListener(v -> {
            Log.i(TAG, "onClick clearButton");
            clearCurrentSelect();
        });

        validateButton.configureButton(R.drawable.ic_check);
        clearButton.configureButton(R.drawable.delete_48px);
    }

    abstract boolean isValidateWord(String word);

    abstract boolean isGameFinished();

    void clearCurrentSelect() {
        resetGameScreen(wordleAdapter, selectedLettersView);
        indexesPassed.clear();
        resetBottomButtons();
    }

    void setRuleViewParams() {
        String text = getRuleText();
        // The width is (getMaxPointLength + text length) times the per-character space, plus
        // padding on both sides. For example, 3 + 10 characters at 20 px with 8 px padding gives
        // 13 * 20 + 16 = 276 px. updateRule later changes only the text, so this width is fixed
        // once.
        int width = (getMaxPointLength() + text.length()) *
                getResources().getDimensionPixelSize(R.dimen.wordle_rule_space) +
                paddingPixel * 2;

        int height = getResources().getDimensionPixelSize(R.dimen.wordle_text_view_height);
        Log.i(TAG, "width text : " + width);
        Log.i(TAG, "height text : " + height);
        RelativeLayout.LayoutParams ruleLayoutParams = getRuleParams(height, width);
        ruleView.setLayoutParams(ruleLayoutParams);
        ruleView.setText(text);
    }

    abstract RelativeLayout.LayoutParams getRuleParams(int height, int width);

    abstract void setRuleParams(RelativeLayout.LayoutParams ruleParams, StimartTextView ruleView);

    abstract String getRuleText();

    abstract int getMaxPointLength();

    abstract int getHintViewWidth();

    abstract int getHintViewHeight();

    abstract int getHintViewMargin();

    void setNewGame() {
        // The subclass must assign wordleGridGenerator here, before generateGrid is called.
        setWordleGridGenerator();
        wordleGrid = wordleGridGenerator.generateGrid();
    }


    abstract void setWordleGridGenerator();

    void initializeGrid() {
        Log.i(TAG, "text size : " + this.getResources().getDimensionPixelSize(R.dimen.wordle_text_font_size));


        int width = getGridWidth();
        int height = getGridHeight();

        Log.i(TAG, "width : " + width);
        Log.i(TAG, "height : " + height);
        // The grid is anchored to the right edge and centred vertically.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, defaultMargin, 0);
        gridView.setLayoutParams(layoutParams);
        gridView.setColumnWidth(UI_CELL_SIZE);
        gridView.setNumColumns(nbCols);
        gridView.setHorizontalSpacing(getHorizontalGridSpace());
        gridView.setVerticalSpacing(getVerticalGridSpace());

        // The canvas gets the same params object so that its drawing surface covers exactly the
        // grid area.
        canvasView.setLayoutParams(layoutParams);
        wordleAdapter = new WordleAdapter(this, wordleGrid.getCharArrayGrid());
        gridView.setAdapter(wordleAdapter);


        // Registered after setAdapter, so touches always map onto the adapter's cells.
        gridView.setOnTouchListener(onTouchListener(wordleAdapter, nbCols));

    }

    abstract int getUiCellSize();

    abstract android.view.View.OnTouchListener onTouchListener(WordleAdapter wordleAdapter, int nbCols);

    abstract int getGridWidth();

    abstract int getGridHeight();

    abstract int getHorizontalGridSpace();

    abstract int getVerticalGridSpace();

    abstract int getColPadding();

    abstract int getRowPadding();

    void updateRule() {
        String text = getRuleText();
        ruleView.setText(text);
    }

    public void setCustomGridItemParams(View v) {

        // Cells are square, UI_CELL_SIZE on each side, and shifted by the general padding on both
        // axes.
        v.setLayoutParams(new AbsListView.LayoutParams(UI_CELL_SIZE, UI_CELL_SIZE));//set cell size
        v.setTranslationX(paddingPixel);
        v.setTranslationY(paddingPixel);
    }

    void resetGameScreen(WordleAdapter wordleAdapter, TextView selectedText) {

        wordleAdapter.clearSelected(selectedText);
        wordleAdapter.resetBackgroundColor(gridView);
        // Cleared together with the highlights so the next tap is judged without any previous
        // cell.
        previousIndex = -1;
        canvasView.clearCanvas();
    }

    void resetBottomButtons() {
        validateButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);

    }

    abstract Set<String> getSolutionWords();

    /**
     * Default for variants without points; it is saved as 0 unless a subclass overrides it.
     */
    long getNbPoints() {
        return 0;
    }

    /**
     * Default for variants without a category; it is saved as an empty string unless a subclass
     * overrides it.
     */
    String getWordsCategory() {
        return "";
    }


    abstract void setSolutionWords(JSONArray jsonArray) throws JSONException;

    void setSavedGame() {
        // Throws if no saved data exists for the current person and level.
        GamePersonInfo gamePersonInfo = Objects.requireNonNull(getSavedDataForGame(Person.currentPerson, Game.currentGame.level, this));
        Log.i(TAG, "gameDescription : " + gamePersonInfo.getInfo1());
        try {
            final JSONObject gameDescriptionJSON = new JSONObject(gamePersonInfo.getInfo1());
            JSONArray gridArray = gameDescriptionJSON.getJSONArray("grid");
            // The grid must be restored before setAnswersIndexes, because that method reads cells
            // from wordleGrid to rebuild the words.
            wordleGrid = new WordleGrid(gridArray);
            timeRemaining = gameDescriptionJSON.getLong("currentTime");
            // info2 is stored apart from the JSON and parsed as a long into the base class time.
            time = Long.valueOf(gamePersonInfo.getInfo2());
            nbBadAnswers = gameDescriptionJSON.getInt("nbBadAnswers");
            nbClues = gameDescriptionJSON.getInt("nbClues");
            gameResultId = gameDescriptionJSON.getInt("resultId");
            setSolutionWords(gameDescriptionJSON.getJSONArray("solutions"));
            setAnswersIndexes(gameDescriptionJSON.getJSONArray("answers"), wordleGrid.getNbCols());
            setWordsCategory(gameDescriptionJSON.getString("category"));
            setNbPoints(gameDescriptionJSON.getLong("nbPoints"));
        } catch (JSONException e) {
            // A missing key or malformed JSON ends up here as an unchecked exception.
            throw new RuntimeException(e);
        }

    }

    void setWordsCategory(String category) {

    }

    void setNbPoints(long nbPoints) {

    }

    void setAnswers(Set<String> answers) {
        this.answers.addAll(answers);
    }

    /**
     * Each saved answer is an array of {x, y} objects. Every object becomes the index y *
     * rowLength + x, so with rowLength 5, {x:2, y:1} gives 7.
     */
    void setAnswersIndexes(JSONArray answers, int rowLength) throws JSONException {
        List<Integer> answer = new ArrayList<>();
        for (int i = 0; i < answers.length(); i++) {
            JSONArray array = answers.getJSONArray(i);
            for (int j = 0; j < array.length(); j++) {
                answer.add(Position.jsonToIndex(array.getJSONObject(j), rowLength));
            }
            Log.i(TAG, "list : " + answer);
            // A copy is stored because answer is reused and cleared for the next word.
            answersIndexes.add(List.copyOf(answer));
            // The found word is rebuilt by joining the letters of its cells in path order, so
            // repeat detection still works after a resume.
            this.answers.add(
                    answer.stream()
                            .map(index -> wordleGrid.getCell(index).toString())
                            .collect(Collectors.joining())
            );
            answer.clear();
        }
    }

    /**
     * Column and row of a cell, written to JSON as "x" and "y" for saving answers.
     */
    private static class Position {
        private final int col, row;

        public Position(int col, int row) {
            this.col = col;
            this.row = row;
        }

        public static Position indexToPosition(int index, int rowLength) {
            // Reverses jsonToIndex. For example, index 7 with rowLength 5 gives col 2 and row 1.
            return new Position(index % rowLength, index / rowLength);
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("x", col);
            json.put("y", row);
            return json;
        }

        public static int jsonToIndex(JSONObject json, int rowLength) throws JSONException {
            Log.i(TAG, "Position[" + json.getInt("x") + ", " + json.getInt("y") + "]");
            Log.i(TAG, "nbCols : " + rowLength);
            return json.getInt("y") * rowLength + json.getInt("x");
        }

        @Override
        public String toString() {
            return "Position [" + col + ", " + row + "]";
        }
    }


    /**
     * Collects the save keys into one JSONObject; each put returns the builder so calls can be
     * chained.
     */
    private class WordleDescriptionBuilder {
        private final JSONObject wordleDescription;

        public WordleDescriptionBuilder() {
            wordleDescription = new JSONObject();
        }

        private WordleDescriptionBuilder putDescription(String name, Object value) throws JSONException {
            wordleDescription.put(name, value);
            return this;
        }

        WordleDescriptionBuilder putGrid(WordleGrid value) throws JSONException {
            return putDescription("grid", value.toJSONArray());
        }

        WordleDescriptionBuilder putGameResultId(long value) throws JSONException {
            return putDescription("resultId", value);
        }

        WordleDescriptionBuilder putModeMnemonic(String value) throws JSONException {
            return putDescription("modeMnemonic", value);
        }

        WordleDescriptionBuilder putSubMnemonic(String value) throws JSONException {
            return putDescription("subMnemonic", value);
        }

        WordleDescriptionBuilder putSolutions(Set<String> value) throws JSONException {

            JSONArray jsonArray = new JSONArray();
            value.forEach(jsonArray::put);
            return putDescription("solutions", jsonArray);
        }

        WordleDescriptionBuilder putAnswers(Set<List<Integer>> value) throws JSONException {

            JSONArray jsonArray = new JSONArray();
            for (List<Integer> answerList : value) {
                JSONArray wordJSON = new JSONArray();
                answerList.forEach((index) -> {
                    try {
                        Log.i(TAG, "index : " + index);
                        // Uses the activity's nbCols, which must match the rowLength that
                        // setAnswersIndexes uses when reading the answers back.
                        Log.i(TAG, "position : " + Position.indexToPosition(index, nbCols));
                        wordJSON.put(Position.indexToPosition(index, nbCols).toJSON());
                    } catch (
                            JSONException e) {
                        throw new RuntimeException(e);
                    }
                });
                jsonArray.put(wordJSON);
            }
            return putDescription("answers", jsonArray);
        }


        WordleDescriptionBuilder putCategory(String value) throws JSONException {

            return putDescription("category", value);
        }

        WordleDescriptionBuilder putCurrentTime(long value) throws JSONException {
            return putDescription("currentTime", value);
        }

        WordleDescriptionBuilder putNbBadAnswers(long value) throws JSONException {
            return putDescription("nbBadAnswers", value);
        }

        WordleDescriptionBuilder putNbGoodAnswers(long value) throws JSONException {
            return putDescription("nbGoodAnswers", value);
        }

        WordleDescriptionBuilder putNbClues(long value) throws JSONException {
            return putDescription("nbClues", value);
        }


        WordleDescriptionBuilder putNbPoints(long value) throws JSONException {
            return putDescription("nbPoints", value);
        }

        JSONObject build() {
            // Only a description with none of the keys set is rejected
            if (!wordleDescription.has("grid") &&
                    !wordleDescription.has("resultId") &&
                    !wordleDescription.has("modeMnemonic") &&
                    !wordleDescription.has("subMnemonic") &&
                    !wordleDescription.has("solutions") &&
                    !wordleDescription.has("answers") &&
                    !wordleDescription.has("category") &&
                    !wordleDescription.has("currentTime") &&
                    !wordleDescription.has("nbBadAnswers") &&
                    !wordleDescription.has("nbGoodAnswers") &&
                    !wordleDescription.has("nbClues") &&
                    !wordleDescription.has("nbPoints")
            ) throw new IllegalStateException();
            return wordleDescription;
        }
    }

    private void playSoundCells() {
        String soundResource;
        // Paths of 1 to 6 cells play son1 to son6, and any longer path plays son7.
        if(indexesPassed.size() < 7) {
            soundResource = "son" + indexesPassed.size();
        } else {
            soundResource = "son7";
        }

        Log.i(TAG, "soundResource : " + soundResource);
        Log.i(TAG, "soundResourceId : " + Tools.getResourceIdByName(this, soundResource, R.raw.son1, "raw"));
        MediaPlayer mp = MediaPlayer.create(this, getResources().getIdentifier(soundResource,
                "raw", getPackageName()));
        // Each tap creates its own player, which releases itself when playback completes.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    public static void getModeAndSubMode(GamePersonInfo gamePersonInfo) {
        // Defaults used when no saved game exists; saved data overwrites both values.
        Game.currentGame.mode = "quick";
        Game.currentGame.subMode = "line";
        if (gamePersonInfo != null) {
            JSONObject gameDescriptionJSON;
            try {
                gameDescriptionJSON = new JSONObject(gamePersonInfo.getInfo1());
                Game.currentGame.mode = gameDescriptionJSON.getString("modeMnemonic");
                Game.currentGame.subMode = gameDescriptionJSON.getString("subMnemonic");

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        Log.d(TAG, "getModeDataForWordle : " + Game.currentGame.mode);
        Log.d(TAG, "getSubModeDataForWordle : " + Game.currentGame.subMode);
    }
}
