package com.teltano.games.legacy.games.syllabus.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.AppResourcesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The words of a syllable game: a theme and some of its words, each cut into syllables.
 * <p>
 * The themes come from syllabus.json in the downloaded resources folder (the file WORDLE's line
 * mode reads), else from the copy shipped in res/raw/gb_syllabus.json. Format: an array of themes,
 * or an object whose "themes" array holds them; a theme has a name ("theme", "category" or "name")
 * and a "words" array whose items are either {"word": "banane", "syllables": ["ba", "na", "ne"]} or
 * a string with the syllables joined by '-' ("ba-na-ne").
 */
public class SyllabusModel {
    private static final String TAG = "SyllabusModel";

    private final String category;
    private final List<String> correctWords;
    private final String[][] syllablesList;
    private final boolean[] found;

    public SyllabusModel(String category, List<String> correctWords, String[][] syllablesList) {
        this.category = category;
        this.correctWords = correctWords;
        this.syllablesList = syllablesList;
        this.found = new boolean[correctWords.size()];
    }

    /**
     * A random theme having at least nbWords words (or the largest one) and nbWords of its words
     * picked at random.
     */
    public static SyllabusModel load(Context context, int nbWords) throws JSONException {
        JSONArray themes = readThemes(context);
        Random random = new Random();
        List<Integer> candidates = new ArrayList<>();
        int largest = 0;
        for (int i = 0; i < themes.length(); i++) {
            int size = themes.getJSONObject(i).getJSONArray("words").length();
            if (size >= nbWords) candidates.add(i);
            if (size > themes.getJSONObject(largest).getJSONArray("words").length()) largest = i;
        }
        JSONObject theme = themes.getJSONObject(candidates.isEmpty() ? largest : candidates.get(random.nextInt(candidates.size())));
        String category = theme.optString("theme", theme.optString("category", theme.optString("name", "")));

        JSONArray words = theme.getJSONArray("words");
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < words.length(); i++) order.add(i);
        Collections.shuffle(order, random);
        int count = Math.min(nbWords, words.length());

        List<String> correctWords = new ArrayList<>();
        String[][] syllablesList = new String[count][];
        for (int i = 0; i < count; i++) {
            Object item = words.get(order.get(i));
            String[] syllables;
            String word;
            if (item instanceof JSONObject) {
                JSONObject wordObject = (JSONObject) item;
                JSONArray syllablesArray = wordObject.getJSONArray("syllables");
                syllables = new String[syllablesArray.length()];
                for (int s = 0; s < syllables.length; s++) syllables[s] = syllablesArray.getString(s).trim();
                word = wordObject.optString("word", String.join("", syllables));
            } else {
                syllables = item.toString().trim().split("-");
                word = String.join("", syllables);
            }
            correctWords.add(word);
            syllablesList[i] = syllables;
        }
        return new SyllabusModel(category, correctWords, syllablesList);
    }

    private static JSONArray readThemes(Context context) throws JSONException {
        String json = null;
        try {
            StringBuilder path = new StringBuilder(AppResourcesManager.getAppResourcesManager(context).getPathResources());
            if (Game.getBilingualManager() != null) {
                path.append('/').append(Game.getBilingualManager().getBilingualResourceFilePrefix(context));
            }
            path.append("/syllabus.json");
            File file = new File(path.toString());
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    json = read(in);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "No downloaded syllabus.json", e);
        }
        JSONArray themes = null;
        if (json != null) {
            try {
                themes = parseThemes(json);
            } catch (JSONException e) {
                Log.w(TAG, "Unreadable downloaded syllabus.json", e);
            }
        }
        if (themes == null || themes.length() == 0) {
            try (InputStream in = context.getResources().openRawResource(R.raw.gb_syllabus)) {
                themes = parseThemes(read(in));
            } catch (IOException e) {
                throw new JSONException("syllabus data unreadable: " + e.getMessage());
            }
        }
        return themes;
    }

    private static JSONArray parseThemes(String json) throws JSONException {
        String trimmed = json.trim();
        if (trimmed.startsWith("[")) return new JSONArray(trimmed);
        return new JSONObject(trimmed).getJSONArray("themes");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public String getCategory() {
        return category;
    }

    /**
     * Every syllable of every word, shuffled.
     */
    public ArrayList<String> getAllRandomSyllables() {
        ArrayList<String> all = new ArrayList<>();
        for (String[] syllables : syllablesList) Collections.addAll(all, syllables);
        Collections.shuffle(all);
        return all;
    }

    public List<String> getCorrectWords() {
        return correctWords;
    }

    /**
     * The largest number of syllables of a word.
     */
    public int getNbMaxSyllables() {
        int max = 0;
        for (String[] syllables : syllablesList) max = Math.max(max, syllables.length);
        return max;
    }

    /**
     * The syllables of each word, in the order of getCorrectWords().
     */
    public String[][] getSyllablesList() {
        return syllablesList;
    }

    /**
     * Accepts a word built by the player: the index of the not yet found word it spells (which is
     * then marked found), or -1. The word matches as written, or once its spaces are left out.
     */
    public int checkAnswerInt(String word) {
        String answer = normalize(word);
        String answerWithoutSpaces = answer.replace(" ", "");
        for (int i = 0; i < correctWords.size(); i++) {
            if (found[i]) continue;
            String expected = normalize(correctWords.get(i));
            String joined = normalize(String.join("", syllablesList[i]));
            if (answer.equals(expected) || answerWithoutSpaces.equals(joined) || answerWithoutSpaces.equals(expected.replace(" ", ""))) {
                found[i] = true;
                return i;
            }
        }
        return -1;
    }

    public boolean isAllWordsFound() {
        for (boolean wordFound : found) {
            if (!wordFound) return false;
        }
        return true;
    }

    private static String normalize(String text) {
        return text.trim().toLowerCase(Locale.ROOT);
    }
}
