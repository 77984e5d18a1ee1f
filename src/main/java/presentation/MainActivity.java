/*
 * Acts as the app's home screen. It hosts a bottom navigation bar that swaps four fragments
 * (games, coach, stats, settings) into one container. onCreate runs setup in a fixed order: it
 * registers game screen classes and per-game mode flags, loads the account and the first stored
 * profile, then starts resource and data synchronization and the subscription check. MenuViewModel
 * holds the shared state: shared preferences, the games extractor, the synchronization flag and a
 * navigation state with current and last fragments. Tab clicks, LiveData observers and onResume
 * all read or write that navigation state, so the selected tab follows the shown fragment.
 * Synchronization launchers report back through synchronizationFinished, and the result code there
 * decides whether resources are marked complete, offline onboarding is shown, or the activity
 * finishes.
 */
package presentation;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.teltano.games.legacy.common.activities.OnlineModeActivity;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameHelper;
import com.teltano.games.legacy.common.models.GameParameters;
import com.teltano.games.legacy.common.models.SynchronizationFactory;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.models.TrophyWithServer;
import com.teltano.games.legacy.common.utils.CognitiveFunctionManager;
import com.teltano.games.legacy.common.utils.NotificationInterpretor;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusActivity;
import com.teltano.games.legacy.games.cars.CarsActivity;
import com.teltano.games.legacy.games.cascade.activities.CascadeActivity;
import com.teltano.games.legacy.games.colorform.activities.ColorFormActivity;
import com.teltano.games.legacy.games.lostpoem.activities.ChoosePoemActivity;
import com.teltano.games.legacy.games.lostpoem.activities.PoemActivity;
import com.teltano.games.legacy.games.memory.MemoryActivity;
import com.teltano.games.legacy.games.music.activities.MusicActivity;
import com.teltano.games.legacy.games.panurge.activities.PanurgeActivity;
import com.teltano.games.legacy.games.popballoon.PopBalloonActivity;
import com.teltano.games.legacy.games.puzzleplus.AllImagesActivity;
import com.teltano.games.legacy.games.sequence.SequenceActivity;
import com.teltano.games.legacy.games.shapebox.activities.ShapeBoxActivity;
import com.teltano.games.legacy.games.slide_maze.SlideMazeActivity;
import com.teltano.games.legacy.games.snake.SnakeActivity;
import com.teltano.games.legacy.games.snowball_effect.activities.SnowballEffectActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.walker.activities.WalkerGameActivity;
import com.teltano.games.legacy.games.whackamole.WhackAMoleActivity;
import com.teltano.games.legacy.games.wordle.activities.WordleLineModeActivity;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.games.presentation.onboarding.fragments.dialog.OfflineDialogFragment;
import com.teltano.games.presentation.onboarding.handlers.DialogHandler;
import com.teltano.games.presentation.onboarding.managers.SetupEnvManager;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.stimart.common.activities.SynchronizationLauncher;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;
import com.brimevel.account.Account;
import com.brimevel.billing.BillingManager;
import com.brimevel.billing.BillingUpdateListener;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.CheckOrSetDeviceInterface;
import com.brimevel.platform.GenericServerResponseInterface;
import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.server.ActivateSubscriptionTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.SendRegistrationTokenTask;
import com.brimevel.tools.AppRater;
import com.brimevel.tools.Tools;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import legacy.DragAndDropSyllabusActivity;

import org.json.JSONException;
import org.json.JSONObject;

import presentation.main.composers.coach.CoachFragment;
import presentation.main.composers.game.GamesFragment;
import presentation.main.composers.settings.SettingsFragment;
import presentation.main.composers.stats.StatsFragment;

/**
 * Implements the synchronization, server, device-check, billing and navigation callback
 * interfaces. Only some callbacks act on their input; the rest have empty bodies, so events
 * reaching them change nothing here.
 */
public class MainActivity extends com.teltano.stimart.common.activities.MainActivity implements SynchroFinishInterface,
        GenericServerResponseInterface, CheckOrSetDeviceInterface, GenericServerRequestAsyncTaskInterface,
        BillingUpdateListener,
        ComponentCallbacks2, SynchronizationLauncher.SynchronizationRequester,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Its selection is reset from the navigation state in onResume and in both observers, and each
     * reset goes through onNavigationItemSelected.
     */
    private BottomNavigationView bottomNav;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Created with the activity, so it posts to the main looper; it drives the retry loop of
     * waitToShow and is cleared in onDestroy.
     */
    private final Handler waitingAction = new Handler();
    /**
     * Kept only so onDestroy can remove a still-queued onboarding runnable.
     */
    private Runnable waitToShow;
    /**
     * Lives on this instance only, so it is null again in every new activity and the first check
     * in each instance passes the date test.
     */
    private Date lastSynchroReminder;
    private String mode;
    /**
     * Starts from AppManager in onCreate; subscriptionHandler may then raise or lower it from
     * freemium, billing and account-date checks.
     */
    private boolean isSubscriptionValid;
    /**
     * Loaded from shared preferences in onCreate; showDialogPbConnexion and
     * synchronizationFinished write it back with saveInSP.
     */
    private Account account;
    /**
     * Stays null unless subscriptionHandler finds a purchase token on the account.
     */
    private BillingManager billingManager = null;
    /**
     * Built in onCreate before startSynchroResources, which hands it to the permission request.
     */
    private Dialog requestPermissionDialog;
    /**
     * Set to the creation time plus 20 minutes, e.g. an activity created at 10:00 holds 10:20.
     */
    private Calendar moodDelay;
    private OnboardingViewModel onboardingViewModel;
    private MenuViewModel menuViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity must finish its own setup before this class reads appManager,
        // extractor and the layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout
                .bottom_nav_activity);
        // Keeps the display on while this window is visible, so games are not cut off by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Environment setup, game navigation classes and game flags are all static configuration,
        // done before the view models and profiles are read.
        SetupEnvManager.setupEnvironment(this);
        setGamesNavigationsClasses();
        initGame();

        // Both providers are scoped to this activity, so the navigation state survives a
        // configuration change. That is why the fragment choice below tests it for null.
        menuViewModel = new ViewModelProvider(this).get(MenuViewModel.class);
        onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);
        // Marks the main onboarding step as done each time the home screen is created.
        onboardingViewModel.updateMainOnboardingState(true);

        // extractor is an inherited field; it is taken from the view model here so that base-class
        // code and getNbTriesTotal share the same instance.
        extractor = menuViewModel.getExtractor();
        moodDelay = Calendar.getInstance();
        // Adds 20 minutes to the current time; nothing in this class reads the value afterwards.
        moodDelay.add(Calendar.MINUTE, 20);
        // The synchronization factory is static, and it must be in place before
        // startSynchroResources and startSynchroData create launchers further down.
        com.teltano.games.legacy.common.activities.SynchronizationLauncher.setSynchronizationFactory(new SynchronizationFactory());
        // Trophy support is switched on by a boolean string resource, and the same flag guards the
        // trophy setup for a single profile below.
        if (Tools.isResourceTrue(this, com.teltano.games.R.string.app_has_trophies)) {
            TrophyWithServer.init();
        }

        // Extras are present when the activity is opened from a notification. The interpreter
        // returns null when no dialog applies, and only a non-null dialog is shown.
        if (getIntent().getExtras() != null) {
            Log.d(TAG, "There are some extras !");
            NotificationInterpretor notificationInterpretor = new NotificationInterpretor();
            Dialog dialog = notificationInterpretor.interpretNotification(this, getIntent().getExtras());
            if (dialog != null) {
                dialog.show();
            }
        }

        // appManager is inherited; mode and the subscription flag are snapshots taken once per
        // creation.
        appManager = AppManager.getAppManager(this);
        account = Account.loadAccount(menuViewModel.getSharedPrefs());
        mode = appManager.getMode();
        isSubscriptionValid = appManager.isSubscriptionValid();

        // A null or empty token is skipped. A token here and a different refreshed token below can
        // together send two registration requests.
        if (menuViewModel.tokenForServer() != null && !menuViewModel.tokenForServer().equals("")) {
            sendRegistrationToServer(menuViewModel.tokenForServer());
        }

        AppResourcesManager.getAppResourcesManager(this);
        Trophy.initTrophies(this);
        int nbCreatedProfile = getNbProfile();

        Log.i("nbCreatedProfile", String.valueOf(nbCreatedProfile));

        // If there is at least one profile, make the first one current
        if (nbCreatedProfile >= 1) {
            // The extractor is opened only around the two reads, and the >= 1 guard ensures index
            // 0 exists in getIds.
            menuViewModel.getExtractorGames().open();
            int profileId = menuViewModel.getExtractorGames().getIds()[0];
            // The first stored id becomes the static current person, which the trophy calls below
            // dereference.
            Person.currentPerson = menuViewModel.getExtractorGames().getResidentWithId(profileId);
            menuViewModel.getExtractorGames().close();
        }

        // Initialize the sequence manager
        Game.setSequenceManager(new GameHelper(this));

        // Only home accounts with a valid subscription get the rating prompt. Trophy cleanup and
        // the wifi reminder further require exactly one profile and trophies enabled.
        if (account.isHome() && account.isSubscriptionValid()) {
            AppRater.app_launched(this);

            // If there is exactly one profile
            if (nbCreatedProfile == 1 && Tools.isResourceTrue(this, com.teltano.games.R.string.app_has_trophies)) {
                // Relies on Person.currentPerson set above, so the profile block must stay ahead
                // of this one.
                Trophy.initializeAwardedTrophies(this,
                        Person.currentPerson.getId());
                Trophy.removeObsoleteTrophies(this,
                        Person.currentPerson.getId());
                remindToSynchronize();
            }
        }

        bottomNav = findViewById(R.id.nav_bottom);
        // Every setSelectedItemId call elsewhere in this class comes back through this listener,
        // which swaps in a fresh fragment of the chosen type.
        bottomNav.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);

        // With no saved state (first launch) a new GamesFragment is shown; after a rotation the
        // saved current fragment is shown again, e.g. the stats tab stays open.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_nav_bottom,
                menuViewModel.getMenuNavigationState()==null? new GamesFragment():menuViewModel.getMenuNavigationState().getCurrentFragment()).commit();

// Send the refreshed registration token stored in the preferences

        String refreshedToken = menuViewModel.getSharedPrefs().getString("refreshedToken", null);
        // A null or empty stored refreshed token is ignored.
        if (refreshedToken != null && !refreshedToken.equals("")) {
            sendRegistrationToServer(refreshedToken);
        }
        // The view model is the launcher's listener, so synchronization progress reaches the
        // fragments through it rather than through this activity.
        com.teltano.games.legacy.common.activities.SynchronizationLauncher.setLauncherListener(menuViewModel);
        // A translucent, title-less, full-screen dialog that the permission request below draws
        // into.
        requestPermissionDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Resources are started before data; both calls create their own launchers and do not wait
        // for each other.
        startSynchroResources();
        startSynchroData();

         /* Check subscription with the server : */
        subscriptionHandler();
        // Records a separate GamesFragment instance from the one shown at first launch. Tab lookup
        // uses instanceof, so only the fragment type has to match.
        if (menuViewModel.getMenuNavigationState() == null) {
            GamesFragment gamesFragment = new GamesFragment();
            menuViewModel.setMenuNavigationState(gamesFragment, gamesFragment);
        }

        // Only logs. The lambda reads the navigation state, which is always non-null by now
        // because of the block just above.
        menuViewModel.getSynchroRunning().observe(this, isSynchroRunning ->
                Log.d(TAG, "getSynchroRunning.................................... " + menuViewModel.getMenuNavigationState().getLastFragment()));

        // A non-null chosen profile re-selects the tab of the current fragment. Through the
        // listener, that reloads the fragment so it can show the new profile.
        menuViewModel.getProfileChoose().observe(this, person -> {
            Log.e("getProfileChoose", String.valueOf(person));
            if (person != null)
                bottomNav.setSelectedItemId(getItemByFragment(menuViewModel.getMenuNavigationState().getCurrentFragment()));
        });

        // Any games event re-selects the current tab, which rebuilds its fragment the same way.
        menuViewModel.getEventGamesLiveData().observe(this, game -> {
            Log.e("Observe", "EventGamesLiveData");
            bottomNav.setSelectedItemId(getItemByFragment(menuViewModel.getMenuNavigationState().getCurrentFragment()));
        });


        // Init cognitive function
        CognitiveFunctionManager.initCognitiveFunctionWithJson("cognitiveFunctions",
                Account.loadAccount(menuViewModel.getSharedPrefs()));
    }

    @Override
    public void showFreemiumDialog() {
        super.showFreemiumDialog();
    }

    @Override
    public void activateSubscription() {
        super.activateSubscription();
    }


    /**
     * Opens the games extractor only for this one count and closes it before returning.
     */
    private int getNbProfile() {
        menuViewModel.getExtractorGames().open();
        int nbCreatedProfile = menuViewModel.getExtractorGames().getNumberProfileCreated();
        menuViewModel.getExtractorGames().close();
        Log.d(TAG, "nb profile : " + nbCreatedProfile);
        return nbCreatedProfile;
    }


    /**
     * Shows a toast if wifi is disabled, at most once a day.
     */
    private void remindToSynchronize() {
        // Show only one time per day
        Date now = new Date();

        // Compares year, month and day, so the reminder shows at most once per calendar day for
        // this instance. For example, last shown at 23:59 and checked at 00:01 the next day, the
        // day differs and a toast is shown if wifi is off. The wifi check runs only when the date
        // test passes.
        if ((lastSynchroReminder == null || now.getYear() != lastSynchroReminder.getYear()
                || now.getMonth() != lastSynchroReminder.getMonth() || now.getDate() != lastSynchroReminder.getDate()
        ) && !((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
            Tools.showToastBackgroundWhite(this, getResources().getString(com.teltano.games.R.string.synchro_reminder));
            // Stored only when the toast was shown, so a day with wifi on does not use up the
            // reminder.
            lastSynchroReminder = now;
        }

    }

    // ****************** SYNCHRONIZATION MANAGEMENT ************************************************
    private void startSynchroData() {
        // Data sync always starts from step 0, unlike resource sync, which can resume from a saved
        // step.
        int initialStep = 0;
        com.teltano.games.legacy.common.activities.SynchronizationLauncher listener = new com.teltano.games.legacy.common.activities.SynchronizationLauncher(this,
                true, true, initialStep, "data", null, null, this);
        listener.start();
    }
    /**
     * On API 29 (Q) and lower, the write-storage permission must be granted first. Without it the
     * permission dialog is shown and testResources is not called from here. On newer versions
     * testResources always runs.
     */
    private void startSynchroResources() {
        // initialize resources variable for the app :
        if (!Tools.hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&

                Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Log.d("startSynchroResources", "WRITE_EXTERNAL_STORAGE");
            com.teltano.stimart.utils.Tools.showRequestPermissionDialog(this,
                    false, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, requestPermissionDialog);
        } else
            testResources();
        // A missing key reads as -1, so a fresh install passes the at-most-one-failure test below.
        int nbSynchroResourcesFailed = menuViewModel.getSharedPrefs().getInt("nbSynchroResourcesFailed", -1);
        Log.d("SynchroResources", "nbSynchroResourcesFailed = " + nbSynchroResourcesFailed);

        // A resume is tried only after zero or one failed resource syncs; with 2 or more, no
        // resume is tried here.
        if (nbSynchroResourcesFailed <= 1) {
            int initialStep = menuViewModel.getSharedPrefs().getInt("managerResourcesStep", -1);
            Log.d("SynchroResources", "initialStep = " + initialStep);

            // Only a saved step above 0 resumes. A missing step (-1) or 0 leaves any restart to
            // testResources.
            if (initialStep > 0) {
                Log.d("SynchroResources", "Go back to step " + initialStep);

                com.teltano.games.legacy.common.activities.SynchronizationLauncher listener = new com.teltano.games.legacy.common.activities.SynchronizationLauncher(this,
                        true, initialStep, "resources", null, null, this);
                listener.start();
            }
        }
    }

    /**
     * Returns true only when online, resources are present and the stored version name matches the
     * app version. Every other path returns false, and some of them start a full resource sync
     * from step 0.
     */
    public boolean testResources() {
        Log.d(TAG, "testResources()");
        boolean updatedR = false;
        if (Http.isOnline(getApplicationContext())) {
            if (!hasResources()) {
                Log.d(TAG, "have not Resources()");
                com.teltano.games.legacy.common.activities.SynchronizationLauncher listener = new com.teltano.games.legacy.common.activities.SynchronizationLauncher(this,
                        true, 0, "resources", null, null, this);
                listener.start();
                updatedR = false;
            } else {
                // The empty-string default never matches a real version name, so a first run, or
                // an update that changes the version name, triggers a resource sync.
                String currentVersionName = menuViewModel.getSharedPrefs().getString("current_version_name", "");
                Log.d(TAG, "testResources() : currentVersionName=" + currentVersionName + ", " + appManager.getVersionName());
                if (currentVersionName.equals(appManager.getVersionName())) { // for the moment we check only version name.
                    updatedR = true;
                    Log.d(TAG, "resources are update");
                } else {
                    Log.i(TAG, "application updated, need to check resources updates");
                    com.teltano.games.legacy.common.activities.SynchronizationLauncher listener = new com.teltano.games.legacy.common.activities.SynchronizationLauncher(this,
                            true, 0, "resources", null, null, this);
                    listener.start();
                    updatedR = false;
                }
            }
        } else if (Tools.isResourceTrue(this, com.teltano.games.R.string.need_internet_connexion)){
            updatedR = false;
            // if app have to be connected, show dialog
            showDialogPbConnexion();
        }
        return updatedR;
    }


    /**
     * Returns false when any of the audio, image or card directories is missing. It also returns
     * false when a subscribed freemium install still holds the restricted freemium resource set,
     * so that testResources downloads the full set.
     */
    public boolean hasResources() {
        Log.d(TAG, "hasResources()");

        // Check if resources are free
        if (null != appManager.getFreemiumName() && appManager.isSubscriptionValid()) {
            String resourcesState = appManager.getResourcesType();
            if (null != resourcesState && resourcesState.equals(getString(com.teltano.games.R.string.freemium_resources))) {
                Log.e(TAG, "restricted freemium resources -> need to download resources");
                return false;
            }
        }

        File fsound = new File(AppResourcesManager.getAppResourcesManager().getPathAudios());


        File fpicts = new File(AppResourcesManager.getAppResourcesManager().getPathImages());
        File fcards = new File(AppResourcesManager.getAppResourcesManager().getPathCards());
        boolean hasRes = fsound.exists() && fpicts.exists() && fcards.exists();
        if (!hasRes) {
            Log.e(TAG, "resources files not complete " + fsound.exists() + " " + fpicts.exists() + " " + fcards.exists());
        }
        return hasRes;
    }

    /**
     * Shows the dialog only when isLastPbConnectionDateOlderThan(14) holds. The date is then saved
     * right away, so later offline launches inside that window show nothing.
     */
    protected void showDialogPbConnexion() {
        // if account last connexion is ... then show dialog with error
        if (account.isLastPbConnectionDateOlderThan(14)) {
            final Dialog dialog = new Dialog(MainActivity.this, com.teltano.games.R.style.DialogFullscreen);
            dialog.setContentView(com.teltano.games.R.layout.simple_dialog_layout);
            TextView tv = dialog.findViewById(com.teltano.games.R.id.content_tv);
            tv.setText(com.teltano.games.R.string.pbconnection);
            View button_ok = dialog.findViewById(com.teltano.games.R.id.button_ok);
            button_ok.setOnClickListener(v -> dialog.dismiss());

            // save current time
            account.setLastPbConnectionDate();
            // The new date is saved to shared preferences before the dialog is shown. A JSON
            // failure is only logged, and the dialog still appears.
            try {
                account.saveInSP(menuViewModel.getSharedPrefs());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialog.show();
        }
    }


    // ******************************** SUBSCRIPTION ************************************************
    private void subscriptionHandler() {
        // If the user is not subscribed with Freemium or PaidService
        if (!isSubscriptionValid) {
            // Any freemium name counts as a valid subscription for now.
            boolean freemiumIsValid = appManager.getFreemiumName() != null;
            if (freemiumIsValid) isSubscriptionValid = true;
            // If we have a purchase token stored in the account
            if (account.hasPurchaseToken()) {
                Log.d("subscriptionHandler", "Create billingManager");
                // With a stored purchase token, the billing manager queries purchases and reports
                // back through the billing callbacks of this class.
                billingManager = BillingManager.getBillingManager(this, this);
                // Query for subscription updates :
                billingManager.queryPurchases();
            }

            // Else, check in the server if the user is subscribed with PaidService
            else {
                Log.d("subscriptionHandler", "checkSubscriptionFromServer");

                // The server check returns only after the response has been handled. The flag then
                // becomes the account's date validity, which replaces the freemium value set
                // above.
                checkSubscriptionFromServer();
                isSubscriptionValid = account.isDateValid();
            }
        }
        // If the subscription is considered valid
        if (isSubscriptionValid) {
            Log.d("subscriptionHandler", "is date valid ? -> " + account.isDateValid());
            // If we have an expired user date
            if (!account.isDateValid()) {
                boolean freemiumIsValid = appManager.getFreemiumName() != null;
                if (freemiumIsValid) {
                    isSubscriptionValid = true;
                    account.setSubscriptionState("KO");

                    account.setBeginSubscription(null);
                    account.setEndSubscription(null);

                    // Both the account and AppManager are marked KO in the freemium case; in the
                    // non-freemium case only the account is.
                    appManager.setIsSubscriptionValid("KO");
                } else {
                    isSubscriptionValid = false;
                    account.setSubscriptionState("KO");
                }
            }
        }
    }

    protected void checkSubscriptionFromServer() {

        ActivateSubscriptionTask activateSubscriptionTask = new ActivateSubscriptionTask();
        String response = null;
        try {
            // get() waits for the task's result on the calling thread. Interruption or task
            // failure is only logged, leaving stored account data unchanged.
            response = activateSubscriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            Log.d("activateSubscription", "response = " + response);
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Account data is saved only when the response contains a subscriptionState;
                    // optString with a null fallback yields null when the key is absent.
                    String state = jsonResponse.optString("subscriptionState", null);
                    if (state != null) {
                        ConnectionConstants.setAccountData(jsonResponse, menuViewModel.getSharedPrefs());
                        if (state.equals("OK")) {
                            // An OK subscription on a freemium install that still holds restricted
                            // resources starts a full resource download from step 0.
                            if (null != appManager.getFreemiumName()) {
                                String resourcesState = appManager.getResourcesType();
                                if (null != resourcesState && resourcesState.equals(getString(com.teltano.games.R.string.freemium_resources))) {
                                    int initialStep = 0;
                                    com.teltano.games.legacy.common.activities.SynchronizationLauncher listener = new com.teltano.games.legacy.common.activities.SynchronizationLauncher(this,
                                            true, initialStep, "resources", null, null, this);
                                    listener.start();

                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets per-game mode flags from boolean string resources, then rebuilds the count of visible
     * games from the visible_game_list array.
     */
    public void initGame() {
        Log.d(TAG, "intrus dual player mode : " + getString(com.teltano.games.R.string.intrus_2_players_buzzer));
        Log.d(TAG, "intrus buzzer mode : " + getString(com.teltano.games.R.string.intrus_dual_player_mode));

        Game.BALL.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.ball_2_players));
        Game.INTRUS.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.intrus_dual_player_mode));
        Game.CALCULUS.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.calculus_dual_player_mode));
        Game.PONG.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.pong_dual_player_mode));
        Game.COLORFORM.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.colorform_dual_player_mode));
        Game.SHAPEBOX.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.shapebox_dual_player_mode));
        Game.MEMORY.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.memory_dual_player_mode));
        Game.WHACKAMOLE.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.whackamole_dual_player_mode));
        Game.CHESSBOARD.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.chessboard_dual_player_mode));

        // Online mode is always allowed for SUDOKU and WALKER; no resource flag is checked.
        Game.SUDOKU.setAuthorizeOnlineMode(true);
        Game.WALKER.setAuthorizeOnlineMode(true);

        Game.INTRUS.setAuthorizeBuzzerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.intrus_2_players_buzzer));
        Game.CALCULUS.setAuthorizeBuzzerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.calculus_2_players_buzzer));
        Game.COLORFORM.setAuthorizeBuzzerMode(Tools.isResourceTrue(this, com.teltano.games.R.string.colorform_buzzer_mode));

        GameParameters.adaptGameParameters(this);

        Log.d(TAG,"trophies conditions");
        Log.d(TAG,"all Games = " + Collections.list(GameParameters.allGames.elements()));

        // The list and count are reset first so that repeated calls do not add onto earlier
        // values.
        GameParameters.visibleGames = 0;
        GameParameters.visibleGamesList = new ArrayList<String>();
        GameParameters.visibleGamesList.addAll(Arrays.asList(getResources().getStringArray(com.teltano.games.R.array.visible_game_list)));
        GameParameters.visibleGames = GameParameters.visibleGamesList.size();
        // change "music" to the multiple current games.
        if (GameParameters.visibleGamesList.contains("MUSIC")) {
            GameParameters.visibleGames += Tools.isResourceTrue(this, com.teltano.games.R.string.quizz_musical)? 3:2;
        }
        Log.d(TAG,"all Games visible = " + GameParameters.visibleGamesList);

        Game.setSequenceManager(new GameHelper(this));

    }

    /**
     * Unknown item ids fall back to the games tab. Returning true lets the bar show the item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment selectedF;
        Log.e(TAG, "LastFragment : " + menuViewModel.getMenuNavigationState().getLastFragment());
        int itemId = item.getItemId();
        if (itemId == R.id.nav_games) {
            selectedF = new GamesFragment();
        } else if (itemId == R.id.nav_coach) {
            selectedF = new CoachFragment();
        } else if (itemId == R.id.nav_stats) {
            selectedF = new StatsFragment();
        } else if (itemId == R.id.nav_settings) {
            selectedF = new SettingsFragment();
        } else {
            selectedF = new GamesFragment();
        }
        // Saves the pair (previous current fragment, new fragment); a null previous fragment is
        // replaced by a new GamesFragment so the state never holds null.
        Fragment lastF = menuViewModel.getMenuNavigationState().getCurrentFragment();
        menuViewModel.setMenuNavigationState(lastF==null? new GamesFragment():lastF, selectedF);
        // Always builds a new fragment instance, even when the same tab is chosen again.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_nav_bottom, selectedF).commit();

        return true;
    }

    /**
     * Matches on fragment type only; null or any other type maps to the games tab.
     */
    private int getItemByFragment(Fragment fragment) {
        if (fragment instanceof GamesFragment)     return R.id.nav_games;
        else if (fragment instanceof CoachFragment) return R.id.nav_coach;
        else if (fragment instanceof StatsFragment) return R.id.nav_stats;
        else if (fragment instanceof SettingsFragment) return R.id.nav_settings;
        return R.id.nav_games;
    }

    @Override
    public void onAsyncTaskSuccess(String requestType, JSONObject JSONResponse) {
        Log.d("TESTSUBS", "onAsyncTaskSuccess GAMES");
        // A payment confirmation stores the returned account data and publishes the new
        // subscription validity to the view model.
        if ("inAppPaymentConfirmation".equals(requestType)) {
            try {
                Log.d("TESTSUBS", "Subscription has been prolongated");
                ConnectionConstants.setAccountData(JSONResponse, menuViewModel.getSharedPrefs());

                menuViewModel.setSubscribeValidly(appManager.isSubscriptionValid());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // optString returns an empty string when the key is absent, and the empty check below
            // then skips the profile dialog.
            menuViewModel.setWaitingPersonGames(JSONResponse.optString("waitingPersonGames"));
            Log.e(TAG, "WaitingPersonGames " + menuViewModel.getWaitingPersonGames() + " original data : " + JSONResponse.optString("waitingPersonGames"));
            if (menuViewModel.getWaitingPersonGames() != null && !menuViewModel.getWaitingPersonGames().equals("")) {
                Log.e(TAG, "pass and class initializeDialogProfileConnection");
                // Initialize profile identification
                initializeDialogProfileConnection();
            }
        }

    }

    /**
     * Left empty so that no dialogs are managed from this activity.
     */
    @Override
    public void manageDialogs() {
    }

    @Override
    public void showDialogProfileIdentification(View v) {
        // Any exception from the base dialog is logged and swallowed, so a failing dialog does not
        // end the activity.
        try {
            super.showDialogProfileIdentification(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initializeDialogInformation() {
    }

    @Override
    protected void insertPersonLocally(Person resident, boolean insertServerId, boolean addInterface) {
        super.insertPersonLocally(resident, insertServerId, addInterface);
    }

    @Override
    public void onSynchroFinish(int errorCode) {

    }

    @Override
    public void onQueryPurchasesSuccess() {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {

    }

    @Override
    public void onConsumeFinished(String s, int i) {

    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void setSynchroProgress(int progression) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onError(String errorMessage) {

    }

    /**
     * The chosen message is only logged; nothing is shown to the user.
     */
    @Override
    public void onFailure(JSONObject JSONResponse, int errorCode) {
        String errorMessage;
        // 18: server unreachable
        if (errorCode == 18) {
            errorMessage = getString(com.teltano.games.R.string.error_server_down);
        } else {
            errorMessage = getString(com.teltano.games.R.string.error_undefined);
        }
        Log.d(TAG, "onFailure: " + errorMessage);
    }

    @Override
    public void onSuccess(JSONObject serverResponse) {

    }

    @Override
    public void onStepFinish(int previousStep) {

    }

    /**
     * A failed device check still saves whatever account data the server sent.
     */
    @Override
    public void onDeviceVerificationFailure(JSONObject serverResponse) {
        try {
            ConnectionConstants.setAccountData(serverResponse, menuViewModel.getSharedPrefs());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceVerificationSuccess(JSONObject serverResponse, boolean isValid) {
        Log.d(TAG, "onDeviceVerificationSuccess");
        try {
            ConnectionConstants.setAccountData(serverResponse, menuViewModel.getSharedPrefs());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optString yields an empty string when the key is absent, so only a real serial is saved,
        // both to preferences and to AppManager.
        String serialNbGen = serverResponse.optString("serialNumberGenerated");
        Log.d(TAG, "serialNumberGenerated : " + serialNbGen);

        if (!serialNbGen.equals("")) {
            menuViewModel.getSharedPrefs().edit().putString("serialNumberGenerated", serialNbGen).apply();
            AppManager.getAppManager().setSerialNumberGenerated(serialNbGen);
        }
        // The toast names the institution when the account has one. For an invalid device the
        // account data is saved a second time.
        if (isValid) {
            String institutionName = account.getInstitution();
            Log.d(TAG, "institutionName : " + institutionName);
            String message;
            if (institutionName.equals("")) {
                message = getApplicationContext().getString(com.teltano.games.R.string.identificationreussie);
            } else {
                message = getApplicationContext().getString(com.teltano.games.R.string.identificationreussie_institution) + " " + institutionName;
            }
            Tools.showToastBackgroundWhite(getApplicationContext(), message);
        } else {
            Log.d(TAG, "onDeviceInvalid");
            try {
                ConnectionConstants.setAccountData(serverResponse, menuViewModel.getSharedPrefs());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("current Step", "verification failure");
        }
        // Logged on both the valid and invalid paths.
        Log.d("current Step", "verification success");
    }

    @Override
    public void onDeviceVerificationWarning(JSONObject serverResponse) {

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "JoeActivityOnPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "JoeActivityOnResume");
        // Re-selecting the tab of the saved current fragment goes through the listener, so a fresh
        // fragment of that type replaces the shown one on each resume.
        bottomNav.setSelectedItemId(getItemByFragment(menuViewModel.getMenuNavigationState().getCurrentFragment()));

    }

    @Override
    public void onDestroy() {
        // Removes a still-queued onboarding retry so it cannot run against a destroyed activity.
        if (waitToShow != null) {
            waitingAction.removeCallbacks(waitToShow);
        }
        super.onDestroy();
    }

    @Override
    public void synchronizationFinished(int resultCode) {
        Log.d(TAG, "synchronizationFinished : " + resultCode);
        try {
            account.saveInSP(menuViewModel.getSharedPrefs());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resultCode == 6) {
            Log.d(TAG, "onActivityResult : synchro res finished");
            // On code 6, a subscribed freemium install is marked as having all resources, which
            // stops hasResources from asking for another download.
            if (null != appManager.getFreemiumName() && appManager.isSubscriptionValid()) {
                // update resource type
                Log.d(TAG, "All resources have been downloaded");
                appManager.setResourcesType(getString(com.teltano.games.R.string.all_resources));
            }
            // Show Onboarding experience
            OnboardingViewModel onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);

            if (!onboardingViewModel.offlineOnboardingIsCompleted()) {
                waitToShow = new Runnable() {
                    @Override
                    public void run() {
                        // While the profile dialog is open, the runnable re-posts itself and so
                        // re-checks on each pass of the message loop until the dialog closes.
                        Log.e(TAG, "profileDialogIsOpen : " + menuViewModel.profileDialogIsOpen);
                        if (!menuViewModel.profileDialogIsOpen) {
                            DialogHandler.getInstance(MainActivity.this.getFragmentManager()).
                                    show(OfflineDialogFragment.class);
                            onboardingViewModel.updateOfflineOnboardingState(true);
                            // After the offline dialog is shown and onboarding is marked done, any
                            // other queued copy of this runnable is removed.
                            waitingAction.removeCallbacks(this);
                        } else {
                            waitingAction.post(this);
                        }
                    }
                };
                waitingAction.post(waitToShow);
            }
        } else if (resultCode == 32) {
            Log.d(TAG, "onActivityResult : synchro res finished but max downloads limit was reached");
        } else if (resultCode == 8)
            Log.d(TAG, "onActivityResult : synchro ko");
        else if (resultCode == 5) {
            Log.d(TAG, "onActivityResult : finish app");
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also finishes the activities below this one in the same task, so back from the home
        // screen leaves the app.
        finishAffinity();
    }
    private int getNbTriesTotal(){
        if (extractor != null){
            extractor.open();
            int res = ((ExtractorGames)extractor).getTotalGamesNbTries();
            extractor.close();
            return res;
        }
        return 0;
    }




    private void sendRegistrationToServer(String token) {
        // The thread-pool executor lets the registration run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        SendRegistrationTokenTask task = new SendRegistrationTokenTask(this, token,  false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //***************** ACTIVITIES FOR INTENT IN GAMES ALL *************************************
    private void setGamesNavigationsClasses() {
        // Every array begins with the parameters screen class from the features package, not the
        // models GameParameters used in initGame. The game's own activities follow in the order
        // listed, e.g. WALKER lists saved-or-new, online mode, then the game itself.
        Game.CALCULUS.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, CalculusActivity.class});
        Game.CARS.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, CarsActivity.class});
        Game.CASCADE.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, CascadeActivity.class});
        Game.COLORFORM.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, ColorFormActivity.class});
        Game.LOST_POEM.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, ChoosePoemActivity.class, PoemActivity.class});
        Game.MEMORY.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, MemoryActivity.class});
        Game.MUSIC.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, MusicActivity.class});
        Game.PANURGE.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, PanurgeActivity.class});
        Game.POPBALLOON.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, PopBalloonActivity.class});
        Game.PUZZLE.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, AllImagesActivity.class});
        Game.SEQUENCE.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, SequenceActivity.class});
        Game.SHAPEBOX.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, ShapeBoxActivity.class});
        Game.SLIDE_MAZE.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, SlideMazeActivity.class});
        Game.SNAKE.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, SnakeActivity.class});
        Game.SNOWBALL_EFFECT.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, SnowballEffectActivity.class});
        Game.SYLLABUS.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, DragAndDropSyllabusActivity.class});
        Game.WALKER.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, SavedOrNewActivity.class, OnlineModeActivity.class, WalkerGameActivity.class});
        Game.WHACKAMOLE.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, WhackAMoleActivity.class});
        Game.BLOCK_PUZZLE.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, BlockPuzzleActivity.class});
        Game.SUDOKU.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, OnlineModeActivity.class, SudokuActivity.class});
        Game.WORDLE.setNavigationClasses(new Object[]{features.game_parameters.GameParameters.class, WordleLineModeActivity.class});


    }
}
