/*
 * Builds a game from the drawable ids of a typed array: entries with no resource id are skipped,
 * the ids are shuffled, and the first nbCards / 2 of them become the pairs.
 */
package com.teltano.games.legacy.games.memory;

import android.content.Context;
import android.content.res.TypedArray;

import com.teltano.games.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cards whose faces are the drawables of the typed array memory_card_faces.
 */
public class CardProviderFromResources extends CardProvider {

    @Override
    public ArrayList<Card> getCards(int level, int nbCards, Context context) {
        List<Integer> faces = new ArrayList<>();
        TypedArray array = context.getResources().obtainTypedArray(R.array.memory_card_faces);
        for (int i = 0; i < array.length(); i++) {
            int id = array.getResourceId(i, 0);
            if (id != 0) faces.add(id);
        }
        array.recycle();

        int nbPairs = nbCards / 2;
        // With nbCards 10 and only 4 usable ids, nbPairs is 5, so the result is null; an odd
        // nbCards such as 7 gives 3 pairs.
        if (faces.size() < nbPairs) return null;
        Collections.shuffle(faces);
        return buildShuffledPairs(null, faces, nbPairs);
    }
}
