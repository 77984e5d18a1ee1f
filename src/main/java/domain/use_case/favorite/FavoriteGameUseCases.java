/*
 * Holds the add and remove favourite-game use cases so they can be passed around as one object. It
 * only stores the two instances given to the constructor and returns them through getters, with no
 * checks or logic of its own.
 */
package domain.use_case.favorite;

import domain.use_case.favorite.add.AddGameToFavoriteUseCase;
import domain.use_case.favorite.remove.RemoveGameToFavoriteUseCase;

public class FavoriteGameUseCases {
    AddGameToFavoriteUseCase addGameToFavoriteUseCase;
    RemoveGameToFavoriteUseCase removeGameToFavoriteUseCase;

    public FavoriteGameUseCases (AddGameToFavoriteUseCase addGameToFavoriteUseCase ,
                                  RemoveGameToFavoriteUseCase removeGameToFavoriteUseCase) {
        this.addGameToFavoriteUseCase = addGameToFavoriteUseCase;
        this.removeGameToFavoriteUseCase = removeGameToFavoriteUseCase;
    }

    public AddGameToFavoriteUseCase getAddGameToFavoriteUseCase () {
        return addGameToFavoriteUseCase;
    }

    public RemoveGameToFavoriteUseCase getRemoveGameToFavoriteUseCase () {
        return removeGameToFavoriteUseCase;
    }
}
