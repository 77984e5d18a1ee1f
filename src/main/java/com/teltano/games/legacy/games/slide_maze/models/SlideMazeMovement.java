package com.teltano.games.legacy.games.slide_maze.models;

import android.util.Log;

import androidx.core.util.Pair;

/**
 * Static helpers on a grid indexed [row][column], so Pair.first is the column (x) and Pair.second
 * is the row (y).
 */
public class SlideMazeMovement {

    private static final String TAG = "MazeMovement";

    /**
     * Appelé pour savoir quels mouvements sont légaux (qui ne se terminent pas par un obstacle ou hors du labyrinthe)
     * @return tableau de booléens, représentant les directions
     */
    protected static boolean[] getLegalMoves(SlideMaze.CellContent[][] mazeByCells, Pair<Integer,Integer> playerPos) {
        // The order is UP, LEFT, RIGHT, DOWN, and callers read the array by this order.
        return new boolean[] {
            isMoveLegal(mazeByCells, SlideMaze.Direction.UP, playerPos),
            isMoveLegal(mazeByCells, SlideMaze.Direction.LEFT, playerPos),
            isMoveLegal(mazeByCells, SlideMaze.Direction.RIGHT, playerPos),
            isMoveLegal(mazeByCells, SlideMaze.Direction.DOWN, playerPos)
        };
    }

    /**
     * Pour savoir si un mouvement dans une direction donnée est légal.
     * 2 cas faux : 1. la case voisine est un obstacle, 2. la case voisine est hors du labyrinthe
     */
    protected static boolean isMoveLegal(SlideMaze.CellContent[][] mazeByCells, SlideMaze.Direction dir, Pair<Integer,Integer> playerPos) {
        if (playerPos == null) return false;
        // A neighbour outside the grid is not bounds-checked here. The exception is caught and the
        // method falls through to false.
        try {
            switch(dir) {
                case UP: return mazeByCells[playerPos.second-1][playerPos.first] != SlideMaze.CellContent.OBSTACLE;
                case DOWN: return mazeByCells[playerPos.second+1][playerPos.first] != SlideMaze.CellContent.OBSTACLE;
                case LEFT: return mazeByCells[playerPos.second][playerPos.first-1] != SlideMaze.CellContent.OBSTACLE;
                case RIGHT: return mazeByCells[playerPos.second][playerPos.first+1] != SlideMaze.CellContent.OBSTACLE;
                default: return false; // on ne sera pas passé par là
            }
        }
        catch(IndexOutOfBoundsException exception) {
            // ne rien afficher, c'est normal, le joueur est hors du labyrinthe
        }
        catch(NullPointerException exception) {
            // même cas
        }
        return false;
    }

    /**
     * Méthode qui donne la position résultant d'un déplacement vers le bas
     * @param mazeByCells labyrinthe complet, connaître ses obstacles
     * @param playerPos position initiale du joueur
     */
    protected static Pair<Integer,Integer> moveDown(SlideMaze.CellContent[][] mazeByCells, Pair<Integer,Integer> playerPos) {

        // playerPos is read before the try, so it must not be null here, unlike in isMoveLegal.
        int y = playerPos.second;

        try {
            // The slide goes on until the next cell is an obstacle or outside the grid, and the
            // player stops just before it. Example: from y=2 in a 6-row grid with nothing below,
            // y+1=6 throws and the result is y=5.
            while (mazeByCells[y+1][playerPos.first] != SlideMaze.CellContent.OBSTACLE) {
                y++;
                // A death trap ends the slide on that cell, even if the path beyond it is open.
                if(mazeByCells[y][playerPos.first] == SlideMaze.CellContent.DEATH_TRAP) {
                    Log.i(TAG, "moveDown: player stepped on DEATH_TRAP");
                    return new Pair<>(playerPos.first, y);
                }
            }
        }
        catch(IndexOutOfBoundsException exception) {
            // ne rien afficher, c'est normal, le joueur est hors du labyrinthe
        }
        catch(NullPointerException exception) {
            // A null row stops the slide; the position reached so far is returned.
            Log.w(TAG, "moveDown: ", exception);
        }
        return new Pair<>(playerPos.first, y);
    }

    /**
     * Méthode qui donne la position résultant d'un déplacement vers le haut
     * @param mazeByCells labyrinthe complet, connaître ses obstacles
     * @param playerPos position initiale du joueur
     */
    protected static Pair<Integer,Integer> moveUp(SlideMaze.CellContent[][] mazeByCells, Pair<Integer,Integer> playerPos) {

        int y = playerPos.second;

        try {
            // Mirror of moveDown: slides toward row 0 and stops before an obstacle, at the grid
            // edge, or on a death trap.
            while (mazeByCells[y-1][playerPos.first] != SlideMaze.CellContent.OBSTACLE) {
                y--;
                if(mazeByCells[y][playerPos.first] == SlideMaze.CellContent.DEATH_TRAP) {
                    Log.i(TAG, "moveUp: player stepped on DEATH_TRAP");
                    return new Pair<>(playerPos.first, y);
                }
            }
        }
        catch(IndexOutOfBoundsException exception) {
            // ne rien afficher, c'est normal, le joueur est hors du labyrinthe
        }
        catch(NullPointerException exception) {
            Log.w(TAG, "moveUp: ", exception);
        }

        return new Pair<>(playerPos.first, y);
    }

    /**
     * Méthode qui donne la position résultant d'un déplacement vers la gauche
     * @param mazeByCells labyrinthe complet, connaître ses obstacles
     * @param playerPos position initiale du joueur
     */
    protected static Pair<Integer,Integer> moveLeft(SlideMaze.CellContent[][] mazeByCells, Pair<Integer,Integer> playerPos) {

        int x = playerPos.first;

        try {
            // Mirror of moveDown along the row: slides toward column 0.
            while (mazeByCells[playerPos.second][x-1] != SlideMaze.CellContent.OBSTACLE) {
                x--;
                if(mazeByCells[playerPos.second][x] == SlideMaze.CellContent.DEATH_TRAP) {
                    Log.i(TAG, "moveLeft: player stepped on DEATH_TRAP");
                    return new Pair<>(x, playerPos.second);
                }
            }
        }
        catch(IndexOutOfBoundsException exception) {
            // ne rien afficher, c'est normal, le joueur est hors du labyrinthe
        }
        catch(NullPointerException exception) {
            Log.w(TAG, "moveLeft: ", exception);
        }

        return new Pair<>(x, playerPos.second);
    }

    /**
     * Méthode qui donne la position résultant d'un déplacement vers la droite
     * @param mazeByCells labyrinthe complet, connaître ses obstacles
     * @param playerPos position initiale du joueur
     */
    protected static Pair<Integer,Integer> moveRight(SlideMaze.CellContent[][] mazeByCells, Pair<Integer,Integer> playerPos) {

        int x = playerPos.first;

        try {
            // Mirror of moveLeft: slides toward the last column.
            while (mazeByCells[playerPos.second][x+1] != SlideMaze.CellContent.OBSTACLE) {
                x++;
                if(mazeByCells[playerPos.second][x] == SlideMaze.CellContent.DEATH_TRAP) {
                    Log.i(TAG, "moveRight: Player stepped on DEATH_TRAP");
                    return new Pair<>(x, playerPos.second);
                }
            }
        }
        catch(IndexOutOfBoundsException exception) {
            // ne rien afficher, c'est normal, le joueur est hors du labyrinthe
        }
        catch(NullPointerException exception) {
            Log.w(TAG, "moveRight: ", exception);
        }

        return new Pair<>(x, playerPos.second);
    }

}
