package com.teltano.games.legacy.games.whackamole.game;

import com.teltano.games.R;
import com.teltano.games.legacy.games.whackamole.GameManager;

/**
 * The classic mole (type 0): one tap sends it back.
 */
public class MoleViewClassic extends MoleView {

    public MoleViewClassic(GameManager gameManager, int timeToLive, int timeBetweenActions) {
        super(gameManager, timeToLive, timeBetweenActions, R.drawable.moleclassic, R.raw.whackamole_classic);
        setMoleType(0);
    }
}
