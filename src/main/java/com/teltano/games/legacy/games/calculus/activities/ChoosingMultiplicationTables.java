/*
 * Shows eight checkboxes for tables 2 to 9 plus an "all" box, colored with the current game's
 * colors. The listeners keep the "all" box checked exactly when all eight are checked. Checking
 * "all" checks every table, while unchecking it leaves the tables alone. confirm turns the checked
 * boxes into table numbers in Game.currentGame.subModeParam and advances only when at least one is
 * chosen.
 */
package com.teltano.games.legacy.games.calculus.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.GameUtilitiesActivity;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.ArrayList;

/**
 * Lets the user choose which multiplication tables (2 to 9) to play with
 */
public class ChoosingMultiplicationTables extends GameUtilitiesActivity {
    private final static String TAG = ChoosingMultiplicationTables.class.getSimpleName();


    protected LinearLayout layout_2;

    /**
     * Always 8, the length of idCheckbox; box index i stands for table i + 2.
     */
    private int nbCheckbox;

    private CheckBox[] checkBoxs;
    protected ImageTextButton next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.checkbox_choices_activity_layout);
        addQuitButton(1);

        next = (ImageTextButton) findViewById(R.id.first_choice);
        layout_2 = (LinearLayout) findViewById(R.id.checkbox_background_image);

        int gameButtonNormalColorId = getResources().getColor(Game.currentGame.colorGameButtonNormalId);
        int gameButtonPressedColorId = getResources().getColor(Game.currentGame.colorGameButtonPressedId);
        int gameBackgroundColor = getResources().getColor(Game.currentGame.colorGameBackgroundLightId);
        // Pressed color is passed first, then normal color.
        next.colorize(gameButtonPressedColorId, gameButtonNormalColorId);


        layout_2.setBackgroundColor(gameBackgroundColor);

        final CheckBox allCheckBox= findViewById(R.id.CheckBox_N0);

        int[] idCheckbox = {R.id.CheckBox_N1, R.id.CheckBox_N2, R.id.CheckBox_N3,
                            R.id.CheckBox_N4, R.id.CheckBox_N5, R.id.CheckBox_N6,
                            R.id.CheckBox_N7, R.id.CheckBox_N8};
        nbCheckbox = 8;
        checkBoxs = new CheckBox[nbCheckbox];

        for(int i=0; i<nbCheckbox; i++) {
            checkBoxs[i] = findViewById(idCheckbox[i]);
            checkBoxs[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Computes whether all eight boxes are checked; once an unchecked box is
                    // found, everyCheck stays false.
                    boolean everyCheck = true;
                    for(int j=0; j<nbCheckbox;j++){
                        if (!(everyCheck && checkBoxs[j].isChecked())){
                            everyCheck = false;
                        }
                    }
                    // Unchecking one table unchecks "all"; that fires allCheckBox's listener with
                    // false, which does nothing, so the other tables keep their state.
                    allCheckBox.setChecked(everyCheck);
                }
            });
        }
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking acts. During the loop, each table that changes may briefly uncheck
                // "all", but the last one to change sees all eight checked and sets it back.
                if(isChecked) {
                    for (int j = 0; j < nbCheckbox; j++) {
                            checkBoxs[j].setChecked(true);
                    }
                }
            }
        });
    }

    public void confirm(View v) {
        // A new list replaces the old one on each confirm, so earlier picks don't carry over; e.g.
        // boxes at index 1 and 3 give [3, 5].
        Game.currentGame.subModeParam = new ArrayList<Integer>();
        for (int i = 0; i<nbCheckbox; i++) {
            if (checkBoxs[i].isChecked())
                ((ArrayList<Integer>) Game.currentGame.subModeParam).add(i + 2);
        }
        // With no box checked, subModeParam is left as an empty list and the screen stays open.
        if (!((ArrayList) Game.currentGame.subModeParam).isEmpty())
            Game.goToNextActivity(this);
    }

}
