package com.teltano.games.legacy.games.wordle.activities;

import android.view.View;

import com.teltano.games.legacy.games.wordle.models.LineVector;

import java.util.function.BiPredicate;

/**
 * Classe spécifique au mode line, gère le système de vecteur (seules les 8 mêmes
 * directions possibles) pour le glissé-déplacé de la sélection du mot
 */

class WordleLineOnTouchListener extends WordleActivity.WordleOnTouchListener {

    private final WordleLineModeActivity lineActivity;

    //Initialisateur de classe, récupère l'activité parente pour pouvoir y faire appel (modèle de jeu,
    // matrice de boutons...)
    WordleLineOnTouchListener(WordleLineModeActivity context) {
        // The qualified super call binds the inner base class to this activity as its enclosing
        // instance.
        context.super();
        this.lineActivity = context;
    }

    @Override
    boolean gridMoveChecker(int $numCase) {
        // The direction is fixed on the first move that leaves the start cell. The method returns
        // true only while no direction can be derived, and false once a vector exists.
        if (lineActivity.vector == LineVector.NONE) {
            lineActivity.vector = determineVector($numCase, lineActivity.previousIndex);
            if (lineActivity.vector == LineVector.NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prédicat de validation de cellule : en niveau diagonal, toute cellule est acceptée tant
     * qu'aucune direction n'est fixée ; sinon la cellule doit suivre le vecteur courant
     *
     * @return le prédicat de validation de bouton
     */
    @Override
    BiPredicate<Integer, Integer> updateCellPredicate() {
        // && binds before ||, so a cell is accepted when no direction is fixed on a diagonal
        // level, or when the cell follows the current vector. On other levels with no direction
        // yet, vectorPredicate decides using NONE.
        return (cell, numCase) -> lineActivity.vector == LineVector.NONE && lineActivity.isDiagonalLevel ||
                lineActivity.wordleGrid.vectorPredicate(cell, numCase, lineActivity.vector);
    }

    /**
     * Vérifie si la position courante suit la direction de sélection depuis la position précédente
     *
     * @param $numCase position courante de la souris
     * @return true si la position suit le vecteur courant, false sinon
     */
    @Override
    boolean updateGridCondition(int $numCase) {

        return lineActivity.wordleGrid.vectorPredicate($numCase, lineActivity.previousIndex, lineActivity.vector);
    }

    /**
     * @param $newIndex      nouvelle position à vérifier s’il est adjacent au précédent, dans notre
     *                       cas cela veut dire qu’il a lieu dans la même direction
     * @param previousIndex position précédente détecté que l’on suppose constitué de bouton dans
     *                       la direction provisoire
     * @return true s'il n'y a pas de position précédente ou si la nouvelle position suit le vecteur
     */
    @Override
    boolean isAdjacent(int $newIndex, int previousIndex) {
        // -1 means there is no previous cell, so the first touched cell is always accepted.
        if (previousIndex == -1)
            return true;
        // The first adjacency check fixes the direction, and later checks keep it.
        lineActivity.vector = lineActivity.vector == LineVector.NONE ? determineVector($newIndex, previousIndex) : lineActivity.vector;
        return lineActivity.wordleGrid.vectorPredicate($newIndex, previousIndex, lineActivity.vector);
    }

    /**
     * Dans le cas où le bouton n’est pas adjacent, il faut en plus de reset de la sélection courante
     * remettre le vecteur à NONE
     */
    @Override
    void doIfNotAdjacent() {
        super.doIfNotAdjacent();
        // Clearing the vector lets the next selection start in any direction.
        lineActivity.vector = LineVector.NONE;
    }

    /**
     * Met à jour la grille puis redessine les lignes des mots trouvés
     *
     * @param $newIndex position de sélection courante
     * @param view     vue d’observation de l’opération
     */
    @Override
    void updateGrid(int $newIndex, View view) {

        super.updateGrid($newIndex, view);
        // Redrawing after the base update keeps the lines of found words visible over the
        // refreshed grid.
        lineActivity.canvasView.updateDrawLineWordsFound(lineActivity.answersIndexes);

    }

    /**
     * Utilitaire pour détecter le vecteur possible à partir des coordonnées données
     * Gère jusqu'à 8 directions, les diagonales seulement en niveau diagonal
     *
     * @param $current   position courante de la souris
     * @param $newIndex position précédente dans la séquence
     * @return vecteur d’orientation de la sélection
     */
    private LineVector determineVector(int $current, int $newIndex) {
        // Staying on the same cell yields NONE, so no direction is fixed yet.
        if ($current == $newIndex)
            return LineVector.NONE;

        // Diagonals are tested first and only on diagonal levels. Elsewhere a diagonal move falls
        // through to the straight checks and may end as NONE.
        if (lineActivity.isDiagonalLevel && lineActivity.wordleGrid.isUpLeft($current, $newIndex)) return LineVector.UP_LEFT;
        else if (lineActivity.isDiagonalLevel && lineActivity.wordleGrid.isUpRight($current, $newIndex)) return LineVector.UP_RIGHT;
        else if (lineActivity.isDiagonalLevel && lineActivity.wordleGrid.isDownLeft($current, $newIndex)) return LineVector.DOWN_LEFT;
        else if (lineActivity.isDiagonalLevel && lineActivity.wordleGrid.isDownRight($current, $newIndex)) return LineVector.DOWN_RIGHT;
        else if (lineActivity.wordleGrid.isUp($current, $newIndex)) return LineVector.UP;
        else if (lineActivity.wordleGrid.isDown($current, $newIndex)) return LineVector.DOWN;
        else if (lineActivity.wordleGrid.isLeft($current, $newIndex)) return LineVector.LEFT;
        else if (lineActivity.wordleGrid.isRight($current, $newIndex)) return LineVector.RIGHT;
        return LineVector.NONE;
    }
}
