package com.teltano.games.legacy.games.hangman;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Words of a word file (one word per line, as hangman.txt of the downloaded resources) whose length
 * is between minLen and maxLen.
 */
public class WordsProvider {
    private final ArrayList<String> words = new ArrayList<>();

    public WordsProvider(String path, int maxLen, int minLen) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String word = line.trim();
                if (word.length() >= minLen && word.length() <= maxLen && !words.contains(word)) {
                    words.add(word);
                }
            }
        }
        if (words.isEmpty()) {
            throw new IOException("No word of " + minLen + " to " + maxLen + " letters in " + path);
        }
    }

    /** n different words at random (fewer when the file has fewer). */
    public ArrayList<String> getWordList(int n) {
        return getNewWordList(n, new ArrayList<>());
    }

    /** n different words at random, none of them in exclude (fewer when there are not enough). */
    public ArrayList<String> getNewWordList(int n, ArrayList<String> exclude) {
        ArrayList<String> candidates = new ArrayList<>(words);
        candidates.removeAll(exclude);
        Collections.shuffle(candidates);
        return new ArrayList<>(candidates.subList(0, Math.min(n, candidates.size())));
    }
}
