/*
 * Runs the free mode of the word grid game, where the player traces words through touching cells
 * and tries to find every dictionary word hidden in the grid. A new game shows a loading screen
 * while a background thread solves the grid: a trie-pruned depth-first search finds every
 * dictionary word of at least three letters and groups them by length into solutionsMap. Back on
 * the main thread, one hint button is drawn per word length, showing found/total, and opening a
 * hint lists that length's words and counts a clue. Each new valid word adds length raised to a
 * per-level power to the score. The game ends when every solution is found or, in careful mode,
 * when no tries remain.
 */
package com.teltano.games.legacy.games.wordle.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.wordle.adapters.WordleAdapter;
import com.teltano.games.legacy.games.wordle.models.WordleFreeModeGridGenerator;
import com.teltano.games.legacy.games.wordle.models.WordleGrid;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.StimartTextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;

public class WordleFreeModeActivity extends WordleActivity {

    private static final String TAG = "WordleGameActivity";

    /**
     * Running point total, read and written by getNbPoints/setNbPoints and raised by doIfNotFound.
     */
    private long score;
    /**
     * Exponent applied to word length when scoring, chosen per level in initialize.
     */
    private int scorePow;
    /**
     * Horizontal pixels left of the grid; answer, hint, rule and bottom views are centred inside
     * this width.
     */
    private int drawableSpaceLeftSide;
    private Map<Integer, Set<String>> solutionsMap;                 //Contient toutes les solutions possibles
    private final Map<Integer, Set<String>> answersMap = new HashMap<>();                        //Contient les réponses de l'utilisateur
    private HorizontalScrollView scrollHintButtonView;
    private LinearLayout showHintWordLayout;
    private FrameLayout answerLayout;
    private ScrollView scrollWordsView;
    /**
     * Together with pressedHintButton, records which hint list is open; returnToGrid clears both.
     */
    private boolean isAnyHintButtonPressed = false;
    private Button pressedHintButton;
    private ColorizableButton returnGridButton;

    /**
     * One worker thread, so solving tasks run one at a time and off the UI thread; it is shut down
     * in onDestroy.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Posts results of solvingTask back to the main thread, the only thread allowed to touch
     * views.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }


    @Override
    protected void initialize() {
        super.initialize();
        // The resource is a comma-separated list with one exponent per level, indexed from zero,
        // so level 1 takes the first entry.
        scorePow = Integer.parseInt(this.getString(R.string.wordle_letter_points_pow_by_level)
                .split(",")[Game.currentGame.level - 1]);
        // Screen width minus the grid and one margin gives the free band beside the grid, e.g.
        // 1920 - (1200 + 20) = 700.
        drawableSpaceLeftSide = SCREEN_WIDTH - (getGridWidth() + defaultMargin);
        Log.i(TAG, "drawableLeftSide : " + drawableSpaceLeftSide);
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Points are stored as a long but the score slot is an int, hence the cast.
        gameScore.setScore1((int) score);
        gameScore.setScore2(nbClues);
        gameScore.setScore3(nbBadAnswers);
        gameScore.setGameMode(Game.currentGame.mode);
        // The game parameters are filled from the score just set, so they mirror score2 (clues)
        // and score1 (points).
        gameParams.setClues(gameScore.getScore2());
        gameParams.setNbChallenges(gameScore.getScore1());
    }

    @Override
    void getAllViewsAndLayouts() {
        super.getAllViewsAndLayouts();
        answerLayout = findViewById(R.id.wordle_answers_frame_layout);
        answerLayout.setVisibility(View.VISIBLE);
        showHintWordLayout = findViewById(R.id.wordle_free_mode_show_hint_words_layout);
        scrollHintButtonView = findViewById(R.id.wordle_free_mode_scrollable_hint_button_view);
        scrollWordsView = findViewById(R.id.wordle_free_mode_scrollable_hint_words_view);
        findViewById(R.id.wordle_free_mode_scrollable_hint_button_view).setVisibility(View.VISIBLE);
    }

    @Override
    void initializeButtons() {
        super.initializeButtons();
        returnGridButton = findViewById(R.id.wordle_free_mode_return_grid_button);
        returnGridButton.configureButton(R.drawable.cascade_symbol_grid);
        returnGridButton.setOnClickListener(v -> returnToGrid());
    }


    /**
     * Closes an open hint list and shows the grid again; it dereferences pressedHintButton, so a
     * hint must be open when it runs.
     */
    private void returnToGrid(){
        pressedHintButton.setBackgroundResource(R.drawable.wordle_rounded_shape_with_default_back);
        scrollWordsView.setVisibility(View.GONE);
        returnGridButton.setVisibility(View.GONE);
        selectedLettersView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.VISIBLE);
        isAnyHintButtonPressed = false;
        pressedHintButton = null;
    }

    @Override
    void setNewGame() {
        super.setNewGame();
        findViewById(R.id.wordle_loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.wordle_game_layout).setVisibility(View.GONE);
        // Solving can take a while, so it runs on the worker thread while the loading layout is
        // shown; the game layout returns once solvingTask posts back.
        executorService.execute(this::solvingTask);
    }

    @Override
    void setSavedGame() {
        // Unlike setNewGame, no solver task starts here; the hint and answer views are rebuilt
        // from solutionsMap and answers as they stand.
        super.setSavedGame();
        hintsLayout.removeAllViews();
        drawHintsView();
        answerLayout.removeAllViews();
        drawAnswerView();
    }

    /**
     * Runs on the executor thread: solves the grid, then hands view updates to the main-thread
     * handler.
     */
    private void solvingTask() {
        Log.i(TAG, "Get dictionary for solve grid");
        Set<String> dictionary = wordleGridGenerator.getWordList();
        // 3 is the shortest word length the solver accepts.
        WordleFreeModeSolver solver = new WordleFreeModeSolver(3, dictionary, wordleGrid);
        Log.i(TAG, "solve the grid");
        solver.solve();
        Log.i(TAG, "success solve");
        solutionsMap = solver.getMapOfWordsByLength();
        // Gives every solution length an empty ordered answer set, so drawHintsView can show a
        // count of 0 for lengths not yet found.
        solutionsMap.keySet().forEach(key -> answersMap.computeIfAbsent(key, integer -> new LinkedHashSet<>()));
        // Exécute une action spécifique lorsque le chargement est terminé
        handler.post(() -> {
            findViewById(R.id.wordle_loading_layout).setVisibility(View.GONE);
            findViewById(R.id.wordle_game_layout).setVisibility(View.VISIBLE);
            drawHintsView();
        });

    }

    @Override
    void initializeViews() {
        super.initializeViews();
        scrollHintButtonView.setVisibility(View.VISIBLE);
        int width = getHintViewWidth();
        Log.i(TAG, "width hint : " + width);
        int height = getResources().getDimensionPixelSize(R.dimen.wordle_free_mode_hint_height);
        // Centres the answer strip in the band left of the grid: with 700 px free and a 500 px
        // hint width, the margin is 100 on each side.
        int leftMargin = (drawableSpaceLeftSide - width) / 2;
        int topMargin = getHintViewMargin();
        RelativeLayout.LayoutParams answerParams = new RelativeLayout.LayoutParams(width, height);
        answerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        answerParams.setMargins(leftMargin, 2 * topMargin, leftMargin, 0);
        answerLayout.setLayoutParams(answerParams);
        //Set params for scroll hint words views

        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(getGridWidth(), getGridHeight());
        gridParams.addRule(RelativeLayout.CENTER_VERTICAL);
        gridParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scrollWordsView.setLayoutParams(gridParams);
    }

    @Override
    long getNbPoints() {
        return score;
    }

    @Override
    void setNbPoints(long nbPoints) {
        this.score = nbPoints;
    }

    @Override
    public void setAnswers(Set<String> answers) {
        super.setAnswers(answers);
        // Besides the base bookkeeping, each restored answer is also filed under its length for
        // the found/total counters.
        answers.forEach(this::addAnswerByLength);
    }

    private void addAnswerByLength(String word) {
        // Empty strings are skipped so no length-0 bucket appears.
        if (!word.isEmpty()) {
            answersMap.computeIfAbsent(word.length(), integer -> new HashSet<>())
                    .add(word);
        }
    }

    @Override
    void setAnswersIndexes(JSONArray answerIndexes, int length) throws JSONException {
        super.setAnswersIndexes(answerIndexes, length);
        // Iterates the answers collection after the base call, filing each word under its length
        // the same way addAnswerByLength does.
        answers.forEach(this::addAnswerIndexByLength);
    }

    private void addAnswerIndexByLength(String word) {
        if (!word.isEmpty()) {
            answersMap.computeIfAbsent(word.length(), integer -> new HashSet<>())
                    .add(word);
        }
    }

    @Override
    int getGridWidth() {
        // Each column adds a cell plus its border and one grid space, and the row padding is added
        // three times; the grid is square, so getGridHeight returns the same value.
        return nbCols * (UI_CELL_SIZE + getResources().getDimensionPixelSize(R.dimen.wordle_cell_border))
                + 3 * getRowPadding() + nbCols * getResources().getDimensionPixelSize(R.dimen.wordle_free_mode_grid_space);
    }

    @Override
    int getGridHeight() {
        return getGridWidth();
    }

    @Override
    int getUiCellSize() {
        // Two thirds of the screen height split across the columns: 1080 px and 4 columns give
        // (1080 - 360) / 4 = 180.
        return (int) (SCREEN_HEIGHT - SCREEN_HEIGHT / 3f) / nbCols;
    }

    @Override
    int getHorizontalGridSpace() {
        return getResources().getDimensionPixelSize(R.dimen.wordle_free_mode_grid_space);
    }

    @Override
    int getVerticalGridSpace() {
        return getResources().getDimensionPixelSize(R.dimen.wordle_free_mode_grid_space);
    }

    @Override
    int getRowPadding() {
        // paddingPixel is in density-independent units; multiplying by density converts it, e.g. 4
        // × 2.0 gives 8 px.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (paddingPixel * scale);
    }

    @Override
    int getColPadding() {
        // Column padding is one and a half times the row padding, e.g. 8 px gives 12 px.
        return (int) (1.5 * getRowPadding());
    }

    @Override
    int getHintViewWidth() {
        return getResources().getDimensionPixelSize(R.dimen.wordle_free_mode_hint_width);
    }

    @Override
    int getHintViewHeight() {
        return getResources().getDimensionPixelSize(R.dimen.wordle_free_mode_hint_height);
    }

    @Override
    int getHintViewMargin() {
        return defaultMargin * 2 + getResources().getDimensionPixelSize(R.dimen.wordle_text_view_height);
    }

    @Override
    int getMaxPointLength() {
        return getResources().getInteger(R.integer.wordle_free_mode_max_rule_length);
    }

    @Override
    int getClockLeftMargin() {
        return getResources().getDimensionPixelSize(R.dimen.wordle_text_view_width);
    }


    @Override
    boolean isValidateWord(String word) {
        Log.i(TAG, "word to validate " + word);
        // A length with no solutions maps to an empty set, so words of that length are rejected
        // rather than causing a null lookup.
        Set<String> solutions = Objects.requireNonNull(solutionsMap.getOrDefault(word.length(), Collections.emptySet()));
        return !solutions.isEmpty() && solutions.contains(word);
    }

    @Override
    boolean isGameFinished() {
        // Total number of solutions across all lengths.
        int nbKnownWords = solutionsMap.values()
                .stream()
                .map(Set::size)
                .mapToInt(Integer::intValue)
                .sum();
        // Finished when the number of answers equals the number of solutions, or, in careful mode
        // only, when bad answers have used up maxTryCount.
        return (nbKnownWords == answers.size()) ||
                (Game.currentGame.mode.equals("careful") && (maxTryCount - nbBadAnswers) <= 0);
    }

    @Override
    void drawHintsView() {
        String keys = solutionsMap.keySet()
                .stream()
                .map(Object::toString)
                .collect(Collectors.joining(", "));
        Log.i(TAG, "keys : " + keys);
        // One hint button per word length, labelled as length, then found/total, e.g. "(5) 2/7".
        for (Map.Entry<Integer, Set<String>> entry : solutionsMap.entrySet()) {
            StringBuilder sb = new StringBuilder();
            Integer key = entry.getKey();
            Set<String> solutions = entry.getValue();
            sb.append("(").append(key).append(") ")        //Key
                    .append(Objects.requireNonNull(answersMap.getOrDefault(key, Collections.emptySet())).size())
                    .append("/")
                    .append(solutions.size());                //Count response for this key
            // Button width grows with the label: twice the padding dimension per character, so an
            // 8-character label is 16 paddings wide.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.wordle_free_mode_hint_text_view_padding) *
                            2 * sb.length(), getResources().getDimensionPixelSize(R.dimen.wordle_free_mode_hint_text_view_height));
            int margin = getResources().getDimensionPixelSize(R.dimen.wordle_free_mode_hint_text_view_margin);
            params.setMargins(margin, 0, margin, 0);
            // Buttons are found by the id set in getHintButtonView (the hash of that length's
            // solution set); when none is in the view hierarchy, a new one is built and added to
            // hintsLayout, and in either case only the label text is refreshed.
            Button hintButton = findViewById(solutions.hashCode());
            if (hintButton == null) {
                hintButton = getHintButtonView(key, solutions, params);
            }
            hintButton.setText(sb.toString());

        }
    }

    /**
     * Rebuilds the found-words strip: a horizontal scroll view holding one bold text view per
     * answer, in the iteration order of answers.
     */
    private void drawAnswerView() {
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(defaultMargin, 0, defaultMargin, 0);
        horizontalScrollView.setLayoutParams(layoutParams);
        answerLayout.addView(horizontalScrollView);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        horizontalScrollView.addView(linearLayout);
        for (String answer : answers) {
            StimartTextView textView = new StimartTextView(this);
            textView.setText(answer);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.wordle_hint_answer_font_size));
            textView.setPadding(defaultMargin, 0, defaultMargin, 0);
            textView.setBackgroundResource(R.drawable.wordle_rounded_shape_with_default_back);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTypeface(null, Typeface.BOLD);
            linearLayout.addView(textView);
        }
    }

    /**
     * Builds a hint button for one word length; its tag holds the length so a second tap on the
     * open hint can be detected.
     */
    private Button getHintButtonView(Integer key, Set<String> value, RelativeLayout.LayoutParams params) {
        Button hintButton = new Button(this);
        hintButton.setId(value.hashCode());
        hintButton.setTag(key);
        hintButton.setBackgroundResource(R.drawable.wordle_rounded_shape_with_default_back);
        hintButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.wordle_hint_answer_font_size));
        hintButton.setGravity(Gravity.CENTER);
        hintButton.setLayoutParams(params);
        hintButton.setOnClickListener(view -> {
            // Only the open hint keeps the dark background, so the previous one is reset first.
            if(pressedHintButton != null){
                pressedHintButton.setBackgroundResource(R.drawable.wordle_rounded_shape_with_default_back);
            }
            // Tapping the hint that is already open closes it; any other tap opens that hint.
            if (isAnyHintButtonPressed && pressedHintButton!=null && pressedHintButton.getTag() == key){
                returnToGrid();
            }else {
                // Opening a hint drops the current selection and bottom buttons, swaps the grid
                // for the word list, marks this button dark, and counts one clue on every opening.
                resetBottomButtons();
                clearCurrentSelect();
                selectedLettersView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                scrollWordsView.setVisibility(View.VISIBLE);
                returnGridButton.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.wordle_rounded_shape_with_dark_back);
                showHintWordLayout.removeAllViews();
                drawHintWords(value);
                isAnyHintButtonPressed = true;
                pressedHintButton = (Button) view;
                nbClues++;
            }
        });
        hintsLayout.addView(hintButton);
        return hintButton;
    }

    /**
     * Lists every solution of one length; words the player has already found are shown in green,
     * the rest in black.
     */
    private void drawHintWords(Set<String> value) {
        for (String word : value) {
            StimartTextView smallerAnswerView = new StimartTextView(this);
            smallerAnswerView.setText(word);
            smallerAnswerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.wordle_hint_answer_font_size));
            smallerAnswerView.setTextColor(answers.contains(word) ? getResources().getColor(R.color.mood_green) : Color.BLACK);
            smallerAnswerView.setTypeface(null, Typeface.BOLD);
            showHintWordLayout.addView(smallerAnswerView);
        }
    }

    @Override
    void setWordleGridGenerator() {
        wordleGridGenerator = new WordleFreeModeGridGenerator(this);
    }

    @Override
    void setSolutionWords(JSONArray solutionWords) throws JSONException {
        // Rebuilds solutionsMap from the saved JSON word list, grouping words by length;
        // answersMap gets an ordered set for each length too, so every counter starts at 0.
        solutionsMap = new HashMap<>();
        for (int i = 0; i < solutionWords.length(); i++) {
            String word = solutionWords.getString(i);
            solutionsMap.computeIfAbsent(word.length(), integer -> new HashSet<>())
                    .add(word);
            answersMap.computeIfAbsent(word.length(), integer -> new LinkedHashSet<>());
        }
    }


    @Override
    void doIfValidate() {
        // After a valid word the hint counters and answer strip are rebuilt from scratch so both
        // show the new word.
        hintsLayout.removeAllViews();
        drawHintsView();
        answerLayout.removeAllViews();
        drawAnswerView();
    }

    @Override
    void doIfNotFound(String word) {
        int wordLength = word.length();
        // Score grows as length to the power scorePow: with scorePow 2, a 5-letter word adds 25
        // points.
        score += (int) Math.pow(wordLength, scorePow);
        addTimeRemaining(word);
        answersMap.computeIfAbsent(wordLength, integer -> new HashSet<>())
                .add(word);
        answers.add(word);
        // List.copyOf stores an unmodifiable snapshot of the traced path, so later changes to
        // indexesPassed don't alter the saved entry.
        answersIndexes.add(List.copyOf(indexesPassed));
        SoundsManager.getInstance().playSoundForCorrectAnswer();
    }


    @Override
    String getRuleText() {
        // Singular is used for 0 and 1: a score of 0 gives "0 point", a score of 12 gives "12
        // points".
        String nbPointText = score + (score > 1 ? " points" : " point");
        if (Game.currentGame.mode.equals("careful")) {
            // In careful mode the remaining tries come first, formatted with the plural resource
            // for that count.
            int nbTry = maxTryCount - nbBadAnswers;
            String nbTryText = getResources().getQuantityString(R.plurals.wordle_try_count, nbTry, nbTry);
            nbPointText = nbTryText + ", " + nbPointText;
        }
        return nbPointText;
    }

    @Override
    Set<String> getSolutionWords() {
        // Merges all length buckets into one set of every solution word.
        return solutionsMap.values()
                .stream()
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    @Override
    RelativeLayout.LayoutParams getTimerViewParams(int clockSize) {
        // The clock is a square of the wordle_clock_size dimension; the clockSize argument is used
        // as its left margin.
        int clockLeftMargin = getResources().getDimensionPixelSize(R.dimen.wordle_clock_size);

        RelativeLayout.LayoutParams clockParams = new RelativeLayout.LayoutParams(clockLeftMargin, clockLeftMargin);
        clockParams.setMargins(clockSize, defaultMargin, 0, 0);
        return clockParams;
    }

    @Override
    RelativeLayout.LayoutParams getBottomParams() {
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.wordle_text_view_width), getResources().getDimensionPixelSize(R.dimen.wordle_text_view_height));
        bottomParams.addRule(RelativeLayout.ALIGN_LEFT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Centres the bottom view in the band left of the grid and lifts it off the bottom edge by
        // one text view height.
        bottomParams.leftMargin = (drawableSpaceLeftSide - getResources().getDimensionPixelSize(R.dimen.wordle_text_view_width)) / 2;
        bottomParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.wordle_text_view_height);
        return bottomParams;
    }

    @Override
    RelativeLayout.LayoutParams getHintLayoutParams(int width, int height) {
        // Centres the hint strip in the left band and anchors it at the bottom, raised by the hint
        // margin plus its own height.
        int leftMargin = (drawableSpaceLeftSide - width) / 2;
        int topMargin = getHintViewMargin() + height;
        RelativeLayout.LayoutParams hintLayoutParams = new RelativeLayout.LayoutParams(width, height);
        hintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hintLayoutParams.setMargins(leftMargin, 0, 0, topMargin);
        return hintLayoutParams;
    }

    @Override
    RelativeLayout.LayoutParams getRuleParams(int width, int height) {
        // The width argument becomes the view height and the height argument its width, and the
        // top margin reuses the width argument; the left margin centres a view of that
        // height-based width in the left band.
        RelativeLayout.LayoutParams ruleParams = new RelativeLayout.LayoutParams(height, width);
        int leftMargin = (drawableSpaceLeftSide - height) / 2;
        Log.i(TAG, "leftMargin : " + leftMargin);
        ruleParams.addRule(RelativeLayout.ALIGN_LEFT);
        ruleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ruleParams.setMargins(leftMargin, width, 0, 0);
        return ruleParams;
    }

    @Override
    void setRuleParams(RelativeLayout.LayoutParams params, StimartTextView ruleTextView) {
        // Recomputes the left band, then centres the rule text from its measured size once layout
        // has run; the listener stays registered, so it re-centres on each layout pass.
        drawableSpaceLeftSide = SCREEN_WIDTH - (getGridWidth() + defaultMargin);
        ruleTextView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int ruleLeftMargin = (drawableSpaceLeftSide - ruleTextView.getWidth()) / 2;
            int ruleTopMargin = ruleTextView.getHeight();
            params.addRule(RelativeLayout.ALIGN_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(ruleLeftMargin, ruleTopMargin, 0, 0);
            ruleTextView.setLayoutParams(params);
        });
    }

    @Override
    LinearLayout getHintsLayout() {
        return findViewById(R.id.wordle_free_mode_hints_layout);
    }

    @Override
    protected View.OnTouchListener onTouchListener(WordleAdapter adapter, int position) {
        // Free mode ignores the adapter and position and uses its own listener, which allows moves
        // in all eight directions.
        return new WordleFreeOnTouchListener();
    }

    /**
     * Free mode: a word goes through cells that touch each other, in any of the eight directions,
     * and never through the same cell twice.
     */
    private class WordleFreeOnTouchListener extends WordleOnTouchListener {

        /**
         * A previous index of -1 means nothing is selected yet, so any cell may start a word.
         */
        @Override
        boolean isAdjacent(int index, int previous) {
            if (previous == -1)
                return true;
            return isNeighbour(index, previous);
        }

        /**
         * Every free neighbour of the last cell can extend the word.
         */
        @Override
        BiPredicate<Integer, Integer> updateCellPredicate() {
            return (cell, current) -> !indexesPassed.contains(cell);
        }

        /**
         * A move that stays on the last selected cell changes nothing.
         */
        @Override
        boolean gridMoveChecker(int position) {
            return position == previousIndex;
        }

        @Override
        boolean updateGridCondition(int position) {
            // A drag extends the word only onto a cell not yet in the path that touches the last
            // selected cell.
            return !indexesPassed.contains(position) && isNeighbour(position, previousIndex);
        }

        /**
         * True when the two cells touch in any of the eight directions, as reported by the grid.
         */
        private boolean isNeighbour(int index, int other) {
            return wordleGrid.isUp(index, other) || wordleGrid.isDown(index, other)
                    || wordleGrid.isLeft(index, other) || wordleGrid.isRight(index, other)
                    || wordleGrid.isUpLeft(index, other) || wordleGrid.isUpRight(index, other)
                    || wordleGrid.isDownLeft(index, other) || wordleGrid.isDownRight(index, other);
        }
    }


    /**
     * Finds every dictionary word of at least minWordSize letters that can be traced through
     * touching cells without reusing a cell, using a trie of the dictionary to cut dead branches.
     */
    static class WordleFreeModeSolver {
        private static final String TAG = "WordleSolver";
        private final Set<String> dictionary;
        /**
         * Letters stored row by row, so cell i sits in row i / nbCols and column i % nbCols.
         */
        private final Character[] grid;
        private final int nbCols;
        private final WordleTrie trie;
        private final int minWordSize;
        /**
         * Found words are kept in a set, so a word reachable by several paths is stored once.
         */
        private final Set<String> wordFound = new HashSet<>();

        WordleFreeModeSolver(int minWordSize, Set<String> dictionary, WordleGrid wordleGrid) {
            Log.i(TAG, "solver constructor");
            this.minWordSize = minWordSize;
            this.dictionary = dictionary;

            this.trie = new WordleTrie(dictionary);
            this.nbCols = wordleGrid.getNbCols();
            this.grid = wordleGrid.getCharArrayGrid();
            Log.i(TAG, "success");
        }

        /**
         * Starts a fresh search from every cell with its own visited array, so each word can begin
         * anywhere.
         */
        public void solve() {
            for (int i = 0; i < grid.length; i++) {
                boolean[] visited = new boolean[grid.length];
                StringBuilder currentWord = new StringBuilder();
                explore(i, visited, currentWord);
            }
        }

        /**
         * Backtracking search: appends this cell's letter, stops if no dictionary word starts with
         * the prefix, records whole words, tries the eight neighbours, then removes the letter and
         * frees the cell before returning.
         */
        private void explore(int index, boolean[] visited, StringBuilder currentWord) {
            // Out-of-range indexes end the branch here, which is why the vertical moves further
            // down need no checks of their own.
            if (index < 0 || index > grid.length - 1 || visited[index]) {
                return;
            }
            currentWord.append(grid[index]);
            String partialWord = currentWord.toString();

            // Optimisation du Trie : Continuer uniquement si le préfixe est présent
            if (!trie.hasPrefix(partialWord)) {
                // The letter was appended before the prefix test, so it is removed again before
                // returning.
                currentWord.setLength(currentWord.length() - 1);
                visited[index] = false;
                return;
            }

            // The cell is marked only after the prefix passes, and cleared at the end, so other
            // paths can still use it.
            visited[index] = true;

            // The trie stores prefixes only, so whole words are confirmed against the dictionary
            // set itself.
            if (partialWord.length() >= minWordSize && dictionary.contains(partialWord)) {
                wordFound.add(partialWord);
            }

            // Left and right moves must stay on the same row: with 4 columns, index 3 + 1 = 4 is
            // on row 1 instead of row 0, so it is skipped.
            if ((index - 1) / nbCols == index / nbCols) {
                explore(index - 1, visited, currentWord);
            }
            if ((index + 1) / nbCols == index / nbCols) {
                explore(index + 1, visited, currentWord);
            }
            explore(index - nbCols, visited, currentWord);
            explore(index + nbCols, visited, currentWord);
            // A diagonal move must land on the same row as the vertical neighbour it sits beside:
            // with 4 columns, from index 8 the target 3 is on row 0 but 4 is on row 1, so it is
            // skipped, while from index 5 the target 0 is kept.
            if ((index - nbCols - 1) / nbCols == (index - nbCols) / nbCols) {
                explore(index - nbCols - 1, visited, currentWord);
            }
            // With 4 columns, index 3 gives a target of 0, so the positivity test skips it; index
            // 7 targets 4, which is not on row 0 like 3, so it is skipped too.
            if (index - nbCols + 1 > 0 && ((index - nbCols + 1) / nbCols == (index - nbCols) / nbCols)) {
                explore(index - nbCols + 1, visited, currentWord);
            }
            // With 4 columns, from index 4 the target 7 is on row 1 but 8 is on row 2, so it is
            // skipped.
            if (((index + nbCols - 1) / nbCols) == ((index + nbCols) / nbCols)) {
                explore(index + nbCols - 1, visited, currentWord);
            }
            // With 4 columns, from index 3 the target 8 is on row 2 but 7 is on row 1, so it is
            // skipped.
            if (((index + nbCols + 1) / nbCols) == ((index + nbCols) / nbCols)) {
                explore(index + nbCols + 1, visited, currentWord);
            }
            currentWord.setLength(currentWord.length() - 1);
            visited[index] = false;
        }

        /**
         * Groups the found words by length, skipping any shorter than minWordSize.
         */
        public Map<Integer, Set<String>> getMapOfWordsByLength() {
            Map<Integer, Set<String>> wordsMap = new HashMap<>();
            for (String word : wordFound) {
                if (word.length() < minWordSize) {
                    continue;
                }
                wordsMap.computeIfAbsent(word.length(), integer -> new HashSet<>())
                        .add(word);
            }
            return wordsMap;
        }

        /**
         * Prefix tree over the dictionary; a path from the root exists exactly when some inserted
         * word, read over its letters A to Z, starts with that sequence.
         */
        private static class WordleTrie {
            private final TrieNode root = new TrieNode();

            WordleTrie(Set<String> dictionary) {
                for (String word : dictionary) {
                    insert(word);
                }
            }

            private void insert(String word) {
                TrieNode current = root;
                for (char c : word.toCharArray()) {
                    // Characters outside A to Z are skipped, so only uppercase letters make up the
                    // stored paths.
                    if (c < 'A' || c > 'Z') {
                        continue;
                    }
                    int index = c - 'A';
                    if (current.children[index] == null) {
                        current.children[index] = new TrieNode();
                    }
                    current = current.children[index];
                }
            }

            /**
             * Walks one child per letter; the first missing child means no dictionary word has
             * this prefix.
             */
            boolean hasPrefix(String prefix) {
                TrieNode current = root;
                for (char c : prefix.toCharArray()) {
                    int index = c - 'A';
                    if ((current = current.children[index]) == null) {
                        return false;
                    }
                }
                return true;
            }

            private static class TrieNode {
                /**
                 * One slot per letter A to Z, indexed by c - 'A'.
                 */
                TrieNode[] children = new TrieNode[26];
            }
        }
    }
}
