/*
 * Holds the state of one word search game: the letter grid, the words still to find, the path of
 * letters the player is tapping, and the colours of found words. The constructor sizes the grid
 * from the current level and has StringListGridGenerator fill it. Each tap goes through
 * letterSelected, which grows, shortens or restarts the path and then calls checkWord; a match
 * tints the path, counts the word and removes it from the list. correctGrid paints every word from
 * a placement string instead, and both painters share one cycling colour index.
 */
package com.teltano.games.legacy.games.wordsearch.models;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.Tools;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class GridOfWords {

    /**
     * Axes of a selection path, not headings: horizontal covers moving left or right, and none
     * means the path has no direction yet.
     */
    public enum direction {none, horizontal, vertical, diagonalLeftToRight, diagonalRightToLeft}
    private Letter [][] gridLetters;
    private int nbColumn;
    private int nbLines;
    /**
     * Highlight palette as colour resource ids, resolved through the Context when painting;
     * indexActualColor walks it and wraps back to 0 after the sixth entry.
     */
    private int [] colorsList = {R.color.wordsearch_color1, R.color.wordsearch_color2, R.color.wordsearch_color3,
                                R.color.wordsearch_color4, R.color.wordsearch_color5, R.color.wordsearch_color6};
    private int indexActualColor = 0;
    private ArrayList<String> wordsToFind;
    /**
     * Letters of the current path in tap order, kept in step with wordSelected, which holds their
     * characters.
     */
    private ArrayList<Letter> lettersSelected;
    private StringBuilder wordSelected = new StringBuilder();
    private direction currentDirection = direction.none;
    private Letter previousSelected = null;
    private boolean isFound = false;
    private boolean isFinished = false;
    private int nbWordsFound = 0;
    private int nbTotalWordsToFind = 0;
    private boolean hasToBeCorrected = false;

    /**
     * wordsToGridLetters replaces the list passed in with the words actually placed, so the total
     * set on the last line counts only words that fit the grid.
     */
    public GridOfWords(ArrayList<String> wordsToFind, Context context){
        this.wordsToFind = wordsToFind;
        wordsToGridLetters(context);
        lettersSelected = new ArrayList<Letter>();
        nbTotalWordsToFind = this.wordsToFind.size();
    }


    public void setHasToBeCorrected(boolean hasToBeCorrected) {
        this.hasToBeCorrected = hasToBeCorrected;
    }

    /**
     * Uses the fixed total rather than the list size, since checkWord removes found words from
     * wordsToFind.
     */
    public int getNbWordsLeft(){
        return getTotalWordsToFind() - nbWordsFound;
    }

    public int getNbWordsFound(){
        return nbWordsFound;
    }

    public ArrayList<Letter> getLettersSelected() {
        return lettersSelected;
    }

    public int getTotalWordsToFind(){return nbTotalWordsToFind;}

    public ArrayList<String> getWordsToFind() { return wordsToFind; }

    // Entries are "row,column,DIRECTION,word" separated by '|'
    public void correctGrid(String word, Context context){
        hasToBeCorrected = true;
            String[] words = word.split("\\|");
            for (String word2 : words) {
                String[] cols = word2.split(",");
                int x = Integer.parseInt(cols[0]);
                int y = Integer.parseInt(cols[1]);
                String direction = cols[2];
                String str = cols[3];

                // Steps from the start cell one cell per letter, with row as the first field and
                // column as the second, so "2,3,SOUTH_EAST,CAT" paints cells 2,3 then 3,4 then
                // 4,5.
                for (int index = 0; index < str.length(); index++) {
                    int row;
                    int column;

                    switch (direction) {
                        case "EAST":
                            row = x;
                            column = y + index;
                            break;
                        case "WEST":
                            row = x;
                            column = y - index;
                            break;
                        case "NORTH":
                            row = x - index;
                            column = y;
                            break;
                        case "SOUTH":
                            row = x + index;
                            column = y;
                            break;
                        case "SOUTH_EAST":
                            row = x + index;
                            column = y + index;
                            break;
                        case "SOUTH_WEST":
                            row = x + index;
                            column = y - index;
                            break;
                        case "NORTH_EAST":
                            row = x - index;
                            column = y + index;
                            break;
                        case "NORTH_WEST":
                            row = x - index;
                            column = y - index;
                            break;
                        default:
                            row = 0;
                            column = 0;
                            break;
                    }

                    // Blends the entry's colour into the cell rather than overwriting it, so a
                    // letter shared by two words shows a mix of both colours.
                    this.gridLetters[row][column].backgroundColor = getColorFromMultipleColor(context.getResources().getColor(
                            colorsList[indexActualColor]),
                            gridLetters[row][column].getBackgroundColor());
                }

            // Advances the colour once per entry, so each word gets the next palette colour.
            if(this.indexActualColor == this.colorsList.length - 1){
                this.indexActualColor = 0 ;
            }
            else{
                this.indexActualColor++;
            }
        }
    }

    public boolean getHasToBeCorrected(){ return hasToBeCorrected; }

    public int getNbLetters(){
        return nbColumn * nbLines;
    }

    public int getNbColumn() {
        return nbColumn;
    }

    public int getNbLines(){
        return nbLines;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public boolean isFound() {
        return isFound;
    }

    /**
     * One grid cell. Equality is by row and column only, so a lookup such as contains matches the
     * cell whatever its colour or selection state.
     */
    public class Letter{
        private Character letter;
        private int rowIndex;
        private int columnIndex;
        /**
         * Flat index row * nbColumn + column, filled in only when getLetterFromPosition fetches
         * this cell.
         */
        private int position;
        private int backgroundColor = 0;
        private boolean isSelected = false;

        private Letter(int rowIndex, int columnIndex, Character letter){
            this.rowIndex = rowIndex;
            this.columnIndex = columnIndex;
            this.letter = letter;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) { return true;}
            if(!(obj instanceof Letter)) { return false;}
            Letter letter = (Letter) obj;
            return letter.rowIndex == this.rowIndex && letter.columnIndex == this.columnIndex;
        }

        public Character getLetter(){
            return letter;
        }

        public int getPosition(){
            return position;
        }

        public int getBackgroundColor(){
            return backgroundColor;
        }

        public boolean isSelected(){
            return isSelected;
        }
    }

    /**
     * Sizes the grid from integer resource arrays indexed by level - 1, so level 1 reads the first
     * entry. It then lets the generator place words in a char grid and wraps each char in a
     * Letter.
     */
    private void wordsToGridLetters(Context context){
        nbLines = Tools.intResourceArray(context, R.string.wordsearch_grid_number_line)[Game.currentGame.level - 1] ;
        nbColumn = Tools.intResourceArray(context, R.string.wordsearch_grid_number_column)[Game.currentGame.level - 1] ;

        Log.d("Wordds", "nbLines: " + nbLines + " nbColumn " + nbColumn);
        gridLetters  =  (Letter[][]) Array.newInstance( Letter.class, nbLines, nbColumn);

        StringListGridGenerator generator = new StringListGridGenerator();
        char[][] letters = (char[][]) Array.newInstance( char.class, nbLines, nbColumn);

        wordsToFind = (ArrayList<String>) generator.setGrid(generator.getWords(context), letters);

        for(int i = 0 ; i < nbLines; i++){
            for(int j = 0 ; j < nbColumn; j++){
                Letter l = new Letter(i, j, letters[i][j]);
                gridLetters[i][j] = l;
            }
        }
    }

    /**
     * Handles one tap at a flat grid position. It returns the positions whose highlight must be
     * removed, or null when none were dropped. The first tap starts a path, tapping the last
     * letter again undoes it, and any other tap either extends the path or restarts it.
     */
    public ArrayList<Integer> letterSelected(int position, Context context) {
        Letter letterSelected = getLetterFromPosition(position);
        letterSelected.isSelected = true;
        ArrayList<Integer> deselectedPosition = null;
        if (this.previousSelected == null) {
            this.previousSelected = letterSelected;
            this.lettersSelected.add(letterSelected);
            this.wordSelected.append(letterSelected.letter);
        }
        else if (previousSelected == letterSelected) {
            letterSelected.isSelected = false;
            this.lettersSelected.remove(lettersSelected.size() - 1);
            this.wordSelected.deleteCharAt(wordSelected.length() - 1);
            if (lettersSelected.size() > 0) {
                this.previousSelected = lettersSelected.get(lettersSelected.size() - 1);
            }
            else {
                this.previousSelected = null;
            }
            deselectedPosition = new ArrayList<>();
            deselectedPosition.add(letterSelected.position);
            // Once one letter remains, no axis is fixed, so the next tap may go in any direction.
            if (lettersSelected.size() == 1) {
                this.currentDirection = direction.none;
            }
        }
        else {
            direction newDir = getDirectionFromPositions(previousSelected, letterSelected);
            // Extends only when the tapped letter is next to the previous one, not already on the
            // path, and on the path's axis (any axis while the path has one letter). Otherwise the
            // path restarts from the tapped letter, which stays selected.
            if (!((currentDirection == direction.none && newDir == direction.none) || lettersSelected.contains(letterSelected))
                    && (currentDirection == newDir || currentDirection == direction.none)) {
                currentDirection = newDir;
                lettersSelected.add(letterSelected);
                wordSelected.append(letterSelected.letter);
            }
            else {
                deselectedPosition = clearLettersSelected(letterSelected);
                wordSelected = new StringBuilder();
                wordSelected.append(letterSelected.letter);
                this.currentDirection = direction.none;
            }
            previousSelected = letterSelected;
        }
        checkWord(context);
        return deselectedPosition;
    }

    /**
     * diffX compares rows and diffY compares columns, and any step larger than one yields none.
     * For example, going from 2,2 to 3,3 gives -1 and -1, which is diagonalRightToLeft; going from
     * 2,2 to 3,1 has opposite signs, which is diagonalLeftToRight.
     */
    private direction getDirectionFromPositions(Letter previous, Letter newL) {
        if (previous == null || newL == null) {
            return direction.none;
        }
        int diffX = previous.rowIndex - newL.rowIndex;
        int diffY = previous.columnIndex - newL.columnIndex;
        if (diffX < -1 || diffX > 1 || diffY < -1 || diffY > 1) {
            return direction.none;
        }
        if(diffX == 0) {
            return direction.horizontal;
        }
        else if (diffY == 0) {
            return direction.vertical;
        }
        else if ((diffX == 1 && diffY == 1) || (diffX == -1 && diffY == -1)) {
            return direction.diagonalRightToLeft;
        }
        else {
            return direction.diagonalLeftToRight;
        }
    }

    private void checkWord(Context context) {
        // Matches ignoring case and also accepts the path read backwards, so a word may be
        // selected from either end.
        String wordReversed = new StringBuilder(this.wordSelected).reverse().toString().toUpperCase();
        for (String s : wordsToFind) {
            if (s != null && (this.wordSelected.toString().toUpperCase().equals(s.toUpperCase()) || wordReversed.equals(s.toUpperCase()))) {
                isFound = true;
                for(Letter letter : this.lettersSelected) {
                    // Tints the path with the current palette colour and clears the selected
                    // flags; the path list itself stays until resetSelection.
                    letter.backgroundColor = getColorFromMultipleColor(context.getResources().getColor(
                            colorsList[indexActualColor]),
                            letter.getBackgroundColor());
                    letter.isSelected = false;
                }
                if(this.indexActualColor == this.colorsList.length - 1){
                    this.indexActualColor = 0 ;
                }
                else{
                    this.indexActualColor++;
                }
                nbWordsFound++;
                wordsToFind.remove(s);
                Log.d("wordds", "nbWordsFound: " + nbWordsFound);
                Log.d("wordds", "wordsToFind.size(): " + wordsToFind.size());
                if (this.nbWordsFound == getTotalWordsToFind()) {
                    this.isFinished = true;
                }
                // Stopping right after removing s also keeps the for-each from iterating a list
                // that was just changed, which could throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Mixes two packed colours, where 0 stands for none: if either is 0, the other is returned.
     * Otherwise each channel is the root mean square of the two, so red 200 and 100 give
     * sqrt((40000 + 10000) / 2) = 158. Color.rgb makes the result opaque.
     */
    private int getColorFromMultipleColor(int colorToUpdate, int existingColor) {
        if (colorToUpdate == 0) {
            return existingColor;
        }
        else if (existingColor == 0) {
            return colorToUpdate;
        }
        else {
            int actRed = Color.red(colorToUpdate);
            int actGreen = Color.green(colorToUpdate);
            int actBlue = Color.blue(colorToUpdate);
            int prevRed = Color.red(existingColor);
            int prevGreen = Color.green(existingColor);
            int prevBlue = Color.blue(existingColor);
            return Color.rgb((int)Math.sqrt(((actRed * actRed) + (prevRed * prevRed)) / 2),
                    (int)Math.sqrt(((actGreen * actGreen) + (prevGreen * prevGreen)) / 2),
                    (int)Math.sqrt(((actBlue * actBlue) + (prevBlue * prevBlue)) / 2)
                    );
        }
    }

    /**
     * Clears the path so the next tap starts a new one; colours and the found-word count are kept.
     */
    public void resetSelection() {
        this.previousSelected = null;
        this.wordSelected = new StringBuilder();
        this.lettersSelected.clear();
        this.isFound = false;
        this.currentDirection = direction.none;
    }

    /**
     * Maps a flat cell index to the grid: row is position / nbColumn, column is position %
     * nbColumn. On an 8 by 8 grid, position 19 gives row 2, column 3. The index is stored on the
     * letter so deselection lists can report it.
     */
    public Letter getLetterFromPosition(int position){
        int x  = position / nbColumn;
        int y  = position % nbColumn;
        gridLetters[x][y].position = position;
        return gridLetters[x][y];
    }

    /**
     * Unselects every path letter except the given one and returns their positions, then leaves
     * the path holding just that letter.
     */
    private ArrayList<Integer> clearLettersSelected(Letter letterSelected){

        ArrayList<Integer> deselectedPosition = new ArrayList<>();

        for(Letter letter : lettersSelected){
            if (letter != letterSelected) {
                deselectedPosition.add(letter.position);
                letter.isSelected = false;
            }
        }
        currentDirection = direction.none;
        this.lettersSelected.clear();
        this.lettersSelected.add(letterSelected);
        return deselectedPosition;
    }


}
