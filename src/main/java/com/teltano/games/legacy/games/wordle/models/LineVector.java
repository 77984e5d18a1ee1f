/*
 * Lists eight directions between grid cells, plus NONE.
 */
package com.teltano.games.legacy.games.wordle.models;

public enum LineVector {
    UP, DOWN, LEFT, RIGHT, UP_LEFT, UP_RIGHT, DOWN_LEFT, DOWN_RIGHT, NONE

}
