/*
 * Builds rounds of shape challenges from Shape's generators and needs Shape.initShape to have run
 * first. The no-argument getChallenges gives each round its own random answers. The card version
 * builds one answer set per round plus shuffled copies for the other cards, all sharing one
 * question and mode. In MODE_COLORFORM each round draws its mode from 0..2, so a round may test
 * colour, form or both.
 */
package com.teltano.games.legacy.games;

import com.teltano.stimart.utils.MathRandom;

public class ShapeProvider {
    private int nbRounds;
    private int nbShapes;
    private int gameMode;
    public ShapeProvider(int nbRounds, int nbShapes, int gameMode) {
        this.nbRounds = nbRounds;
        this.nbShapes = nbShapes;
        this.gameMode = gameMode;
    }
    public ChallengeShape[] getChallenges() {
        // For modes other than MODE_COLORFORM the configured mode is used in every round.
        int usedMode = gameMode;
        ChallengeShape[] challengeShapes = new ChallengeShape[nbRounds];
        for (int i = 0; i < nbRounds; i++) {
            if (gameMode == Shape.MODE_COLORFORM) {
                // The range 0..2 covers MODE_COLOR, MODE_FORM and MODE_COLORFORM.
                usedMode = MathRandom.chooseRandom(0, 2);
            }
            Shape[] answerShapes = Shape.generateRandomShapes(nbShapes);
            Shape questionShape = Shape.generateQuestion(answerShapes, usedMode);
            ChallengeShape challengeShape = new ChallengeShape(questionShape, answerShapes, usedMode);
            challengeShapes[i] = challengeShape;
        }
        return challengeShapes;
    }
    public ChallengeShape[][] getChallenges(int cardNbPerRound) {
        //Generate and store shapes
        Shape[][] challengeAnswerShapes = new Shape[cardNbPerRound][nbShapes];

        //Create a ChallengeShape array to store all the challenges
        int usedMode = gameMode;
        ChallengeShape[][] challengeShapes = new ChallengeShape[nbRounds][cardNbPerRound];
        for (int i = 0; i < nbRounds; i++) {
            if (gameMode == Shape.MODE_COLORFORM) {
                usedMode = MathRandom.chooseRandom(0, 2);
            }
            challengeAnswerShapes[0] = Shape.generateUniqueRandomShapes(nbShapes);
            for (int j = 1; j < cardNbPerRound; j++) {
                try {
                    // Deep copies give each card its own Shape objects in a different order.
                    challengeAnswerShapes[j] = (Shape[]) MathRandom.shuffleArray(Shape.deepCopy(challengeAnswerShapes[0]));
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // The question is built from card 0's set; the other cards hold equal shapes in
            // another order, so it matches on every card.
            Shape questionShape = Shape.generateQuestion(challengeAnswerShapes[0], usedMode);
            for (int j = 0; j < cardNbPerRound; j++) {
                ChallengeShape challengeShape = new ChallengeShape(questionShape, challengeAnswerShapes[j], usedMode);
                challengeShapes[i][j] = challengeShape;
            }
        }
        return challengeShapes;
    }
}
