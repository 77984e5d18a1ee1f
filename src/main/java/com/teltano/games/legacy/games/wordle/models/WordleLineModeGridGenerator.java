/*
 * Builds a line mode grid. generateGrid reads the level's diagonal flag, then loads candidate
 * words no longer than the grid side. It then clears the grid and places shuffled candidates with
 * placeWord, repeating until ten are in or the tries run out, and finally fills the remaining
 * empty cells with random letters. The grid, random source, chosen word set, used positions and
 * category are inherited fields written here; readThemeWords also sets wordsCategory. Words come
 * from the downloaded syllabus file, or from a bundled raw resource when that file cannot be read.
 */
package com.teltano.games.legacy.games.wordle.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Line mode: the words of one theme of syllabus.json are hidden in straight lines of the grid
 * (diagonals too on the levels of wordle_use_digonal_by_level), the other cells get random
 * letters.
 */
public class WordleLineModeGridGenerator extends WordleGridGenerator {

    /** Number of words hidden in a line mode grid. */
    public static final int NB_WORDS = 10;
    /**
     * Checked after normalize, so "é-t-é" becoming "ETE" is kept while a two-letter word is
     * dropped.
     */
    private static final int MIN_WORD_LENGTH = 3;
    /**
     * With fewer than ten distinct candidates no attempt can succeed, so all tries run and the
     * last partial grid is kept.
     */
    private static final int MAX_TRIES = 200;
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Row and column steps of the straight directions, then of the diagonals. */
    private static final int[][] STRAIGHT = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};
    /**
     * Each pair is {rowStep, colStep}; the diagonals are only added when the level allows them.
     */
    private static final int[][] DIAGONALS = {{1, 1}, {-1, -1}, {1, -1}, {-1, 1}};

    public WordleLineModeGridGenerator(Context context) {
        super(context);
    }

    @Override
    public WordleGrid generateGrid() {
        Log.i(TAG, "execute generateLineModeGrid");
        // The list is indexed by level - 1, so level 1 reads the first entry; any entry other than
        // "true" (case ignored) turns diagonals off, and a level past the list's end throws
        // ArrayIndexOutOfBoundsException.
        boolean diagonals = Boolean.parseBoolean(context.getString(R.string.wordle_use_digonal_by_level)
                .split(",")[Game.currentGame.level - 1].trim());
        List<String> candidates = readThemeWords(wordleGrid.getNbCols());

        // A grid that cannot hold ten words of the theme is drawn again from empty.
        for (int attempt = 0; attempt < MAX_TRIES; attempt++) {
            // Each attempt starts from an empty grid and empty usedPositions, so letters left by a
            // failed attempt cannot block the next one.
            clearGrid();
            Collections.shuffle(candidates, random);
            wordList = new LinkedHashSet<>();
            for (String word : candidates) {
                if (wordList.size() == NB_WORDS) {
                    break;
                }
                if (!wordList.contains(word) && placeWord(word, diagonals)) {
                    wordList.add(word);
                }
            }
            // Stops at the first attempt with ten words; otherwise, after MAX_TRIES, the last
            // attempt's words stay in the grid and in wordList.
            if (wordList.size() == NB_WORDS) {
                break;
            }
        }
        // Filling comes only after the loop, so random letters never take part in the fit test of
        // placeWord.
        fillGrid();
        Log.i(TAG, "words of " + wordsCategory + " : " + wordList);
        return wordleGrid;
    }

    /** Random letters in the cells that hold no word. */
    @Override
    protected void fillGrid() {
        for (int i = 0; i < wordleGrid.getNbCells(); i++) {
            if (wordleGrid.isEmpty(i)) {
                wordleGrid.setCell(i, LETTERS.charAt(random.nextInt(LETTERS.length())));
            }
        }
    }

    private void clearGrid() {
        usedPositions.clear();
        for (int i = 0; i < wordleGrid.getNbCells(); i++) {
            wordleGrid.setCell(i, WordleGrid.EMPTY);
        }
    }

    /**
     * Tries the cells and directions in random order; a word may cross another one on a common
     * letter.
     */
    private boolean placeWord(String word, boolean diagonals) {
        // The grid is square, so the column count also serves as the row stride in the index
        // formula below.
        int size = wordleGrid.getNbCols();
        List<int[]> directions = new ArrayList<>();
        Collections.addAll(directions, STRAIGHT);
        if (diagonals) {
            Collections.addAll(directions, DIAGONALS);
        }
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i < wordleGrid.getNbCells(); i++) {
            starts.add(i);
        }
        // Shuffling both starts and directions makes the first fitting placement random rather
        // than always the top-left one.
        Collections.shuffle(starts, random);
        Collections.shuffle(directions, random);
        for (int start : starts) {
            for (int[] direction : directions) {
                int row = start / size;
                int col = start % size;
                // Checking the last letter's cell is enough on a straight line: with size 8, a
                // 5-letter word from cell 6 (row 0, col 6) going right would end at col 10 and is
                // skipped, while {1,-1} ends at row 4, col 2.
                int endRow = row + direction[0] * (word.length() - 1);
                int endCol = col + direction[1] * (word.length() - 1);
                if (endRow < 0 || endRow >= wordleGrid.getNbRows() || endCol < 0 || endCol >= size) {
                    continue;
                }
                boolean fits = true;
                // A cell fits when it is empty or already holds the same letter, which lets words
                // cross; the loop stops at the first clash.
                for (int k = 0; k < word.length() && fits; k++) {
                    // In the example above, k = 2 along {1,-1} gives (0 + 2) * 8 + 6 - 2 = 20.
                    int index = (row + direction[0] * k) * size + col + direction[1] * k;
                    fits = wordleGrid.isEmpty(index) || wordleGrid.getCell(index) == word.charAt(k);
                }
                if (fits) {
                    // Letters are written only once the whole word fits, so a rejected try leaves
                    // the grid unchanged.
                    for (int k = 0; k < word.length(); k++) {
                        int index = (row + direction[0] * k) * size + col + direction[1] * k;
                        wordleGrid.setCell(index, word.charAt(k));
                        usedPositions.add(index);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The words (upper case, without accents) of a random theme of syllabus.json that has at least
     * ten of them fitting in the grid; sets wordsCategory. With no such theme, the words of every
     * theme are used together.
     */
    private List<String> readThemeWords(int maxLength) {
        JSONArray themes;
        try {
            // A missing or unreadable file, or JSON without a themes array, throws here and leads
            // to the fallback.
            themes = parseThemes(readFile(getFileName()));
        } catch (IOException | JSONException e) {
            // Before the resources are downloaded, the themes shipped with the syllable game.
            Log.w(TAG, "syllabus.json unreadable: " + getFileName(), e);
            // getIdentifier returns 0 when no such raw resource exists; openRawResource then
            // throws Resources.NotFoundException, which is turned into IllegalStateException
            // below.
            int rawId = context.getResources().getIdentifier("gb_syllabus", "raw", context.getPackageName());
            try {
                themes = parseThemes(readStream(context.getResources().openRawResource(rawId)));
            } catch (Exception e2) {
                throw new IllegalStateException("no syllabus themes", e2);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < themes.length(); i++) {
            order.add(i);
        }
        Collections.shuffle(order, random);
        List<String> allWords = new ArrayList<>();
        String firstCategory = null;
        for (int i : order) {
            JSONObject theme = themes.optJSONObject(i);
            if (theme == null) {
                continue;
            }
            String category = theme.optString("theme", theme.optString("category", theme.optString("name", "")));
            List<String> words = themeWords(theme, maxLength);
            // Distinct words are counted, so a theme that repeats one word ten times does not
            // qualify.
            if (new LinkedHashSet<>(words).size() >= NB_WORDS) {
                wordsCategory = category;
                return new ArrayList<>(new LinkedHashSet<>(words));
            }
            // Labels the pooled words when no theme qualifies; it is the first object theme in the
            // shuffled order.
            if (firstCategory == null) {
                firstCategory = category;
            }
            allWords.addAll(words);
        }
        wordsCategory = firstCategory;
        return new ArrayList<>(new LinkedHashSet<>(allWords));
    }

    /** Words are objects {"word", "syllables"} or strings of syllables joined by '-'. */
    private List<String> themeWords(JSONObject theme, int maxLength) {
        List<String> words = new ArrayList<>();
        JSONArray array = theme.optJSONArray("words");
        if (array == null) {
            return words;
        }
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            String word;
            if (item instanceof JSONObject) {
                JSONObject object = (JSONObject) item;
                JSONArray syllables = object.optJSONArray("syllables");
                StringBuilder joined = new StringBuilder();
                for (int s = 0; syllables != null && s < syllables.length(); s++) {
                    joined.append(syllables.optString(s));
                }
                word = object.optString("word", joined.toString());
            } else {
                word = String.valueOf(item).replace("-", "");
            }
            word = normalize(word);
            // Length is checked after normalize, since removing symbols and non-Latin letters can
            // shorten a word.
            if (word.length() >= MIN_WORD_LENGTH && word.length() <= maxLength) {
                words.add(word);
            }
        }
        return words;
    }

    /** "Éléphant" gives "ELEPHANT": upper case, accents removed, only the letters A to Z kept. */
    static String normalize(String word) {
        // NFD splits an accented letter into its base letter plus a combining mark, and \p{M}
        // removes the marks; "Garde-fou!" gives "GARDEFOU" once the next line drops the hyphen and
        // the exclamation mark.
        String plain = Normalizer.normalize(word, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Locale.ROOT keeps upper-casing the same whatever the device language is.
        return plain.toUpperCase(java.util.Locale.ROOT).replaceAll("[^A-Z]", "");
    }

    private static JSONArray parseThemes(String json) throws JSONException {
        String trimmed = json.trim();
        if (trimmed.startsWith("[")) {
            return new JSONArray(trimmed);
        }
        return new JSONObject(trimmed).getJSONArray("themes");
    }

    private static String readFile(String path) throws IOException {
        return readStream(new FileInputStream(path));
    }

    private static String readStream(InputStream in) throws IOException {
        StringBuilder content = new StringBuilder();
        // Closing the reader also closes the stream; readLine strips the line ends, so '\n' is
        // added back.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append('\n');
            }
        }
        return content.toString();
    }
}
