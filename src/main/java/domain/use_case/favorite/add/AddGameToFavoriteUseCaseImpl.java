/*
 * Adds a game to favourites and confirms it with a toast. The mnemonic argument is only logged.
 * The game added is Game.currentGame, and the person updated and returned is the static
 * Person.currentPerson rather than the person passed in.
 */
package domain.use_case.favorite.add;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;
import com.brimevel.tools.Tools;

public class AddGameToFavoriteUseCaseImpl implements AddGameToFavoriteUseCase {

    private static final String TAG = AddGameToFavoriteUseCaseImpl.class.getSimpleName();
    private Context context;

    public AddGameToFavoriteUseCaseImpl (Context context) {
        this.context = context;
    }

    @Override
    public Person add (String favoriteMnemonic , Person currentPerson) {
        Log.e(TAG , "Add " + favoriteMnemonic);
        Person.currentPerson.addFavoriteGame(Game.currentGame.mnemonic);
        Tools.showToastBackgroundWhite(context , context.getString(R.string.add_in_favorite));
        return Person.currentPerson;
    }
}
