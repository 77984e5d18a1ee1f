package com.teltano.games.legacy.games.whackamole.game;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.whackamole.GameManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The rules of Whack-a-Mole, run by update() on every tick of the countdown (1/100 s): every
 * timeBetweenActions ticks up to nbMoles moles pop out of free holes; each one goes back after its
 * time to live, or soon after being hit. The mole types follow the level's target: 1 classic moles
 * only, 2 also helmet moles (two taps), 3 also peaceful moles (to be left alone).
 */
public class GameLogic {
    private final GameManager gameManager;
    private final int timeToLive;
    private final int timeBetweenActions;
    private final int nbMoles;
    private final int moleTypeTarget;
    private final MoleView[] holes;
    private final Random random = new Random();
    private int ticks = 0;

    /**
     * @param timeToLive         time to live of the moles per level, in 1/100 s
     * @param timeBetweenActions ticks between two waves of moles
     * @param nbMoles            moles popping out at each wave
     * @param moleTypeTarget     1, 2 or 3, see the class comment
     */
    public GameLogic(GameManager gameManager, int[] timeToLive, int timeBetweenActions, int nbMoles, int moleTypeTarget) {
        this.gameManager = gameManager;
        int levelIndex = Math.max(0, Math.min(Game.currentGame.level - 1, timeToLive.length - 1));
        this.timeToLive = timeToLive[levelIndex];
        this.timeBetweenActions = Math.max(1, timeBetweenActions);
        this.nbMoles = nbMoles;
        this.moleTypeTarget = moleTypeTarget;
        this.holes = new MoleView[gameManager.getNbMoles()];
    }

    public void update() {
        // age the moles and send back those whose time is over
        for (int i = 0; i < holes.length; i++) {
            MoleView mole = holes[i];
            if (mole != null && mole.tick()) {
                holes[i] = null;
                gameManager.removeMole(mole, i);
            }
        }

        // a new wave, the first one right away
        if (ticks % timeBetweenActions == 0) {
            spawnMoles();
        }
        ticks++;
    }

    private void spawnMoles() {
        List<Integer> freeHoles = new ArrayList<>();
        for (int i = 0; i < holes.length; i++) {
            if (holes[i] == null) freeHoles.add(i);
        }
        for (int n = 0; n < nbMoles && !freeHoles.isEmpty(); n++) {
            int hole = freeHoles.remove(random.nextInt(freeHoles.size()));
            MoleView mole = createMole();
            holes[hole] = mole;
            gameManager.addMole(mole, hole);
        }
    }

    private MoleView createMole() {
        int draw = random.nextInt(4);
        if (moleTypeTarget >= 3 && draw == 0) {
            return new MoleViewPeaceful(gameManager, timeToLive, timeBetweenActions);
        }
        if (moleTypeTarget >= 2 && draw == 1) {
            // a helmet mole needs two taps: it gets a longer life
            return new MoleViewHelmet(gameManager, timeToLive * 3 / 2, timeBetweenActions);
        }
        return new MoleViewClassic(gameManager, timeToLive, timeBetweenActions);
    }
}
