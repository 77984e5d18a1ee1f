/*
 * Builds a game sequence of alphabet indexes in which a random number of short runs, each stepping
 * by one up or down, is hidden among random filler values, then walks a cursor over it. The
 * constructor fixes the alphabet, the order mode and the run length. generateAndInitSequence must
 * run before any cursor or representation method, because those read the sequence list and the run
 * positions it fills. Callers then advance with goToNextSequenceEntry or
 * skipCurrentSeriesAndGoToNextSequenceEntry, ask whether the cursor is at the end or inside a run,
 * and render either a trailing window or the current entry through the chosen alphabet.
 */
package com.teltano.games.legacy.games.sequence;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class SequenceGenerator {
    private String tag = SequenceGenerator.class.getSimpleName();

    /**
     * Maps each integer value in the sequence to its display string; both alphabets have 26
     * entries, so valid values are 0 to 25.
     */
    private String[] usedAlphabet;
    private static final String[] LETTERS_ALPHABET = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final String[] NUMBERS_ALPHABET = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25"};

    private static final int MIN_NUMBER_OF_SERIES = 3;
    private static final int MAX_NUMBER_OF_SERIES = 6;

    private static final int RANGE_FOR_SERIES_PLACEMENT = 4; // between one and this value (exclusive) fillers are added in between series

    enum SeriesOrder {
        ONLY_ASCENDING,
        ONLY_DESCENDING,
        ASCENDING_AND_DESCENDING_MIXED
    }
    private SeriesOrder usedSeriesOrder;

    /**
     * Holds one entry per run, in creation order, which is also the order of placement; the cursor
     * queries scan this list to classify the current index.
     */
    private ArrayList<SequenceSeries> allSeriesInTheSequence = new ArrayList<>();
    private ArrayList<Integer> currentSequence;
    /**
     * Indexes into currentSequence and only moves forward; reaching the list size means the
     * sequence is over.
     */
    private int currentEntryIndex = 0;

    private int lengthOfSingleSequence;

    private int numberOfSeriesInSequence;

    private final Random random = new Random();

    private int gameTypeIndex;

    /**
     * gameTypeIndex 0 selects numbers and any other value selects letters; nothing is generated
     * until generateAndInitSequence is called.
     */
    public SequenceGenerator(int gameTypeIndex, int orderTypeIndex, int lengthOfSingleSequence) {
        this.usedAlphabet = (gameTypeIndex == 0) ? NUMBERS_ALPHABET : LETTERS_ALPHABET;
        this.usedSeriesOrder = convertOrderIndexToOrderType(orderTypeIndex);
        this.lengthOfSingleSequence = lengthOfSingleSequence;
        this.gameTypeIndex = gameTypeIndex;
    }

    public int getNumberOfSeriesInSequence() {
        return this.numberOfSeriesInSequence;
    }

    /**
     * Index 1 gives descending and 2 gives mixed; every other value, including negatives, falls
     * back to ascending.
     */
    private SeriesOrder convertOrderIndexToOrderType(int orderTypeIndex) {
        SeriesOrder seriesOrder = SeriesOrder.ONLY_ASCENDING;
        if (orderTypeIndex == 1) {
            seriesOrder = SeriesOrder.ONLY_DESCENDING;
        }
        else if (orderTypeIndex == 2) {
            seriesOrder = SeriesOrder.ASCENDING_AND_DESCENDING_MIXED;
        }
        return seriesOrder;
    }

    /**
     * Draws the run count, creates that many runs, then lays them out with fillers into
     * currentSequence and records the positions of each run.
     */
    public void generateAndInitSequence() {
        // set number of series
        this.numberOfSeriesInSequence = getTotalNumberOfSeries();

        // generate series
        for (int i = 0; i < this.numberOfSeriesInSequence; i++) {
            createSeriesForSequence();
        }

        // place series in sequence
        placeSeriesInSequenceWithFillers();
    }

    /**
     * Picks a direction from the order mode, then redraws the start until the whole run fits in
     * the alphabet. lengthOfSingleSequence must be at most 25, otherwise neither retry loop can
     * finish.
     */
    private void createSeriesForSequence() {
        boolean isAscending = true;
        if (this.usedSeriesOrder == SeriesOrder.ONLY_DESCENDING) {
            isAscending = false;
        }
        else if (this.usedSeriesOrder == SeriesOrder.ASCENDING_AND_DESCENDING_MIXED) {
            isAscending = this.random.nextBoolean();
        }

        // generate initial value for series range
        int seriesValue = this.random.nextInt(this.usedAlphabet.length); // at position 0

        // chek range validity depending on order
        if (isAscending) {
            // Accepts only start + length <= 25, so with length 4 the start is 0 to 21 and the
            // highest value of the run is at most 24.
            while (seriesValue + this.lengthOfSingleSequence > this.usedAlphabet.length - 1) { // not out of range
                seriesValue = this.random.nextInt(this.usedAlphabet.length);
            }
        }
        else {
            // Accepts only start >= length, so with length 4 the start is 4 to 25 and the lowest
            // value of the run is at least 1.
            while (seriesValue - this.lengthOfSingleSequence < 0) { // not out of range
                seriesValue = this.random.nextInt(this.usedAlphabet.length);
            }
        }
        this.allSeriesInTheSequence.add(new SequenceSeries(this.lengthOfSingleSequence, isAscending, seriesValue));
    }

    /**
     * nextInt(4) gives 0 to 3, so the result is 3 to 6 runs.
     */
    private int getTotalNumberOfSeries() {
        return this.random.nextInt(RANGE_FOR_SERIES_PLACEMENT) + MIN_NUMBER_OF_SERIES;
    }

    /**
     * Puts 1 to 3 fillers in front of each run, followed by the run itself; no fillers follow the
     * last run, so the sequence always ends on a run. For 3 runs of length 4 with offsets 2, 1, 3,
     * the list holds 2 fillers, a run at 2..5, 1 filler, a run at 7..10, 3 fillers and a run at
     * 14..17.
     */
    private void placeSeriesInSequenceWithFillers() {
        ArrayList<Integer> sequence = new ArrayList<>();
        for (SequenceSeries currentSequenceSeries : this.allSeriesInTheSequence) {
            // place separate series in sequence
            int randomNumberForSeriesStartPlacement = this.random.nextInt(RANGE_FOR_SERIES_PLACEMENT);
            // Zero is rejected so that at least one filler always precedes each run, including the
            // first.
            while (randomNumberForSeriesStartPlacement == 0) {
                randomNumberForSeriesStartPlacement = this.random.nextInt(RANGE_FOR_SERIES_PLACEMENT);
            }
            int endIndexSeriesPlacement = sequence.size() + randomNumberForSeriesStartPlacement;
            int startIndexSeriesAddition = sequence.size();
            // With k as the drawn offset, iterations j < k add fillers and iteration j == k places
            // the run and breaks; since k is at most 3, the run is always placed within the four
            // iterations.
            for (int j = 0; j < RANGE_FOR_SERIES_PLACEMENT; j++) {
                if ((startIndexSeriesAddition + j) < endIndexSeriesPlacement) {

                    // get a filler that is neither predecessor nor successor of the last entry
                    int fillerSerialNumber = this.random.nextInt(this.usedAlphabet.length);
                    // Only the immediately preceding entry is checked, so a filler never forms a
                    // step of one with it; the very first filler is unconstrained because the list
                    // is still empty.
                    while(isPredecessorOrSuccessor(sequence, fillerSerialNumber)) {
                        fillerSerialNumber = this.random.nextInt(this.usedAlphabet.length);
                    }

                    sequence.add(fillerSerialNumber);
                }
                else {
                    // if series is to be placed togehter with another, then change value of last entry of previous series
                    // to make sure placed series value isnt last part of a series too

                    // check if serial number of new series would be included in a series starting with last number of previous series
                    // or ending with last number of previous series (alternatively)
                    int serialNumberOfNextSeries = currentSequenceSeries.getFirstValue();
                    // At least one filler is always present here, so a size of 1 occurs only
                    // before the first run with a single filler; that filler is redrawn until it
                    // is not exactly one above or below the first value of the run.
                    if (sequence.size() == 1) {
                        int serialNumberOfLastEntryOfPreviousSeries = sequence.get(0);
                        while (isPredecessorOrSuccessor(serialNumberOfLastEntryOfPreviousSeries, serialNumberOfNextSeries)) {
                            serialNumberOfLastEntryOfPreviousSeries = this.random.nextInt(this.usedAlphabet.length);
                        }
                        sequence.set(0, serialNumberOfLastEntryOfPreviousSeries);
                    }
                    else if (sequence.size() > 1) {
                        int serialNumberOfLastEntryOfPreviousSeries = sequence.get(sequence.size() - 1);
                        int serialNumberOfPenultimateEntryOfPreviousSeries = sequence.get(sequence.size() - 2);
                        // Redraws the last entry until it is neither one step from the first value
                        // of the run nor one step from the entry before it, so it cannot extend
                        // the run backwards or continue the previous run. Example: if the run
                        // starts at 7 and the last entry is 8, it is redrawn.
                        while (isPredecessorOrSuccessor(serialNumberOfLastEntryOfPreviousSeries, serialNumberOfNextSeries)
                                || isPredecessorOrSuccessor(serialNumberOfPenultimateEntryOfPreviousSeries, serialNumberOfLastEntryOfPreviousSeries)) {
                            serialNumberOfLastEntryOfPreviousSeries = this.random.nextInt(this.usedAlphabet.length);
                        }
                        sequence.set(sequence.size() - 1, serialNumberOfLastEntryOfPreviousSeries);
                    }

                    // save index of first position of this series and add complete series
                    int indexOfFirstPositionOfSeries = sequence.size();
                    for (int value : currentSequenceSeries.getValues()) {
                        sequence.add(value);
                    }
                    // save position of series entries
                    currentSequenceSeries.setPositions(indexOfFirstPositionOfSeries);
                    break;
                }
            }
        }

        this.currentSequence = new ArrayList<>(sequence);
    }

    /**
     * Lets the first filler take any value, because an empty list yields false.
     */
    private static boolean isPredecessorOrSuccessor(ArrayList<Integer> sequence, int currentValue) {
        // check whether the last entry of the sequence is predecessor or successor of current value
        if (sequence == null || sequence.isEmpty()) return false;
        int lastFillerUsed = sequence.get(sequence.size() - 1);
        return currentValue + 1 == lastFillerUsed || currentValue - 1 == lastFillerUsed;
    }

    /**
     * Treats equal values as non-neighbours, so a value may repeat next to itself.
     */
    private static boolean isPredecessorOrSuccessor(int valueToDoubleCheck, int currentValue) {
        // check whether value to double check is predecessor or successor of current value
        return currentValue + 1 == valueToDoubleCheck || currentValue - 1 == valueToDoubleCheck;
    }

    /**
     * Moves one step without a bound check; isSequenceEnd reports when the cursor has passed the
     * last entry, after which getCurrentSequenceRepresentation would fail with an index error.
     */
    public void goToNextSequenceEntry() {
        this.currentEntryIndex += 1;
    }

    /**
     * If the cursor lies inside a run, it moves to the first index after that run, since the
     * positions of a run are consecutive; on a filler the cursor is left unchanged. Example: for a
     * run at 7..10 with the cursor at 8, the cursor ends at 11.
     */
    public void skipCurrentSeriesAndGoToNextSequenceEntry() {
        // find current series if part of a series
        SequenceSeries currentSeries = null;
        for (SequenceSeries series : this.allSeriesInTheSequence) {
            if (series.positionIsPartOfSeries(this.currentEntryIndex)) {
                currentSeries = series;
                break;
            }
        }

        // skip positions as long as current position is part of this series
        if (currentSeries != null) {
            while (currentSeries.positionIsPartOfSeries(this.currentEntryIndex)) {
                this.currentEntryIndex += 1;
            }
        }
    }

    /**
     * Reads currentSequence, so it throws a NullPointerException if generateAndInitSequence has
     * not run.
     */
    public boolean isSequenceEnd() {
        return this.currentEntryIndex >= this.currentSequence.size();
    }

    /**
     * Joins up to lengthOfSingleSequence entries ending at the cursor with ", ". With length 4 and
     * the cursor at 5 it shows indexes 2 to 5; at cursor 1 the start clamps to 0 and only two
     * entries appear. The cursor must be below the list size, or get throws.
     */
    public String getCurrentSequenceRepresentation() {
        // create seugence from current sinlge sequence to current entry
        String currentSequence = null;
        int indexOfFirstEntryToAdd = Math.max(this.currentEntryIndex - this.lengthOfSingleSequence + 1, 0);
        for (int i = indexOfFirstEntryToAdd; i <= this.currentEntryIndex; i++) {
            String entryValue = usedAlphabet[ this.currentSequence.get(i) ];
            currentSequence = (currentSequence == null) ? entryValue : currentSequence + ", " + entryValue;
        }
        return currentSequence;
    }

    /**
     * Returns null rather than throwing once the cursor has passed the last entry.
     */
    public String getCurrentSequenceEntryRepresentation() {
        if (this.currentEntryIndex < this.currentSequence.size()) {
            return usedAlphabet[ this.currentSequence.get(this.currentEntryIndex) ];
        }
        return null;
    }

    /**
     * Returns true only when the cursor sits on the final position of a run; the window of
     * getCurrentSequenceRepresentation then shows exactly that complete run.
     */
    public boolean isCurrentEntryLastPartOfAValidSeries() {
        for (SequenceSeries currentSequenceSeries : this.allSeriesInTheSequence) {
            if (currentSequenceSeries.positionIsLastPartOfSeries(this.currentEntryIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for the interior positions of any run; runs of length 1 or 2 have no interior,
     * so it is then always false.
     */
    public boolean isCurrentEntryPartOfAValidSeriesButNotFirstOrLastPosition() {
        for (SequenceSeries currentSequenceSeries : this.allSeriesInTheSequence) {
            if (currentSequenceSeries.positionIsPartOfSeriesButNotFirstOrLastPosition(this.currentEntryIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a string resource name from length, alphabet and order, such as
     * instruction_4_letters_asc_or_desc, and looks it up by name. If no such resource exists,
     * getIdentifier yields 0 and getString throws Resources.NotFoundException.
     */
    public String getRuleHintText(Resources ressources, String packageName) {
        String stringRessourceResponse = "instruction_" + this.lengthOfSingleSequence;
        stringRessourceResponse += (this.gameTypeIndex == 0) ? "_numbers" : "_letters";
        if (usedSeriesOrder == SeriesOrder.ONLY_ASCENDING) stringRessourceResponse += "_asc";
        else if (usedSeriesOrder == SeriesOrder.ONLY_DESCENDING) stringRessourceResponse += "_desc";
        else if (usedSeriesOrder == SeriesOrder.ASCENDING_AND_DESCENDING_MIXED) stringRessourceResponse += "_asc_or_desc";
        int stringResourceId = ressources.getIdentifier(stringRessourceResponse,  "string", packageName);
        return ressources.getString(stringResourceId);
    }


    /**
     * Holds the values of one run, computed once from its start value, and the sequence indexes it
     * occupies, which stay empty until setPositions is called during placement.
     */
    private static class SequenceSeries {
        private boolean isAscending;
        private int length;
        private ArrayList<Integer> values;
        private ArrayList<Integer> positionsInSequence;

        private SequenceSeries(int seriesLength, boolean isSeriesAscending, int startingValue) {
            this.length = seriesLength;
            this.isAscending = isSeriesAscending;
            this.values = new ArrayList<>();
            this.positionsInSequence = new ArrayList<>();

            // set series entries
            setValues(startingValue);
        }

        private void setValues(int startingValue) {
            for (int i = 0; i < this.length; i++) {
                int currentValue = this.isAscending ? (startingValue + i) : (startingValue - i);
                this.values.add(currentValue);
            }
        }

        public ArrayList<Integer> getValues() {
            return this.values;
        }

        public int getFirstValue() {
            // Returns 0 when the run has no values.
            if (this.values == null || this.values.isEmpty()) return 0;
            return this.values.get(0);
        }

        /**
         * Marks length consecutive indexes starting at the given one, matching the consecutive
         * values the placement loop appends.
         */
        public void setPositions(int indexOfFirstPosition) {
            for (int i = 0; i < this.length; i++) {
                this.positionsInSequence.add(indexOfFirstPosition + i);
            }
        }

        public boolean positionIsPartOfSeries(int positionToCheck) {
            boolean positionPartOfSeries = false;
            for (int i = 0; i < this.positionsInSequence.size(); i++) {
                positionPartOfSeries = (positionToCheck == this.positionsInSequence.get(i));
                if (positionPartOfSeries) return true;
            }
            return false;
        }

        /**
         * Compares against the last recorded position only; with no recorded positions get(-1)
         * throws, so placement must have run first.
         */
        public boolean positionIsLastPartOfSeries(int positionToCheck) {
            return positionToCheck == this.positionsInSequence.get(this.positionsInSequence.size() - 1);
        }

        public boolean positionIsPartOfSeriesButNotFirstOrLastPosition(int positionToCheck) {
            if (this.positionsInSequence.size() > 2) {
                boolean positionPartOfSeries = false;
                for (int i = 1; i < this.positionsInSequence.size() - 1; i++) {
                    positionPartOfSeries = (positionToCheck == this.positionsInSequence.get(i));
                    if (positionPartOfSeries) return true;
                }
                return false;
            }
            return false;
        }
    }

}
