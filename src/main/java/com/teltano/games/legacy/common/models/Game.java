package com.teltano.games.legacy.common.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.teltano.stimart.common.models.GameHelperInterface;

import java.util.Locale;

/**
 * Registry of the games. Each constant carries the per-game settings (number, colours, flags) and
 * the state of the game being prepared or played (level, mode, players). Every constant registers
 * itself in GameParameters.allGamesByName (mnemonic to game) and GameParameters.allGames (number
 * to mnemonic).
 *
 * A game is played through its navigation chain (setNavigationClasses): the screens shown one
 * after the other, each step going through the sequence manager (GameHelper), which may skip or
 * replace the screen the chain names.
 */
public enum Game {
    // name, game number, has levels, time based performance (lower time is better)
    RELIBULLE(GameParameters.GAME_NUMBER_RELIBULLE, true, false),
    PUZZLE(GameParameters.GAME_NUMBER_PUZZLE, true, true),
    QUIZZLE(GameParameters.GAME_NUMBER_QUIZZLE, true, false),
    COLORMIND(GameParameters.GAME_NUMBER_COLORMIND, true, false),
    TEXTE(GameParameters.GAME_NUMBER_TEXTE, true, false),
    POEME(GameParameters.GAME_NUMBER_POEME, true, false),
    INTRUS(GameParameters.GAME_NUMBER_INTRUS, true, false),
    MOOD(GameParameters.GAME_NUMBER_MOOD, false, false),
    PROVERB(GameParameters.GAME_NUMBER_PROVERB, true, false),
    BALL(GameParameters.GAME_NUMBER_BALL, true, false),
    CASCADE(GameParameters.GAME_NUMBER_CASCADE, true, false),
    TIMELINE(GameParameters.GAME_NUMBER_TIMELINE, true, false),
    MEMORY(GameParameters.GAME_NUMBER_MEMORY, true, true),
    TANGRAM(GameParameters.GAME_NUMBER_TANGRAM, true, true),
    GEO_LOCAL(GameParameters.GAME_NUMBER_GEO_LOCAL, true, false),
    COOK(GameParameters.GAME_NUMBER_COOK, true, false),
    CHESSBOARD(GameParameters.GAME_NUMBER_CHESSBOARD, true, false),
    LOST_POEM(GameParameters.GAME_NUMBER_LOST_POEM, true, false),
    SUDOKU(GameParameters.GAME_NUMBER_SUDOKU, true, true),
    PONG(GameParameters.GAME_NUMBER_PONG, true, false),
    CALCULUS(GameParameters.GAME_NUMBER_CALCULUS, true, false),
    SEQUENCE(GameParameters.GAME_NUMBER_SEQUENCE, true, false),
    COLORFORM(GameParameters.GAME_NUMBER_COLORFORM, true, false),
    SCROLLANDCATCH(GameParameters.GAME_NUMBER_SCROLLANDCATCH, true, false),
    WALKER(GameParameters.GAME_NUMBER_WALKER, true, false),
    SIMILI(GameParameters.GAME_NUMBER_SIMILI, true, false),
    FURIOUS(GameParameters.GAME_NUMBER_FURIOUS, true, false),
    PANURGE(GameParameters.GAME_NUMBER_PANURGE, true, false),
    SYLLABUS(GameParameters.GAME_NUMBER_SYLLABUS, true, false),
    HANGMAN(GameParameters.GAME_NUMBER_HANGMAN, true, false),
    SHAPEBOX(GameParameters.GAME_NUMBER_SHAPEBOX, true, false),
    WHACKAMOLE(GameParameters.GAME_NUMBER_WHACKAMOLE, true, false),
    POPBALLOON(GameParameters.GAME_NUMBER_POPBALLOON, true, false),
    NOAHS_ARK(GameParameters.GAME_NUMBER_NOAH, true, false),
    SLIDE_MAZE(GameParameters.GAME_NUMBER_SLIDE_MAZE, true, false),
    CARS(GameParameters.GAME_NUMBER_CARS, true, false),
    SNAKE(GameParameters.GAME_NUMBER_SNAKE, true, false),
    BREAK_TIME(GameParameters.GAME_NUMBER_BREAK_TIME, false, false),
    SNOWBALL_EFFECT(GameParameters.GAME_NUMBER_SNOWBALL_EFFECT, true, false),
    MUSIC(GameParameters.GAME_NUMBER_MUSIC, true, false),
    WORDLE(GameParameters.GAME_NUMBER_WORDLE, true, false),
    BLOCK_PUZZLE(GameParameters.GAME_NUMBER_BLOCK_PUZZLE, true, false);

    private static final String TAG = "Game";

    /** Score type of the games whose result is their duration (compared on time online). */
    public static final int SCORE_TYPE_POINTS = 0;
    public static final int SCORE_TYPE_DURATION = 1;

    /** The game being prepared or played; null outside a game. */
    public static Game currentGame;
    /** Number of players of the current game; 0 = not chosen yet. */
    public static int nbPlayer = 0;
    /** Two players on one device with a buzzer. */
    public static boolean dualSpeed = false;
    /** Language of the bilingual games (0 main language, 1 extra language). */
    public static int language = 0;

    private static GameHelperInterface sequenceManager;
    private static boolean resourcesResolved = false;

    /* ---------------- per game settings ---------------- */
    public final String mnemonic;
    public final int gameNumber;
    public boolean hasLevel;
    public boolean needsConnection = false;
    public boolean hasLargeButtons = false;
    public boolean timeBasedPerformance;
    public boolean ascendantPerformance;
    public int scoreType;

    public boolean authorizeDualPlayerMode = false;
    public boolean authorizeTurnBasedDualMode = false;
    public boolean authorizeBuzzerMode = false;
    public boolean authorizeOnlineMode = false;
    public boolean authorizeChooseMode = true;

    /** Title of the game (title_game_<mnemonic>). */
    public int levelTitleTextId;
    public int colorGameBackgroundId;
    public int colorGameBackgroundDarkId;
    public int colorGameBackgroundLightId;
    public int colorGameButtonNormalId;
    public int colorGameButtonPressedId;
    /** Background pictures of the choice screens; 0 / null = none. */
    public int splashImageId = 0;
    public String splashImageName = null;
    public int levelBackgroundImageId = 0;
    public String levelBackgroundImageName = null;
    /** Left and top margins of the level buttons, in units of the 1280 x 800 reference screen. */
    public int[] levelButtonsMargin = new int[]{0, 0};
    public int splashTitleMargin = 0;
    /** Colour of the splash title (a colour int); 0 = the default colour. */
    public int splashTitleColor = 0;

    public NavigationClass[] navClasses = new NavigationClass[0];

    /* ---------------- state of the current play ---------------- */
    /** 1..3; 0 = not chosen yet. */
    public int level = 0;
    public String mode;
    public String subMode;
    public Object subModeParam;
    public int allPurposeParameter = 0;
    public boolean onlineMode = false;
    /** Id of the online game (0 none, -1 error). */
    public int onlineGameId = 0;
    /** Opponent of an online game; null = a random opponent. */
    public Player opponentPlayer;
    /** False when a saved game is resumed. */
    public boolean isNewGame = true;

    Game(int gameNumber, boolean hasLevel, boolean timeBasedPerformance) {
        this.mnemonic = name();
        this.gameNumber = gameNumber;
        this.hasLevel = hasLevel;
        this.timeBasedPerformance = timeBasedPerformance;
        // a shorter time is a better performance; otherwise more is better
        this.ascendantPerformance = !timeBasedPerformance;
        this.scoreType = timeBasedPerformance ? SCORE_TYPE_DURATION : SCORE_TYPE_POINTS;
        this.hasLargeButtons = gameNumber == GameParameters.GAME_NUMBER_MUSIC;
        if (!hasLevel) {
            level = 1;
        }
    }

    static {
        for (Game game : values()) {
            GameParameters.allGamesByName.put(game.mnemonic, game);
            GameParameters.allGames.put(game.gameNumber, game.mnemonic);
        }
    }

    /* ---------------- registry ---------------- */

    /**
     * The game of that mnemonic, whatever its case ("memory", "MEMORY"); null when unknown.
     */
    public static Game getGameByMnemo(String mnemo) {
        if (mnemo == null) {
            return null;
        }
        return GameParameters.allGamesByName.get(mnemo.trim().toUpperCase(Locale.US));
    }

    /** The mnemonic of that game number; null when unknown. */
    public static String getGameMnemoByNumber(int gameNumber) {
        return GameParameters.allGames.get(gameNumber);
    }

    public static Game getGameByNumber(int gameNumber) {
        return getGameByMnemo(getGameMnemoByNumber(gameNumber));
    }

    /** No bilingual build: the games read their resources in the main language only. */
    public static BilingualManager getBilingualManager() {
        return null;
    }

    public static void setSequenceManager(GameHelperInterface manager) {
        sequenceManager = manager;
    }

    /**
     * Resolves the resources of every game by name: title_game_<mnemonic>, and the colours
     * <mnemonic>_background, _background_dark, _background_light, _button_normal, _button_pressed.
     * A game without its own colour takes the common game colour of that kind.
     */
    public static void resolveResources(Context context) {
        if (resourcesResolved || context == null) {
            return;
        }
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        int defaultTitle = res.getIdentifier("app_name", "string", pkg);
        for (Game game : values()) {
            String m = game.mnemonic.toLowerCase(Locale.US);
            int title = res.getIdentifier("title_game_" + m, "string", pkg);
            game.levelTitleTextId = title != 0 ? title : defaultTitle;
            game.colorGameBackgroundId = color(res, pkg, m + "_background", "data_game_background");
            game.colorGameBackgroundDarkId = color(res, pkg, m + "_background_dark", "data_game_background_dark");
            game.colorGameBackgroundLightId = color(res, pkg, m + "_background_light", "data_game_background_light");
            game.colorGameButtonNormalId = color(res, pkg, m + "_button_normal", "data_game_button_normal");
            game.colorGameButtonPressedId = color(res, pkg, m + "_button_pressed", "data_game_button_pressed");
        }
        resourcesResolved = true;
    }

    private static int color(Resources res, String pkg, String name, String fallback) {
        int id = res.getIdentifier(name, "color", pkg);
        return id != 0 ? id : res.getIdentifier(fallback, "color", pkg);
    }

    /* ---------------- navigation ---------------- */

    /**
     * One screen of a navigation chain: a class, or the name of a class loaded when it is needed.
     */
    public static class NavigationClass {
        private final Object target;

        public NavigationClass(Object target) {
            this.target = target;
        }

        public Class<?> getActivityClass() throws ClassNotFoundException {
            if (target instanceof Class) {
                return (Class<?>) target;
            }
            return Class.forName(String.valueOf(target));
        }

        @Override
        public String toString() {
            return target instanceof Class ? ((Class<?>) target).getName() : String.valueOf(target);
        }
    }

    /**
     * The screens of the game, in order. Entries are Class objects or class names.
     */
    public void setNavigationClasses(Object[] classes) {
        navClasses = new NavigationClass[classes.length];
        for (int i = 0; i < classes.length; i++) {
            navClasses[i] = new NavigationClass(classes[i]);
        }
    }

    private int indexOfNavigationClass(Class<?> cls) throws ClassNotFoundException {
        for (int i = 0; i < navClasses.length; i++) {
            if (navClasses[i].getActivityClass().getName().equals(cls.getName())) {
                return i;
            }
        }
        return -1;
    }

    private int indexInSequence(Class<?> cls) throws ClassNotFoundException {
        int index = indexOfNavigationClass(cls);
        for (int i = 0; index < 0 && i < navClasses.length; i++) {
            if (applySequenceManager(navClasses[i].getActivityClass()).getName().equals(cls.getName())) {
                index = i;
            }
        }
        return index;
    }

    private static Class<?> applySequenceManager(Class<?> next) throws ClassNotFoundException {
        if (sequenceManager == null) {
            return next;
        }
        Class<?> changed = sequenceManager.changeStandardActivitySequence(next);
        return changed != null ? changed : next;
    }

    /** The screen a launch of this game opens first. */
    public Class<?> getFirstActivity() throws ClassNotFoundException {
        if (navClasses.length == 0) {
            throw new ClassNotFoundException("No navigation classes for " + mnemonic);
        }
        return applySequenceManager(navClasses[0].getActivityClass());
    }

    /**
     * The screen that follows current in the chain, as the sequence manager maps it.
     */
    public Class<?> getNextActivity(Class<?> current) throws ClassNotFoundException {
        int index = indexInSequence(current);
        if (index < 0) {
            throw new ClassNotFoundException(current.getName() + " is not in the navigation chain of " + mnemonic);
        }
        if (index + 1 >= navClasses.length) {
            throw new ClassNotFoundException(current.getName() + " is the last screen of " + mnemonic);
        }
        return applySequenceManager(navClasses[index + 1].getActivityClass());
    }

    /** The screen before current in the chain, as the sequence manager maps it, or null when there is none or current is unknown. */
    public Class<?> getPreviousActivity(Class<?> current) throws ClassNotFoundException {
        int index = indexInSequence(current);
        for (int i = index - 1; i >= 0; i--) {
            Class<?> mapped = applySequenceManager(navClasses[i].getActivityClass());
            if (!mapped.getName().equals(current.getName()) && indexOfNavigationClass(mapped) < index) {
                return mapped;
            }
        }
        return null;
    }

    /**
     * From the menu: opens the screen that follows firstActivity (the game-parameters screen), with
     * the level already chosen.
     */
    public void skipFirstActivity(Activity activity, Class<?> firstActivity) {
        resolveResources(activity);
        try {
            if (level == 0) {
                level = 1;
            }
            activity.startActivity(new Intent(activity, getNextActivity(firstActivity)));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "skipFirstActivity", e);
        }
    }

    /**
     * Opens the screen that follows the given one in the current game's chain and closes the given
     * one: the steps before the game do not stay behind it.
     */
    public static void goToNextActivity(Activity activity) {
        if (currentGame == null) {
            Log.e(TAG, "goToNextActivity without a current game");
            return;
        }
        resolveResources(activity);
        try {
            Class<?> next = currentGame.getNextActivity(activity.getClass());
            Log.d(TAG, "goToNextActivity : " + activity.getClass().getSimpleName() + " -> " + next.getSimpleName());
            activity.startActivity(new Intent(activity, next));
            activity.finish();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "goToNextActivity", e);
        }
    }

    /**
     * Opens again the screen before the given one in the current game's chain and closes the given
     * one. A screen that is first or not in the chain is only closed.
     */
    public static void goToPreviousActivity(Activity activity) {
        try {
            Class<?> previous = currentGame == null ? null : currentGame.getPreviousActivity(activity.getClass());
            if (previous != null) {
                activity.startActivity(new Intent(activity, previous));
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "goToPreviousActivity", e);
        }
        activity.finish();
    }

    /* ---------------- per launch state ---------------- */

    /**
     * Forgets the choices of the previous launch: level, modes, players, online game, resumed game.
     */
    public void resetParameters() {
        level = hasLevel ? 0 : 1;
        mode = null;
        subMode = null;
        subModeParam = null;
        onlineMode = false;
        onlineGameId = 0;
        opponentPlayer = null;
        isNewGame = true;
        nbPlayer = 0;
        dualSpeed = false;
    }

    /* ---------------- settings ---------------- */

    public void setAuthorizeDualPlayerMode(boolean authorize) {
        authorizeDualPlayerMode = authorize;
    }

    public void setAuthorizeBuzzerMode(boolean authorize) {
        authorizeBuzzerMode = authorize;
    }

    public void setAuthorizeOnlineMode(boolean authorize) {
        authorizeOnlineMode = authorize;
    }

    public void setAuthorizeChooseMode(boolean authorize) {
        authorizeChooseMode = authorize;
    }

    public void setSplashTitleMargin(int margin) {
        splashTitleMargin = margin;
    }

    public void setLevelButtonsMargin(int topMargin) {
        levelButtonsMargin[1] = topMargin;
    }

    /**
     * The colour is a colour resource name or a colour string ("#RRGGBB"). An unknown value keeps
     * the previous colour.
     */
    public void setSplashTitleColor(String color, Context context) {
        if (color == null) {
            return;
        }
        String value = color.trim();
        int id = context.getResources().getIdentifier(value, "color", context.getPackageName());
        if (id != 0) {
            splashTitleColor = context.getResources().getColor(id);
        } else {
            try {
                splashTitleColor = Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Unknown splash title colour " + value + " for " + mnemonic);
            }
        }
    }

    public void setAllPurposeParameter(int allPurposeParameter) {
        this.allPurposeParameter = allPurposeParameter;
    }

    /**
     * The score manager of this game and mode, or null when the game has none (its score stays as
     * the game computed it).
     */
    public ScoreManager buildScoreManager(Context context, String gameMode) {
        return ScoreManagerFactory.getScoreManager(context, this, gameMode);
    }

    @Override
    public String toString() {
        return mnemonic;
    }
}
