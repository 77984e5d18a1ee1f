/*
 * Contract for removing a game from a person's favourites and returning the resulting person.
 */
package domain.use_case.favorite.remove;

import com.teltano.stimart.common.models.Person;

public interface RemoveGameToFavoriteUseCase {
    Person remove (String favoriteMnemonic , Person currentPerson);
}
