package com.teltano.games.legacy.common.models;

import java.util.Arrays;

/**
 * The score of one play: up to seven game-specific values (score1 is the number of right answers
 * and score2 the number of wrong ones for most games), the points, the duration, the game mode and
 * the state of the play (finished, interrupted or saved).
 */
public class Score {

    public static final int STATE_NONE = 0;
    public static final int STATE_FINISHED = 1;
    public static final int STATE_INTERRUPTED = 2;
    public static final int STATE_SAVED = 3;

    public static final int NB_SCORES = 7;

    private int type;
    private final int[] scores = new int[NB_SCORES];
    /** -1 = not computed; getNbPoints then gives score1. */
    private int nbPoints = -1;
    /** -1 = not computed; getSuccessRate then derives it from score1 (right) and score2 (wrong). */
    private float successRate = -1;
    /** Duration of the play in milliseconds. */
    private long duration;
    private String gameMode;
    private String extraData;
    private String versionName;
    private int versionCode;
    private String scoreVersion;
    private int state = STATE_NONE;

    public Score() {
    }

    /** 1 = duration based (Game.SCORE_TYPE_DURATION), 0 = points. */
    public void setType(int type) {
        this.type = type;
    }

    public int getTypeOfScore() {
        return type;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setScoreVersion(Object scoreVersion) {
        this.scoreVersion = scoreVersion == null ? null : String.valueOf(scoreVersion);
    }

    public String getScoreVersion() {
        return scoreVersion;
    }

    public void setTime(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public String getGameMode() {
        return gameMode;
    }

    /**
     * Sets score1, score2, ... from the values, in order: (right, wrong) for most games, more
     * values for the games that keep more.
     */
    public void setScores(int... values) {
        for (int i = 0; i < values.length && i < NB_SCORES; i++) {
            scores[i] = values[i];
        }
    }

    public int getScore(int index) {
        return scores[index - 1];
    }

    public void setScore(int index, int value) {
        scores[index - 1] = value;
    }

    public void setScore1(int value) { scores[0] = value; }
    public void setScore2(int value) { scores[1] = value; }
    public void setScore3(int value) { scores[2] = value; }
    public void setScore4(int value) { scores[3] = value; }
    public void setScore5(int value) { scores[4] = value; }
    public void setScore6(int value) { scores[5] = value; }
    public void setScore7(int value) { scores[6] = value; }

    public int getScore1() { return scores[0]; }
    public int getScore2() { return scores[1]; }
    public int getScore3() { return scores[2]; }
    public int getScore4() { return scores[3]; }
    public int getScore5() { return scores[4]; }
    public int getScore6() { return scores[5]; }
    public int getScore7() { return scores[6]; }

    public void setNbPoints(int nbPoints) {
        this.nbPoints = nbPoints;
    }

    /** The points of the play; score1 when no score manager has computed them. */
    public int getNbPoints() {
        return nbPoints >= 0 ? nbPoints : scores[0];
    }

    /** The points as computed, -1 when none were. */
    public int getRawNbPoints() {
        return nbPoints;
    }

    public void setSuccessRate(float successRate) {
        this.successRate = successRate;
    }

    /**
     * Share of right answers, 0 to 100: as computed by the score manager, otherwise
     * 100 * score1 / (score1 + score2) (0 when there was no answer).
     */
    public float getSuccessRate() {
        if (successRate >= 0) {
            return successRate;
        }
        int right = scores[0];
        int wrong = scores[1];
        if (right + wrong <= 0 || right < 0 || wrong < 0) {
            return 0;
        }
        return 100f * right / (right + wrong);
    }

    /** The success rate as computed, -1 when none was. */
    public float getRawSuccessRate() {
        return successRate;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setGameFinished() {
        state = STATE_FINISHED;
    }

    public void setGameInterrupted() {
        state = STATE_INTERRUPTED;
    }

    public void setGameSaved() {
        state = STATE_SAVED;
    }

    public boolean isGameFinished() {
        return state == STATE_FINISHED;
    }

    public boolean isGameInterrupted() {
        return state == STATE_INTERRUPTED;
    }

    public boolean isGameSaved() {
        return state == STATE_SAVED;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "Score{type=" + type + ", scores=" + Arrays.toString(scores) + ", points=" + nbPoints
                + ", successRate=" + successRate + ", duration=" + duration + ", mode=" + gameMode
                + ", extraData=" + extraData + ", version=" + versionName + "/" + versionCode
                + ", scoreVersion=" + scoreVersion + ", state=" + state + "}";
    }
}
