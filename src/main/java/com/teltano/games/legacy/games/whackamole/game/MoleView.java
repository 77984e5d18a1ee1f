package com.teltano.games.legacy.games.whackamole.game;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;

import com.teltano.games.R;
import com.teltano.games.legacy.games.whackamole.GameManager;

/**
 * A mole out of its hole. It stays out for timeToLive ticks (1/100 s) unless it is hit; a hit mole
 * shows the hit picture a short moment before it goes back in. Type 0 is the classic mole, to be
 * hit with one tap.
 */
public class MoleView {

    /** Sounds of the moles: classic hit, helmet drop, peaceful mole hit. */
    public static final int[] MOLES_SOUND = {R.raw.whackamole_classic, R.raw.whackamole_helmet_drop, R.raw.whackamole_peaceful};

    public int sound;
    protected final GameManager gameManager;
    private final int timeToLive;
    private final int timeBetweenActions;
    @DrawableRes
    private final int drawable;
    private int moleType = 0;
    private boolean touched = false;
    private int age = 0;
    private int ageWhenTouched = -1;

    public MoleView(GameManager gameManager, int timeToLive, int timeBetweenActions, @DrawableRes int drawable, @RawRes int sound) {
        this.gameManager = gameManager;
        this.timeToLive = timeToLive;
        this.timeBetweenActions = timeBetweenActions;
        this.drawable = drawable;
        this.sound = sound;
    }

    /**
     * Shows the mole in the hole's view and listens to the taps on it.
     */
    public void initView(ImageView iV) {
        iV.setImageResource(drawable);
        iV.setOnClickListener(v -> {
            if (!touched) {
                behaviourWhenClicked(iV);
            }
        });
    }

    /**
     * The mole is hit: it plays its sound and shows the hit picture.
     */
    protected void behaviourWhenClicked(ImageView iV) {
        touched = true;
        ageWhenTouched = age;
        playSound();
        iV.setImageResource(R.drawable.mole_hit);
        iV.setOnClickListener(null);
    }

    /**
     * One tick of the game logic.
     *
     * @return true when the mole must go back in its hole
     */
    boolean tick() {
        age++;
        if (touched) {
            // the hit picture stays a fifth of the time between two actions
            return age - ageWhenTouched >= Math.max(1, timeBetweenActions / 5);
        }
        return age >= timeToLive;
    }

    /**
     * Whether the player should hit this mole.
     */
    public boolean isToBeTouched() {
        return true;
    }

    public boolean isTouched() {
        return touched;
    }

    public int getMoleType() {
        return moleType;
    }

    public void setMoleType(int moleType) {
        this.moleType = moleType;
    }

    public void playSound() {
        gameManager.playSoundForMole(this);
    }

    public void setSound(@RawRes int sound) {
        this.sound = sound;
    }
}
