package com.teltano.games.legacy.common.models;

/**
 * The raw facts of a finished game that a {@link ScoreManager} turns into points: the time played,
 * the right and wrong answers, the number of challenges achieved (a float: some games count a
 * partly achieved challenge), the clues used and the indications used out of those available.
 */
public class ScoreParams {

    private long time;
    private int nbRightAnswers;
    private int nbWrongAnswers;
    private float nbChallenges;
    private int clues;
    private int indicationsUsed;
    private int indicationsAvailable;

    public ScoreParams() {
    }

    /** Time played in milliseconds. */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setAnswers(int right, int wrong) {
        this.nbRightAnswers = right;
        this.nbWrongAnswers = wrong;
    }

    public void setNbRightAnswers(int nbRightAnswers) {
        this.nbRightAnswers = nbRightAnswers;
    }

    public int getNbRightAnswers() {
        return nbRightAnswers;
    }

    public void setNbWrongAnswers(int nbWrongAnswers) {
        this.nbWrongAnswers = nbWrongAnswers;
    }

    public int getNbWrongAnswers() {
        return nbWrongAnswers;
    }

    public void setNbChallenges(float nbChallenges) {
        this.nbChallenges = nbChallenges;
    }

    public float getNbChallenges() {
        return nbChallenges;
    }

    public void setClues(int clues) {
        this.clues = clues;
    }

    public int getClues() {
        return clues;
    }

    /** Indications used and the number available (e.g. hints given out of the syllables of the word). */
    public void setIndications(int used, int available) {
        this.indicationsUsed = used;
        this.indicationsAvailable = available;
    }

    public int getIndicationsUsed() {
        return indicationsUsed;
    }

    public int getIndicationsAvailable() {
        return indicationsAvailable;
    }

    @Override
    public String toString() {
        return "ScoreParams{time=" + time + ", right=" + nbRightAnswers + ", wrong=" + nbWrongAnswers
                + ", nbChallenges=" + nbChallenges + ", clues=" + clues + ", indications=" + indicationsUsed
                + "/" + indicationsAvailable + "}";
    }
}
