package com.teltano.games.legacy.games;

import android.util.Log;

/**
 * Loads the game behaviour class named in the resources by reflection.
 */
public class GameBehaviorFactory {

    private static final String TAG = "GameBehaviorFactory";

    private GameBehaviorFactory() {
    }

    /**
     * Returns a new instance of the named class, or null when the name is empty, the class cannot
     * be found or built, or it does not implement GameBehaviorInterface. GameActivity then falls
     * back to its default score information.
     */
    public static GameBehaviorInterface getGameBehavior(String className) {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            Object behavior = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            if (behavior instanceof GameBehaviorInterface) {
                return (GameBehaviorInterface) behavior;
            }
            Log.e(TAG, className + " does not implement GameBehaviorInterface");
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "Cannot load game behavior " + className, e);
        }
        return null;
    }
}
