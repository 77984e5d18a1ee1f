package com.teltano.games.legacy.games.slide_maze.provider;

import android.content.Context;

import com.teltano.games.legacy.games.slide_maze.models.SlideMaze;

/**
 * Source of the mazes of a game of SLIDE_MAZE.
 */
public abstract class SlideMazeProvider {

    /** A maze for the current level, or null when none can be built. */
    public abstract SlideMaze getMaze(Context context);
}
