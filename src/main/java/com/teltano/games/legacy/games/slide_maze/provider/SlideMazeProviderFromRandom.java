/*
 * Builds a random slide maze sized for the current level. Five integer tables are read from
 * resources, each indexed by level minus one, and the five values found are passed to a new
 * SlideMazePathCreator.
 */
package com.teltano.games.legacy.games.slide_maze.provider;

import android.content.Context;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.slide_maze.models.SlideMaze;
import com.teltano.games.legacy.games.slide_maze.models.SlideMazePathCreator;
import com.brimevel.tools.Tools;

import java.util.Objects;

public class SlideMazeProviderFromRandom extends SlideMazeProvider {

    private static String TAG = "SlideMazeProviderFromRandom";

    @Override
    public SlideMaze getMaze(Context context) {
        int nbRows, nbColumns, nbSteps, nbObstacles, nbDeathTrap;
        SlideMaze maze;

        try {
            // Level 1 reads index 0 of each table. A level past a table's length throws
            // ArrayIndexOutOfBoundsException, which is caught below; requireNonNull turns a null
            // table into a NullPointerException, which is not caught here.
            nbRows = Objects.requireNonNull(Tools.intResourceArray(context, R.string.slide_maze_nb_rows))[Game.currentGame.level - 1];
            nbColumns=Objects.requireNonNull(Tools.intResourceArray(context, R.string.slide_maze_nb_columns))[Game.currentGame.level - 1];
            nbSteps=Objects.requireNonNull(Tools.intResourceArray(context, R.string.slide_maze_nb_steps))[Game.currentGame.level - 1];
            nbObstacles=Objects.requireNonNull(Tools.intResourceArray(context, R.string.slide_maze_nb_obstacles))[Game.currentGame.level - 1];
            nbDeathTrap=Objects.requireNonNull(Tools.intResourceArray(context, R.string.slide_maze_nb_death_trap))[Game.currentGame.level - 1];

            //Maze creation
            maze = new SlideMazePathCreator(nbRows, nbColumns, nbSteps, nbObstacles, nbDeathTrap);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            // On an out-of-range level the caller receives null instead of a maze.
            maze = null;
        }

        return maze;
    }
}
