/*
 * Supplies the menu screens with LiveData and helpers built from the game database, preferences
 * and raw resources. Construction reads the daily game and the last mood result, picks one random
 * good habit, and registers with the app-wide extractor and global observer; onCleared removes
 * both registrations. Synchronization callbacks use postValue, so they may arrive on any thread.
 * Database and global change callbacks use setValue, so they must arrive on the main thread. Mood
 * results go through ExtractorGames, which is opened and closed around each read or write.
 */
package com.teltano.games.presentation.menu.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.GameSelector;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.common.utils.SynchronizationListener;
import com.teltano.games.presentation.menu.DailyGame;
import com.teltano.games.presentation.menu.GoodHabit;
import com.teltano.games.presentation.menu.MenuNavigationState;
import com.teltano.stimart.App;
import com.teltano.stimart.GlobalObserver;
import com.teltano.stimart.GlobalObserverListener;
import com.teltano.stimart.GlobalObserverType;
import com.teltano.stimart.common.activities.SynchronizationLauncher;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.DatabaseObserver;
import com.teltano.stimart.utils.ObserverType;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.BottomSheetProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewModel of the menu screens
 */
public class MenuViewModel extends AndroidViewModel implements SynchronizationListener, DatabaseObserver, GlobalObserverListener, SynchronizationLauncher.SynchronizationRequester {

    private static final String TAG = MenuViewModel.class.getSimpleName();
    private final MutableLiveData<Boolean> globalObserverLiveData = new MutableLiveData<>();
    private final MutableLiveData<Result> lastMood = new MutableLiveData<>();
    private final MutableLiveData<Integer> syncResProgress = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncResHasError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncResFinished = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncResStarted = new MutableLiveData<>();
    /**
     * Starts as false, so an observer gets a defined value before setSubscribeValidly is called.
     */
    private final MutableLiveData<Boolean> subscribeValidly = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> synchroRunning = new MutableLiveData<>();
    private final MutableLiveData<Person> personMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> eventGamesMutableLiveData = new MutableLiveData<>();
    /**
     * Starts as null until setProfileChoose is called.
     */
    private final MutableLiveData<Person> profileChoose = new MutableLiveData<>(null);
    private final AppManager appManager;
    private final SharedPreferences sharedPrefs;
    private final ExtractorGames extractorGames;
    /**
     * Stays null if GameSelector fails in the constructor; getDailyGame handles that case.
     */
    private String dailyGame;
    private final String langApp;
    private String waitingPersonGames;
    private final Extractor extractorVM;
    private GlobalObserver globalObserver;
    private final GoodHabit randomGoodHabit;
    /**
     * Null until setCurrentGoodHabit is called. It is separate from randomGoodHabit, which is
     * chosen once and never replaced.
     */
    private GoodHabit currentGoodHabit;
    private MenuNavigationState menuNavigationState;
    private BottomSheetProvider currentBottomSheet;
    /**
     * Public flag that is never read or written in this class.
     */
    public boolean profileDialogIsOpen;

    public MenuViewModel(Application application) {
        super(application);
        appManager = AppManager.getAppManager(application);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(application);
        extractorGames = new ExtractorGames(application);
        // Any failure here is swallowed, leaving dailyGame null.
        try {
            GameSelector gameSelector = new GameSelector(application);
            dailyGame = gameSelector.getDailyGameMnemo();
        } catch (Exception e) {
        }
        // Must be assigned before the next line, because getRandomGoodHabit builds its JSON keys
        // from langApp; in the other order the keys would end in "null".
        langApp = application.getResources().getString(R.string.lang);
        randomGoodHabit = getRandomGoodHabit(R.raw.good_habits);
        // Any failure is swallowed, including a missing current person, and lastMood then stays
        // unset. The finally block closes the extractor whether or not the read succeeded.
        try {
            extractorGames.open();
            // 11: mood game
            Result result = extractorGames.getLastResult(
                11,
                Person.currentPerson.getId(), true
            );
            if (result != null) {
                lastMood.postValue(result);
            }
        } catch (Exception e) {
        } finally {
            extractorGames.close();
        }

        // Registers this ViewModel for database and global change callbacks. onCleared removes both
        // registrations.
        extractorVM = App.getExtractor();
        extractorVM.addObserver(this);
        globalObserver = App.getGlobalObserver();
        globalObserver.addObserver(this);

    }

    public MutableLiveData<Person> getProfileChoose() {
        return profileChoose;
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void setProfileChoose(Person person) {
        Log.e(TAG, "person => " + person);
        profileChoose.setValue(person);
    }

    /**
     * Opens the shared extractor, writes the person and closes it again.
     */
    public void updatePersonInDB(Person person) {
        Log.e(TAG, "updatePersonInDB : " + person);

        extractorVM.open();
        extractorVM.updatePerson(person);
        extractorVM.close();
    }

    public MutableLiveData<Boolean> getEventGamesLiveData() {
        return eventGamesMutableLiveData;
    }

    public LiveData<Person> getPersonLiveData() {
        return personMutableLiveData;
    }

    @Nullable
    public BottomSheetProvider getCurrentBottomSheet() {
        return currentBottomSheet;
    }

    public void setCurrentCoachBottomSheet(@Nullable BottomSheetProvider bottomSheet) {
        currentBottomSheet = bottomSheet;
    }

    public GoodHabit getGoodHabit() {
        return randomGoodHabit;
    }

    /**
     * Reads the whole raw resource, parses it as a JSON array and picks one element at random. An
     * empty array makes nextInt throw IllegalArgumentException. Title and message keys are
     * suffixed with the language, so lang "fr" reads "title_fr" and "message_fr". A missing key,
     * malformed JSON or a read error is rethrown as RuntimeException, which fails the constructor.
     */
    public GoodHabit getRandomGoodHabit(final int resName) {
        Random random = new Random();
        try {
            InputStream inputStream = getApplication().getResources().openRawResource(resName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);
            JSONObject bonneHabitude = jsonArray.getJSONObject(
                random.nextInt(jsonArray.length())
            );

            Log.e("TAG", "getRandomGoodHabit: " + langApp);
            String category = bonneHabitude.getString("category");
            String title = bonneHabitude.getString("title_" + langApp);
            String message = bonneHabitude.getString("message_" + langApp);
            return new GoodHabit(category, title, message);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mise à jour du contenu de la bonne habitude affiché.
     *
     * @param goodHabit contenu de la bonne habitude.
     */
    public void setCurrentGoodHabit(GoodHabit goodHabit) {
        Log.e("TAG", "setCurrentGHHHH: " + goodHabit);
        currentGoodHabit = goodHabit;
    }

    /**
     * Récupère le contenu de la bonne habitude affiché.
     *
     * @return contenu la bonne habitude
     */
    public GoodHabit getCurrentGoodHabit() {
        return currentGoodHabit;
    }

    /**
     * Enregistre le menu de navigation dans son fragment de navigation et son fragment secondaire.
     *
     * @param navigationFragment fragment de navigation.
     * @param secondlyMenuFragment fragment secondaire.
     */
    public void setMenuNavigationState(
            Fragment navigationFragment,
            Fragment secondlyMenuFragment
    ) {
        menuNavigationState = new MenuNavigationState(
                secondlyMenuFragment,
                navigationFragment
        );
    }

    /**
     * Récupère le menu de navigation.
     *
     * @return menu de navigation.
     */
    public MenuNavigationState getMenuNavigationState() {
        return menuNavigationState;
    }

    /**
     * Turns the category into a drawable name, for example "Sleep" becomes "goodhabits_cat_sleep".
     * getIdentifier returns 0 when no such drawable exists.
     */
    public int getGoodHabitIcon(final String category) {
        return getApplication().getResources().getIdentifier(
            "goodhabits_cat_" + category.toLowerCase(),
            "drawable",
            getApplication().getPackageName()
        );
    }

    /**
     * With no daily game, the lookup is for "icon_" and the title id stays 0, so the returned
     * title is empty and the mnemonic is null.
     */
    public DailyGame getDailyGame(Context context) {
        String dailyGameLwr = dailyGame != null ? dailyGame.toLowerCase() : "";
        int resource = context.getResources().getIdentifier(
            "icon_" + dailyGameLwr,
            "drawable", context.getPackageName()
        );
        int title = 0;
        if (dailyGame != null) {
            title
                = Tools.getIdentifier(context, "string", "title_game", dailyGame);
        }

        // A title id of 0 means no string was found, so an empty title is used instead of calling
        // getString with 0.
        final String resultTitle
            = (title != 0) ? context.getResources().getString(title) : "";
        return new DailyGame(
            resource,
            resultTitle,
            dailyGame
        );
    }

    /**
     * Stores a finished score carrying the response, then posts it to lastMood so observers see
     * the new mood without a fresh database read.
     */
    public void setMood(int response) {
        Score score = new Score();
        Log.i("TAG", "onClick: " + response);
        score.setScores(response, 0);
        score.setGameFinished();
        // 11: mood game
        Result mResult
            = new Result(
            Person.currentPerson.getId(),
            11,
            score
        );
        extractorGames.open();
        extractorGames.insertResult(mResult);
        extractorGames.close();
        lastMood.postValue(mResult);
    }

    /**
     * Returns null when no "refreshedToken" has been stored.
     */
    public String tokenForServer() {
        return sharedPrefs.getString("refreshedToken", null);
    }

    public MutableLiveData<Result> getLastMood() {
        return lastMood;
    }

    public String getWaitingPersonGames() {
        return waitingPersonGames;
    }

    public void setWaitingPersonGames(String waitingPersonGames) {
        this.waitingPersonGames = waitingPersonGames;
    }

    public ExtractorGames getExtractorGames() {
        return extractorGames;
    }

    public Extractor getExtractor() {
        return extractorVM;
    }

    public AppManager getAppManager() {
        return appManager;
    }

    public SharedPreferences getSharedPrefs() {
        return sharedPrefs;
    }

    public MutableLiveData<Boolean> getSubscribeValidly() {
        return subscribeValidly;
    }

    public void setSubscribeValidly(boolean subscribeValidly) {
        this.subscribeValidly.setValue(subscribeValidly);
    }

    /**
     * This flag and the finished and started flags are only ever posted as true here; nothing in
     * this class resets them.
     */
    @Override
    public void onError() {
        syncResHasError.postValue(true);
    }

    @Override
    public void setProgress(int i) {
        // Posts each progress value as received. postValue may coalesce rapid updates, so
        // observers can miss intermediate values.
        syncResProgress.postValue(i);
    }

    @Override
    public void onProgressFinished() {
        syncResFinished.postValue(true);
    }

    @Override
    public void startSynchro() {
        syncResStarted.postValue(true);
    }

    public MutableLiveData<Integer> getSyncResProgress() {
        return syncResProgress;
    }

    public MutableLiveData<Boolean> getSyncResHasError() {
        return syncResHasError;
    }

    public MutableLiveData<Boolean> getSyncResFinished() {
        return syncResFinished;
    }

    public MutableLiveData<Boolean> getSyncResStarted() {
        return syncResStarted;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops extractor and global callbacks from reaching a ViewModel that has been cleared.
        extractorVM.removeObserver(this);
        globalObserver.removeObserver(this);
    }

    public String getLangApp() {
        return langApp;
    }

    /**
     * A null person leaves the previous person value in place, but eventGamesMutableLiveData fires
     * on every database change either way.
     */
    @Override
    public void onDatabaseChanged(ObserverType observerType, Person person) {
        Log.e("onDatabaseChanged", observerType + " - " + person);
        if (person != null) {
            personMutableLiveData.setValue(person);
        }
        eventGamesMutableLiveData.setValue(true);
    }

    public MutableLiveData<Boolean> getSynchroRunning() {
        return synchroRunning;
    }

    @Override
    public void synchronizationFinished(int status) {
        Log.e("synchronizationFinished", String.valueOf(status));
        // The status is only logged; synchroRunning is posted as true whatever the outcome.
        synchroRunning.postValue(true);
    }

    @Override
    public void OnChange(GlobalObserverType globalObserverType) {
        // Always sets true; LiveData still notifies active observers on each set, so every global
        // change reaches them.
        globalObserverLiveData.setValue(true);
    }

    public MutableLiveData<Boolean> getGlobalObserver() {
        return globalObserverLiveData;
    }
}
