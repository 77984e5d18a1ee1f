/*
 * The main menu screen of the games app. It builds a horizontal grid of game tiles and keeps the
 * chosen profile in the static Person.currentPerson. It also runs a start-up sequence that checks
 * the device, subscription, access code, data synchronisation and downloaded resources before
 * play. manageDialogs is the hub of that sequence: it is called from onResume, from the
 * synchronisation and device-verification callbacks, from granted permissions and from billing
 * results, and it reads the inherited currentStep plus a set of do* flags to pick one next action.
 * Filter selections from FiltersViewModel and the favourites toggle meet in refreshRecyclerView,
 * which decides the list handed to the adapter.
 */
package com.teltano.games.legacy.common.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.MetaData;
import com.teltano.family.dao.ExtractorFamily;
import com.teltano.games.R;
import com.teltano.games.features.dialog_profile.DialogProfileFragment;
import com.teltano.games.features.dialog_profile.ProfileDialogCallback;
import com.teltano.games.features.filters.presentation.FiltersFragment;
import com.teltano.games.features.filters.utils.Filter;
import com.teltano.games.features.filters.utils.FilterListProcessor;
import com.teltano.games.features.filters.utils.FiltersUtil;
import com.teltano.games.features.filters.view_model.FiltersViewModel;
import com.teltano.games.legacy.common.adapters.SpeedLinearSmoothScroller;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameHelper;
import com.teltano.games.legacy.common.models.GameParameters;
import com.teltano.games.legacy.common.models.GameSelector;
import com.teltano.games.legacy.common.models.SynchronizationFactory;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.models.TrophyWithServer;
import com.teltano.games.legacy.common.server.GenericServerRequestAsyncTask;
import com.teltano.games.legacy.common.server.SynchronizationData;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.MoodDialog;
import com.teltano.games.legacy.common.utils.NotificationInterpretor;
import com.teltano.games.legacy.common.utils.TipsManager;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.breaktime.adapters.GamesAdapter;
import com.teltano.games.legacy.games.breaktime.adapters.OnFavoriteClickListener;
import com.teltano.games.legacy.games.breaktime.layout_manager.SpeedyGridLayoutManager;
import com.teltano.games.presentation.onboarding.fragments.dialog.OfflineDialogFragment;
import com.teltano.games.presentation.onboarding.handlers.DialogHandler;
import com.teltano.games.presentation.onboarding.managers.SetupEnvManager;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.stimart.App;
import com.teltano.stimart.common.activities.InformationActivity;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.activities.SettingsActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.ProfileIcon;
import com.teltano.stimart.utils.SubscribeAndAddAccount;
import com.brimevel.account.Account;
import com.brimevel.billing.BillingManager;
import com.brimevel.billing.BillingUpdateListener;
import com.brimevel.notification.BadgeView;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.CheckOrSetDeviceInterface;
import com.brimevel.platform.GenericServerResponseInterface;
import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.server.ActivateSubscriptionTask;
import com.brimevel.platform.server.CheckOrSetDeviceTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.SendRegistrationTokenTask;
import com.brimevel.platform.server.SynchronizationTask;
import com.brimevel.tools.AppRater;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;
import com.brimevel.utils.SubscriptionBottomSheet;
import com.brimevel.utils.TextToSpeechManager;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.joda.time.Period;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the callback interfaces itself, so it is the listener passed to every
 * synchronisation launcher, server task, billing manager and the games adapter's favourite clicks.
 * Several of those callbacks are left as empty or log-only methods near the end of the class.
 */
public class MenuAppliActivity extends MainActivity implements SynchroFinishInterface, GenericServerResponseInterface, CheckOrSetDeviceInterface, GenericServerRequestAsyncTaskInterface, BillingUpdateListener, ComponentCallbacks2, com.teltano.stimart.common.activities.SynchronizationLauncher.SynchronizationRequester, OnFavoriteClickListener {

    protected static final String TAG = "MenuAppliActivity";

    /**
     * 20 × 60 × 1000 = 1,200,000. getMoodDelay compares today's playing duration against this
     * value directly, so that duration must be in milliseconds for the check to mean twenty
     * minutes.
     */
    public static final int MOOD_DELAY = 20 * 60 * 1000; // mood will appear after 20 minutes of playing
    /**
     * Created with zero permits, so any acquire on it blocks until something else calls release.
     */
    public static Semaphore initTrophySemaphore = new Semaphore(0);

    /**
     * Holds the quit-confirmation dialog built in onBackPressed, so the "no" button and onDestroy
     * can end that same dialog.
     */
    protected DialogManager currentDialog;

    protected View.OnClickListener quitButtonListener;

    protected RecyclerView gamesRecyclerView;
    protected GamesAdapter gamesAdapter;
    /**
     * Set by onAppLaunched and showFreemiumDialog. showDailyGameDialog lower-cases it without a
     * check, so it must be non-null before that dialog opens.
     */
    protected String dailyGameMnemo;
    protected StimartTextView buttonCreateOrShowProfile;
    /**
     * A moment twenty minutes after creation, or after a failed connectToProfile. onPause
     * subtracts the current time from it to fill moodDelayRemainingTime.
     */
    private Calendar moodDelay;
    protected long lastWaitingGamesTime = 0;
    protected boolean mailServices;
    /**
     * The day the synchronisation reminder toast was last shown. remindToSynchronize compares
     * year, month and day against it to show the toast at most once per calendar day.
     */
    protected Date lastSynchroReminder;
    protected SubscribeAndAddAccount subscribeAndAddAccount;
    /**
     * Set to true before leaving the menu for a game, settings or a profile dialog. manageDialogs
     * consumes it: when the user is authorized it resets the flag and returns early, so coming
     * back from those screens does not rerun the start-up checks.
     */
    protected boolean skipOnResume = false;
    protected boolean authorized;
    private DialogProfileFragment dialogProfileFragment;
    /**
     * The do* flags below are cleared at the start of every manageDialogs call and set by its step
     * branches. The dispatch at the end then acts on only one of them, in a fixed priority order.
     */
    protected boolean doSynchroData = false;
    /**
     * Mirrors whether showPerson last found a current person. The profile buttons in onClick and
     * the back key read it.
     */
    protected boolean connected = false;
    /**
     * Milliseconds left before moodDelay, computed in onPause. The value goes negative once
     * moodDelay is in the past.
     */
    private long moodDelayRemainingTime = 0;
    private DialogFragment tipsDialog;
    public Dialog mobileDataDialog;
    boolean doVerification = true;
    boolean doResources = false;
    boolean doSubscription = false;
    boolean doSubscriptionForVisit = false;
    boolean doSubscriptionInfoEnded = false;
    protected long lastPlayingDurationAtBreakTime;
    boolean doCode = false;
    protected Account account;
    View subscribe;
    View subscribeLayout;
    /**
     * Created only in manageDialogs when the subscription is not valid but the account holds a
     * purchase token. onResume re-registers this activity as its listener.
     */
    BillingManager billingManager = null;
    private FiltersFragment filtersFragment;
    private FiltersViewModel filtersViewModel;
    /**
     * The last filter list received from the view model. The favourites toggle, favourite clicks
     * and a failed profile connection reuse it so the grid keeps the active filters.
     */
    private List<Filter> _selectedFilters = new ArrayList<>();
    private OnboardingViewModel onboardingViewModel;
    private ImageView imageViewFilterButton;
    private Dialog requestPermissionDialog;
    private StimartTextView menuButtonFavorite;
    /**
     * When true, isShowOnlyFavoriteRequested keeps only the current person's favourite games in
     * the grid.
     */
    private boolean showOnlyFavorite = false;

    /**
     * Builds the menu in a fixed order. Preferences and the account are loaded before anything
     * reads them, game parameters are set before the tile list is built, and the filter and
     * profile dialog wiring comes last because it needs the views and view models created earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so vector drawables referenced from resources can be inflated
        // by the layout set below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after this adjustment.
        Tools.adjustFontScale(this, getResources().getConfiguration());

        setContentView(getLayoutId());
        // Both view models are scoped to this activity, so recreation returns the same instances.
        // synchronizationFinished looks up the same onboarding model again by class.
        filtersViewModel = new ViewModelProvider(this).get(FiltersViewModel.class);
        onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);
        onboardingViewModel.updateMainOnboardingState(true);

        // For example, a creation at 10:00 sets moodDelay to 10:20.
        moodDelay = Calendar.getInstance();
        moodDelay.add(Calendar.MINUTE, 20);

        // The factory must be in place before any SynchronizationLauncher is started, which first
        // happens inside manageDialogs from onResume.
        SynchronizationLauncher.setSynchronizationFactory(new SynchronizationFactory());
        if (Tools.isResourceTrue(this, R.string.app_has_trophies)) TrophyWithServer.init();

        appManager = AppManager.getAppManager(this);
        SetupEnvManager.setupEnvironment(this);
        // Extras on the launching intent are handed to NotificationInterpretor. A dialog is shown
        // only when it returns one.
        if (getIntent().getExtras() != null) {
            Log.d(TAG, "There are some extras !");
            Dialog dialog = new NotificationInterpretor().interpretNotification(this, getIntent().getExtras());
            if (dialog != null) dialog.show();
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        account = Account.loadAccount(preferences);
        // A token saved in preferences is sent on each creation until onSuccess overwrites it with
        // an empty string. The empty check then stops it being resent.
        String refreshedToken = preferences.getString("refreshedToken", null);
        if (refreshedToken != null && !refreshedToken.equals(""))
            sendRegistrationToServer(refreshedToken);

        // Starts the start-up sequence at step 0, so the first manageDialogs call takes its
        // initial branch.
        currentStep = 0;
        personAlwaysIdentified = Tools.isResourceTrue(this, R.string.person_always_identified);
        mailServices = Tools.isResourceTrue(this, R.string.mail_services);

        AppResourcesManager.getAppResourcesManager(this);

        Trophy.initTrophies(this);
        // Opened and closed straight away here. Every later database use in this class follows the
        // same open, query, close pattern on this extractor.
        extractor = new ExtractorGames(MenuAppliActivity.this);
        extractor.open();
        extractor.close();

        initializeScreen();
        setQuitButtonListener();

        buttonConnectionMain = (StimartTextView) findViewById(R.id.menu_button_connexion);
        subscribe = findViewById(R.id.menu_button_subscribe);
        subscribeLayout = findViewById(R.id.menu_button_subscribe_layout);

        // Hides the settings button for one specific freemium name, and only when the layout
        // contains that button.
        if (appManager.getFreemiumName() != null && appManager.getFreemiumName().equals("freemium_tooty") && findViewById(R.id.menu_button_settings) != null) {
            findViewById(R.id.menu_button_settings).setVisibility(View.GONE);
        }

        buttonCreateOrShowProfile = (StimartTextView) findViewById(R.id.menu_button_create);
        // Some layouts have no create button. onClick checks this flag before matching its id.
        existCreateButton = buttonCreateOrShowProfile != null;

        initializeDialogProfileConnection();

        Log.d("app_has_trophies", getString(R.string.app_has_trophies));

        String institutionType = account.getInstitutionType();
        Log.d(TAG, "Institution type: " + institutionType);

        // With exactly one stored profile, that profile is selected without asking, using the
        // first id returned by the extractor.
        int nbResidents = getNbCreatedProfile();

        if (nbResidents == 1) {
            extractor.open();
            int personId = extractor.getIds()[0];
            Person.currentPerson = extractor.getResidentWithId(personId);
            extractor.close();
        }

        // The trophy calls read Person.currentPerson.getId(), which is set above only when there
        // is one profile. That is why they are guarded by nbResidents == 1.
        if (account.isHome() && account.isSubscriptionValid()) {
            AppRater.app_launched(this);
            if (nbResidents == 1 && Tools.isResourceTrue(this, R.string.app_has_trophies)) {
                Trophy.initializeAwardedTrophies(this, Person.currentPerson.getId());
                Trophy.removeObsoleteTrophies(this, Person.currentPerson.getId());
                remindToSynchronize();
            }
        }

        // keeps the screen from turning off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // showPerson must run after the single-profile selection above so the header reflects it.
        // initGameParams fills GameParameters before the tile list is built.
        showPerson();
        initGameParams();
        initGameParamsForApp();


        View gamesLayout = findViewById(R.id.include_games_layout);
        gamesRecyclerView = (RecyclerView) gamesLayout.findViewById(R.id.games_recycler_view);

        // The row count comes from an integer resource. With a horizontal grid, columns grow as
        // games are added.
        int numberRow = getResources().getInteger(R.integer.nb_rows_menu);

        SpeedyGridLayoutManager layoutManager = new SpeedyGridLayoutManager(this, numberRow);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        gamesRecyclerView.setLayoutManager(layoutManager);

        // The adapter is also registered as the synchronisation launcher listener, so launchers
        // started later report to it. The first list is every game named in the visible_game_list
        // resource.
        gamesAdapter = new GamesAdapter(this, getFragmentManager(), this);
        gamesRecyclerView.setAdapter(gamesAdapter);
        SynchronizationLauncher.setLauncherListener(gamesAdapter);
        setGamesRecyclerView(getCognitiveGames());

        // When enabled, the grid scrolls slowly to the last tile and, 3000 ms later, quickly back
        // to the first. With 12 tiles, for example, it goes to position 11 and then to position 0.
        if (Tools.isResourceTrue(this, R.string.enable_scroll_on_launch)) {
            int lastActive = gamesRecyclerView.getAdapter().getItemCount() - 1;
            SpeedLinearSmoothScroller.smoothScrollToPosition(gamesRecyclerView, lastActive, SpeedLinearSmoothScroller.Speed.SLOW);
            new Handler().postDelayed(() -> {
                SpeedLinearSmoothScroller.smoothScrollToPosition(gamesRecyclerView, 0, SpeedLinearSmoothScroller.Speed.FAST);
            }, 3000);
        }

        // A single full-screen dialog instance, reused each time storage permission has to be
        // requested from manageDialogs or from the resources button.
        requestPermissionDialog = new Dialog(MenuAppliActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        filtersFragment = new FiltersFragment(MenuAppliActivity.this, filtersViewModel);
        imageViewFilterButton = findViewById(R.id.filter_image_view);
        menuButtonFavorite = findViewById(R.id.menu_button_favorite);
        Log.e(TAG, "imageViewFilterButton : " + imageViewFilterButton);

        // INVISIBLE keeps the button's space in the layout. Home and visit accounts get no
        // filters; other modes see the button.
        if (imageViewFilterButton != null) {
            imageViewFilterButton.setVisibility(account.isHome() || account.isModeVisit() ? View.INVISIBLE : View.VISIBLE);
        }

        // Re-applies the same visibility rule whenever a global event whose string form contains
        // "SYNC" is reported.
        App.getGlobalObserver().addObserver(globalObserverType -> {
            if (globalObserverType.toString().contains("SYNC") && imageViewFilterButton != null) {
                imageViewFilterButton.setVisibility(account.isHome() || account.isModeVisit() ? View.INVISIBLE : View.VISIBLE);
            }
        });


        // All filter and favourites wiring depends on the filter button being present. In layouts
        // without it, the favourites button gets no click listener here.
        if (imageViewFilterButton != null) {

            filtersViewModel.setSectionsItems(FiltersUtil.getInitialGames(MenuAppliActivity.this));
            filtersViewModel.getSelectedFilters().observe(MenuAppliActivity.this, new Observer<List<Filter>>() {
                @Override
                public void onChanged(List<Filter> filters) {
                    _selectedFilters = filters; // change the attribute value
                    // The person is reloaded first so that favourites changed elsewhere are
                    // current before the list is filtered.
                    refreshPerson();
                    refreshRecyclerView(filters);
                }
            });

            imageViewFilterButton.setOnClickListener(view -> {
                // The filter sections are re-seeded from the initial game list on every open, not
                // only once.
                filtersViewModel.setSectionsItems(FiltersUtil.getInitialGames(MenuAppliActivity.this));
                filtersFragment.show(getSupportFragmentManager(), "FiltersFragment");
            });


            menuButtonFavorite.setOnClickListener(view -> {
                // With no profile or no favourites, the toggle is refused and an explanation toast
                // is shown, so the favourites-only view is never entered with nothing to show.
                if (Person.currentPerson == null || Person.currentPerson.getFavoriteGamesList().isEmpty()) {
                    Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.favorites_explanation));
                    return;
                }

                // The label always names the other option: while only favourites are shown it
                // offers "all games", and the reverse.
                showOnlyFavorite = !showOnlyFavorite;
                menuButtonFavorite.setText(showOnlyFavorite ? R.string.select_all_games : R.string.select_favorites);
                refreshRecyclerView(_selectedFilters);
            });

        }

        // The profile dialog reports the user's choices back here. Each callback opens the
        // matching dialog of this activity.
        dialogProfileFragment = new DialogProfileFragment(account, new ProfileDialogCallback(this) {

            @Override
            public void onIdentification() {
                Log.e(TAG, "onIdentification");
                MenuAppliActivity.this.showDialogProfileIdentification(null);
            }

            @Override
            public void onDailyGame() {
                Log.e(TAG, "onDailyGame");
                MenuAppliActivity.this.showDailyGameDialog();
            }

            @Override
            public void onMultiplayerBadge() {
                Log.e(TAG, "onMultiplayerBadge");
                MenuAppliActivity.this.showMultiplayerBadge();
            }
        });

    }

    /**
     * Replaces the static person with a fresh copy read by id, so data saved by another path, such
     * as favourites, is seen. Nothing happens when no person is selected.
     */
    private void refreshPerson() {
        if (Person.currentPerson != null) {
            extractor.open();
            Person.currentPerson = extractor.getResidentWithId(Person.currentPerson.getId());
            extractor.close();
        }
    }

    /**
     * Keeps only the game sub-filters, maps them to game mnemonics, updates the filter icon, and
     * hands the resulting list to the grid.
     */
    private void refreshRecyclerView(List<Filter> filterList) {
        List<Filter> gameFilterSubfilters = FilterListProcessor.getFilterGameList(filterList);
        List<String> mnemoSet = FilterListProcessor.extractGamesByFilters(MenuAppliActivity.this, gameFilterSubfilters);
        updateFilterImageView(filterList, imageViewFilterButton);
        setGamesRecyclerView(getGamesForEmptyFilter(filterList, mnemoSet));
    }

    /**
     * An empty filter list means "no filter" and gives every visible game, even if mnemoSet holds
     * entries. A non-empty filter list whose games match nothing gives an empty grid.
     */
    private List<String> getGamesForEmptyFilter(List<Filter> filterList, List<String> mnemoSet) {
        return filterList.isEmpty() ? getCognitiveGames() : mnemoSet;
    }

    /**
     * Chooses the empty or full filter icon from whether any filter is active. A null view is
     * ignored.
     */
    public void updateFilterImageView(List<Filter> filtersList, ImageView imageView) {
        if (imageView != null) {
            if (filtersList.isEmpty()) {
                imageView.setImageResource(R.drawable.icon_filter_empty);
            } else {
                imageView.setImageResource(R.drawable.icon_filter_full);
            }
        }
    }

    /**
     * Subclasses can supply another layout. Any replacement must still contain the ids that
     * onCreate looks up, such as the games include and the subscribe views.
     */
    protected int getLayoutId() {
        return R.layout.menu_appli_activity_layout;
    }

    /**
     * Returns a new mutable list each call, in the order of the visible_game_list resource.
     */
    protected List<String> getCognitiveGames() {
        ArrayList<String> mnemoSet = new ArrayList<String>();
        Collections.addAll(mnemoSet, getResources().getStringArray(R.array.visible_game_list));
        return mnemoSet;
    }

    /**
     * Applies the favourites filter, then gives the adapter the list together with the action run
     * when a tile is touched.
     */
    protected void setGamesRecyclerView(List<String> mnemoList) {
        Log.d(TAG, "call : setGamesRecyclerView ");
        List<String> mnemoListToShow = isShowOnlyFavoriteRequested(mnemoList);

        gamesAdapter.setData(mnemoListToShow, new IAction<String>() {
            @Override
            public void action(IAction.TouchType touchType, String value, View view) {
                Log.d(TAG, "onClick: GAME " + value);
                // Set before any branch, so returning from the game or from the identification
                // dialog does not rerun the start-up checks in manageDialogs.
                skipOnResume = true;
                // Without a selected profile, no game starts. The identification dialog opens
                // instead and receives the tapped view.
                if (Person.currentPerson == null) {
                    showDialogProfileIdentification(view);
                    return;
                }
                // A mnemonic with no matching Game leaves Game.currentGame null, and the touch
                // does nothing more.
                Game.currentGame = Game.getGameByMnemo(value);
                if (Game.currentGame != null) {
                    Log.e(TAG, "BREAK_TIME_ : " + Game.currentGame.mnemonic);
                    // Games that need the network are refused offline with a toast, before any
                    // parameter is reset.
                    if (Game.currentGame.needsConnection && !Http.isOnline(getApplicationContext())) {
                        Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.network_error));
                        return;
                    }
                    Intent intent;
                    try {
                        // Parameters are reset before the first activity of the game is resolved.
                        // If that class cannot be found, the exception is logged and no activity
                        // starts.
                        Game.currentGame.resetParameters();
                        intent = new Intent(MenuAppliActivity.this, Game.currentGame.getFirstActivity());
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_right_to_left_appear, R.anim.animation_right_to_left_disappear);
                    } catch (ClassNotFoundException e) {
                        Log.i(TAG, "Class not found");
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public void showDialogProfileMenu() {
        Log.e(TAG, "ShowDialogProfileMenu");
        dialogProfileFragment.show(getSupportFragmentManager(), "DialogProfileFragment");
    }

    /**
     * Extends the parent's profile connection. Only when the parent returns false does it restart
     * the mood timer, show the favourites button and leave favourites-only mode. It then loads
     * trophies for the person and either replays the view that asked for identification or
     * confirms the selection with a toast.
     */
    @Override
    public boolean connectToProfile() {
        boolean identificationSuccess = super.connectToProfile();
        if (!identificationSuccess) {
            // mood properties are reset
            moodDelay = Calendar.getInstance();
            moodDelay.add(Calendar.MINUTE, 20);
            menuButtonFavorite.setVisibility(View.VISIBLE);
            showOnlyFavorite = false;
            refreshRecyclerView(_selectedFilters);
        }
        if (Tools.isResourceTrue(this, R.string.app_has_trophies)) {
            // These calls read Person.currentPerson.getId(), so the parent must have left a person
            // selected here.
            Trophy.initializeAwardedTrophies(this, Person.currentPerson.getId());
            Trophy.removeObsoleteTrophies(this, Person.currentPerson.getId());
            remindToSynchronize();
        }
        Log.d(TAG, "origin view " + originView);
        // The stored view is clicked once and then cleared, so a later connection without a
        // pending action shows the confirmation toast instead.
        if (originView != null) {
            Log.d(TAG, "redirect after profile connexion: " + originView.getClass().getName());
            originView.performClick();
            originView = null;
        } else {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.person_selected));
        }
        return identificationSuccess;
    }

    /**
     * Total tries across games, read through the ExtractorGames cast. It returns 0 when there is
     * no extractor.
     */
    private int getNbTriesTotal() {
        int day = 0;
        if (extractor != null) {
            extractor.open();
            day = ((ExtractorGames) extractor).getTotalGamesNbTries();
            extractor.close();
        }
        return day;
    }

    protected void setQuitButtonListener() {
        // finishAffinity closes this activity and the activities below it with the same affinity.
        // onBackPressed uses this listener for its "yes" button.
        quitButtonListener = v -> finishAffinity();
    }

    /**
     * Central step machine of the start-up sequence. It first resumes an interrupted resource
     * download and works out whether the user is authorized, then updates the subscription banner.
     * It then reads currentStep to set at most a few do* flags, and finally dispatches one action
     * in priority order: device verification, data synchronisation, information screen, code
     * entry, then resources. Several actions report back through callbacks that move currentStep
     * and call this method again.
     */
    @Override
    public void manageDialogs() {

        Log.d(TAG, "currentRound =" + currentStep);
        // While a purchase is pending, nothing is decided. A later call after the purchase settles
        // runs the full logic.
        if (this.account.isPendingPurchase()) return;
        // onDestroy sets the extractor to null when the activity finishes, so it is recreated here
        // before the queries below use it.
        if (extractor == null) extractor = new ExtractorGames(MenuAppliActivity.this);

        doVerification = false;
        doSynchroData = false;
        doResources = false;
        doSubscription = false;
        doSubscriptionForVisit = false;
        doSubscriptionInfoEnded = false;
        doCode = false;

        // The connect button disappears as soon as an account exists.
        if (!this.account.hasNoAccount(this)) {
            findViewById(R.id.menu_button_connect).setVisibility(View.GONE);
        }

        int nbSynchroResourcesFailed = preferences.getInt("nbSynchroResourcesFailed", -1);
        Log.d("SynchroResources", "nbSynchroResourcesFailed = "+nbSynchroResourcesFailed);
        // The failure count defaults to -1 when never stored. Resuming is allowed for -1, 0 or 1
        // recorded failures. For example, 1 failure with a saved step of 3 restarts the resources
        // launcher at step 3, while 2 failures skip the resume entirely.
        if (nbSynchroResourcesFailed <= 1) {
            int managerResourcesStep = preferences.getInt("managerResourcesStep", -1);
            Log.d("SynchroResources", "initialStep = "+managerResourcesStep);
            if (managerResourcesStep > 0) {
                Log.d("SynchroResources", "Go back to step "+managerResourcesStep);
                new SynchronizationLauncher(this,
                        true,
                        managerResourcesStep,
                        "resources",
                        null,
                        null,
                        this).start(); // will resume at last step
            }
        }

        // Starts from the app manager's subscription flag. The branches below may override it.
        authorized = appManager.isSubscriptionValid();

        Log.d(TAG, "authorized " + authorized + ", skipOnResume " + skipOnResume);

        // Shown by default on each call. It is hidden further down only in subscription mode with
        // a date valid for the argument 30 or a purchase token.
        subscribeLayout.setVisibility(View.VISIBLE);

        if (!authorized) {
            Log.e("UNAUTHORIZED", "Handle freemium here");
            // A freemium app counts as authorized here, but the server check below assigns
            // authorized again from the account date whenever no purchase token exists.
            if (appManager.getFreemiumName() != null) {
                authorized = true;
            }

            Log.d("PURCHASE", "isAppHasPurchasingToken?:" + this.account.hasPurchaseToken());
            // checkSubscriptionFromServer waits on its task with get(), so this call blocks until
            // the server answers before authorized is read from the updated account date.
            if (!this.account.hasPurchaseToken()) {
                Log.d("TESTSUBS", "checkSubscriptionFromServer");
                checkSubscriptionFromServer();
                authorized = this.account.isDateValid();
            } else {
                Log.d("TESTSUBS", "Create billingManager");
                // With a purchase token, the decision is handed to the billing manager and this
                // call ends. onQueryPurchasesSuccess continues the flow and may call manageDialogs
                // again.
                billingManager = BillingManager.getBillingManager(this, this);
                billingManager.queryPurchases();
                return;
            }

        }

        if (authorized) {
            Log.d("TESTSUBS", "is date valid ? -> " + this.account.isDateValid());
            // An expired date on a freemium app keeps the user authorized on the free tier: state
            // and dates are cleared to KO and a data synchronisation is requested. Without
            // freemium, the user loses authorization.
            if (!this.account.isDateValid()) {
                Log.d("PURCHASE", "DateIsNotValid");
                if (appManager.getFreemiumName() != null) {
                    authorized = true;
                    this.account.setSubscriptionState("KO");
                    this.account.setBeginSubscription(null);
                    this.account.setEndSubscription(null);
                    appManager.setIsSubscriptionValid("KO");
                    doSynchroData = true;
                } else {
                    authorized = false;
                    this.account.setSubscriptionState("KO");
                }
            }
            // In subscription mode, the subscribe banner is hidden when the date check with
            // argument 30 passes or when a purchase token exists.
            if (this.account.isModeSubscription() && (this.account.isDateValid(30) || this.account.hasPurchaseToken())) {
                subscribeLayout.setVisibility(View.GONE);
            }
            // Returning from a game or dialog that set skipOnResume stops here, but only for
            // authorized users. Unauthorized users always continue.
            if (skipOnResume) {
                skipOnResume = false;
                return;
            }
        }

        // parse with a ParsePosition does not throw on bad input. Today is truncated to midnight
        // so the comparisons below work on whole days.
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date endDate = formatter.parse(this.account.getEndSubscription(), pos);
        Date nowDate = DateUtils.truncate(new Date(), Calendar.DATE);
        Log.d(TAG, "DATE START " + nowDate + ", DATE END " + endDate);

        // When the end date equals today, visit mode still shows its remaining-time text because
        // it uses >=. Subscription mode needs a strictly later end date and otherwise falls to the
        // expired text.
        if (this.account.isModeVisit() && endDate.getTime() >= nowDate.getTime()) {
            ((TextView) subscribe).setText(String.format(getString(R.string.title_visit_mode), com.teltano.stimart.utils.Tools.getDateDifference(nowDate, endDate, this)));
            ((ImageView) findViewById(R.id.menu_icon_trial)).setImageResource(R.drawable.ic_premium);

        } else if (this.account.isModeSubscription() && endDate.getTime() > nowDate.getTime()) {
            ((TextView) subscribe).setText(String.format(getString(R.string.title_subscription_expired_soon), com.teltano.stimart.utils.Tools.getDateDifference(nowDate, endDate, this)));
            ((ImageView) findViewById(R.id.menu_icon_trial)).setImageResource(R.drawable.subscribe);
        } else {
            ((TextView) subscribe).setText(R.string.title_subscription_expired_mode);
            ((ImageView) findViewById(R.id.menu_icon_trial)).setImageResource(R.drawable.subscribe);
        }

        boolean requireCode = appManager.needsCode();
        boolean accountConnection = appManager.skipAccountConnection();
        String institutionType = this.account.getInstitutionType();
        Log.d("mode et institutionType", this.account.getMode() + " | " + institutionType);
        // Step 0 is the entry point: after a fresh creation, a back press or a failed daily-game
        // access.
        if (currentStep == 0) {
            Log.d(TAG, "manageDialogs STEP_START");

            // Until migration is done, device verification runs first whatever the account mode.
            if (!appManager.isMigrationDone()) {
                doVerification = true;
            } else if (appManager.getFreemiumName() != null) {
                // On a freemium app, an account with no mode deletes the APK and is verified. Any
                // other mode goes straight to resources.
                if (this.account.isModeEmpty()) {
                    deleteAPK();
                    doVerification = true;
                } else {
                    doResources = true;
                }
            } else {
                // Without freemium, the account mode decides. No mode means delete the APK and
                // verify. Visit mode needs a subscription prompt when unauthorized, otherwise
                // verification when online or resources when offline. Subscription mode prompts
                // when unauthorized, otherwise goes to resources.
                if (this.account.isModeEmpty()) {
                    deleteAPK();
                    doVerification = true;
                } else if (this.account.isModeVisit()) {
                    if (!authorized) {
                        doSubscriptionForVisit = true;
                    } else {
                        Log.d(TAG, "testIdentification() : test Internet : authorized=" + Http.isOnline(getApplicationContext()));
                        if (Http.isOnline(getApplicationContext())) {
                            doVerification = true;
                        } else {
                            doResources = true;
                        }
                    }
                } else if (this.account.isModeSubscription()) {
                    if (!authorized) {
                        doSubscription = true;
                    } else {
                        doResources = true;
                    }
                }

            }
        } else if (currentStep == STEP_VERIFICATION_FAILURE) {
            // After a failed verification, a code fragment or the connect-or-sign-up dialog is
            // shown, and the method returns before the dispatch. The dialog is shown only if it is
            // not already added, so repeated calls do not stack copies.
            Log.d(TAG, "manageDialogs STEP_VERIFICATION_FAILURE");

            subscribeAndAddAccount = SubscribeAndAddAccount.getInstance(this);
            if (accountConnection) {
                subscribeAndAddAccount.showConsumeCodeFragment();
            } else {
                if (!subscribeAndAddAccount.getDialogConnectOrSignUp(true).isAdded())
                    subscribeAndAddAccount.getDialogConnectOrSignUp(true).show(getFragmentManager(), "Connexion");
            }
            return;
        } else if (currentStep == 10) {
            Log.d(TAG, "manageDialogs STEP_VERIFICATION_SUCCESS");
            deleteGuestPersonAndResults(getString(R.string.app_name), getString(R.string.guest));

            if (accountConnection) {
                // With account connection skipped, an empty code opens the code fragment directly
                // and no flag is set, so the dispatch below ends in the resources path with
                // doResources still false.
                if (this.account.getCode().equals("")) {
                    subscribeAndAddAccount = SubscribeAndAddAccount.getInstance(this);
                    subscribeAndAddAccount.showConsumeCodeFragment();
                    Log.d(TAG, "wanted behavior");
                } else {
                    if (!authorized) {
                        doSubscription = true;
                    } else {
                        if (this.account.isModeVisit()) {
                            doResources = true;
                        } else {
                            doSynchroData = true;
                        }
                    }

                }

            } else if (requireCode) {
                // When a code is required: no code leads to code entry, no authorization leads to
                // a subscription prompt, visit mode leads to resources, and anything else leads to
                // data synchronisation.
                if (this.account.getCode().equals("")) {
                    doCode = true;
                } else if (!authorized) {
                    doSubscription = true;
                } else if (this.account.isModeVisit()) {
                    doResources = true;
                } else {
                    doSynchroData = true;
                }
            } else if (this.appManager.isRestrictedFreemium()) {
                // Restricted freemium apps and devices with no account skip data synchronisation
                // and go to resources.
                doResources = true;
            } else if (this.account.hasNoAccount(this)) {
                doResources = true;
            } else {
                doSynchroData = true;
            }

        } else if (currentStep == STEP_VISIT) {
            // Visit mode creates a guest person. It is stored only when checkPerson returns the
            // "ok" string, but becomes current either way. Resources are requested only for
            // authorized users.
            Log.d(TAG, "manageDialogs STEP_VISIT");
            Person person = new Person(getString(R.string.guest), getString(R.string.app_name), null, Person.sexm);
            Log.d(TAG, "Guest : " + person.toString());
            if (checkPerson(person).equals(getString(R.string.ok))) {
                insertPersonLocally(person, true, false);
            }
            Person.currentPerson = person;
            showPerson();
            doResources = authorized;

        } else if (currentStep == STEP_LOGIN_SUCCESS) {
            // A data synchronisation starts here straight away. If doSynchroData is also set
            // below, the dispatch starts another data launcher in the same call.
            Log.d(TAG, "manageDialogs STEP_LOGIN_SUCCESS");
            new SynchronizationLauncher(this,
                    true,
                    0,
                    "data",
                    null,
                    null,
                    this).start(); // will synchronize data from server
            updateMultiplayerParameters(true);

            if (requireCode) {
                // Reads a fresh Account from preferences into a local variable instead of using
                // the field, and checks the code on that copy.
                Account account = Account.loadAccount(preferences);
                String code = account.getCode();
                if (code.equals("")) {
                    doCode = true;
                } else if (!appManager.isSubscriptionValid() || account.isModeVisit()) {
                    Log.d(TAG, "manageDialogs needs code doResources");
                } else {
                    doSynchroData = true;
                }
            } else {
                if (!appManager.isSubscriptionValid() || this.account.isModeVisit()) {
                    Log.d(TAG, "manageDialogs else doResources");
                } else {
                    doSynchroData = true;
                }
            }

        } else if (currentStep == STEP_SYNCHRO_DATA) {
            // Once data synchronisation has finished, resources are checked next.
            Log.d(TAG, "manageDialogs STEP_SYNCHRO");
            doResources = true;

        } else if (currentStep == STEP_CREATE_ACCOUNT_SUCCESS) {
            // A newly created account updates multiplayer parameters, synchronises data and hides
            // the connect button.
            Log.d(TAG, "manageDialogs STEP_CREATE_ACCOUNT_SUCCESS");

            updateMultiplayerParameters(true);

            doSynchroData = true;
            findViewById(R.id.menu_button_connect).setVisibility(View.GONE);

        } else if (currentStep == 3) {
            // Step 3 is logged as a successful subscription and moves on to resources.
            Log.d(TAG, "manageDialogs STEP_SUBSCRIPTION_SUCCESS");
            doResources = true;
        }


        Log.d("onResume", "mode :" + this.account.getMode() + " doSubscription :" + doSubscription + ", " + doSubscriptionForVisit + ", " + doSubscriptionInfoEnded);
        Log.d(TAG, "doSubscription: " + doSubscription);
        // Only one action runs per call. For example, with both doVerification and doSynchroData
        // set, only verification starts.
        if (doVerification) {
            // The device-verification callbacks move on only while currentStep is 1. This value
            // must be set before the task is launched.
            currentStep = 1;
            launchCheckOrSetDevice();
        } else if (doSynchroData) {
            // The step is set before launching, so when synchronizationFinished calls
            // manageDialogs again, the STEP_SYNCHRO_DATA branch asks for resources.
            currentStep = STEP_SYNCHRO_DATA;
            Log.d("synchro step", "synchro");
            new SynchronizationLauncher(this,
                    true,
                    0,
                    "data",
                    null,
                    null,
                    this).start();
        } else if (doSubscriptionInfoEnded) {
            nextActivity(InformationActivity.class, true);
        } else if (doCode) {
            // Code entry reuses the shared SubscribeAndAddAccount instance to show its code
            // fragment.
            subscribeAndAddAccount = SubscribeAndAddAccount.getInstance(this);
            subscribeAndAddAccount.showConsumeCodeFragment();
        } else {
            // Without doResources, hasResources stays true and the sequence is marked done at
            // once. With it, storage permission is needed up to API 29. Otherwise testResources
            // returns true only when resources are present and match the current version name, and
            // false while a download runs.
            boolean hasResources = true;
            if (doResources) {
                if (!Tools.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE") && Build.VERSION.SDK_INT <= 29) {
                    com.teltano.stimart.utils.Tools.showRequestPermissionDialog(this, false, "android.permission.WRITE_EXTERNAL_STORAGE", requestPermissionDialog);
                    hasResources = false;
                } else {
                    hasResources = testResources();
                }
            }

            if (hasResources) {
                currentStep = STEP_ALL_DONE;
                // Synchronisation counts as essential when no positive user id exists and the
                // account is not in visit mode. autoSynchro then runs even if the last
                // synchronisation is recent.
                boolean essential = this.account.getUserId() <= 0 && !this.account.isModeVisit(); // if no user id then synchro is essential
                Log.e(TAG, "Need synchro : " + essential);
                autoSynchro(essential);

                // If still no profile is shown and exactly one pseudo is stored, that profile is
                // selected and displayed.
                if (!connected) {
                    extractor.open();
                    ids = extractor.getIds();
                    pseudos = extractor.getPseudos();
                    extractor.close();
                    if (pseudos.length == 1) {
                        extractor.open();
                        Person.currentPerson = extractor.getResidentWithId(ids[0]);
                        Log.d(TAG, "Person id : " + Person.currentPerson.getId());
                        Log.d(TAG, "Person server id : " + Person.currentPerson.getServerId());
                        extractor.close();
                        showPerson();
                    }
                }
            }
        }
    }

    /**
     * Starts the device check only when online. Its result arrives in one of the
     * onDeviceVerification callbacks. Offline, only a toast is shown and currentStep keeps the
     * value set by the caller.
     */
    protected void launchCheckOrSetDevice() {
        Log.d("Stimart DeviceVerif", "launchCheckOrSetDevice");
        if (Http.isOnline(this)) {
            try {
                new CheckOrSetDeviceTask(this,
                        ConnectionConstants.urlCheckAndSetDevice(preferences))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.network_error));
        }
    }

    /**
     * Request code 200 handles the storage permission: when granted, the whole start-up decision
     * runs again. When denied, the dialog variant depends on whether the system still allows a
     * rationale. Request code 300, when granted, stops and restarts the alert; when denied with a
     * rationale, a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission granted");
                manageDialogs();
            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    Log.d(TAG, "Permission denied");
                    com.teltano.stimart.utils.Tools.showRequestPermissionDialog(this, false, "android.permission.WRITE_EXTERNAL_STORAGE");
                } else {
                    Log.d(TAG, "Permission never asked");
                    com.teltano.stimart.utils.Tools.showRequestPermissionDialog(this, true, "android.permission.WRITE_EXTERNAL_STORAGE");
                }
            }
        } else if (requestCode == 300) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                com.teltano.stimart.utils.Tools.stopAlert(this);
                com.teltano.stimart.utils.Tools.startAlert(this);
            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    Tools.showToastBackgroundWhite(this, getString(R.string.toast_permission_denied)) ;
                }
            }
        }
    }

    /**
     * The account is saved to preferences after every returning activity. Only request 0 with
     * result 5 finishes this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "requestCode " + requestCode + " resultCode " + resultCode);
        try {
            this.account.saveInSP(preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestCode == 0 && resultCode == 5) {
            Log.d(TAG, "onActivityResult : finish app");
            finish();
        }
    }

    /**
     * Called when a synchronisation ends. The account is saved first, then the result code picks a
     * follow-up as the log messages describe, and manageDialogs always runs last so the step
     * machine continues.
     */
    @Override
    public void synchronizationFinished(int synchroResult) {
        Log.d("onActivityResult", " resultCode " + synchroResult);
        try {
            this.account.saveInSP(preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (synchroResult == 6) {
            Log.d(TAG, "onActivityResult : synchro res finished");
            // On a freemium app with a valid subscription, a finished resources download marks all
            // resources as present. After that, hasResources no longer forces a new download.
            if (appManager.getFreemiumName() != null && appManager.isSubscriptionValid()) {
                Log.d(TAG, "All resources have been downloaded");
                appManager.setResourcesType(getString(R.string.all_resources));
            }
            OnboardingViewModel onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);

            // The offline onboarding dialog is shown after the first finished synchronisation, and
            // the stored state then keeps it from appearing again.
            if (!onboardingViewModel.offlineOnboardingIsCompleted()) {
                DialogHandler.getInstance(getFragmentManager()).show(OfflineDialogFragment.class);
                onboardingViewModel.updateOfflineOnboardingState(true);
            }
        } else if (synchroResult == 32) {
            Log.d(TAG, "onActivityResult : synchro res finished but max downloads limit was reached");
            // Code 32 finishes the synchronisation but sets the inherited hasToBlockGame flag.
            hasToBlockGame = true;
        } else if (synchroResult == 8) {
            Log.d(TAG, "onActivityResult : synchro ko");
        } else if (synchroResult == 5) {
            Log.d(TAG, "onActivityResult : finish app");
            finish();
        }
        manageDialogs();
    }

    /**
     * Empty at this level. Subclasses override it to show the multiplayer badge when the profile
     * dialog asks for it.
     */
    public void showMultiplayerBadge() {
        // noop at this level
    }

    /**
     * Empty at this level. It is called after login, after account creation, after a successful
     * server subscription check and from initGameParams, so subclasses can react at each of those
     * points.
     */
    protected void updateMultiplayerParameters(boolean isActive) {
        //noop at this level
    }

    /**
     * The server's account data is stored even on failure. A device that was being verified moves
     * to the visit step before manageDialogs runs again.
     */
    @Override
    public void onDeviceVerificationFailure(JSONObject dataOutput) {
        Log.d(TAG, "onDeviceVerificationFailure");
        try {
            ConnectionConstants.setAccountData(dataOutput, preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (currentStep == 1) {
            Log.d("current Step", "verification failure");
            currentStep = STEP_VISIT;
        }
        manageDialogs();
    }

    /**
     * Stores the returned account data and any non-empty generated serial number, in both
     * preferences and the app manager. A valid device gets a success toast naming the institution
     * when one exists. An invalid device is sent to the visit step.
     */
    @Override
    public void onDeviceVerificationSuccess(JSONObject dataOutput, boolean isDeviceValid) {
        Log.d(TAG, "onDeviceVerificationSuccess");
        try {
            ConnectionConstants.setAccountData(dataOutput, preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String serialNumberGenerated = dataOutput.optString("serialNumberGenerated");
        Log.d(TAG, "serialNumberGenerated : " + serialNumberGenerated);
        if (!serialNumberGenerated.equals("")) {
            preferences.edit().putString("serialNumberGenerated", serialNumberGenerated).apply();
            AppManager.getAppManager().setSerialNumberGenerated(serialNumberGenerated);
        }

        if (isDeviceValid) {
            String institutionName = account.getInstitution();
            Log.d(TAG, "institutionName : " + institutionName);
            if (institutionName.equals("")) {
                Tools.showToastBackgroundWhite(getApplicationContext(),
                        getApplicationContext().getString(R.string.identificationreussie));
            } else {
                Tools.showToastBackgroundWhite(getApplicationContext(),
                        getApplicationContext().getString(R.string.identificationreussie_institution) + " " + institutionName);
            }
        } else {
            Log.d(TAG, "onDeviceInvalid");
            try {
                ConnectionConstants.setAccountData(dataOutput, preferences);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (currentStep == 1) {
                Log.d("current Step", "verification failure");
                currentStep = STEP_VISIT;
            }
        }
        // This check runs after the invalid-device branch, so it turns step 1 into 10 only when
        // that branch left the step at 1.
        if (currentStep == 1) {
            Log.d("current Step", "verification success");
            currentStep = 10;
        }
        manageDialogs();
    }

    /**
     * A warning changes no state and simply reruns the step machine.
     */
    @Override
    public void onDeviceVerificationWarning(JSONObject dataOutput) {
        Log.d(TAG, "onDeviceVerificationWarning");
        manageDialogs();
    }

    /**
     * Starts a background data synchronisation when online and the account is subscribed and
     * neither empty nor in visit mode. With no stored synchronisation date it always runs.
     * Otherwise it runs when the last one is at least six hours old or when the caller marks it
     * essential.
     */
    public void autoSynchro(boolean essential) {
        Log.d(TAG, "autoSynchro");
        if (Http.isOnline(this)) {
            boolean b = appManager.isSubscriptionValid() && !account.isModeEmpty() && !account.isModeVisit();
            if (b) {
                String lastSynchroDate = preferences.getString("synchroDate", null);
                if (lastSynchroDate != null) {
                    boolean need = false;
                    try {
                        // The stored date uses a space between date and time. Replacing it with
                        // "T" gives the ISO form that DateTime parses.
                        lastSynchroDate = lastSynchroDate.replace(" ", "T");
                        DateTime date = new DateTime(lastSynchroDate);
                        DateTime now = Instant.now().toDateTime();
                        Period period = new Period(date, now);
                        Log.d("period", "lastSynchroDate = " + date + " | now = " + now + " | period = " + period.getHours());
                        // Period splits the gap into fields, so any whole day, week, month or year
                        // counts as well as 6 or more hours. For example, a 7-hour gap gives hours
                        // 7 and synchronises. A gap of 5 hours 59 minutes does not, unless
                        // essential.
                        if (period.getHours() >= 6 || period.getDays() >= 1 || period.getWeeks() >= 1 || period.getMonths() >= 1 || period.getYears() >= 1)
                            need = true;
                        if (need || essential) {
                            Log.e(TAG, "Autosynchro : " + essential);
                            Log.d("autoSynchro", "autoSynchro YEEEESSSSS");
                            SynchronizationData sd = new SynchronizationData(
                                    this,
                                    preferences,
                                    "data");
                            SynchronizationTask sync = new SynchronizationTask(
                                    this,
                                    sd,
                                    this,
                                    preferences);
                            sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                        } else {
                            Log.d("autoSynchro", "autoSynchro NOOOOOO, delay = " + period.getHours());
                        }
                    } catch (Exception e) {
                        // A date that cannot be parsed is removed, so the next call takes the
                        // first-synchronisation path. The bad value is reported to Bugsnag as
                        // metadata.
                        preferences.edit().putString("synchroDate", null).apply();
                        MetaData metaData = new MetaData();
                        metaData.addToTab("User", "synchroDate", lastSynchroDate);
                        Bugsnag.notify(new Exception("autoSynchro"), metaData);
                    }
                } else {
                    // Sync at first time
                    Log.d("autoSynchro", "first autosynchro because synchroDate is null");
                    SynchronizationData sd = new SynchronizationData(
                            this,
                            preferences,
                            "data");
                    SynchronizationTask sync = new SynchronizationTask(
                            this,
                            sd,
                            this,
                            preferences);
                    sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        } else {
            Log.d("NoInternet", "noInternet");
        }
    }

    /**
     * Installs the GameHelper as sequence manager. Subclasses can override this to install their
     * own.
     */
    public void initGameParamsForApp() {
        Game.setSequenceManager(new GameHelper(this));
    }

    /**
     * Copies per-game options from boolean resources into the static Game entries: dual-player,
     * buzzer and choose modes. It then rebuilds the visible game list and count in GameParameters.
     */
    public void initGameParams() {
        Log.d(TAG, "intrus dual player mode : " + getString(R.string.intrus_2_players_buzzer));
        Log.d(TAG, "intrus buzzer mode : " + getString(R.string.intrus_dual_player_mode));

        Game.BALL.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.ball_2_players));

        Game.INTRUS.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.intrus_dual_player_mode));
        Game.CALCULUS.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.calculus_dual_player_mode));
        Game.PONG.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.pong_dual_player_mode));
        Game.COLORFORM.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.colorform_dual_player_mode));
        Game.SHAPEBOX.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.shapebox_dual_player_mode));

        Game.MEMORY.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.memory_dual_player_mode));
        Game.WHACKAMOLE.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.whackamole_dual_player_mode));
        Game.CHESSBOARD.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.chessboard_dual_player_mode));
        Game.BLOCK_PUZZLE.setAuthorizeDualPlayerMode(Tools.isResourceTrue(this, R.string.block_puzzle_dual_player_mode));

        Game.INTRUS.setAuthorizeBuzzerMode(Tools.isResourceTrue(this, R.string.intrus_2_players_buzzer));
        Game.CALCULUS.setAuthorizeBuzzerMode(Tools.isResourceTrue(this, R.string.calculus_2_players_buzzer));
        Game.COLORFORM.setAuthorizeBuzzerMode(Tools.isResourceTrue(this, R.string.colorform_buzzer_mode));

        Game.CALCULUS.setAuthorizeChooseMode(Tools.isResourceTrue(this, R.string.choose_mode));

        updateMultiplayerParameters(true);

        GameParameters.adaptGameParameters(this);

        Log.d(TAG, "trophies conditions");
        Log.d(TAG, "all Games = " + String.valueOf(Collections.list(GameParameters.allGames.elements())));

        // The list is replaced rather than appended to, so repeated calls do not duplicate
        // entries. The count starts at the list size.
        GameParameters.visibleGames = 0;
        GameParameters.visibleGamesList = new ArrayList<>();
        GameParameters.visibleGamesList.addAll(Arrays.asList(getResources().getStringArray(R.array.visible_game_list)));
        GameParameters.visibleGames = GameParameters.visibleGamesList.size();

        // MUSIC adds extra units to the count: 3 when the musical quiz is enabled, otherwise 2.
        // For example, 10 listed games including MUSIC give 13 with the quiz or 12 without.
        if (GameParameters.visibleGamesList.contains("MUSIC"))
            GameParameters.visibleGames += Tools.isResourceTrue(this, R.string.quizz_musical) ? 3 : 2;

        Log.d(TAG, "all Games visible = " + GameParameters.visibleGamesList);
    }

    /**
     * Shows the messages button and counts unread messages received for the person. The extractor
     * must be an ExtractorFamily for the cast. Animators count all such messages; other people
     * only those for their server id. The label gets a count only when it is above zero.
     */
    public void initializeMailbox() {
        extractor.open();
        Button messagesButton = (Button) findViewById(R.id.menu_button_messages);
        messagesButton.setVisibility(View.VISIBLE);

        int nbMessages;
        if (Person.currentPerson.isAnimator()) {
            nbMessages = ((ExtractorFamily) extractor).getCountOfMessages("checked LIKE \"F\" AND fromUser2Person LIKE \"T\" ");
        } else {
            nbMessages = ((ExtractorFamily) extractor).getCountOfMessages("personId LIKE \"" + Person.currentPerson.getServerId() + "\" AND checked LIKE \"F\" AND fromUser2Person LIKE \"T\" ");
        }
        extractor.close();

        if (nbMessages > 0) {
            messagesButton.setText(getString(R.string.messages) + " (" + nbMessages + ")");
        }
    }

    /**
     * The dialog is kept in dialogAboutUs so onDestroy can dismiss it.
     */
    @Override
    public void initializeDialogInformation() {
        Log.d(TAG, "initializeDialogInformation");
        dialogAboutUs = com.teltano.stimart.utils.Tools.showDialogInformation(this, preferences);
        dialogAboutUs.show();
    }

    /**
     * Builds the dialog with three actions, once, on the first tap of the synchro button. Data
     * synchronisation needs a user id other than -1. Resource updates need storage permission up
     * to API 29. The app update opens the store page.
     */
    public void initializeDialogSyncUpdate() {
        dialogSyncUpdate = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogSyncUpdate.setContentView(R.layout.dialog_synchro_update_layout);

        BlurView blurView = dialogSyncUpdate.findViewById(R.id.blurView);
        if (blurView != null) Tools.blur(this, blurView);

        Button buttonSynchro = dialogSyncUpdate.findViewById(R.id.buttonSynchro);
        Button buttonUpdateResources = dialogSyncUpdate.findViewById(R.id.buttonUpdateResources);
        Button buttonUpdateApp = dialogSyncUpdate.findViewById(R.id.buttonUpdateApp);

        buttonSynchro.setText(Html.fromHtml(getString(R.string.synchro) + getString(R.string.synchro_explanation)));
        buttonSynchro.setOnClickListener(view -> {
            if (account.getUserId() != -1) {
                dialogSyncUpdate.dismiss();
                new SynchronizationLauncher(this,
                        false,
                        0,
                        "data",
                        null,
                        null,
                        this).start(); // will synchronize data from server
            } else {
                Tools.showToastBackgroundWhite(this, getString(R.string.no_synchro_in_visit_mode));
            }
        });

        buttonUpdateApp.setOnClickListener(view -> {
            dialogSyncUpdate.dismiss();
            // The store link resource is formatted with this app's package name.
            Uri uri = Uri.parse(getResources().getString(R.string.playstore_link, getPackageName()));
            Intent intentLink = new Intent(Intent.ACTION_VIEW).setData(uri);
            try {
                // First tries the intent limited to the store app package. If no activity handles
                // that, the same view intent is sent without a package restriction.
                startActivity(new Intent(intentLink).setPackage("com.android.vending"));
            } catch (ActivityNotFoundException e) {
                startActivity(intentLink);
            }
        });

        buttonUpdateResources.setText(Html.fromHtml(getString(R.string.update_resources) + getString(R.string.update_resources_explanation)));
        buttonUpdateResources.setOnClickListener(view -> {
            if (!Tools.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE") && Build.VERSION.SDK_INT <= 29) {
                com.teltano.stimart.utils.Tools.showRequestPermissionDialog(this, false, "android.permission.WRITE_EXTERNAL_STORAGE", requestPermissionDialog);
            } else {
                dialogSyncUpdate.dismiss();
                new SynchronizationLauncher(this,
                        false,
                        0,
                        "resources",
                        null,
                        null,
                        this).start();
            }
        });
    }

    /**
     * Resource names are built from the lower-cased daily mnemonic. For example, "ABC" gives the
     * title "title_game_abc" and the icon "icon_dailygame_abc" or "icon_abc", depending on the
     * daily_game_specific_icon resource. Newlines in the title become spaces.
     */
    protected void showDailyGameDialog() {
        String title = "title_game_" + dailyGameMnemo.toLowerCase();
        String gameTitleText = getString(getResources().getIdentifier(title, "string", getPackageName())).replace("\n", " ");

        Game.currentGame = Game.getGameByMnemo(dailyGameMnemo);
        DialogManager dialogManager = new DialogManager(this, getResources().getColor(Game.currentGame.colorGameBackgroundId));

        // Tries to launch the game, then closes the dialog whatever happened.
        View.OnClickListener listenerGameAccess = v -> {
            dialogDailyGameContinueClickListener(this, v);
            dialogManager.endDialog();
        };
        View customDialog = LayoutInflater.from(this).inflate(R.layout.text_imageview_vertical_view, null, false);
        // The dialog background is coloured only when the resource allows it and the game has a
        // positive colour id.
        if (Tools.isResourceTrue(this, R.string.colorize_game_dialogs_backgrounds) && Game.currentGame.colorGameBackgroundId > 0) {
            com.teltano.games.legacy.common.utils.Tools.setLayoutBackgroundColor(
                    this,
                    customDialog.findViewById(R.id.dialogprincipal),
                    Game.currentGame.colorGameBackgroundId);
        }

        TextView textView = customDialog.findViewById(R.id.title_game);
        textView.setText(Tools.capitalize(gameTitleText.toLowerCase()));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        ImageView imageView = customDialog.findViewById(R.id.image_game);
        int imageView_RID = Boolean.parseBoolean(getResources().getString(R.string.daily_game_specific_icon)) ?
                getResources().getIdentifier("icon_dailygame_" + dailyGameMnemo.toLowerCase(), "drawable", getPackageName()) : getResources().getIdentifier("icon_" + dailyGameMnemo.toLowerCase(), "drawable", getPackageName());

        imageView.setImageResource(imageView_RID);
        dialogManager.buildDialog(getResources().getString(R.string.daily_game_title),
                customDialog,
                getResources().getString(R.string.daily_game_continue),
                listenerGameAccess,
                getResources().getString(R.string.daily_game_return),
                view -> dialogManager.endDialog()
        );
        dialogManager.showDialog();
    }

    /**
     * Picks the daily game and shows a dialog whose text and buttons depend on blockingOrigin.
     * Nothing is shown when no daily game exists. blockingOrigin is cleared afterwards, so each
     * blocking reason produces one dialog.
     */
    @Override
    public void showFreemiumDialog() {
        GameSelector gameSelector = new GameSelector(this);
        dailyGameMnemo = gameSelector.getDailyGameMnemo();
        if (dailyGameMnemo == null) return;
        String title = "title_game_" + dailyGameMnemo.toLowerCase();
        String gameTitleText = getString(getResources().getIdentifier(title, "string", getPackageName())).replace("\n", " ");

        View customDialog = LayoutInflater.from(this).inflate(R.layout.text_imageview_vertical_view, null, false);

        TextView textView = customDialog.findViewById(R.id.title_game);
        ImageView imageView = customDialog.findViewById(R.id.image_game);
        String imageView_ResName = Boolean.parseBoolean(getResources().getString(R.string.daily_game_specific_icon)) ?
                "icon_dailygame_" + dailyGameMnemo.toLowerCase() : "icon_" + dailyGameMnemo.toLowerCase();

        // A language-specific drawable is tried first. For example, "icon_abc_" plus the alternate
        // language code, falling back to "icon_abc" when the resource id is 0.
        int imageView_RID = getResources().getIdentifier(imageView_ResName + "_" + AppManager.getAppManager(this).getLangAlter(), "drawable", getPackageName());
        if (imageView_RID != 0) {
            imageView.setImageResource(imageView_RID);
        } else {
            imageView.setImageResource(getResources().getIdentifier(imageView_ResName, "drawable", getPackageName()));
        }

        Game.currentGame = Game.getGameByMnemo(dailyGameMnemo);
        DialogManager dialogManager = new DialogManager(this, getResources().getColor(Game.currentGame.colorGameBackgroundId));
        View.OnClickListener listenerGameAccess = v -> {
            dialogManager.endDialog();
            new SubscriptionBottomSheet(MenuAppliActivity.this, SubscribeAndAddAccount.getInstance(MenuAppliActivity.this), getResources().getIdentifier("coach_advantage", "drawable", getPackageName())).show();
        };
        View.OnClickListener listenerGameSeen = view -> dialogManager.endDialog();


        int dailyNbTries = getNbTriesDailyGame();

        // initialization
        String dialogTitle = getString(R.string.daily_game_title);
        // Defaults used when no branch below overrides them: continue to the daily game, or
        // return.
        String positiveButtonLabel = getString(R.string.daily_game_continue);
        View.OnClickListener positiveButtonListener = v -> {
            dialogDailyGameContinueClickListener(this, v);
            dialogManager.endDialog();
        };
        String negativeButtonLabel = getString(R.string.daily_game_return);
        View.OnClickListener negativeButtonListener = listenerGameSeen;

        if (blockingOrigin != null) {
            Log.d(TAG, "blocking origin = " + blockingOrigin);
            imageView.setVisibility(View.GONE);
            if (blockingOrigin.equals(AppManager.BlockingOrigin.MUSIC_END_GAME)) {
                textView.setText(Html.fromHtml(getString(R.string.subscription_text_for_freemium_music)));
                positiveButtonLabel = getResources().getString(R.string.subscribe);
                positiveButtonListener = listenerGameAccess;
                negativeButtonListener = listenerGameSeen;
            } else if (blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_LIMITED_CONTENT)) {
                textView.setText(Html.fromHtml(getString(R.string.subscription_text_for_limit_freemium)));
                positiveButtonLabel = getResources().getString(R.string.subscribe);
                positiveButtonListener = listenerGameAccess;
                negativeButtonListener = listenerGameSeen;
            } else if (blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_CURRENT_GAME_LIMIT_EXCEEDED)) {
                dialogTitle = getResources().getString(R.string.daily_game_expired_title);
                textView.setText(Html.fromHtml(getString(R.string.subscription_text_for_limit_game_freemium)));
                positiveButtonLabel = getResources().getString(R.string.subscribe);
                negativeButtonLabel = getResources().getString(R.string.other_games);
                positiveButtonListener = listenerGameAccess;
                negativeButtonListener = listenerGameSeen;
            } else if (blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED_BUT_DAILY_AUTHORIZED) || blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED)) {
                String nbTriesTotal = getResources().getQuantityString(
                        R.plurals.daily_game_available,
                        GameActivity.NB_TRIES_FREEMIUM_DAILY,
                        gameTitleText,
                        GameActivity.NB_TRIES_FREEMIUM_DAILY,
                        (GameActivity.NB_TRIES_FREEMIUM_DAILY - dailyNbTries));
                textView.setText(nbTriesTotal);
                imageView.setVisibility(View.VISIBLE);
                negativeButtonLabel = getResources().getString(R.string.subscribe);
                negativeButtonListener = listenerGameAccess;
            } else if (blockingOrigin.equals(AppManager.BlockingOrigin.FREEMIUM_TOTAL_AND_DAILY_LIMIT_EXCEEDED)) {
                // Both limits reached: the title changes to "expired" and only subscribe or return
                // remain.
                dialogTitle = getResources().getString(R.string.daily_game_expired_title);
                textView.setText(Html.fromHtml(getString(R.string.daily_game_expired, GameActivity.NB_TRIES_FREEMIUM_DAILY)));
                imageView.setVisibility(View.VISIBLE);
                positiveButtonLabel = getResources().getString(R.string.subscribe);
                positiveButtonListener = listenerGameAccess;
                negativeButtonListener = listenerGameSeen;
            }

            // Cleared so the next dialog does not reuse an old reason.
            blockingOrigin = null; //reset for next time
        } else {
            Log.e(TAG, "showFreemiumDialog: unexpected state, blockingOrigin null");
        }

        dialogManager.buildDialog(dialogTitle, customDialog, positiveButtonLabel, positiveButtonListener, negativeButtonLabel, negativeButtonListener);
        dialogManager.showDialog();
    }

    /**
     * Authorized users and restricted freemium users can play. They go through the same profile
     * and network checks as a tile touch, then the game's first activity. Anyone else goes back to
     * step 0 and the start-up checks.
     */
    private void dialogDailyGameContinueClickListener(Context context, View v) {
        if (authorized || AppManager.getAppManager().isRestrictedFreemium()) {
            skipOnResume = true;
            if (Person.currentPerson == null) {
                showDialogProfileIdentification(v);
                return;
            }

            if (Game.currentGame != null) {
                if (Game.currentGame.needsConnection && !Http.isOnline(getApplicationContext())) {
                    Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.network_error));
                    return;
                }
                Intent intent = null;
                try {
                    Game.currentGame.resetParameters();
                    intent = new Intent(context, Game.currentGame.getFirstActivity());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                startActivity(intent);

                overridePendingTransition(R.anim.animation_right_to_left_appear, R.anim.animation_right_to_left_disappear);
            }
        } else {
            currentStep = 0;
            manageDialogs();
        }
    }

    /**
     * Tries of the daily game as counted by the extractor. It returns 0 when there is no
     * extractor.
     */
    private int getNbTriesDailyGame() {
        int day = 0;
        if (extractor != null) {
            extractor.open();
            day = ((ExtractorGames) extractor).getDailyNbTries();
            extractor.close();
        }
        return day;
    }

    /**
     * The connection-problem dialog is shown only when the stored date check with argument 14
     * passes. The date is reset before showing, so repeated calls in between show nothing.
     */
    protected void showDialogPbConnexion() {
        if (account.isLastPbConnectionDateOlderThan(14)) {
            Dialog dialogPbConnexion = new Dialog(this, R.style.DialogFullscreen);
            dialogPbConnexion.setContentView(R.layout.simple_dialog_layout);
            ((TextView) dialogPbConnexion.findViewById(R.id.content_tv)).setText(R.string.pbconnection);
            dialogPbConnexion.findViewById(R.id.button_ok).setOnClickListener(view -> dialogPbConnexion.dismiss());
            account.setLastPbConnectionDate();
            dialogPbConnexion.show();
        }
    }

    @Override
    public void activateSubscription() {
        // While the app is quitting because the subscription expired, activation is skipped.
        // onDestroy shows the subscription sheet for that state instead.
        if (this.currentStep == STEP_QUIT_ON_SUBSCRIPTION_EXPIRED) return;
        super.activateSubscription();
    }

    /**
     * Runs ActivateSubscriptionTask and blocks on get() until it returns, so callers see the
     * updated account as soon as this method returns. An answer carrying subscriptionState is
     * stored. "OK" also updates multiplayer parameters, and for freemium apps still on freemium
     * resources it starts a full resources download.
     */
    protected void checkSubscriptionFromServer() {
        ActivateSubscriptionTask task = new ActivateSubscriptionTask();
        try {
            String result = (String) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            Log.d("activateSubscription", "response = " + result);
            if (result != null && !result.equals("")) {
                try {
                    JSONObject data = new JSONObject(result);
                    String subscriptionState = data.optString("subscriptionState", null);
                    // Answers without a subscriptionState field, or that are not valid JSON, leave
                    // the account unchanged.
                    if (subscriptionState != null) {
                        ConnectionConstants.setAccountData(data, preferences);
                        if (subscriptionState.equals("OK")) {
                            updateMultiplayerParameters(false);

                            if (appManager.getFreemiumName() != null) {
                                String resourcesType = appManager.getResourcesType();
                                if (resourcesType != null && resourcesType.equals(getString(R.string.freemium_resources))) {
                                    new SynchronizationLauncher(this,
                                            true,
                                            0,
                                            "resources",
                                            null,
                                            null,
                                            this).start();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when online, resources are present and the stored version name matches the
     * app's. Missing or outdated resources start a download and return false;
     * synchronizationFinished later reruns manageDialogs. Offline always returns false, showing
     * the connection dialog only when the app needs the internet.
     */
    public boolean testResources() {
        Log.d(TAG, "testResources()");
        if (Http.isOnline(getApplicationContext())) {
            if (!hasResources()) {
                Log.d(TAG, "have not Resources()");
                new SynchronizationLauncher(this,
                        true,
                        0,
                        "resources",
                        null,
                        null,
                        this).start(); // will synchronize resources from server
            } else {
                String current_version_name = preferences.getString("current_version_name", "");
                Log.d(TAG, "testResources() : currentVersionName=" + current_version_name + ", " + appManager.getVersionName());

                if (current_version_name.equals(appManager.getVersionName())) {
                    Log.d(TAG, "resources are uptodate");
                    return true;
                }

                Log.i(TAG, "application updated, need to check resources updates");
                new SynchronizationLauncher(this,
                        true, 0,
                        "resources",
                        null,
                        null,
                        this).start(); // will synchronize resources if needed
            }
        } else if (Tools.isResourceTrue(this, R.string.need_internet_connexion)) {
            // Offline with existing resources still returns false here, so manageDialogs does not
            // mark the sequence done.
            showDialogPbConnexion();
        }

        return false;
    }

    /**
     * Check for resources folders. Return true if these folders exist
     *
     * @return true or false
     */
    public boolean hasResources() {
        Log.d(TAG, "hasResources()");
        // A subscribed freemium app that still has only freemium resources counts as lacking
        // resources, which forces the full download.
        if (appManager.getFreemiumName() != null && appManager.isSubscriptionValid()) {
            String resourcesName = appManager.getResourcesType();
            if (resourcesName != null && resourcesName.equals(getString(R.string.freemium_resources))) {
                Log.e(TAG, "restricted freemium resources -> need to download resources");
                return false;
            }
        }
        File f1, f2, f3;
        f1 = new File(AppResourcesManager.getAppResourcesManager().getPathAudios());
        f2 = new File(AppResourcesManager.getAppResourcesManager().getPathImages());
        f3 = new File(AppResourcesManager.getAppResourcesManager().getPathCards());

        if (f1.exists() && f2.exists() && f3.exists())
            return true;

        Log.e(TAG, "resources files not complete " + f1.exists() + " " + f2.exists() + " " + f3.exists());
        return false;
    }

    /**
     * ************    Game choice ***********
     */
    public void onClick(View v) throws JSONException, ClassNotFoundException {
        // skipOnResume is first reset to false, then set to true for actions that open something
        // over the menu, so manageDialogs skips its checks when the user comes back from them.
        Log.i(TAG, "onClick() - Games : choose game");
        int id = v.getId();
        skipOnResume = false;

        if (id == R.id.menu_button_info) {
            skipOnResume = true;
            initializeDialogInformation();
        } else if (id == R.id.menu_button_multiplayer) {

            Log.e(TAG, "Multiplayer");
            // Multiplayer needs a selected profile and a synchronised user id. Without a profile
            // the identification dialog opens; with user id -1 a toast asks for synchronisation.
            if (Person.currentPerson == null) {
                showDialogProfileIdentification(v);
            } else {
                if (account.getUserId() == -1) {
                    Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.synchro_user_id));
                } else {
                    nextActivity(MultiplayerDialogActivity.class, false);
                }
            }

        } else if (id == R.id.menu_button_subscribe) {
            new SubscriptionBottomSheet(this, SubscribeAndAddAccount.getInstance(this), getResources().getIdentifier("coach_advantage", "drawable", getPackageName())).show();

        } else if (id == R.id.menu_button_synchro) {
            // The sync and update dialog is built only on the first tap and reused after that.
            if (dialogSyncUpdate == null) {
                initializeDialogSyncUpdate();
            }
            dialogSyncUpdate.show();

        } else if (id == R.id.menu_button_settings) {
            skipOnResume = true;
            Log.e(TAG, "Settings");
            nextActivity(SettingsActivity.class, false);
        } else if (id == R.id.menu_button_connect) {
            // Connecting needs the network. The dialog is shown only if it is not already added.
            if (!Http.isOnline(this)) {
                Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.network_error));
            } else {
                subscribeAndAddAccount = SubscribeAndAddAccount.getInstance(this);
                if (!subscribeAndAddAccount.getDialogConnectOrSignUp(true).isAdded())
                    subscribeAndAddAccount.getDialogConnectOrSignUp(true).show(getFragmentManager(), "Connexion");
            }
        } else if (mailServices && id == R.id.menu_button_messages) {
            // With mail services on, the messages button only sets the flag here.
            skipOnResume = true;
        } else if (id == R.id.menu_button_connexion) {
            skipOnResume = true;
            // When a profile is shown and profiles are not always identified, this button logs the
            // person out. Otherwise it opens identification.
            if (connected && !personAlwaysIdentified) {
                clearPerson();
            } else {
                showDialogProfileIdentification(null);
            }

        } else if (id == R.id.menu_title_welcome) {
            // The welcome title acts as logout, profile menu or identification, in that order of
            // checks.
            skipOnResume = true;
            if (connected && !personAlwaysIdentified) {
                clearPerson();
            } else if (Person.currentPerson != null) {
                showDialogProfileMenu();
            } else {
                showDialogProfileIdentification(null);
            }
        } else if (id == R.id.menu_button_profile) {
            skipOnResume = true;
            if (connected) {
                showDialogProfileMenu();
            } else {
                Log.d(TAG, "pass2");
                showDialogProfileIdentification(null);
            }
        } else if (existCreateButton && id == R.id.menu_button_create) {
            skipOnResume = true;
            if (connected) {
                showDialogProfileMenu();
            } else {
                showDialogCreatePerson();
            }
        }

    }

    /**
     * Updates the header, icon and button labels from Person.currentPerson and keeps connected in
     * step with it.
     */
    @Override
    public void showPerson() {
        Log.d(TAG, "showPerson()");
        TextView textViewPerson = findViewById(R.id.menu_title_welcome);
        ProfileIcon profileIcon = findViewById(R.id.menu_profile_icon);
        if (Person.currentPerson != null) {
            connected = true;
            String institution;
            account.getInstitutionType();
            // Home accounts show the first name, plus the account pseudo when show_pseudo is set.
            // Other accounts show the full name, with the institution on a second line for
            // non-animators when it is not empty.
            if (account.isHome()) {
                institution = Person.currentPerson.getFirstName();
                if (Tools.isResourceTrue(this, R.string.show_pseudo)) {
                    institution += " - " + account.getPseudo();
                }
            } else {
                institution = Person.currentPerson.getNameAndFirstname(this);
                if (!Person.currentPerson.isAnimator()) {
                    if (!account.getInstitution().isEmpty()) {
                        institution = institution + "\n" + account.getInstitution();
                    }
                }
            }

            textViewPerson.setText(institution);
            if (buttonCreateOrShowProfile != null)
                buttonCreateOrShowProfile.setText(R.string.profil);

            // Button labels are replaced only when the button already has text, so buttons left
            // without text in a layout stay empty.
            if (buttonConnectionMain != null && buttonConnectionMain.getText() != null && buttonConnectionMain.getText().length() > 0) {
                buttonConnectionMain.setText(R.string.change_profile);
            }
            if (profileIcon != null) {
                profileIcon.setVisibility(View.VISIBLE);
                profileIcon.setProfileIconForPerson(getPackageName());
            }
        } else {
            connected = false;
            textViewPerson.setText(getResources().getString(R.string.not_connected_profil));
            if (profileIcon != null) {
                profileIcon.setVisibility(View.GONE);
            }

            // Without a person, the messages button is hidden and its label reset, removing any
            // count written by initializeMailbox.
            if (mailServices) {
                Button button = ((Button) findViewById(R.id.menu_button_messages));
                button.setVisibility(View.GONE);
                button.setText(getString(R.string.messages)); // remove messages nb that can be updated elsewhere
            }

            if (buttonCreateOrShowProfile != null)
                buttonCreateOrShowProfile.setText(R.string.create_profil);

            if (buttonConnectionMain != null && buttonConnectionMain.getText() != null && buttonConnectionMain.getText().length() > 0) {
                buttonConnectionMain.setText(R.string.select_profile);
            }
        }
    }

    /**
     * Outside creation mode, the parent stores the icon, the profile dialog is dismissed and the
     * header refreshed. In creation mode, the icon goes into the creation dialog. Either way the
     * chosen name is kept and the open profile menu image is updated.
     */
    @Override
    public void onProfileIconPicked(String iconView) {
        Log.i(TAG, "onProfileIconPicked: isCreationMode:" + isCreationMode);
        ProfileIcon profileIconLayout = null;

        if (!isCreationMode) {
            super.onProfileIconPicked(iconView);
            dialogProfileFragment.dismiss();
            showPerson();

        } else {
            profileIconLayout = dialogCreateProfile.findViewById(R.id.profile_icon_layout);
        }
        this.iconRessourceSelected = iconView;

        // Resolves the drawable by the picked name. A name with no drawable gives id 0.
        int idRessourceId = getResources().getIdentifier(iconView, "drawable", getPackageName());

        if (profileIconLayout != null) {
            setProfileIconWithRoundBackground(profileIconLayout, idRessourceId);
        }

        if (dialogProfileMenu != null && dialogProfileMenu.isShowing()) {
            ImageView imageViewProfile = dialogProfileMenu.findViewById(R.id.profile_icon);
            if (imageViewProfile != null) {
                imageViewProfile.setImageResource(idRessourceId);
            }
        }

    }

    public void setProfileIconWithRoundBackground(ProfileIcon profileIcon, int idRessourceId) {
        profileIcon.setProfileIconWithRoundBackground(idRessourceId);
    }

    /**
     * True only for restricted freemium apps whose total tries have reached the total freemium
     * limit.
     */
    private boolean isExhaustedFreemium() {
        return appManager.isRestrictedFreemium() && getNbTriesTotal() >= GameActivity.NB_TRIES_FREEMIUM_TOTAL;
    }

    /**
     * Puts a badge on the tile whose view id is "game_" plus the lower-cased daily mnemonic. No
     * badge is drawn when no daily game exists or no such id exists. The view found must be a
     * RelativeLayout.
     */
    public void showDailyGameBadge() {
        String dailyMnemo = new GameSelector(this).getDailyGameMnemo();
        if (dailyMnemo == null) return;
        dailyMnemo = dailyMnemo.toLowerCase();
        int gameViewId = getResources().getIdentifier("game_" + dailyMnemo, "id", getPackageName());
        if (gameViewId != 0) {
            View gameView = findViewById(gameViewId);
            new BadgeView(this, (RelativeLayout) gameView).createBadge(R.drawable.right_answer, true);
        }
    }

    /**
     * Resets the step to 0. When connected, it asks for confirmation before quitting the task.
     * Otherwise the task moves to the background without finishing this activity.
     */
    @Override
    public void onBackPressed() {
        currentStep = 0;
        Log.d(TAG, "onBackPressed()");
        if (connected) {
            Game.currentGame = null;
            currentDialog = new DialogManager(this, getResources().getColor(R.color.menu_background_light));
            currentDialog.buildDialog(getString(R.string.dialog_quit_main_message), getString(R.string.yes), quitButtonListener, getString(R.string.no), view -> currentDialog.endDialog());
            currentDialog.setButtonTextColor(getResources().getColor(R.color.button_text_color));
            currentDialog.showDialog();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Each clean-up step has its own try block so one failure does not skip the rest. The outer
     * catch covers anything left.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();

            // Shutdown the TextToSpeech engine in the onDestroy
            try {
                TextToSpeechManager.shutdown();
            } catch (Exception e) {
                Log.e(TAG, "Error while shutting down TextToSpeechManager", e);
            }

            // Separates a user finish from destruction by the system. Only a real finish closes
            // and drops the extractor and clears the current game.
            boolean isFinishing = isFinishing();
            Log.d(TAG, String.format("onDestroy()%s", isFinishing ? " (finishing)" : " (destroyed by system)"));

            // Save the account in shared preferences
            try {
                Log.d(TAG, "Saving account in shared preferences");
                if (account != null && preferences != null) {
                    account.saveInSP(preferences);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while saving account", e);
            }

            // Close the extractor if the activity is finishing
            if (isFinishing && extractor != null) {
                try {
                    extractor.close();
                    extractor = null;
                } catch (Exception e) {
                    Log.e(TAG, "Error while closing extractor", e);
                }
            }

            // Handle the subscription expiration
            if (this.currentStep == STEP_QUIT_ON_SUBSCRIPTION_EXPIRED) {
                // When the app is quitting on an expired subscription, the subscription sheet is
                // shown and the step reset to 0.
                try {
                    new SubscriptionBottomSheet(this, SubscribeAndAddAccount.getInstance(this), getResources().getIdentifier("coach_advantage", "drawable", getPackageName())).show();
                    this.currentStep = 0;
                    Log.d("onDestroy", " after activateSubscription");
                } catch (Exception e) {
                    Log.e(TAG, "Error while displaying SubscriptionBottomSheet", e);
                }
            }

            // Close the current dialog
            try {
                if (currentDialog != null) {
                    currentDialog.endDialog();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while closing current dialog", e);
            }

            // Dismiss all dialogs
            safelyDismissDialog(dialogProfileConnection);
            safelyDismissDialog(dialogCreateProfile);
            safelyDismissDialog(dialogAboutUs);
            safelyDismissDialog(dialogSyncUpdate);

            // Reset the current game
            if (isFinishing) {
                Game.currentGame = null;
            }

            // Reset the skipOnResume flag
            this.skipOnResume = false;
        } catch (Exception e) {
            Log.e(TAG, "Global error in onDestroy", e);
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing. Errors are logged instead of thrown.
     */
    private void safelyDismissDialog(Dialog dialog) {
        try {
            // Dismisses only a showing dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while dismissing a dialog", e);
        }
    }

    /**
     * Shows the reminder at most once per calendar day, and only while Wi-Fi is off. The date is
     * recorded only when the toast is shown, so with Wi-Fi on the check runs again on the next
     * call.
     */
    protected void remindToSynchronize() {
        Date date = new Date();
        if (lastSynchroReminder == null || date.getYear() != lastSynchroReminder.getYear() || date.getMonth() != lastSynchroReminder.getMonth() || date.getDate() != lastSynchroReminder.getDate()) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifi.isWifiEnabled()) {
                Tools.showToastBackgroundWhite(this, getResources().getString(R.string.synchro_reminder));
                lastSynchroReminder = date;
            }
        }
    }

    @Override
    protected void onPause() {
        // When mood has not been asked today, stores the time left before moodDelay. For example,
        // moodDelay at 10:20 and a pause at 10:05 give 900,000 ms.
        if (Person.currentPerson != null) {
            Date date = new Date();
            if (!moodAskedToday(date, getMoodPersonInfo()))
                moodDelayRemainingTime = moodDelay.getTimeInMillis() - date.getTime();
        }
        if (tipsDialog != null) tipsDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The billing manager may still point at an old listener, so this activity registers
        // itself again on every resume.
        if (billingManager != null) {
            Log.d("TESTSUBS", "RESET");
            billingManager.setBillingManagerListener(this);
        }
        // The daily-game badge appears only for an exhausted restricted freemium user who still
        // has daily tries left.
        if (Person.currentPerson != null && isExhaustedFreemium() && getNbTriesDailyGame() < GameActivity.NB_TRIES_FREEMIUM_DAILY) {
            showDailyGameBadge();
        }
        manageDialogs();

        App app = ((App) getApplication());
        boolean isAppLaunched = app.getAppLaunched();
        Log.d(TAG, "appLaunched :" + isAppLaunched);
        // The application-level flag is cleared on first use, so onAppLaunched runs on only the
        // first resume after the app starts.
        if (isAppLaunched) {
            app.setAppLaunched(false);
            Log.d(TAG, "app just launched!");
            onAppLaunched();
        }

        // The mood check runs only with a selected profile.
        if (Person.currentPerson != null) {
            getMoodDelay();
        }

    }


    /**
     * Tips take priority over the daily game. The daily mnemonic is read first so
     * showDailyGameDialog has a value. The daily dialog is skipped for restricted freemium apps.
     */
    protected void onAppLaunched() {
        TipsManager tipsManager = new TipsManager();
        tipsDialog = tipsManager.getDialog(preferences, this);
        GameSelector gameSelector = new GameSelector(this);
        dailyGameMnemo = gameSelector.getDailyGameMnemo();
        if (tipsDialog != null) {
            Log.d(TAG, "Tips : startDialogFragment");
            startDialogFragment(tipsDialog);
        } else if (tipsManager.shouldShowPopUpDialog(preferences, this)) {
            Log.d(TAG, "Daily Game to display");
            if (!appManager.isRestrictedFreemium()) showDailyGameDialog();
        }

    }

    /**
     * Sends the token on a background executor. This activity receives the answer in onSuccess or
     * onFailure.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        new SendRegistrationTokenTask(MenuAppliActivity.this, refreshedToken, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSuccess(JSONObject dataOutput) {
        Log.d(TAG, "it works !");
        // Clearing the stored token stops onCreate from sending it again.
        preferences.edit().putString("refreshedToken", "").apply();
    }

    @Override
    public void onFailure(JSONObject dataOutput, int errorCode) {
        Log.d(TAG, "onFailure : error code = " + errorCode);
        String errorMessage = getString(R.string.error_undefined);
        // Error 18 selects the server-down message. The message is only logged.
        if (errorCode == 18) {
            errorMessage = getString(R.string.error_server_down);
        }
        Log.d(TAG, "onFailure: " + errorMessage);
    }

    private void startDialogFragment(DialogFragment dialog) {
        // Any fragment already tagged "dialog" is removed in the same transaction that shows the
        // new one, so only one such dialog is on screen. The back stack entry lets back close it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, "dialog");
    }

    @Override
    public void onError() {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onAsyncTaskSuccess(String id, JSONObject dataOutput) {
        Log.d("TESTSUBS", "onAsyncTaskSuccess GAMES");
        switch (id) {
            // Only the payment confirmation started by launchSubscriptionExtension is handled. The
            // new account data is stored, authorization recomputed, and the subscribe banner
            // hidden when valid.
            case "inAppPaymentConfirmation":
                try {
                    Log.d("TESTSUBS", "Subscription has been prolongated");
                    ConnectionConstants.setAccountData(dataOutput, preferences);
                    authorized = appManager.isSubscriptionValid();
                    if (authorized) {
                        subscribeLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }


    @Override
    public void onBillingClientSetupFinished() {
        Log.d(TAG, "onBillingClientSetupFinished");

    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(TAG, "Item consumed !");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated");
    }

    /**
     * Finds the subscription matching the stored token. If it auto-renews while the account date
     * has lapsed, the renewal is confirmed with the server when online, or a Wi-Fi toast is shown
     * when offline. If no purchase is found while online, nothing more happens. In every other
     * case the token is cleared and manageDialogs runs again.
     */
    @Override
    public void onQueryPurchasesSuccess() {
        Log.d(TAG, "onBillingClientSetupFinished");
        Purchase subsPurchase = billingManager.getSubscription(account.getSubsPurchaseToken());
        if (subsPurchase != null && subsPurchase.isAutoRenewing() && !account.isDateValid()) {
            if (Http.isOnline(getApplicationContext())) {
                Log.d(TAG, "onBillingClientSetupFinished");
                launchSubscriptionExtension(subsPurchase);
            } else {
                Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getString(R.string.turn_on_wifi));
                return;
            }
        } else {
            if (subsPurchase == null && Http.isOnline(getApplicationContext())) {
                Log.d(TAG, "PurchaseIsNull");
                return;
            }
            // Clearing the token before manageDialogs reruns means the next pass no longer waits
            // for the billing query.
            account.setSubsPurchaseToken("");
            manageDialogs();
        }
    }

    public void launchSubscriptionExtension(Purchase subscriptionPurchase) {
        // The confirmation URL carries the purchase's SKUs and token. The answer comes back in
        // onAsyncTaskSuccess under the same id.
        String url = ConnectionConstants.urlInAppPaymentConfirmation(subscriptionPurchase.getSkus(), subscriptionPurchase.getPurchaseToken());
        GenericServerRequestAsyncTask asyncTask = new GenericServerRequestAsyncTask(MenuAppliActivity.this, "inAppPaymentConfirmation", url);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Despite its name, it asks for the mood directly. The mood dialog opens when it was not asked
     * in the last 24 hours and today's playing time exceeds MOOD_DELAY. Without a stored mood
     * record, -1 is passed as the record id.
     */
    private void getMoodDelay() {
        if (Person.currentPerson == null) return;
        GamePersonInfo gamePersonInfo = getMoodPersonInfo();

        Date currentDate = new Date();
        extractor.open();
        long playingDuration = ((ExtractorGames) extractor).getPlayingDurationToday(Person.currentPerson.getId());
        extractor.close();

        boolean moodAskedToday = moodAskedToday(currentDate, gamePersonInfo);
        if (!moodAskedToday && playingDuration > MOOD_DELAY) {
            askForMood(gamePersonInfo == null ? -1 : gamePersonInfo.getId());
        }
    }

    private GamePersonInfo getMoodPersonInfo() {
        if (Person.currentPerson == null) return null;
        // Uses a separate ExtractorGames instance, opened and closed here, instead of the shared
        // extractor.
        ExtractorGames extractorGames = new ExtractorGames(this);
        extractorGames.open();
        GamePersonInfo gamePersonInfo = extractorGames.getGamePersonInfo(Person.currentPerson, Game.MOOD.gameNumber);
        extractorGames.close();
        return gamePersonInfo;
    }

    private boolean moodAskedToday(Date currentDate, GamePersonInfo gamePersonInfo) {
        if (gamePersonInfo == null) return false;
        Date lastTime = Tools.parseDateComplete(gamePersonInfo.getInfo1());
        long diff = currentDate.getTime() - lastTime.getTime();
        // Counts whole 24-hour periods since the stored time, not calendar days. For example, 23
        // hours ago gives 0 days and counts as asked today; 25 hours gives 1 and does not.
        long days = diff / (1000 * 60 * 60 * 24);
        Log.d(TAG, "Days = " + days + " | Diff = " + diff);
        Log.d(TAG, "Today = " + Tools.dateTimeToString(currentDate) + " | lastTime = " + Tools.dateTimeToString(lastTime));
        return (days < 1);
    }

    private void askForMood(int gamePersonInfoId) {
        new MoodDialog(this).show();
        ExtractorGames extractorGames = new ExtractorGames(this);
        extractorGames.open();
        // Right after showing the dialog, the current time is stored for the mood game, so
        // moodAskedToday holds off another prompt.
        extractorGames.setGamePersonInfo(gamePersonInfoId, Person.currentPerson, Game.MOOD.gameNumber, 0, Tools.dateTimeToString(Calendar.getInstance().getTime()), null);
        extractorGames.close();
    }


    /**
     * Always returns a new list in the order of mnemoList. With a profile, the favourites button
     * is shown. In favourites-only mode, only listed favourites are kept; for example, games [A,
     * B, C] with favourites [C, A] give [A, C].
     */
    private List<String> isShowOnlyFavoriteRequested(List<String> mnemoList) {
        List<String> mnemoListToShow = new ArrayList<>();

        if (Person.currentPerson != null) {
            if (menuButtonFavorite != null) {
                menuButtonFavorite.setVisibility(View.VISIBLE);
            }

            if (showOnlyFavorite) {

                List<String> mnemoListFavorite = Person.currentPerson.getFavoriteGamesList();
                for (String item : mnemoList) {
                    if (mnemoListFavorite.contains(item)) {
                        mnemoListToShow.add(item);
                    }
                }
                return mnemoListToShow;
            }

        }
        mnemoListToShow.addAll(mnemoList);
        return mnemoListToShow;
    }

    /**
     * Reloads the person before editing. Adding always works. Removing is refused while only
     * favourites are shown. The person is written back even when the edit was refused. The grid is
     * refreshed in every case, including when no profile is selected.
     */
    @Override
    public void onFavoriteClick(Game game, boolean isAdd) {
        if (Person.currentPerson != null) {
            refreshPerson();

            if (isAdd) {
                Log.e(TAG, "Add " + game.mnemonic);
                Person.currentPerson.addFavoriteGame(game.mnemonic);
                Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getString(R.string.add_in_favorite));
            } else if (!showOnlyFavorite) {
                // Removal is allowed only outside the favourites-only view, so the visible list
                // does not change under the user.
                Person.currentPerson.removeFavoriteGame(game.mnemonic);
                Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getString(R.string.remove_game_in_favorite));
            } else {
                Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getString(R.string.cant_edit_favorite));
            }

            // Persists the favourites so refreshPerson and later reloads see them.
            extractor.open();
            extractor.updatePerson(Person.currentPerson);
            extractor.close();
        } else {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(com.teltano.stimart.R.string.please_select_profile));
        }
        refreshRecyclerView(_selectedFilters);
    }

    @Override
    public void onStepFinish(int step) {
    }

    @Override
    public void onSynchroFinish(int result) {
    }

    @Override
    public void setSynchroProgress(int progress) {
    }
}
