package com.teltano.games.legacy.games.wordle.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.wordle.adapters.WordleAdapter;
import com.teltano.games.legacy.games.wordle.models.LineVector;
import com.teltano.games.legacy.games.wordle.models.WordleLineModeGridGenerator;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.StimartTextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activité gérant le mode ligne du jeu Wordle.
 */
public class WordleLineModeActivity extends WordleActivity {

    private Set<String> solutions;
    private String wordsCategory;
    private ColorizableButton showHints;

    LineVector vector = LineVector.NONE;
    boolean isDiagonalLevel;

    @Override
    protected void initialize() {
        super.initialize();
        // The resource holds one comma-separated boolean per level, and level N reads entry N-1.
        // The list therefore needs at least as many entries as there are levels. Any entry other
        // than "true" (in any case) parses as false.
        isDiagonalLevel = Boolean.parseBoolean(getString(R.string.wordle_use_digonal_by_level).split(",")[Game.currentGame.level - 1]);
    }


    /**
     * Identifie les différentes vues du système
     */
    @Override
    void getAllViewsAndLayouts() {
        super.getAllViewsAndLayouts();

        bottomLayout.setGravity(Gravity.CENTER);
        findViewById(R.id.wordle_line_mode_scrollable_hint_view).setVisibility(View.VISIBLE);
        showHints = findViewById(R.id.wordle_hint_button);
        showHints.setVisibility(View.VISIBLE);
    }

    /**
     * Démarre le jeu et redessine les lignes des mots déjà trouvés
     */
    @Override
    protected void startGame() {
        super.startGame();
        canvasView.updateDrawLineWordsFound(answersIndexes);
    }

    /**
     * Calcule du score à la fin du jeu
     */
    @Override
    public void calculScore() {
        super.calculScore();
        nbRightAnswers = answers.size();
        // Every word not found counts as wrong. For example, 7 found gives 3 wrong.
        nbWrongAnswers = 10 - nbRightAnswers; //Nombre maximal de mots à trouver
        gameScore.setScores(nbRightAnswers, nbWrongAnswers);
        // The third score carries how many times the full list was revealed.
        gameScore.setScore3(nbClues);
        gameScore.setGameMode(Game.currentGame.mode);
        gameParams.setNbRightAnswers(nbRightAnswers);
        gameParams.setNbWrongAnswers(nbWrongAnswers);
        gameParams.setClues(nbClues);
        gameParams.setNbChallenges(nbRightAnswers);
    }

    /**
     * Initialise la grille du jeu sans étirement des colonnes
     */
    @Override
    void initializeGrid() {
        super.initializeGrid();
        gridView.setStretchMode(GridView.NO_STRETCH);
    }

    /**
     * Prépare le jeu de wordle avec le thème et les mots à trouver
     */
    @Override
    void setNewGame() {
        super.setNewGame();
        // The word list and category come from the generator only after the base setup has
        // produced it.
        solutions = wordleGridGenerator.getWordList();
        wordsCategory = wordleGridGenerator.getWordsCategory();
    }

    /**
     * Initialisation des différentes vues, notamment la liste de mots à trouver
     */
    @Override
    void initializeViews() {
        hintLayout.setBackgroundResource(R.drawable.wordle_rounded_shape_with_transparent_back);
        super.initializeViews();
        drawHintsView();//Dessiner la liste de mots à trouver
    }

    /**
     * Récupère le thème des mots du niveau courant
     *
     * @return le thème des mots à trouver
     */
    @Override
    String getWordsCategory() {
        Log.i("WordleGameActivity", "hintTheme : " + wordsCategory);
        return wordsCategory;
    }

    @Override
    void setWordsCategory(String cat) {
        Log.i("WordleGameActivity", "wordsCategory : " + cat);
        wordsCategory = cat;
    }

    /**
     * Remet la page de jeu à l'état initial et réinitialise le vecteur de sélection
     *
     * @param wordleAdapter pour réinitialiser adapter avec le nouveau jeu
     * @param hintLabel     pour mettre à jour le label de la liste de mots à trouver
     */
    @Override
    void resetGameScreen(WordleAdapter wordleAdapter, TextView hintLabel) {
        super.resetGameScreen(wordleAdapter, hintLabel);
        // Without this reset, the next drag would stay locked to the direction of the previous
        // word.
        vector = LineVector.NONE;

    }

    @Override
    int getGridWidth() {
        // The width is the cells, plus nbCols - 1 gaps, plus three column paddings. For example,
        // 100 px cells, 5 columns, padding 10 and gap 15 give 500 + 30 + 60 = 590.
        return UI_CELL_SIZE * nbCols + getColPadding() * 3 + getHorizontalGridSpace() * (nbCols - 1);
    }

    @Override
    int getGridHeight() {
        return UI_CELL_SIZE * nbRows + getRowPadding() * 3 + getVerticalGridSpace() * (nbRows - 1);
    }

    @Override
    int getUiCellSize() {
        // Cell size comes from five sixths of the screen height divided by the column count, with
        // integer division after the cast. For example, height 1200 with 10 columns gives 1000 /
        // 10 = 100 px.
        return (int) (SCREEN_HEIGHT - SCREEN_HEIGHT / 6f) / nbCols;
    }

    @Override
    int getHorizontalGridSpace() {
        // The gap is 1.5 times the padding, truncated. For example, 7 gives 10.
        return (int) (paddingPixel * 1.5);
    }

    @Override
    int getVerticalGridSpace() {
        return paddingPixel;
    }

    @Override
    int getRowPadding() {
        return paddingPixel;
    }

    @Override
    int getColPadding() {
        // Padding is scaled by the display density and truncated. For example, 8 at density 2.0
        // gives 16.
        return (int) (this.paddingPixel * getResources().getDisplayMetrics().density);
    }

    /**
     * Donne sa largeur à la vue de liste de mots à trouver
     *
     * @return la largeur de la vue de liste de mots à trouver
     */
    @Override
    int getHintViewWidth() {
        return getResources().getDimensionPixelSize(R.dimen.wordle_line_mode_hint_view_width);
    }

    /**
     * Donne sa hauteur à la vue de liste de mots à trouver
     *
     * @return la hauteur de la vue de liste de mots à trouver
     */
    @Override
    int getHintViewHeight() {
        // The hint column fills the screen height minus the same margin at the top and bottom.
        return SCREEN_HEIGHT - getHintViewMargin() * 2;
    }

    /**
     * Donne sa marge, qui correspond à défaut + la barre d'affichage du mode, la barre contient la
     * règle pour quick et le nombre d'essais possible en mode careful
     *
     * @return la marge de la vue de liste de mots à trouver
     */
    @Override
    int getHintViewMargin() {
        // The margin adds the mode bar height, so the hint column starts below the rule text.
        return defaultMargin + getResources().getDimensionPixelSize(R.dimen.wordle_text_view_height);
    }

    @Override
    int getMaxPointLength() {
        return getResources().getInteger(R.integer.wordle_line_mode_max_rule_length);
    }


    /**
     * Défini la position de la zone d’indication du temps écoulé
     *
     * @return la marge gauche de la zone du timer, égale à la largeur de la liste de mots
     */
    @Override
    int getClockLeftMargin() {

        // The timer starts where the hint column ends, because it uses the same dimension as
        // getHintViewWidth.
        return getResources().getDimensionPixelSize(R.dimen.wordle_line_mode_hint_view_width);

    }

    /**
     * Vérifie si un mot proposé est dans la liste des solutions du niveau
     *
     * @param word le mot à vérifier
     * @return true si le mot est trouvé, false sinon
     */
    @Override
    boolean isValidateWord(String word) {
        Log.i("WordleGameActivity", "word to validate " + word);
        // Matching is exact and case-sensitive. solutions must be set by setNewGame or
        // setSolutionWords before any word is checked.
        return solutions.contains(word);
    }


    /**
     * Vérifie si le jeu est terminé, c'est-à-dire si tous les mots sont trouvés ou si l'utilisateur
     * a un nombre d'essais restant nul (en mode careful)
     *
     * @return true si le jeu est terminé, false sinon
     */
    @Override
    boolean isGameFinished() {
        // The game ends at 10 found words in any mode. In careful mode it also ends once the
        // remaining tries reach zero or below.
        return answers.size() == 10 || (Game.currentGame.mode.equals("careful") && (maxTryCount - nbBadAnswers <= 0));
    }

    /**
     * Dessine le contenu de liste de mots à trouver dans la vue à l'intérieur du layout sur la gauche
     * du système
     *
     * @param hints la liste de mots à trouver
     */
    private void drawHintsView(Set<String> hints) {

        int padding = getResources().getDimensionPixelSize(R.dimen.wordle_hint_padding);

        StimartTextView mainTextView = new StimartTextView(this);

        mainTextView.setText(wordsCategory);

        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.wordle_hint_answer_font_size));
        Log.i("WordleGameActivity", "hint font size : " + getResources().getDimensionPixelSize(R.dimen.wordle_hint_answer_font_size));
        mainTextView.setPadding(0, padding, 0, padding);

        mainTextView.setGravity(Gravity.CENTER);
        mainTextView.setTypeface(null, Typeface.BOLD);
        hintsLayout.addView(mainTextView);
        Log.i("WordleGameActivity", "hint font size : " + getResources().getDimensionPixelSize(R.dimen.wordle_hint_answer_font_size));

        // Words appear in the set's iteration order. For the HashSet built in setSolutionWords,
        // that order is unspecified.
        for (String word : hints) {

            TextView hitText = new TextView(this);
            hitText.setText(word);
            hitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.wordle_hint_answer_font_size));
            hitText.setPadding(getResources().getDimensionPixelSize(R.dimen.wordle_line_mode_hint_left_space), padding, 0, padding);

            // Found words turn green and the rest stay black, so a revealed full list still shows
            // progress.
            hitText.setTextColor(answers.contains(word) ? getResources().getColor(R.color.mood_green) : Color.BLACK);
            hintsLayout.addView(hitText);
        }


        // The button is raised after the list views are added so it keeps being drawn on top of
        // them.
        showHints.bringToFront();
    }

    /**
     * Affiche le contenu de liste de mots à trouver selon le niveau de jeu.
     */
    @Override
    void drawHintsView() {

        showHints.configureReviewButton();

        // On level 1 every word to find is listed from the start. On later levels only the words
        // already found appear until the button is pressed.
        drawHintsView(Game.currentGame.level == 1 ? solutions : answers);//Si le niveau est 1 on visualise directement la liste de mots à trouver

        // Every click adds a clue, even when the full list is already on screen.
        showHints.setOnClickListener((View view) -> {//Le bouton affiche la liste complète des mots à trouver, compté comme indice

            Log.i("WordleGameActivity", "click!");
            // drawHintsView only appends views, so the layout is cleared first to avoid listing
            // the words twice.
            hintsLayout.removeAllViews();
            drawHintsView(solutions);
            nbClues++;
        });
    }

    /**
     * Défini le générateur de grille adapté au mode line
     */
    @Override
    void setWordleGridGenerator() {
        wordleGridGenerator = new WordleLineModeGridGenerator(this);
    }

    @Override
    void setSolutionWords(JSONArray hintArray) throws JSONException {
        Log.i("WordleGameActivity", "solutions : " + hintArray);
        // This replaces any list taken from the generator, and duplicate entries in the array
        // collapse into one.
        solutions = new HashSet<>();
        for (int i = 0; i < hintArray.length(); i++) {
            solutions.add(hintArray.getString(i));
        }
    }

    @Override
    void doIfValidate() {
        // The list is rebuilt from found words on every level, which replaces a full list shown
        // earlier.
        hintsLayout.removeAllViews();
        drawHintsView(answers);
    }

    @Override
    void doIfNotFound(String string) {
        addTimeRemaining(string);
        answers.add(string);
        // The entry appended here is what updateDrawLineWordsFound redraws after every grid
        // update, so the found word stays marked.
        answersIndexes.add(List.copyOf(indexesPassed));
        SoundsManager.getInstance().playSoundForCorrectAnswer();
    }

    @Override
    Set<String> getSolutionWords() {
        return solutions;
    }

    @Override
    String getRuleText() {
        // Quick mode shows the count of found words. Other modes show the tries left, with the
        // plural form picked from that same count.
        if (Game.currentGame.mode.equals("quick"))
            return String.format(getString(R.string.wordle_word_count), answers.size());//La règle affichée dépend du mode
        else
            return getResources().getQuantityString(R.plurals.wordle_try_count, maxTryCount - nbBadAnswers, maxTryCount - nbBadAnswers);
    }

    @Override
    RelativeLayout.LayoutParams getTimerViewParams(int leftMargin) {
        int frameWidth = getResources().getDimensionPixelSize(R.dimen.wordle_clock_size);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, frameWidth);

        params.setMargins(leftMargin, defaultMargin, 0, 0);
        return params;
    }

    @Override
    RelativeLayout.LayoutParams getBottomParams() {
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.wordle_text_view_width),
                getResources().getDimensionPixelSize(R.dimen.wordle_text_view_height));

        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.bottomMargin = defaultMargin;
        return bottomParams;
    }

    @Override
    RelativeLayout.LayoutParams getHintLayoutParams(int clockHeight, int bottomHeight) {
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(getHintViewWidth(), getHintViewHeight());
        hintParams.setMargins(defaultMargin, getHintViewMargin(), defaultMargin, 0);

        return hintParams;
    }

    @Override
    RelativeLayout.LayoutParams getRuleParams(int frameHeight, int ruleWidth) {
        RelativeLayout.LayoutParams ruleParams = new RelativeLayout.LayoutParams(ruleWidth, frameHeight);
        ruleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ruleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ruleParams.setMargins(0, defaultMargin, 0, 0);
        return ruleParams;
    }

    @Override
    void setRuleParams(RelativeLayout.LayoutParams ruleParams, StimartTextView ruleText) {
        ruleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ruleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ruleParams.setMargins(0, defaultMargin, 0, 0);
        ruleText.setLayoutParams(ruleParams);
    }

    @Override
    LinearLayout getHintsLayout() {
        return findViewById(R.id.wordle_line_mode_hints_layout);
    }

    @Override
    View.OnTouchListener onTouchListener(WordleAdapter adapter, int $numCase) {
        // A new listener is created on each call, but all drag state lives on the activity, so
        // every instance shares it.
        return new WordleLineOnTouchListener(this);
    }

}
