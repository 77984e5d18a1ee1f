package com.teltano.games.legacy.games.memory;

import android.content.Context;
import android.util.Log;

import com.teltano.stimart.common.models.AppResourcesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Cards whose faces are the pictures of the downloaded cards folder
 * ({@link AppResourcesManager#getPathCards()}), shown by file name. While that folder does not hold
 * enough pictures (resources not downloaded yet), the faces shipped with the app are used.
 */
public class CardProviderFromFolder extends CardProvider {
    private static final String TAG = "CardProviderFromFolder";

    @Override
    public ArrayList<Card> getCards(int level, int nbCards, Context context) {
        int nbPairs = nbCards / 2;
        List<String> fileNames = new ArrayList<>();
        String path = AppResourcesManager.getAppResourcesManager(context).getPathCards();
        File[] files = path != null ? new File(path).listFiles() : null;
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp"))) {
                    fileNames.add(file.getName());
                }
            }
        }
        if (fileNames.size() < nbPairs) {
            Log.d(TAG, "Only " + fileNames.size() + " cards in " + path + ", using the cards of the app");
            return new CardProviderFromResources().getCards(level, nbCards, context);
        }
        Collections.shuffle(fileNames);
        return buildShuffledPairs(fileNames, null, nbPairs);
    }
}
