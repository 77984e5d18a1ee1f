package com.teltano.games.legacy.games.whackamole.game;

import com.teltano.games.R;
import com.teltano.games.legacy.games.whackamole.GameManager;

/**
 * The peaceful mole (type 2): it must be left alone, a tap on it is a mistake.
 */
public class MoleViewPeaceful extends MoleView {

    public MoleViewPeaceful(GameManager gameManager, int timeToLive, int timeBetweenActions) {
        super(gameManager, timeToLive, timeBetweenActions, R.drawable.molepeaceful, R.raw.whackamole_peaceful);
        setMoleType(2);
    }

    @Override
    public boolean isToBeTouched() {
        return false;
    }
}
