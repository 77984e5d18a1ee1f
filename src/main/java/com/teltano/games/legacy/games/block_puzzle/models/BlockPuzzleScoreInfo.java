package com.teltano.games.legacy.games.block_puzzle.models;

/**
 * The score of a player: points, rows and columns completed, combos (placements clearing lines
 * right after another one did) and the longest combo.
 */
public class BlockPuzzleScoreInfo {
    public int scorePoint;
    public int nbRowAndColumnCompleted;
    public int nbCombos;
    public int combosMax;

    public BlockPuzzleScoreInfo() {
    }
}
