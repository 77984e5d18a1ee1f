package com.teltano.games.legacy.games;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Random;

/**
 * A question with NB_OPTIONS text options, one of which (answerIndex) is the answer. Sound and
 * picture questions also carry the file names of their sound and picture.
 */
public class ChallengeQuestion extends Challenge<String> {

    public static final int NB_OPTIONS = 4;

    private static final Random RANDOM = new Random();

    protected String question;
    protected String[] options;
    protected int answerIndex;
    protected String audioFileName;
    protected String imageFileName;

    public ChallengeQuestion(String question, String[] options, int answerIndex) {
        this(question, options, answerIndex, null, null);
    }

    public ChallengeQuestion(String question, String[] options, int answerIndex, String audioFileName, String imageFileName) {
        this.question = question;
        this.options = options;
        this.answerIndex = answerIndex;
        this.audioFileName = audioFileName;
        this.imageFileName = imageFileName;
    }

    /**
     * A question as the server sends it: "question", the options as an array "options" (or
     * "answers", or the fields "option1".."option4"), "answerIndex" (0 when absent: the first
     * option is the answer), and the optional "audioFileName" and "imageFileName".
     */
    public ChallengeQuestion(JSONObject json) {
        this.question = json.optString("question", "");
        JSONArray array = json.optJSONArray("options");
        if (array == null) {
            array = json.optJSONArray("answers");
        }
        if (array != null) {
            this.options = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.options[i] = array.optString(i);
            }
        } else {
            this.options = new String[NB_OPTIONS];
            for (int i = 0; i < NB_OPTIONS; i++) {
                this.options[i] = json.optString("option" + (i + 1), "");
            }
        }
        this.answerIndex = json.optInt("answerIndex", 0);
        this.audioFileName = json.has("audioFileName") ? json.optString("audioFileName") : null;
        this.imageFileName = json.has("imageFileName") ? json.optString("imageFileName") : null;
    }

    /**
     * Shuffles the options of every question in place, the answer index following its option,
     * and returns the same array (null entries are skipped).
     */
    public static ChallengeQuestion[] randomizeAnswers(ChallengeQuestion[] challenges) {
        if (challenges == null) {
            return null;
        }
        for (ChallengeQuestion challenge : challenges) {
            if (challenge != null) {
                challenge.shuffleOptions();
            }
        }
        return challenges;
    }

    /** Fisher-Yates shuffle of the options through swapOptions. */
    protected void shuffleOptions() {
        if (options == null) {
            return;
        }
        for (int i = options.length - 1; i > 0; i--) {
            swapOptions(i, RANDOM.nextInt(i + 1));
        }
    }

    /**
     * Swaps two options and keeps the answer index on the answer. Subclasses holding data per
     * option (e.g. the option texts of another language) override it to swap that data too.
     */
    protected void swapOptions(int i, int j) {
        if (i == j) {
            return;
        }
        String tmp = options[i];
        options[i] = options[j];
        options[j] = tmp;
        if (answerIndex == i) {
            answerIndex = j;
        } else if (answerIndex == j) {
            answerIndex = i;
        }
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return getOption(answerIndex);
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    @Override
    public String getOption(int index) {
        if (options == null || index < 0 || index >= options.length) {
            return null;
        }
        return options[index];
    }

    public String[] getOptions() {
        return options;
    }

    @Override
    public boolean isValid(int index) {
        return index == answerIndex;
    }

    public String getAudioFileName() {
        return audioFileName;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String toStringWithOptions() {
        return toString() + " " + Arrays.toString(options) + " answer=" + answerIndex;
    }

    @Override
    public String toString() {
        return question;
    }
}
