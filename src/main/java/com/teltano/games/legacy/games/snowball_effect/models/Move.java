package com.teltano.games.legacy.games.snowball_effect.models;

/**
 * A throw from a grid cell: its direction factors and its length in cells.
 */
public class Move {
    private final int xFactor;
    private final int yFactor;
    private final int nbOfSteps;

    public Move(int xFactor, int yFactor, int nbOfSteps) {
        this.xFactor = xFactor;
        this.yFactor = yFactor;
        this.nbOfSteps = nbOfSteps;
    }

    public int getxFactor() {
        return xFactor;
    }

    public int getyFactor() {
        return yFactor;
    }

    public int getNbOfSteps() {
        return nbOfSteps;
    }

    @Override
    public String toString() {
        return "Move(" + xFactor + ", " + yFactor + ", " + nbOfSteps + ")";
    }
}
