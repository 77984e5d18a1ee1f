package com.teltano.games.legacy.games.music.models;

import com.teltano.games.legacy.games.ChallengeQuestion;

/**
 * A sound question of the music games: the sound file to play and four option texts, with the
 * same options in the extra language of bilingual apps (the animal pictures are named after them).
 */
public class AudioChallenge extends ChallengeQuestion {

    private final String[] optionsLangExtra;

    /**
     * @param optionsLangExtra the options in the extra language, in the order of options (the
     *                         options themselves are used when null)
     */
    public AudioChallenge(String question, String[] options, int answerIndex, String audioFileName,
                          String imageFileName, String[] optionsLangExtra) {
        super(question, options, answerIndex, audioFileName, imageFileName);
        this.optionsLangExtra = optionsLangExtra != null ? optionsLangExtra : options.clone();
    }

    /** Text of the option in the extra language. */
    public String getOptionLangExtra(int index) {
        if (index < 0 || index >= optionsLangExtra.length || optionsLangExtra[index] == null) {
            return getOption(index);
        }
        return optionsLangExtra[index];
    }

    /** The extra-language texts follow their options when the options are shuffled. */
    @Override
    protected void swapOptions(int i, int j) {
        super.swapOptions(i, j);
        if (i != j) {
            String tmp = optionsLangExtra[i];
            optionsLangExtra[i] = optionsLangExtra[j];
            optionsLangExtra[j] = tmp;
        }
    }
}
