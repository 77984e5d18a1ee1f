/*
 * Plays one poem. initialize takes the missing words chosen by LostText, builds a button for each
 * proposed word, then renders the poem and starts the game. Each tap is checked against the
 * missing word at index currentWord, the one progress counter that both showPoem and onWordTapped
 * read. A right tap advances the counter and redraws the poem, so the words must be found in text
 * order. The game ends 1.2 s after the last word, or at once when the poem has no missing word.
 */
package com.teltano.games.legacy.games.lostpoem.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.lostpoem.models.LostText;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LOST_POEM: the chosen poem is shown with some words missing; the player puts them back in the
 * order of the text by tapping them among the proposed words (the missing words, plus decoys on the
 * higher levels). A right word takes its place in colour, a wrong one is counted as a mistake.
 */
public class PoemActivity extends GameActivity {

    /**
     * Captures the text inside a pair of brackets; LostText uses the same pattern, so bracket
     * indexes here line up with its missing flags.
     */
    private static final Pattern MISSING_WORD = Pattern.compile("\\[([^\\]]+)\\]");

    private LostText text;
    private TextView poemTextView;
    private FlexboxLayout wordsLayout;
    private List<String> missingWords;
    /**
     * Index in missingWords of the next word to find; it equals missingWords.size() once all are
     * found.
     */
    private int currentWord;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (doFinish) return;
        setContentView(R.layout.game_lostpoem_layout);

        text = LostText.getSelectedText();
        // Without a selected poem the activity quits with a message and initialize never runs.
        if (text == null) {
            quitCurrentActivity(getString(R.string.poem_not_found));
            return;
        }
        poemTextView = findViewById(R.id.lostpoem_text);
        wordsLayout = findViewById(R.id.lostpoem_words);
        initialize();
    }

    @Override
    protected void initialize() {
        gameMode = Game.currentGame.mode;
        missingWords = text.getMissingWords();
        // One challenge per missing word.
        nbChallenges = missingWords.size();
        currentWord = 0;

        TextView titleTextView = findViewById(R.id.lostpoem_title);
        // Shows the title alone when the author is null, otherwise "title - author".
        titleTextView.setText(text.getAuthor() == null ? text.getTitle() : text.getTitle() + " - " + text.getAuthor());

        // the proposed words: the missing ones and, on the higher levels, decoys of the other poems
        ArrayList<String> proposals = new ArrayList<>(missingWords);
        // Decoys are bracketed words from the other loaded poems, each taken once and never equal
        // to a missing word; fewer than nbDecoys are used when the other poems offer fewer.
        int nbDecoys = Tools.intResourceArray(this, R.string.lost_poem_nb_decoys)[Game.currentGame.level - 1];
        ArrayList<String> decoys = new ArrayList<>();
        for (LostText other : LostText.getTexts()) {
            if (other.getId().equals(text.getId())) continue;
            for (String w : other.getCandidateWords()) {
                if (!proposals.contains(w) && !decoys.contains(w)) decoys.add(w);
            }
        }
        Collections.shuffle(decoys);
        proposals.addAll(decoys.subList(0, Math.min(nbDecoys, decoys.size())));
        // Missing words and decoys are shuffled together so the button order gives no hint. A word
        // missing twice gets two buttons, because proposals copies missingWords with its repeats.
        Collections.shuffle(proposals);

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (String word : proposals) {
            Button button = new Button(this);
            button.setAllCaps(false);
            button.setText(word);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            // Each listener keeps its own button and word, so a tap changes only that button.
            button.setOnClickListener(v -> onWordTapped(button, word));
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            wordsLayout.addView(button, lp);
        }

        showPoem();
        startGame();
        // With no missing word there is nothing to tap, so the game ends right after it starts.
        if (missingWords.isEmpty()) endGame();
    }

    /** The poem with the words put back in colour, the word to find marked, the others blank. */
    private void showPoem() {
        StringBuilder html = new StringBuilder();
        // bracket counts every bracketed word across all lines, as isMissing indexes them; missing
        // counts only the missing ones and is compared with currentWord. For example, with
        // currentWord 1 the first missing word is shown in colour, the second as [ ? ] and the
        // rest as blanks.
        int bracket = 0;
        int missing = 0;
        for (String line : text.getLines()) {
            Matcher m = MISSING_WORD.matcher(line);
            int last = 0;
            while (m.find()) {
                // Text between the brackets is HTML-encoded, so characters such as < or & in the
                // poem appear as written.
                html.append(TextUtils.htmlEncode(line.substring(last, m.start())));
                String word = m.group(1);
                if (text.isMissing(bracket)) {
                    if (missing < currentWord) {
                        html.append("<font color='#").append(LostText.getColor()).append("'><b>")
                                .append(TextUtils.htmlEncode(word)).append("</b></font>");
                    } else if (missing == currentWord) {
                        html.append("<font color='#E65100'><b>[ ? ]</b></font>");
                    } else {
                        html.append("_____");
                    }
                    missing++;
                } else {
                    html.append(TextUtils.htmlEncode(word));
                }
                bracket++;
                last = m.end();
            }
            // Appends the rest of the line after the last bracket, then a line break.
            html.append(TextUtils.htmlEncode(line.substring(last))).append("<br/>");
        }
        poemTextView.setText(Html.fromHtml(html.toString()));
    }

    private void onWordTapped(Button button, String word) {
        // Ignores taps after the game ends, and taps during the 1.2 s between the last right word
        // and endGame.
        if (isGameOver || currentWord >= missingWords.size()) return;
        if (word.equals(missingWords.get(currentWord))) {
            nbRightAnswers++;
            currentWord++;
            // A used button is disabled and dimmed so the same copy of a word can't be tapped
            // again.
            button.setEnabled(false);
            button.setAlpha(0.3f);
            showPoem();
            if (currentWord >= missingWords.size()) {
                handler.postDelayed(this::endGame, 1200);
            }
        } else {
            // A wrong tap counts as a mistake, turns the button red for 600 ms and leaves
            // currentWord unchanged.
            nbWrongAnswers++;
            button.setTextColor(Color.RED);
            handler.postDelayed(() -> button.setTextColor(Color.BLACK), 600);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending end-of-game and colour-reset tasks.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void calculScore() {
        super.calculScore();
        gameScore.setScores(nbRightAnswers, nbWrongAnswers);
        // The poem id is stored with the score.
        gameScore.setExtraData(text.getId());
        gameParams.setNbChallenges(nbChallenges);
    }

    @Override
    protected int calcPerformance() {
        // Performance is the number of words put back; mistakes don't reduce it.
        return nbRightAnswers;
    }
}
