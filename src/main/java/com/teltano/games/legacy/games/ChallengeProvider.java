package com.teltano.games.legacy.games;

/**
 * Source of the questions of a question game (calculus, music, online games).
 */
public interface ChallengeProvider {

    /**
     * @param level the level of the game (1 to 3)
     * @param nb    the number of questions wanted
     * @param flag  a provider-specific switch (difficult mode, random order, ...)
     * @return the questions, or null when none could be loaded
     */
    ChallengeQuestion[] getChallenges(int level, int nb, boolean flag);
}
