package com.teltano.games.legacy.games;

import android.content.Context;

/**
 * Source of the pictures of the picture games (puzzle, quizzle, ...).
 */
public abstract class GameImageProvider {

    /**
     * The pictures of the given level (0 = every level) described by xmlName, or null when there
     * is none.
     */
    public abstract GameImage[] getGameImages(Context context, int level, String xmlName);
}
