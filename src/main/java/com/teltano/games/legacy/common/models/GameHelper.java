/*
 * Adjusts the app's standard screen sequence for the current game. Given the activity class the
 * sequence would open next, it returns that same class, a later one obtained from
 * Game.currentGame.getNextActivity, or a game-specific replacement. Every decision reads shared
 * static state on Game: currentGame with its mnemonic, mode, subMode, onlineGameId, isNewGame and
 * authorize flags, plus nbPlayer. That state must therefore be set before the call, and for a
 * Memory game the method also writes a flag. The checks run in order, the first match returns, and
 * anything left unmatched falls through to the class that was passed in.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.activities.NumberOfPlayerActivity;
import com.teltano.games.legacy.common.activities.OnlineModeActivity;
import com.teltano.games.legacy.common.activities.QuizzleOrPuzzleResourcesActivity;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusKeyboardActivity;
import com.teltano.games.legacy.games.calculus.activities.ChooseModeActivity;
import com.teltano.games.legacy.games.colorform.activities.ColorFormActivity;
import com.teltano.games.legacy.games.colorform.activities.ColorFormActivityTwoPlayers;
import com.teltano.games.legacy.games.memory.MemoryActivity;
import com.teltano.games.legacy.games.memory.MemoryActivityTwoPlayers;
import com.teltano.games.legacy.games.puzzleplus.ChooseImageActivity;
import com.teltano.games.legacy.games.puzzleplus.PuzzleActivity;
import com.teltano.games.legacy.games.shapebox.activities.ShapeBoxActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudofunActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.walker.activities.WalkerGameActivity;
import com.teltano.games.legacy.games.whackamole.WhackAMoleActivity;
import com.teltano.games.legacy.games.wordle.activities.WordleFreeModeActivity;
import com.teltano.games.legacy.games.wordle.activities.WordleLineModeActivity;
import com.teltano.stimart.common.models.GameHelperInterface;
import com.brimevel.platform.AppManager;

public class GameHelper implements GameHelperInterface {
    private static final String TAG = "GameHelper";

    /**
     * Used only to ask whether a saved game exists for any level.
     */
    protected Context context;

    public GameHelper(Context context) {
        this.context = context;
    }

    @Override
    public Class changeStandardActivitySequence(Class nextClass) throws ClassNotFoundException {
        Log.d(TAG, "next class : " + nextClass.toString() + "\nGame : " + Game.currentGame.mnemonic + "\n" +
                "Online game id : " + Game.currentGame.onlineGameId + "\n" +
                "Game mode : " + Game.currentGame.mode + "\n" +
                "Level : " + Game.currentGame.level);

        // When dual-player, buzzer and online modes are all disallowed there is no player count to
        // choose, so the screen after NumberOfPlayerActivity is opened instead.
        if (nextClass.getName().equals(NumberOfPlayerActivity.class.getName()) &&
                !Game.currentGame.authorizeDualPlayerMode &&
                !Game.currentGame.authorizeBuzzerMode &&
                !Game.currentGame.authorizeOnlineMode) {
            Log.d(TAG, "Only single player mode => skip NumberOfPlayersActivity");
            return Game.currentGame.getNextActivity(nextClass);
        }

        // SavedOrNewActivity is kept only for a local game that has something saved; in that case
        // the else branch below is not tried and the class is returned unchanged.
        if (nextClass.getName().equals(SavedOrNewActivity.class.getName())) {
            if (Game.currentGame.onlineGameId != 0 || !GameActivity.existsSavedGameForAnyLevel(context)) {
                Log.d(TAG, "Answer online game OR no game saved => skip SavedOrNewActivity");
                return Game.currentGame.getNextActivity(nextClass);
            }
        } else {
            // Answering an online game goes straight to the game parameters (level and
            // instructions), without asking getNextActivity.
            if (nextClass.getName().equals(NumberOfPlayerActivity.class.getName()) && Game.currentGame.onlineGameId != 0) {
                Log.d(TAG, "Answer online game => skip NumberOfPlayersActivity");
                // This is the GameParameters class from the features.game_parameters package, not
                // the constants class in this package.
                return features.game_parameters.GameParameters.class;
            }
            // When user plays locally => skip OnlineModeActivity
            if (nextClass.getName().equals(OnlineModeActivity.class.getName()) && !Game.currentGame.onlineMode) {
                Log.d(TAG, "User plays locally => skip OnlineModeActivity");
                return Game.currentGame.getNextActivity(nextClass);
            }
            // A resumed or answered Sudoku opens the game screen whatever nextClass is:
            // SudofunActivity for the forms mode and SudokuActivity for any other mode.
            if (Game.currentGame.mnemonic.equals(Game.SUDOKU.mnemonic)) {
                if (!Game.currentGame.isNewGame || Game.currentGame.onlineGameId != 0) {
                    Log.d(TAG, "Answer online game OR play saved game => go to game : " + Game.currentGame.mode);
                    // Answer online game OR play saved game
                    if (Game.currentGame.mode.equals(GameParameters.GAME_MODE_SUDOKU_FORM)) {
                        return SudofunActivity.class;
                    } else {
                        return SudokuActivity.class;
                    }
                }
                // Game has been chosen
                if (nextClass.getName().equals(SudokuActivity.class.getName())) {
                    Log.d(TAG, "Game mode has been chosen : " + Game.currentGame.mode);
                    if (Game.currentGame.mode.equals(GameParameters.GAME_MODE_SUDOKU_FORM)) {
                        return SudofunActivity.class;
                    }
                }
            } else if (Game.currentGame.mnemonic.equals(Game.WALKER.mnemonic) &&
                    !Game.currentGame.isNewGame) {
                return WalkerGameActivity.class;
            } else if (Game.currentGame == Game.CALCULUS) {
                // With two players the mode is always propositions, so the mode screen is skipped
                // and the mode is written onto currentGame before the parameters screen opens. The
                // next branch does the same when choosing a mode is not allowed.
                if (nextClass.getName().equals(ChooseModeActivity.class.getName()) && Game.nbPlayer == 2) {
                    Game.currentGame.mode = GameParameters.GAME_MODE_CALCULUS_PROPOSITIONS;
                    return features.game_parameters.GameParameters.class;
                } else if (nextClass.getName().equals(ChooseModeActivity.class.getName()) && !Game.currentGame.authorizeChooseMode) {
                    Game.currentGame.mode = GameParameters.GAME_MODE_CALCULUS_PROPOSITIONS;
                    return features.game_parameters.GameParameters.class;
                } else if (nextClass.getName().equals(CalculusActivity.class.getName())) {
                    // Keyboard mode applies to one player only.
                    if (Game.nbPlayer != 2 && Game.currentGame.mode.equals(GameParameters.GAME_MODE_CALCULUS_KEYBOARD)) {
                        return CalculusKeyboardActivity.class;
                    }
                }
            } else if (nextClass.getName().equals(ColorFormActivity.class.getName())) {
                if (Game.nbPlayer == 2) {
                    return ColorFormActivityTwoPlayers.class;
                }
            } else if (nextClass.getName().equals(NumberOfPlayerActivity.class.getName()) && Game.currentGame.mnemonic.equals("QUIZZLE")
                    && !Game.QUIZZLE.authorizeOnlineMode) {
                return features.game_parameters.GameParameters.class;
            } else if (Game.currentGame.mnemonic.equals("PUZZLE")) {
                if (Game.currentGame.isNewGame) {
                    //The user chose a new game
                    if (nextClass.getName().equals(QuizzleOrPuzzleResourcesActivity.class.getName())) {
                        // Answering an online puzzle skips the choice of resources and goes to
                        // PuzzleActivity; otherwise the resources screen is kept.
                        if (Game.currentGame.onlineMode && Game.currentGame.onlineGameId != 0) {
                            //online game
                            Log.d(TAG, "answer online game => go to game : " + Game.currentGame.mode);
                            return PuzzleActivity.class;
                        } else {
                            return nextClass;
                        }
                    }
                    // Starting a new online puzzle skips the image choice.
                    if (nextClass.getName().equals(ChooseImageActivity.class.getName()) && Game.currentGame.onlineMode) {
                        Log.d(TAG, "start online game => go to game : " + Game.currentGame.mode);
                        return PuzzleActivity.class;
                    }
                } else {
                    // play a saved game
                    Log.d(TAG, "play a saved game => go to game : " + Game.currentGame.mode);
                    return PuzzleActivity.class;
                }
            } else if (Game.currentGame == Game.MEMORY) {
                // Set on every call while Memory is the current game, whatever nextClass is.
                Game.currentGame.authorizeTurnBasedDualMode = true;
                if (nextClass.getName().equals(MemoryActivity.class.getName()) && Game.nbPlayer == 2) {
                    return MemoryActivityTwoPlayers.class;
                }
            } else if (Game.currentGame.mnemonic.equals(Game.WORDLE.mnemonic)) {
                Log.i("WordleMode", Game.currentGame.subMode == null ? "null" : Game.currentGame.subMode);
                // A resumed Wordle opens the screen for its stored subMode: free mode for the free
                // value and line mode for any other value. A new game only swaps the line screen
                // for the free one when the free subMode was chosen.
                if (!Game.currentGame.isNewGame) {
                    //Replay the game that user started
                    if (Game.currentGame.subMode.equals(GameParameters.GAME_SUBMODE_WORDLE_FREE))
                        return WordleFreeModeActivity.class;
                    else
                        return WordleLineModeActivity.class;
                } else {
                    //New game
                    if (nextClass.getName().equals(WordleLineModeActivity.class.getName())) {
                        //switch to free game if mode chosen
                        if (Game.currentGame.subMode.equals(GameParameters.GAME_SUBMODE_WORDLE_FREE))
                            return WordleFreeModeActivity.class;
                    }
                }
            }
        }

        // No rule matched, so the standard sequence is kept.
        return nextClass;
    }
}
