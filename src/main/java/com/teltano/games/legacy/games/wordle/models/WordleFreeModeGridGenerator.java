/*
 * Builds a free-mode grid by giving every cell a random letter, then keeps only the dictionary
 * words whose letters all appear somewhere in the grid. generateGrid must call fillGrid before
 * reading the dictionary, because the filter depends on the set of letters fillGrid left unplaced.
 * Letter counts and positions are not checked, only presence.
 */
package com.teltano.games.legacy.games.wordle.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class WordleFreeModeGridGenerator extends WordleGridGenerator {

    /**
     * Filled with A to Z at the start of each fillGrid, then loses each letter that it places, so
     * every grid starts again from the whole alphabet.
     */
    private final Set<Character> unused = new HashSet<>();

    public WordleFreeModeGridGenerator(Context context){
        super(context);
    }

    @Override
    protected void fillGrid() {

        unused.clear();
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for(Character c : alphabet.toCharArray()){
            unused.add(c);
        }

        for (int i = 0 ; i < wordleGrid.getNbCells(); i++){

            // A weighted pool of 44 characters. A appears 4 times, so it is drawn with probability
            // 4/44; D appears twice, giving 2/44; B appears once, giving 1/44.
            String s = "ABCDEFGHIJKLMNOPQRSTUVWXYZAEIOUAEIOUAEIOUDGM";
            final char c = s.charAt(random.nextInt(s.length()));
            wordleGrid.setCell(i, c);
            // Removing a letter that is already absent is harmless, so repeated letters need no
            // check.
            unused.remove(c);
        }
    }

    @Override
    public WordleGrid generateGrid() {
        Log.i(TAG, "execute generateFreeModeGrid");

        wordleGrid.declareFreeGrid();
        fillGrid();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.full_dictionary_fr)))) {

            // Each call replaces the previous word list rather than adding to it.
            wordList = new HashSet<>();

            String s;

            while ((s = bufferedReader.readLine()) != null) {

                boolean found = true;
                // A line is rejected if it holds any letter missing from the grid. The test runs
                // on the untrimmed line, but the stored word is trimmed.
                for(char c : unused){
                    if(s.contains(String.valueOf(c))){
                        found = false;
                    }
                }

                if(found){
                    wordList.add(s.trim());
                }
            }

            Log.i(TAG, "read words : " + wordList.stream().collect(Collectors.joining(",")));

        } catch (IOException e) {
            Log.e(TAG, "File not found");
            // The IOException is rethrown unchecked, so generateGrid returns no grid when the
            // resource cannot be read.
            throw new RuntimeException(e);
        }
        Log.i(TAG, "finished generateFreeModeGrid");
        return wordleGrid;
    }
}
