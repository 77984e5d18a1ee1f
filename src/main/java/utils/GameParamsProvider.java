/*
 * Prepares a game's settings before play. Defaults from the resources go into Game.currentGame
 * first, then the player's last stored result overrides the level and mode of the game passed in.
 * Because the result is applied second, a stored mode wins over the resource default.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.stimart.common.models.Person;

public class GameParamsProvider {
    private static String TAG = GameParamsProvider.class.getSimpleName();

    public static void setup(Game game, Person currentPerson, Context context) {
        applyDefaultGame(context);
        ExtractorGames extractorGames = new ExtractorGames(context);

        extractorGames.open();
        Result result = extractorGames.getLastResult(game.gameNumber, currentPerson.getId(), true);
        Log.d(TAG, "Result = " + result);
        extractorGames.close();
        if (result != null) {
            game.level = result.getLevel() != 0 ? result.getLevel() : 0;
            Log.d(TAG, "game.level = " + game.level);
            // The mode is replaced only when the result carries one, so otherwise the resource
            // default stays.
            if (result.getScore().getGameMode() != null) {
                game.mode = result.getScore().getGameMode();
                Log.d(TAG, "game.mode (2) = " + game.mode);
            }
            if (game.mode == null) {
                game.mode = result.getScore().getGameMode();
                Log.d(TAG, "game.mode (3) = " + game.mode);
            }
        }
    }
    /**
     * This function applies the first value of each game parameter found in the resources
     */
    private static void applyDefaultGame(Context ctx) {
        // Needs Game.currentGame to be set. Resource names come from the lowercased mnemonic:
        // mnemonic "ABC" looks up "abc_game_modes". getIdentifier returns 0 when a name is absent,
        // and that block is skipped.
        String gameMnemo = Game.currentGame.mnemonic.toLowerCase();

        Resources res = ctx.getResources();

        int gameModes = res.getIdentifier(gameMnemo + "_game_modes", "string", ctx.getPackageName());
        int allPurposeParameter = res.getIdentifier(gameMnemo + "_all_purpose_parameter", "string", ctx.getPackageName());
        int allPurposeDynamicStringParam = res.getIdentifier(gameMnemo + "_all_purpose_dynamic_string_param", "string", ctx.getPackageName());
        int secondaryGameModes = res.getIdentifier(gameMnemo + "_secondary_game_mode", "string", ctx.getPackageName());
        if (gameModes != 0) {
            String[] modes = res.getString(gameModes).split(",");
            if (Game.currentGame.mode == null) {
                Game.currentGame.mode = modes[0];
            }
        }
        if (allPurposeParameter != 0) {
            String[] modes = res.getString(allPurposeParameter).split(",");
            // Only the first comma-separated entry is used; a non-numeric value throws
            // NumberFormatException.
            Game.currentGame.allPurposeParameter = Integer.parseInt(modes[0]);

        }
        if (allPurposeDynamicStringParam != 0) {
            String[] modes = res.getString(allPurposeDynamicStringParam).split(",");
            // Overwrites the mode unconditionally, even a mode set by the game-modes block above,
            // so this block must stay after it.
            Game.currentGame.mode = modes[0];

        }
        // Entries are "key,label"; the first key is the sub-mode (Wordle: line or free).
        if (secondaryGameModes != 0 && Game.currentGame.subMode == null) {
            Game.currentGame.subMode = res.getString(secondaryGameModes).split(",")[0];
        }
        //Default to single player
        if (Game.nbPlayer == 0) {
            // A nonzero player count is kept, and its dualSpeed and online flags are left
            // unchanged.
            Game.nbPlayer = 1;
            Game.dualSpeed = false;
            Game.currentGame.onlineMode = false;
        }
    }
}
