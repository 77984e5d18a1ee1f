package com.teltano.games.legacy.games;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of challenges played by one or two players. Each player moves through the series on
 * their own: getNextChallenge gives the challenge of the player's current round and addAnswer
 * records the answer and moves the player to the next round.
 */
public class ChallengeGame<T extends Challenge> {

    /** Number of questions of a standard series. */
    public static int standardChallengeLength = 10;

    private final int nbPlayers;
    private int styleDeJeu;
    private int numRounds = standardChallengeLength;
    private T[] challenges;

    private final int[] roundPlayer;
    private final int[] nbRightAnswers;
    private final int[] nbWrongAnswers;
    private final List<List<String>> answers = new ArrayList<>();

    public ChallengeGame(int nbPlayers) {
        this.nbPlayers = nbPlayers;
        roundPlayer = new int[nbPlayers];
        nbRightAnswers = new int[nbPlayers];
        nbWrongAnswers = new int[nbPlayers];
        for (int i = 0; i < nbPlayers; i++) {
            answers.add(new ArrayList<>());
        }
    }

    /** The way the series is played (0 = simple series). */
    public void setStyleDeJeu(int styleDeJeu) {
        this.styleDeJeu = styleDeJeu;
    }

    public int getStyleDeJeu() {
        return styleDeJeu;
    }

    public void setNumRounds(int numRounds) {
        this.numRounds = numRounds;
    }

    public int getNumRounds() {
        return numRounds;
    }

    public void setChallenges(T[] challenges) {
        this.challenges = challenges;
    }

    public T[] getChallenges() {
        return challenges;
    }

    /** Number of rounds that can really be played: the rounds asked for, at most the challenges held. */
    private int playableRounds() {
        int nbChallenges = challenges == null ? 0 : challenges.length;
        return Math.min(numRounds, nbChallenges);
    }

    /** The challenge of the player's current round, null when the player has finished. */
    public T getNextChallenge(int player) {
        int round = roundPlayer[player];
        if (challenges == null || round >= playableRounds()) {
            return null;
        }
        return challenges[round];
    }

    /** Index of the player's current round (number of answers given). */
    public int getRoundPlayer(int player) {
        return roundPlayer[player];
    }

    /** Records the player's answer (an empty one for a skipped question) and moves to the next round. */
    public void addAnswer(int player, String answer) {
        answers.get(player).add(answer);
        roundPlayer[player]++;
    }

    public List<String> getAnswers(int player) {
        return answers.get(player);
    }

    public void incrementNbRightAnswers(int player) {
        nbRightAnswers[player]++;
    }

    public void incrementNbWrongAnswers(int player) {
        nbWrongAnswers[player]++;
    }

    public int getNbRightAnswers(int player) {
        return nbRightAnswers[player];
    }

    public int getNbWrongAnswers(int player) {
        return nbWrongAnswers[player];
    }

    public int getNbPlayers() {
        return nbPlayers;
    }

    /** True once the player has played every round; always true for a player who is not in the game. */
    public boolean isGameOver(int player) {
        if (player < 0 || player >= nbPlayers) {
            return true;
        }
        return roundPlayer[player] >= playableRounds();
    }
}
