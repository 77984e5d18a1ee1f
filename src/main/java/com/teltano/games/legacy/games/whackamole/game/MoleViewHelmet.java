/*
 * Helmet mole, type 1, that needs two taps: the first knocks the helmet off by showing the classic
 * image, playing the helmet sound and switching to the classic sound; the second falls through to
 * the base tap behaviour.
 */
package com.teltano.games.legacy.games.whackamole.game;

import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.whackamole.GameManager;

public class MoleViewHelmet extends MoleView{

    private int timesHit;

    public MoleViewHelmet(GameManager gameManager, int timeToLive,int timeBetweenActions){
        super(gameManager, timeToLive, timeBetweenActions, R.drawable.molehelmet,R.raw.whackamole_helmet_drop);
        setMoleType(1);
        timesHit = 0;
    }

    @Override
    protected void behaviourWhenClicked(ImageView iV) {
        timesHit++;

        if(timesHit == 2){
            super.behaviourWhenClicked(iV);
        }else{
            iV.setImageResource(R.drawable.moleclassic);
            playSound();
            setSound(R.raw.whackamole_classic);
        }
    }
}
