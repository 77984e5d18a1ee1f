/*
 * Gathers the data the menu screens show: the subscription banner, game lists by category and
 * multiplayer mode, favourites, play history, resumable saves, one game recommendation per
 * cognitive function, good-habit tips and mood display. Many methods read the application context
 * kept in a static field that only the constructor sets, so an instance must be built before
 * calling them, and a later construction replaces it. Game lists are filtered through the
 * visible_game_list resource. Recommendations merge each cognitive function's games, ranked by
 * intensity, with the current person's played games sorted by the counts the extractor returns.
 */
package utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.CognitiveFunction;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.utils.CognitiveFunctionManager;
import com.teltano.games.presentation.menu.GoodHabit;
import com.teltano.games.utils.MultiplayerCategory;
import com.teltano.stimart.common.activities.SynchronizationLauncher;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.Tools;
import com.brimevel.account.Account;

import java.util.Objects;

import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import presentation.menu.models.MoodAttr;
import presentation.menu.models.Recommendation;
import presentation.menu.models.SubscriptionInfo;

public class ComposerUtils {
    private final static String TAG = ComposerUtils.class.getSimpleName();
    /**
     * Game numbers getGameToResume checks, in this order, for a saved game to resume.
     */
    private static final int[] listOfGamesWhoCanBeSaved = new int[]{2, 33, 25, 56};
    /**
     * Holds the application context rather than the one passed in, so the static field is not tied
     * to one activity's lifetime.
     */
    private static Context context;

    public ComposerUtils(Context context) {
        ComposerUtils.context = context.getApplicationContext();
    }

    /**
     * Function to determine whether the subscription Info must be hidden
     */
    public static boolean shouldHideSubscriptionInfo(boolean userAlreadyConnected, Account account) {
        Log.e(TAG, "shouldHideSubscriptionInfo : " + ((account.isModeSubscription() && (account.isDateValid(30) || account.hasPurchaseToken()) && !userAlreadyConnected)));
        // True when the account is in subscription or freemium mode and isDateValid(30) holds, or
        // when it has a purchase token and the user is not already connected; either condition
        // alone is enough.
        return (((account.isModeSubscription() || account.isModeFreemium()) && account.isDateValid(30)) || (account.hasPurchaseToken() && !userAlreadyConnected));
    }

    /**
     * Function to get the subscriptionInfo Object
     */
    public static SubscriptionInfo getSubscriptionInfo(Account account, Context context) {
        ParsePosition pos = new ParsePosition(0);
        // A parse with ParsePosition returns null instead of throwing when the end date is not
        // yyyy-MM-dd. requireNonNull below then throws, but only in visit or subscription mode,
        // because the mode check runs first.
        Date fin = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(account.getEndSubscription(), pos);
        Date currentDate = new Date();
        // Dropping the time of day compares whole days: an end date equal to today gives the same
        // midnight, is not greater, and falls through to the expired text.
        currentDate = DateUtils.truncate(currentDate, Calendar.DAY_OF_MONTH);

        String text;
        int image;

        // Visit mode shows the remaining time with the premium icon, and subscription mode shows
        // the expiring-soon text with the subscribe icon. Any other mode, or an end date not after
        // today, shows the expired text.
        if (account.isModeVisit() && Objects.requireNonNull(fin).getTime() > currentDate.getTime()) {
            text = String.format(context.getString(R.string.title_visit_mode), Tools.getDateDifference(currentDate, fin, context));
            image = R.drawable.ic_premium;
        } else if (account.isModeSubscription() && Objects.requireNonNull(fin).getTime() > currentDate.getTime()) {
            text = String.format(context.getString(R.string.title_subscription_expired_soon), Tools.getDateDifference(currentDate, fin, context));
            image = R.drawable.subscribe;
        } else {
            text = context.getString(R.string.title_subscription_expired_mode);
            image = R.drawable.subscribe;
        }
        return new SubscriptionInfo(text, image);
    }

    /**
     * Function to make one synchronisation.
     */
    public static void synchro(int backColor, SyncType syncType, Context activity, SynchronizationLauncher.SynchronizationRequester synchronizationRequester) {
        // A backColor of -1 only shows a toast and skips synchronisation.
        if (backColor == -1) {
            com.brimevel.tools.Tools.showToastBackgroundWhite(activity, activity.getString(R.string.no_synchro_in_visit_mode));
        } else {
            Log.i(TAG, "synchro : " + syncType.getType());
            // The launcher is built before the permission check, so in the permission branch it is
            // created but never started.
            com.teltano.games.legacy.common.activities.SynchronizationLauncher synchronizer = new com.teltano.games.legacy.common.activities.SynchronizationLauncher(activity, false, 0, syncType.getType(), null, null, synchronizationRequester);

            // A resource sync on API 29 or lower without write-storage permission asks for the
            // permission instead, and no sync runs in this call.
            if (syncType.getType().equals(SyncType.RESOURCES.getType()) && !com.brimevel.tools.Tools.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                Tools.showRequestPermissionDialog(activity, false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                synchronizer.start();
            }
        }
    }

    public static List<String> getGamesOfCategory(Context context, String category) {
        // getIdentifier returns 0 when no array named games_of_category_ plus the lowercased
        // category exists; that case returns an immutable empty list.
        int gamesOfCategory = getResIdByName(context, "games_of_category_" + category.toLowerCase(), "array");
        List<String> games = new ArrayList<>();
        if (gamesOfCategory != 0) {
            String[] stringArray = context.getResources().getStringArray(gamesOfCategory);
            for (String s : stringArray) {
                // Keeps only visible games, in the category array's order; isGameAvailable reads
                // the static context, so it must be set even though a context is passed here.
                if (isGameAvailable(s)) {
                    games.add(s);
                }
            }
            return games;
        } else {
            return Collections.emptyList();
        }
    }

    public static boolean isGameAvailable(String game) {
        return Arrays.asList(getVisibleGames()).contains(game);
    }

    public static List<String> getGamesOfMultiplayerCategory(Context context, MultiplayerCategory category) {
        String[] stringArray = getVisibleGames();
        List<String> games = new ArrayList<>();
        Game gameInfo;
        boolean isGameOfCategory;
        for (String g : stringArray) {
            // ONLINE, FACE_TO_FACE and BUZZER each read the matching authorize flag of the game;
            // any other category matches nothing.
            gameInfo = Game.getGameByMnemo(g);
            switch (category) {
                case ONLINE:
                    isGameOfCategory = gameInfo.authorizeOnlineMode;
                    break;

                case FACE_TO_FACE:
                    isGameOfCategory = gameInfo.authorizeDualPlayerMode;
                    break;

                case BUZZER:
                    isGameOfCategory = gameInfo.authorizeBuzzerMode;
                    break;
                default:
                    isGameOfCategory = false;
            }
            if (isGameOfCategory) {
                games.add(g);
            }
        }
        return games;
    }

    public static int getResIdByName(Context context, String name, String type) {
        // Returns 0 when the app package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static List<Recommendation> getRecommendations() {
        List<Recommendation> recommendationList = new ArrayList<>();
        if (Person.currentPerson != null) {
            List<String> alreadySelectedGames = new ArrayList<>();
            List<String> sortListGamesHistory;
            // With a current person, each cognitive function yields exactly one recommendation, in
            // the manager's order, and alreadySelectedGames keeps later functions from repeating
            // an earlier pick where possible.
            for (CognitiveFunction cognitiveFunction : CognitiveFunctionManager.getCognitiveFunction()) {
                LinkedHashMap<String, Integer> sortListGamesFunction = cognitiveFunction.sortedByIntensityDesc();
                // Candidates are the function's games by descending intensity, then all played
                // games; the history is queried again for each function. Example: function games
                // [A, B] and history [C, A] give [A, B, C, A]; if A is taken, B is chosen.
                sortListGamesHistory = getSortLeastPlayedGames(getMostPlayedGamesSorted(), sortListGamesFunction);
                // Take the first game not yet recommended
                boolean isSelected = false;
                for (String game : sortListGamesHistory) {
                    Log.d(TAG, "(INNER LOOP) game : " + game + " for " + cognitiveFunction.getName());
                    if (!alreadySelectedGames.contains(game)) {
                        Log.d(TAG, "Recommendations " + cognitiveFunction.getName() + " : " + game);
                        recommendationList.add(new Recommendation(cognitiveFunction.getName(), game));
                        alreadySelectedGames.add(game);
                        isSelected = true;
                        break;
                    }
                }

                if (!isSelected) {
                    // Otherwise try up to 5 random games of the function
                    int countRandomSelection = 0;
                    // Reached only when every candidate is already taken; up to 5 random draws
                    // from the function's games look for one not yet picked.
                    do {
                        String randomGame = getRandomGame(sortListGamesFunction);
                        if (!alreadySelectedGames.contains(randomGame)) {
                            recommendationList.add(new Recommendation(cognitiveFunction.getName(), randomGame));
                            alreadySelectedGames.add(randomGame);
                            break;
                        }
                        countRandomSelection++;
                    } while (countRandomSelection < 5);

                    // Fallback game by default
                    if (!isSelected && countRandomSelection >= 5) {
                        // countRandomSelection reaches 5 only when every draw failed, because a
                        // success breaks out first. A sixth draw is then added even if it repeats
                        // an earlier pick, so the function still gets a recommendation.
                        String randomGame = getRandomGame(sortListGamesFunction);
                        recommendationList.add(new Recommendation(cognitiveFunction.getName(), randomGame));
                        alreadySelectedGames.add(randomGame);
                    }
                }
            }
        }
        Log.e(TAG, "recommendationList : " + recommendationList);
        return recommendationList;
    }

    public static List<String> getGameToResume(ExtractorGames extractor, Person person) {
        List<String> listOfGamesAvailable = new ArrayList<>();
        if (person == null) {
            return listOfGamesAvailable;
        }
        // The extractor is opened and closed around each query. A game counts as resumable only
        // when its saved record has both info1 and info2 set.
        for (int gameNumber : listOfGamesWhoCanBeSaved) {
            extractor.open();
            GamePersonInfo gamePersonInfo = extractor.getGamePersonInfo(person, gameNumber);
            extractor.close();
            if (gamePersonInfo != null) {
                if (gamePersonInfo.getInfo1() != null && gamePersonInfo.getInfo2() != null) {
                    listOfGamesAvailable.add(Game.getGameMnemoByNumber(gameNumber));
                }
            }
        }
        Log.e(TAG, "SQL : " + listOfGamesAvailable);
        return listOfGamesAvailable;
    }

    private static boolean isTabletInLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // A tablet here means a smallest width of at least 600dp, so a phone held in landscape
        // does not qualify.
        return configuration.smallestScreenWidthDp >= 600 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static String getRandomGame(LinkedHashMap<String, Integer> sortListGamesFunction) {
        List<String> keys = new ArrayList<>(sortListGamesFunction.keySet());
        // Picks a key uniformly at random; an empty map makes nextInt(0) throw
        // IllegalArgumentException.
        return keys.get(new Random().nextInt(keys.size()));
    }

    public static boolean coachResNoExists() {
        // True when the manager has no cognitive functions, which also leaves getRecommendations
        // empty.
        return CognitiveFunctionManager.getCognitiveFunction().size() == 0;
    }

    public static List<String> getCognitiveFunctions() {
        List<String> cognitiveFunctions = new ArrayList<>();
        for (CognitiveFunction cognitiveFunction : CognitiveFunctionManager.getCognitiveFunction()) {
            cognitiveFunctions.add(cognitiveFunction.getMnemonic());
        }
        return cognitiveFunctions;
    }

    public static List allGames() {
        List<String> allGames = new ArrayList<>();
        Collections.addAll(allGames, getVisibleGames());
        return allGames;
    }


    public static List<String> getAllCategory() {
        SharedPreferences autoSavedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String typeEtab = Account.loadAccount(autoSavedPrefs).getInstitutionType();
        List<String> categories = new ArrayList<>();
        String[] category = context.getResources().getStringArray(com.teltano.stimart.papy.R.array.game_category);
        // Institution type HOME or an empty type removes the Collective category; a null type
        // keeps all of them. remove(Object) drops only the first matching entry.
        if (typeEtab != null && (typeEtab.equals("HOME") || typeEtab.equals(""))) {
            List<String> clonecat = new ArrayList<>(Arrays.asList(category));
            clonecat.remove("Collective");
            category = clonecat.toArray(new String[0]);
        }
        Collections.addAll(categories, category);
        return categories;
    }

    public static List favoriteGames() {
        if (Person.currentPerson != null) {
            // Reloads the person by id so the favourites come from the database; a missing person
            // or a null list yields a new empty list.
            Extractor extractor = new Extractor(context);
            extractor.open();
            Log.d(TAG, "Person.currentPerson: " + Person.currentPerson.getId());
            Person person = extractor.getPersonById(Person.currentPerson.getId());
            extractor.close();
            if (person != null) {
                List<String> gameFavorite = person.getFavoriteGamesList();
                if (gameFavorite != null) {
                    Log.d(TAG, "favoriteGamesList: " + gameFavorite);
                    return gameFavorite;
                }

            }
        }
        return new ArrayList<>();
    }

    public static String[] getVisibleGames() {
        String[] list = context.getResources().getStringArray(com.teltano.stimart.papy.R.array.visible_game_list);
        return new ArrayList<>(Arrays.asList(list)).toArray(new String[0]);
    }

    private static List<String> getSortLeastPlayedGames(List<String> sortListGamesHistory, LinkedHashMap<String, Integer> sortListGamesFunction) {
        // Function games come first, then the history; nothing removes duplicates, so a game in
        // both lists appears twice.
        List<String> sortListGames = new ArrayList<>(new ArrayList<>(sortListGamesFunction.keySet()));
        sortListGames.addAll(sortListGamesHistory);
        return sortListGames;
    }

    private static List<String> getMostPlayedGamesSorted() {
        List<String> listSorted = new ArrayList<>();
        ExtractorGames extractorGames = new ExtractorGames(context);
        extractorGames.open();
        // Needs a non-null Person.currentPerson, which getRecommendations checks first. Index i of
        // both rows is paired into {nbPlays[0][i], nbPlays[1][i]}.
        int[][] nbPlays = extractorGames.getNbPlaysPerGames(Person.currentPerson.getId(), -1);
        extractorGames.close();
        List<int[]> plays = new ArrayList<>();
        for (int i = 0; i < nbPlays[0].length; i++) {
            plays.add(new int[]{nbPlays[0][i], nbPlays[1][i]});
        }
        // List.sort is stable, so games with equal counts keep the extractor's order.
        plays.sort(ComposerUtils::compareByPlayCount);
        for (int[] play : plays) {
            listSorted.add(Game.getGameMnemoByNumber(play[0]));
        }
        return listSorted;
    }

    private static int compareByPlayCount(int[] o1, int[] o2) {
        // Swapped arguments sort in descending order: {4, 3} against {7, 9} gives compare(9, 3) >
        // 0, so game 7 comes first.
        return Integer.compare(o2[1], o1[1]);
    }

    public static List<String> mostPlayedGames() {
        List<String> listSorted = new ArrayList<>();
        ExtractorGames extractorGames = new ExtractorGames(context);

        extractorGames.open();
        if (Person.currentPerson != null) {
            int[][] nbPlays = extractorGames.getNbPlaysPerGames(Person.currentPerson.getId(), -1);
            Log.e("ComposerEnvvvvvvvvv", "nbPlays: " + Arrays.deepToString(nbPlays));
            extractorGames.close();
            // Mnemonics are added in the extractor's order; nothing is sorted here, unlike
            // getMostPlayedGamesSorted.
            if (nbPlays[0].length != 0) {
                for (int i = 0; i < nbPlays[0].length; i++) {
                    Log.e("ComposerEnvvvvvvvvv", "nbPlays: " + Game.getGameMnemoByNumber(nbPlays[0][i]));
                    listSorted.add(Game.getGameMnemoByNumber(nbPlays[0][i]));
                }
            }
        }
        return listSorted;
    }

    public static List<GoodHabit> goodHabits(Context context, int resId, String lang) {
        List<GoodHabit> goodHabits = new ArrayList<>();

        // Reads the whole raw resource into a buffer sized by available() in one read call, then
        // decodes it with the platform default charset.
        try (InputStream is = context.getResources().openRawResource(resId)) {
            byte[] buffer = new byte[is.available()];
            int read = is.read(buffer);

            String json = new String(buffer);
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry needs category, title_<lang> and message_<lang> (lang "en" gives
                // title_en). A missing key throws JSONException, and the catch keeps the habits
                // parsed before it.
                JSONObject habit = jsonArray.getJSONObject(i);
                String category = habit.getString("category");
                String title = habit.getString("title_" + lang);
                String message = habit.getString("message_" + lang);
                GoodHabit goodHabit = new GoodHabit(category, title, message);
                goodHabits.add(goodHabit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goodHabits;
    }

    public static MoodAttr getMood(Result result) {
        if (result != null) {
            // The first score is matched against the MoodEnum ids 1 to 6, so 5 gives GOOD. A null
            // result or a score with no matching id returns null.
            int moodScore = result.getScore().getScore1();
            for (MoodEnum level : MoodEnum.values()) {
                if (level.getId() == moodScore) {
                    return new MoodAttr(level.getColor(), level.getDrawable(), context.getString(level.getMood()), result.getCreationDate());
                }
            }
        }
        return null;
    }

}
