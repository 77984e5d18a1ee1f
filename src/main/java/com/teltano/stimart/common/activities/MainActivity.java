package com.teltano.stimart.common.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.CheckOrSetDeviceInterface;
import com.brimevel.platform.server.CheckOrSetDeviceTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;
import com.brimevel.utils.SubscriptionBottomSheet;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.R;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.SubscribeAndAddAccount;

import features.profiles.ProfilesBottomSheet;

/**
 * Base of the main menu (presentation.MainActivity). It holds what the menu shares with the
 * account screens and the games: the step reached by the account dialogs, the games database of
 * the menu, the game last tapped, and the licence refusal a game leaves for the menu. It checks
 * the device with the server when the menu is created (the menu receives the answers), shows the
 * subscription offer when a game was refused, and keeps the profile and guest helpers of the
 * account screens.
 */
public abstract class MainActivity extends AppCompatActivity {

    private static final String TAG = "StimMain";

    /** Steps reached by the account dialogs (SubscribeAndAddAccount); 0 = nothing pending. */
    public static final int STEP_VISIT = 3;
    public static final int STEP_LOGIN_SUCCESS = 11;
    public static final int STEP_CREATE_ACCOUNT_SUCCESS = 12;
    public static int currentStep;

    /** Games database of the menu (an ExtractorGames), read by the online opponent screen. */
    public static Extractor extractor;

    /** Mnemonic of the last game tile tapped in the menu. */
    public static String currentGameClicked;

    /** Set by a game that the licence gate refused; read by the menu when it comes back. */
    public static Authorization authorized = new Authorization();

    protected AppManager appManager;
    protected SharedPreferences preferences;
    /** Why the last game was refused; null when none was. */
    protected AppManager.BlockingOrigin blockingOrigin;
    protected boolean hasToBlockGame;

    /** The refusal of a game by the licence gate (free tries used up, limited content, ...). */
    public static class Authorization {
        private AppManager.BlockingOrigin blockingOrigin;
        private boolean hasToBlockGame;

        public void setBlockingOrigin(AppManager.BlockingOrigin blockingOrigin) {
            this.blockingOrigin = blockingOrigin;
        }

        public AppManager.BlockingOrigin getBlockingOrigin() {
            return blockingOrigin;
        }

        public void setHasToBlockGame(boolean hasToBlockGame) {
            this.hasToBlockGame = hasToBlockGame;
        }

        public boolean hasToBlockGame() {
            return hasToBlockGame;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appManager = AppManager.getAppManager(this);
        checkOrSetDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A game refused by the licence gate has finished: offer the subscription.
        if (authorized.hasToBlockGame()) {
            blockingOrigin = authorized.getBlockingOrigin();
            hasToBlockGame = true;
            authorized.setHasToBlockGame(false);
            authorized.setBlockingOrigin(null);
            showFreemiumDialog();
        }
    }

    /**
     * Asks the server whether this device and its account are known (a menu implementing
     * CheckOrSetDeviceInterface receives the answer). Offline, nothing is asked; without an
     * answer the menu gets onFailure.
     */
    protected void checkOrSetDevice() {
        if (!(this instanceof CheckOrSetDeviceInterface) || !Http.isOnline(this)) {
            return;
        }
        try {
            String url = ConnectionConstants.urlCheckAndSetDevice(preferences);
            new CheckOrSetDeviceTask((CheckOrSetDeviceInterface) this, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "device check not started", e);
        }
    }

    /**
     * Tells why the last game was refused and offers the subscription; the reason is then
     * forgotten.
     */
    public void showFreemiumDialog() {
        if (blockingOrigin == null || blockingOrigin == AppManager.BlockingOrigin.AUTHORIZED) {
            hasToBlockGame = false;
            return;
        }
        int messageId;
        switch (blockingOrigin) {
            case MUSIC_END_GAME:
                messageId = com.teltano.games.R.string.subscription_text_for_freemium_music;
                break;
            case FREEMIUM_LIMITED_CONTENT:
                messageId = com.teltano.games.R.string.subscription_text_for_limit_freemium;
                break;
            case FREEMIUM_CURRENT_GAME_LIMIT_EXCEEDED:
                messageId = com.teltano.games.R.string.subscription_text_for_limit_game_freemium;
                break;
            case FREEMIUM_TOTAL_AND_DAILY_LIMIT_EXCEEDED:
                messageId = com.teltano.games.R.string.menu_freemium_daily_limit_exceeded;
                break;
            default:
                messageId = com.teltano.games.R.string.menu_freemium_total_limit_exceeded;
                break;
        }
        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(getString(messageId)))
                .setPositiveButton(com.teltano.games.R.string.subscribe, (dialog, which) -> activateSubscription())
                .setNegativeButton(com.teltano.games.R.string.menu_later, (dialog, which) -> dialog.dismiss())
                .show();
        blockingOrigin = null;
        hasToBlockGame = false;
    }

    /** Shows the subscription offer (subscribe, or enter a code). */
    public void activateSubscription() {
        int coachAdvantage = getResources().getIdentifier("coach_advantage", "drawable", getPackageName());
        new SubscriptionBottomSheet(this, SubscribeAndAddAccount.getInstance(this), coachAdvantage).show();
    }

    /** Builds the "about" information dialog and shows it. */
    public void initializeDialogInformation() {
        com.teltano.stimart.utils.Tools.showDialogInformation(this, preferences).show();
    }

    /**
     * Follows up the step reached by the account dialogs: after a log in or an account creation,
     * the profiles are offered; a refused game is explained.
     */
    public void manageDialogs() {
        int step = currentStep;
        currentStep = 0;
        if (step == STEP_LOGIN_SUCCESS || step == STEP_CREATE_ACCOUNT_SUCCESS) {
            showDialogProfileIdentification(null);
        }
        if (hasToBlockGame && blockingOrigin != null) {
            showFreemiumDialog();
        }
    }

    /** Opens the profile sheet: choose a profile or create one. */
    public void showDialogProfileIdentification(View v) {
        MenuViewModel menuViewModel = new ViewModelProvider(this).get(MenuViewModel.class);
        new ProfilesBottomSheet(menuViewModel, this, getSupportFragmentManager()).show();
    }

    /** Other profiles have online games waiting for them: the user is asked to choose a profile. */
    public void initializeDialogProfileConnection() {
        Tools.showToastBackgroundWhite(this, getString(com.teltano.games.R.string.menu_waiting_online_games));
        showDialogProfileIdentification(null);
    }

    /**
     * Stores a person in the games database; the person gets its local id and becomes the
     * current person. insertServerId: the person's server id is stored too; addInterface: the user
     * is told that the profile was created.
     */
    protected void insertPersonLocally(Person person, boolean insertServerId, boolean addInterface) {
        Extractor personStore = extractor != null ? extractor : new Extractor(this);
        personStore.open();
        person.setId(personStore.insertPerson(person));
        if (insertServerId && person.getServerId() != null) {
            personStore.setServerId(person, person.getServerId());
        }
        personStore.close();
        Person.currentPerson = person;
        if (addInterface) {
            Tools.showToastBackgroundWhite(this, getString(R.string.profil_created));
        }
    }

    /**
     * Deletes the guest profile (first name guestFirstName, name appName) used before an account
     * existed, with its results.
     */
    public void deleteGuestPersonAndResults(String appName, String guestFirstName) {
        Extractor personStore = extractor != null ? extractor : new Extractor(this);
        personStore.open();
        Person guest = personStore.getResidentWithNameFirstname(appName, guestFirstName);
        if (guest != null) {
            personStore.deletePerson(guest);
            if (Person.currentPerson != null && Person.currentPerson.getId() == guest.getId()) {
                Person.currentPerson = null;
            }
        }
        personStore.close();
    }

    /** No profile is selected any more. */
    public void clearPerson() {
        Person.currentPerson = null;
    }
}
