package com.teltano.games.legacy.games.whackamole;

import com.teltano.games.legacy.games.whackamole.game.MoleView;

/**
 * The screen side of the Whack-a-Mole game, driven by the game logic: the holes, the moles shown
 * in them and their sounds.
 */
public interface GameManager {
    int getNbMoles();

    void addMole(MoleView mole, int holeNumber);

    void removeMole(MoleView mole, int holeNumber);

    void playSoundForMole(MoleView mole);
}
