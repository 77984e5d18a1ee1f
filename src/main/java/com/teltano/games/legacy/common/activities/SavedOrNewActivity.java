/*
 * Offers the player a choice between resuming a saved game at one of three difficulty levels or
 * starting a new one. Each resume button is hidden when no save exists for its level. setChoice
 * then records the pick on Game.currentGame: the new-game flag, the level, and for sudoku or
 * wordle the mode taken from that level's save.
 */
package com.teltano.games.legacy.common.activities;

import android.os.Bundle;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.wordle.activities.WordleActivity;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;

public class SavedOrNewActivity extends FourChoicesActivity {

    /**
     * One saved entry per level, indexed by level minus one; a null entry means that level has no
     * save.
     */
    private GamePersonInfo[] savedGamesPerLvl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stringMnemonic = Game.currentGame.mnemonic.toLowerCase();

        String defaultString = getString(R.string.game_saved);
        // Each level label goes on its own line in small italics under the shared "saved game"
        // text, so the strings are HTML markup.
        String easy = "<br/><i><small><small>" + getString(R.string.easy) + "</small></small></i>";
        String medium = "<br/><i><small><small>" + getString(R.string.medium) + "</small></small></i>";
        String hard = "<br/><i><small><small>" + getString(R.string.hard) + "</small></small></i>";
        setButtonsText(defaultString + easy, defaultString + medium, defaultString + hard,
                getString(getResources().getIdentifier("game_new", "string", getPackageName())));

        // Must be filled before the visibility checks below and before setChoice reads the entry
        // for the chosen level.
        savedGamesPerLvl = GameActivity.getSavedDataForEachLevel(Person.currentPerson, this);

        if (savedGamesPerLvl[0] == null) {
            one.setVisibility(View.GONE);
        }
        if (savedGamesPerLvl[1] == null) {
            two.setVisibility(View.GONE);
        }
        if (savedGamesPerLvl[2] == null) {
            three.setVisibility(View.GONE);
        }

        title.setText(getString(getResources().getIdentifier(stringMnemonic + "_saved_or_new", "string", getPackageName())));
    }

    @Override
    protected void setChoice(int id) {
        // The fourth button is the new-game option, so it leaves isNewGame and the level as they
        // already are.
        if (id != R.id.four_choice) {
            Game.currentGame.isNewGame = false;

            if (id == R.id.first_choice)
                Game.currentGame.level = 1;
            else if (id == R.id.second_choice)
                Game.currentGame.level = 2;
            else if (id == R.id.third_choice)
                Game.currentGame.level = 3;

            // The level maps to its save by level minus one, e.g. the second button sets level 2
            // and reads savedGamesPerLvl[1].
            if (Game.currentGame.mnemonic.equals(Game.SUDOKU.mnemonic)) {
                Game.currentGame.mode = SudokuActivity.getSudokuTypeFromGPI(savedGamesPerLvl[Game.currentGame.level-1]);
            }
            if (Game.currentGame.mnemonic.equals(Game.WORDLE.mnemonic))
                WordleActivity.getModeAndSubMode(savedGamesPerLvl[Game.currentGame.level-1]);
        }
    }
}
