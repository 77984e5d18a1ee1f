package com.teltano.games.legacy.games.wordsearch.models;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Helpers of the word-search grid generator.
 */
public class Util {
    private static final Random RANDOM = new Random();

    private Util() {
    }

    /** Longest words first, so they are placed while the grid is still empty. */
    public static void sortByLength(List<String> words) {
        Collections.sort(words, (a, b) -> Integer.compare(b.length(), a.length()));
    }

    /** Fills the empty cells (char 0) with random capital letters. */
    public static void fillNullCharWidthRandom(char[][] grid) {
        for (char[] row : grid) {
            for (int x = 0; x < row.length; x++) {
                if (row[x] == 0) row[x] = (char) ('A' + RANDOM.nextInt(26));
            }
        }
    }

    /** A random non-negative int. */
    public static int getRandomInt() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }
}
