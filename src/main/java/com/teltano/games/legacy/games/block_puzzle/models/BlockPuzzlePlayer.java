package com.teltano.games.legacy.games.block_puzzle.models;

/**
 * A player of the block puzzle (ids start at 0) with his score and his current combo.
 */
public class BlockPuzzlePlayer {
    private final int id;
    private final BlockPuzzleScoreInfo scoreInfo = new BlockPuzzleScoreInfo();
    private int currentCombo = 0;

    public BlockPuzzlePlayer(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getScorePoint() {
        return scoreInfo.scorePoint;
    }

    public BlockPuzzleScoreInfo getScoreInfo() {
        return scoreInfo;
    }

    /**
     * Adds the points of a placement that put nbBlocks blocks and cleared nbLines rows and columns.
     *
     * @return the points won
     */
    public int addPlacement(int nbBlocks, int nbLines) {
        int points = nbBlocks;
        if (nbLines > 0) {
            currentCombo++;
            points += 10 * nbLines * nbLines;
            if (currentCombo > 1) {
                scoreInfo.nbCombos++;
                points += 5 * (currentCombo - 1) * nbLines;
            }
            scoreInfo.combosMax = Math.max(scoreInfo.combosMax, currentCombo);
            scoreInfo.nbRowAndColumnCompleted += nbLines;
        } else {
            currentCombo = 0;
        }
        scoreInfo.scorePoint += points;
        return points;
    }
}
