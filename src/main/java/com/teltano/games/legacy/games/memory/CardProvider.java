package com.teltano.games.legacy.games.memory;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Supplies the cards of a memory game: shuffled pairs, the two cards of a pair sharing their
 * cardId. The provider class is named by the string resource memory_provider.
 */
public abstract class CardProvider {

    /**
     * The provider of the given class name (a subclass with a no-argument constructor).
     */
    public static CardProvider getCardProvider(String className) throws ReflectiveOperationException {
        return (CardProvider) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /**
     * The cards of a game of the given level: nbCards / 2 pairs, shuffled; null when there are not
     * enough pictures.
     */
    public abstract ArrayList<Card> getCards(int level, int nbCards, Context context);

    /**
     * Two cards per face, shuffled. A face is a file name (imageId 0) or a drawable id (image null).
     */
    protected static ArrayList<Card> buildShuffledPairs(List<String> fileNames, List<Integer> drawableIds, int nbPairs) {
        ArrayList<Card> cards = new ArrayList<>();
        for (int pair = 0; pair < nbPairs; pair++) {
            String image = fileNames != null ? fileNames.get(pair) : null;
            int imageId = drawableIds != null ? drawableIds.get(pair) : 0;
            cards.add(new Card(image, imageId, pair));
            cards.add(new Card(image, imageId, pair));
        }
        Collections.shuffle(cards);
        return cards;
    }
}
