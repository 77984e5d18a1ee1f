/*
 * Builds a word search grid for the current level. getWords draws a shuffled list of words from
 * the level's hangman word file, and setGrid writes as many of them as fit into a char grid, then
 * has Util fill the remaining cells. Each word goes through tryPlaceWord, which searches start
 * cells and directions until isValidPlacement accepts one and placeWordAt writes it. Each
 * placement is also appended to the static positionWords string, in the format
 * GridOfWords.correctGrid reads.
 */
package com.teltano.games.legacy.games.wordsearch.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.hangman.WordsProvider;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringListGridGenerator {

    /**
     * Shared by all instances because it is static. Each placed word appends its row, column,
     * direction and the word, comma separated and ended by '|'.
     */
    public static String positionWords = "";
    private String getHangmanFileName(Context context) {
        String bilingualFolder = "";
        if (Game.getBilingualManager() != null) {
            bilingualFolder = "/"+ Game.getBilingualManager().getBilingualResourceFilePrefix(context);
        }
        return AppResourcesManager.getAppResourcesManager().getPathResources() + bilingualFolder + "/hangman.txt";
    }


    /**
     * Reads the level's maximum word length and word count from resource arrays indexed by level -
     * 1. It then keeps asking the provider for the shortfall until the count is reached. If
     * reading fails, the words gathered so far, possibly none, are still shuffled and returned.
     */
    public ArrayList<String> getWords(Context context){
        int maxSizeOfWord = Tools.intResourceArray(context, R.string.wordsearch_number_max_char_word)[Game.currentGame.level - 1];

        int nbWords = Tools.intResourceArray(context, R.string.wordsearch_number_words)[Game.currentGame.level - 1];
        ArrayList<String> wordsToFind = new ArrayList<>();


        try {
            String hangmanFileName = getHangmanFileName(context);
            WordsProvider wordsProvider = new WordsProvider(hangmanFileName , maxSizeOfWord, 2);
            wordsToFind = wordsProvider.getWordList(nbWords);
            int nbGenerated =  wordsToFind.size();
            while(nbGenerated!= nbWords){
                ArrayList<String> words = wordsProvider.getNewWordList(nbWords - nbGenerated, wordsToFind);
                nbGenerated+= words.size();
                wordsToFind.addAll(words);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        Collections.shuffle(wordsToFind);
        return wordsToFind;
    }

    private void resetGrid(char[][] grid) {
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                grid[i][j] = 0;
            }
        }
    }

    public List<String> setGrid(List<String> words, char[][] grid){
        Util.sortByLength(words);
        List<String> canPlaced = new ArrayList<>();
        canPlaced.clear();
        // Placement treats char 0 as an empty cell, so the grid is cleared first.
        resetGrid(grid);
        for(String str : words){
            // A word that fits nowhere is skipped and left out of the returned list.
            if(tryPlaceWord(str, grid)) {
                canPlaced.add(str);
                Log.d("Wordds", "setGrid2: word " + str);
            }
        }
        // Runs only after every word has been placed.
        Util.fillNullCharWidthRandom(grid);

        return canPlaced;
    }

    private Direction getRandomDirection(){
        Direction des;
        while(true){
            des = Direction.values()[Util.getRandomInt() % Direction.values().length];
            if (des != Direction.NONE) {
                break;
            }
        }
        return des;
    }

    /**
     * Starts from a random direction, row and column, then scans columns and rows with
     * wrap-around, so every cell is tried for one direction before nextDirection moves on. The
     * search stops once the direction cycles back to the start. The first valid spot is written
     * and recorded; false means no spot worked in any direction visited.
     */
    private boolean tryPlaceWord(String str, char[][] grid){
        Direction beginDir = getRandomDirection();
        Direction dir = beginDir;

        while(true){
            int ox;
            int beginY = Util.getRandomInt() % grid.length;
            int y = beginY;

            while(true){
                // Each row starts from a new random column, but the inner loop still visits all
                // columns.
                ox = Util.getRandomInt() % grid[0].length ;
                int beginX = ox;
                int x = beginX;

                while(true){
                    if(isValidPlacement(y, x, dir, grid, str)){
                        placeWordAt(y, x, dir, grid, str);

                        String direction = dir.toString();
                        // y is the row and x the column, matching the order correctGrid reads.
                        positionWords = positionWords + y + "," + x + "," + direction + "," + str + "|";

                        return true;
                    }

                    x = (x + 1) % grid[0].length;
                    if(x == beginX)
                        break;
                }
                y = (y + 1) % grid.length;
                if(y == beginY)
                    break;
            }

            dir = dir.nextDirection();
            if(dir == beginDir)
                break;
        }
        return false;
    }

    /**
     * The bounds checks keep the whole word inside the grid. With 10
     * columns, a 4-letter word going east must start at column 6 or lower.
     */
    private boolean isValidPlacement(int y, int x, Direction dir,
                                     char[][] grid, String str){
        int length = str.length();

        if(dir == Direction.EAST
                && (x + length > grid[0].length))
            return false;

        if(dir == Direction.WEST
                && (x - length + 1 < 0))
            return false;

        if(dir == Direction.NORTH
                && (y - length + 1 < 0))
            return false;

        if(dir == Direction.SOUTH
                && (y + length > grid.length))
            return false;

        if(dir == Direction.SOUTH_EAST
                && (x + length > grid[0].length
                || y + length > grid.length))
            return false;

        if(dir == Direction.NORTH_WEST
                && (x - length + 1 < 0 || y - length + 1 < 0))
            return false;

        if(dir == Direction.SOUTH_WEST
                && (x - length + 1 < 0 || y + length > grid.length))
            return false;

        if(dir == Direction.NORTH_EAST
                && (x + length > grid[0].length || y - length + 1 < 0))
            return false;

        // Walks the same cells placeWordAt will write, one letter at a time.
        for(int i = 0; i < length; i++){
            char dat = grid[y][x];
            // A filled cell must already hold the same char
            if(dat != 0 && dat != str.charAt(i))
                return false;

            x += dir.xOff;
            y += dir.yOff;
        }

        return true;
    }

    /**
     * Writes without checks, so it relies on isValidPlacement having accepted the same arguments.
     */
    private void placeWordAt(int y, int x, Direction dir,
                             char[][] grid, String str){
        for(int i = 0; i < str.length(); i++){
            grid[y][x] = str.charAt(i);
            x += dir.xOff;
            y += dir.yOff;
        }
    }

}
