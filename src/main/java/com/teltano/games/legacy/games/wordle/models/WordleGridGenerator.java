/*
 * Holds the state shared by Wordle grid generators: a WordleGrid created from the context, a
 * Random, a set of used positions, a word category and a word list. Subclasses implement fillGrid
 * to place letters and generateGrid to return the grid. getFileName builds a path from the app
 * resources root, an optional bilingual prefix segment, and the fixed name syllabus.json.
 */
package com.teltano.games.legacy.games.wordle.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.AppResourcesManager;

import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

public abstract class WordleGridGenerator {
    final String TAG = WordleGridGenerator.class.getSimpleName();
    WordleGrid wordleGrid;
    final Context context;
    final Random random = new Random();

    /**
     * LinkedHashSet keeps positions in insertion order.
     */
    final Set<Integer> usedPositions = new LinkedHashSet<>();
    String wordsCategory;
    /**
     * Null until a subclass's generateGrid assigns it.
     */
    Set<String> wordList;

    public WordleGridGenerator(Context context){
        super();
        Log.i(TAG, "WordleGridGenerator constructor");
        wordleGrid = new WordleGrid(context);
        this.context = context;
        Log.i(TAG, "constructor finished");
    }

    public Set<String> getWordList(){
        return wordList;
    }

    public String getWordsCategory() {
        return wordsCategory;
    }

    String getFileName(){
        StringBuilder filePathBuilder = new StringBuilder();
        filePathBuilder.append(AppResourcesManager.getAppResourcesManager().getPathResources());
        // With a root of "/r" and a prefix "X", the path is "/r/X/syllabus.json"; with no
        // bilingual manager, it is "/r/syllabus.json".
        if(Game.getBilingualManager() != null){
            filePathBuilder.append('/')
                    .append(Game.getBilingualManager().getBilingualResourceFilePrefix(context));
        }
        filePathBuilder.append("/syllabus.json");
        return filePathBuilder.toString();
    }

    public abstract WordleGrid generateGrid();

    protected abstract void fillGrid();
}
