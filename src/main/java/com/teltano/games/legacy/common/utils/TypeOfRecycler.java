package com.teltano.games.legacy.common.utils;

/**
 * Layout of the items of a menu section (see utils.LinearManagerUtils for each layout manager).
 */
public enum TypeOfRecycler {
    VERTICAL, HORIZONTAL, GRID, GRID_VERTICAL, GRID_FREEMIUM, FLEX, FLEX_COLUMN, CENTER
}
