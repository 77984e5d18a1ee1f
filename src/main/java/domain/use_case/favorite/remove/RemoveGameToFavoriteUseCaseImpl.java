/*
 * Removes a game from favourites and confirms it with a toast. The mnemonic argument is only
 * logged. The game removed is Game.currentGame, and the person updated and returned is the static
 * Person.currentPerson rather than the person passed in.
 */
package domain.use_case.favorite.remove;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;
import com.brimevel.tools.Tools;

public class RemoveGameToFavoriteUseCaseImpl implements RemoveGameToFavoriteUseCase {
    private static final String TAG = "RemoveGameToFavoriteUseCase";
    private Context context;

    public RemoveGameToFavoriteUseCaseImpl (Context context) {
        this.context = context;
    }

    @Override
    public Person remove (String favoriteMnemonic , Person currentPerson) {
        Log.e(TAG , "Remove " + favoriteMnemonic);
        Person.currentPerson.removeFavoriteGame(Game.currentGame.mnemonic);
        Tools.showToastBackgroundWhite(context , context.getString(R.string.remove_game_in_favorite));
        return Person.currentPerson;
    }

}
