/*
 * Contract for adding a game to a person's favourites and returning the resulting person.
 */
package domain.use_case.favorite.add;

import com.teltano.stimart.common.models.Person;

public interface AddGameToFavoriteUseCase {
    Person add (String gameMnemonic , Person currentPerson);
}
