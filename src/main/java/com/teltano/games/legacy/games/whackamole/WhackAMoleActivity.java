/*
 * Runs one level of whack-a-mole on a grid of NB_ROWS rows and a per-level number of columns, with
 * one ImageView hole per cell. onCreate reads per-level settings from resource arrays, sizes the
 * holes, builds a GameLogic and starts the game, and each timer tick then calls logic.update().
 * The logic uses the GameManager methods to show a mole in a hole, clear it and play its sound.
 * Clearing a hole scores that mole into counters that calculScore copies into the game score.
 */
package com.teltano.games.legacy.games.whackamole;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.whackamole.game.GameLogic;
import com.teltano.games.legacy.games.whackamole.game.MoleView;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

/**
 * Activity of the Whack-a-Mole game
 */

public class WhackAMoleActivity extends GameActivity implements GameManager {

    private static final String TAG = "WhackAMoleAct";
    protected GridLayout moleGrid;
    private int columnCount, nbHelmetMolesTapped, nbPeacefulMolesTapped, nbMolesMissed;
    public static final int INTERVAL_TIME = 10;
    protected GameLogic logic;
    protected ImageView[] imageViews;
    private static int NB_ROWS = 2;
    private int nbNormalMolesTapped = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup when the base class has already flagged the activity to finish.
        if(doFinish) return;

        // Per-level arrays are indexed by level - 1, so level 1 reads the first entry.
        columnCount = Tools.intResourceArray(this,R.string.whackamole_nb_columns)[Game.currentGame.level -1];

        setContentView(R.layout.game_whackamole_layout);

        moleGrid = (GridLayout) findViewById(R.id.whackamole_grid);
        moleGrid.setColumnCount(columnCount);
        moleGrid.setRowCount(NB_ROWS);


        moleGrid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);

        // Sets the timer flags and tick interval before the timer array and GameLogic are built
        // below.
        initialize();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Holds horizontal margin, vertical margin, cell width and cell height; the margins start
        // at zero and one of them is filled below to make each hole square.
        int[] params = {0, 0, metrics.widthPixels / columnCount, metrics.heightPixels / NB_ROWS};

        Log.d(TAG, "initialize: ScreenWidth : " + metrics.widthPixels);
        Log.d(TAG, "initialize: ScreenHeight : " + metrics.heightPixels);
        Log.d(TAG, "Grid width : " + moleGrid.getLayoutParams().width);
        Log.d(TAG, "Grid height : " + moleGrid.getLayoutParams().height);

        Log.d(TAG, "MoleNumber : " + getNbMoles());

        // For a 1080x1920 screen with 3 columns the cell is 360 by 960, so difference is 600 and
        // the top and bottom margins become 300 each, leaving a 360 by 360 hole in setParams.
        int difference = params[3] - params[2];

        if(difference > 0){ // Si hauteur > longueur --> COLONNE
            params[1] = difference / 2;
        }else{
            params[0] = -difference / 2;
        }

        // One ImageView per cell, indexed by hole number; addMole and removeMole look holes up
        // here.
        imageViews = new ImageView[getNbMoles()];

        for (int i = 0; i < getNbMoles(); i++) {

            ImageView iV = new ImageView(this);

            initMoleHole(params, iV, i);
        }

        moleGrid.requestLayout();

        boolean[] showTimerArray;
        if((showTimerArray = Tools.booleanResourceArray(this,R.string.whackamole_show_timer)) != null){
            showTimer = showTimerArray[Game.currentGame.level -1];
        }

        // Converted in place, e.g. 1500 becomes 150, before GameLogic receives the whole array.
        int[] timeToLiveArray = Tools.intResourceArray(this,R.string.whackamole_timetolive);
        for(int i=0; i<timeToLiveArray.length; i++){//to hundredths of a second
            timeToLiveArray[i] /= 10;
        }

        int nbMoles = Tools.intResourceArray(this,R.string.whackamole_nb_mole_to_spawn)[Game.currentGame.level -1];
        int moleTypeTarget = Tools.intResourceArray(this,R.string.whackamole_mole_type_target)[Game.currentGame.level -1];
        logic = new GameLogic(this,timeToLiveArray,100,nbMoles,moleTypeTarget);
        // The helmet counter starts at -1 unless the target type is above 1, and the peaceful
        // counter unless it equals 3; calculScore reports them as they stand.
        nbHelmetMolesTapped = moleTypeTarget > 1 ? 0 : -1;
        nbPeacefulMolesTapped = moleTypeTarget == 3 ? 0 : -1;

        initSounds();

        startGame();
    }

    @Override
    protected void doOnTick(long millisUntilFinished) {
        // Advances the mole logic on every tick before the base class handles the countdown.
        logic.update();

        super.doOnTick(millisUntilFinished);
    }

    @Override
    protected int getTimerDuration(){
        int[] timers = Tools.intResourceArray(this, R.string.whackamole_chrono_time);

        // Falls back to the base duration when the array is missing or has no entry for this
        // level.
        if(timers != null && timers.length > Game.currentGame.level -1) return timers[Game.currentGame.level -1];
        return super.getTimerDuration();
    }

    @Override
    protected void initialize() {
        boolean[] showTimerArray;
        if((showTimerArray = Tools.booleanResourceArray(this,R.string.whackamole_show_timer)) != null){
            showTimer = showTimerArray[Game.currentGame.level -1];
        }

        boolean[] chronoArray;
        if((chronoArray = Tools.booleanResourceArray(this,R.string.whackamole_use_timer)) != null){
            useTimer = chronoArray[Game.currentGame.level -1];
        }
        countDownInterval = INTERVAL_TIME;

    }

    private void initSounds(){
        // Gathers every mole sound so all are loaded into the shared sound pool before play; the
        // load callback does nothing.
        ArrayList<Integer> sountIds = new ArrayList<>();
        for (int i = 0 ; i < MoleView.MOLES_SOUND.length; i++) {
            sountIds.add(MoleView.MOLES_SOUND[i]);
        }
        SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this,sountIds, new SoundsManager.SoundPoolLoadedCallback() {
            @Override
            public void onSoundsLoaded() {
            }
        });
    }

    @Override
    public int getNbMoles() {
        // The grid's dimensions multiplied, e.g. 3 columns by 2 rows gives 6 holes, so the counts
        // must be set on the grid first.
        return moleGrid.getColumnCount() * moleGrid.getRowCount();
    }

    @Override
    public void addMole(MoleView mole, int holeNumber){
        mole.initView(imageViews[holeNumber]);
        imageViews[holeNumber].requestLayout();
    }

    @Override
    public void removeMole(MoleView mole, int holeNumber){
        imageViews[holeNumber].setImageResource(R.drawable.mole_hole);
        // Clearing the listener stops taps on an empty hole; scoring runs after the hole is reset.
        imageViews[holeNumber].setOnClickListener(null);
        calculPoint(mole);
    }

    @Override
    public void playSoundForMole(MoleView mole){
        SoundsManager.getInstance().playSound(mole.sound);
    }

    private void setParams(ImageView iV, int[] params) {
        GridLayout.LayoutParams curParams = (GridLayout.LayoutParams) iV.getLayoutParams();
        // Margins apply on both sides, so each one is subtracted twice to keep the hole inside its
        // share of the screen.
        curParams.setMargins(params[0], params[1], params[0], params[1]);
        curParams.width = params[2] - 2 * params[0]; //On enleve ici les marges
        curParams.height = params[3] - 2 * params[1];
        iV.requestLayout();
    }

    private boolean isDeviceATablet() {
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        boolean xlarge = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Log.d(TAG, "Is device a tablet ? : " + xlarge);
        return xlarge;
    }

    protected void initMoleHole(int[] params, ImageView iV, int i) {
        iV.setImageResource(R.drawable.mole_hole);
        // Adding at index i keeps grid children in hole order; setParams runs afterwards because
        // the view only gets GridLayout.LayoutParams once it is added.
        moleGrid.addView(iV, i);

        imageViews[i] = iV;

        setParams(iV, params);
    }

    protected void calculPoint(MoleView mole){
        // A mole is right when it was tapped exactly if it was meant to be; a mismatch that was
        // not tapped was a target left alone, so it also counts as missed.
        if(mole.isToBeTouched() == mole.isTouched()){
            nbRightAnswers++;
        }else{
            nbWrongAnswers++;
            if (!mole.isTouched()){
                nbMolesMissed++;
            }
        }

        if(mole.isTouched()){
            // Only types 0, 1 and 2 are counted; any other type adds to no counter.
            switch(mole.getMoleType()){
                case 0:
                    //classic
                    nbNormalMolesTapped++;
                    break;
                case 1:
                    //helmet
                    ++nbHelmetMolesTapped;
                    break;
                case 2:
                    //peaceful
                    ++nbPeacefulMolesTapped;
                    break;
            }
        }
    }

    @Override
    public void calculScore(){
        super.calculScore();
        // Scores 3 to 5 carry normal, helmet and peaceful taps, and score 6 the misses.
        gameScore.setScore3(nbNormalMolesTapped);
        gameScore.setScore4(nbHelmetMolesTapped);
        gameScore.setScore5(nbPeacefulMolesTapped);
        gameScore.setScore6(nbMolesMissed);
    }

    @Override
    protected int calcPerformance(){
        return NO_PERFORMANCE_SET;
    }
}
