/*
 * Extends the shared menu screen with a full-screen options dialog, a multiplayer badge counting
 * the games waiting for the current person, and trophy setup when a person is inserted. On each
 * resume, showMultiplayerBadge starts a background server request. Its answer comes back through
 * onAsyncTaskSuccess, which stores the text about other profiles' waiting games, rebuilds the
 * profile-connection banner from it, and updates the badge on the profile button and the one in
 * the profile menu dialog. The options dialog is built once and then reused.
 */
package legacy;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.legacy.common.activities.MultiplayerDialogActivity$$ExternalSyntheticAPIConversion0;
import com.teltano.games.legacy.common.activities.TrophyActivity;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.GameParameters;
import com.teltano.games.legacy.common.models.OnlineGameResult;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.server.GenericServerRequestAsyncTask;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.common.activities.SettingsActivity;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;
import com.brimevel.account.Account;
import com.brimevel.account.SubscriptionFragment;
import com.brimevel.notification.BadgeView;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.tools.Tools;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAppliActivity extends com.teltano.games.legacy.common.activities.MenuAppliActivity implements GenericServerRequestAsyncTaskInterface {
    protected static final String TAG = "MenuAppliActivity";
    /**
     * Null until a waiting-games response arrives; initializeDialogProfileConnection reads it to
     * choose the banner state.
     */
    String otherProfilesWaitingGames;
    /**
     * Size of the "games" array in the last waiting-games response, shown on both badges.
     */
    int numberOfWaitingGamesForMe;
    /**
     * badgeMenu is tied to the main menu layout for the activity's life; dialogBadgeMulti is
     * rebuilt on each showMultiplayerBadge call while the profile menu dialog exists.
     */
    BadgeView badgeMenu, dialogBadgeMulti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MENUAPPLIACTIVITY", "onCreate()");
        super.onCreate(savedInstanceState);
        // onAsyncTaskSuccess uses badgeMenu without a null check, so it has to exist before any
        // waiting-games response can arrive.
        badgeMenu = new BadgeView(this, (RelativeLayout) findViewById(R.id.menu_relative_layout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the waiting-games count each time the screen comes back to the foreground.
        showMultiplayerBadge();
    }

    @Override
    public void onClick(View view) throws JSONException, ClassNotFoundException {
        Log.i(TAG, "onClick() - Papy : choose game");
        int idSelectedElt = view.getId();
        // Cleared on every click; the settings and info handlers in the options dialog set it to
        // true again before leaving.
        skipOnResume = false;
        Log.d("ONCLICK()", " " + com.teltano.games.R.id.dialogMenu + "   " + idSelectedElt);

        // Only the options-menu button is handled here; every other view id goes to the parent
        // handler.
        if (idSelectedElt == com.teltano.games.R.id.dialogMenu) {
            initializeDialogMenu();
            dialogMenu.show();
        } else {
            super.onClick(view);
        }
    }

    public void initializeDialogMenu() {
        // The dialog is built only once, so later calls leave the existing listeners in place and
        // the same dialog is shown again.
        if (dialogMenu == null) {
            dialogMenu = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogMenu.setContentView(R.layout.dialog_menu);
            // Touches outside do not close it; it closes through its confirm button or after one
            // of its actions.
            dialogMenu.setCanceledOnTouchOutside(false);
            // blurred background of the dialog
            BlurView title = (BlurView)dialogMenu.findViewById(R.id.blurView);
            if (title != null) Tools.blur(this, title);

            // si on clique sur le bouton fermer, on ferme le dialogue
            dialogMenu.findViewById(com.teltano.stimart.R.id.button_confirm).setOnClickListener(v -> {
                dialogMenu.dismiss();
            });

            View button = dialogMenu.findViewById(com.teltano.games.R.id.menu_button_settings);
            // With the "freemium_tooty" freemium name the settings button is removed from the
            // layout; otherwise it gets its click handler.
            if (appManager.getFreemiumName() != null && appManager.getFreemiumName().equals("freemium_tooty")) {
                if (button != null) button.setVisibility(View.GONE);
            } else {
                button.setOnClickListener(v -> {
                    skipOnResume = true;
                    Log.e(TAG, "Settings");
                    nextActivity(SettingsActivity.class, false);
                    dialogMenu.dismiss();
                });
            }

            dialogMenu.findViewById(com.teltano.games.R.id.menu_button_info).setOnClickListener(v -> {
                skipOnResume = true;
                initializeDialogInformation();
                dialogAboutUs.show();
                dialogMenu.dismiss();
            });

            dialogMenu.findViewById(com.teltano.games.R.id.menu_button_synchro).setOnClickListener(v -> {
                // The sync dialog is created on first use and reused afterwards.
                if (dialogSyncUpdate == null)
                    initializeDialogSyncUpdate();
                dialogSyncUpdate.show();
                dialogMenu.dismiss();
            });

            dialogMenu.findViewById(com.teltano.games.R.id.menu_button_connexion).setOnClickListener(v -> {
                showDialogProfileIdentification(null);
                dialogMenu.dismiss();
            });

            View buttonTrophies = dialogMenu.findViewById(com.teltano.games.R.id.menu_button_trophies);
            buttonTrophies.setOnClickListener(v -> {
                nextActivity(TrophyActivity.class, false);
                dialogMenu.dismiss();
            });
            // INVISIBLE rather than GONE keeps the trophies button's space, so the buttons around
            // it do not shift when the app has no trophies.
            if (!Tools.isResourceTrue(this, R.string.app_has_trophies))
                buttonTrophies.setVisibility(View.INVISIBLE);

            View menuButtonStatisBtn = dialogMenu.findViewById(com.teltano.games.R.id.menu_button_statis);
            if(menuButtonStatisBtn != null) {
                menuButtonStatisBtn.setOnClickListener(v -> {
                    // A user id of -1 means visit mode: a toast is shown and the dialog stays
                    // open.
                    if (account.getUserId() == -1) {
                        Tools.showToastBackgroundWhite(this, getString(com.teltano.stimart.R.string.no_stats_in_visit_mode));
                    } else {
                        nextActivity(ScoreFragmentTabs.class, false);
                        dialogMenu.dismiss();
                    }
                });
            }

            View menuButtonRanking = dialogMenu.findViewById(R.id.menu_button_ranking);
            if (menuButtonRanking != null) {
                menuButtonRanking.setOnClickListener(v -> {
                    String communityCode = account.getCommunityCode();
                    // The ranking address is the configured string followed directly by the
                    // community code, with no separator added, and opens in an external viewer.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.family_ranking_url) + communityCode)));
                    dialogMenu.dismiss();
                });
            }
        }
    }

    @Override
    public void activateSubscription() {
        super.activateSubscription();
        // The info button is added only when the subscription dialog is a SubscriptionFragment;
        // for any other type the parent's behavior is left as is.
        if (subscribeAndAddAccount.dialogSubscribe instanceof SubscriptionFragment) {
            ((SubscriptionFragment) subscribeAndAddAccount.dialogSubscribe).setInfoButton(() -> {
                Dialog dialog = com.teltano.stimart.utils.Tools.showDialogInformation(MenuAppliActivity.this, preferences);
                dialog.show();
                }, R.drawable.menu_icon_info);
        }
    }
    @Override
    public void initializeDialogProfileConnection() {
        super.initializeDialogProfileConnection();
        TextView waitingGamesBanner = dialogProfileConnection.findViewById(R.id.waitingGamesBanner);
        // Three cases: null (no response yet) hides the banner; an empty string shows it with no
        // text; any other text shows the label followed by that text.
        if(otherProfilesWaitingGames != null) {
            if (otherProfilesWaitingGames.isEmpty())
                waitingGamesBanner.setText("");
            else
                waitingGamesBanner.setText(getString(R.string.other_profiles_waiting_games) + otherProfilesWaitingGames);
            waitingGamesBanner.setVisibility(View.VISIBLE);
        } else {
            waitingGamesBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDialogProfileIdentification(View view) {
        super.showDialogProfileIdentification(view);
    }

    @Override
    protected void updateMultiplayerParameters( boolean menuReady) {
        boolean multiplayerAuthorized = Tools.isResourceTrue(this, R.string.multiplayer_authorized);
        if (multiplayerAuthorized) {
            try {
                // The options dialog is built early only when the menu is ready and the installed
                // version code is at least 44; a lookup failure is only logged and the game scan
                // still runs.
                if (menuReady && getPackageManager().getPackageInfo(getPackageName(), 0).versionCode >= 44)
                    initializeDialogMenu();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            List<String> onlineGames = new ArrayList<>();
            // For each game in GameParameters.allGames, a string resource named after the
            // lowercased game plus "_online" is looked up, so "Chess" looks for "chess_online"; an
            // id of 0 means no such resource and the game is skipped.
            for (String game : (Collection<String>) MultiplayerDialogActivity$$ExternalSyntheticAPIConversion0.m(GameParameters.allGames)) {
                int idResource = getResources().getIdentifier(game.toLowerCase() + "_online", "string", getPackageName());
                if (idResource != 0 && Tools.isResourceTrue(this, idResource))
                    onlineGames.add(game.toLowerCase());
            }
        }
    }


    @Override
    public void showMultiplayerBadge(){
        String viewMultiplayer = "showMultiplayerBadge";
        Log.d(TAG, viewMultiplayer);
        boolean multiplayerAuthorized = Tools.isResourceTrue(this, R.string.multiplayer_authorized);
        // No request is sent and no badge is touched when multiplayer is not authorized.
        if (! multiplayerAuthorized) return;

        // The account is read again from the default shared preferences on each call.
        Account account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(this));
        int userId = account.getUserId();

        if (dialogProfileMenu != null)
            dialogBadgeMulti = new BadgeView(this, (RelativeLayout) dialogProfileMenu.findViewById(R.id.badge_rl));

        // The request needs both a logged-in user (id not -1) and a current person; a person
        // without a server id gets no request and no badge reset.
        if (userId != -1 && Person.currentPerson != null) {
            String personId = Person.currentPerson.getServerId();
            if (personId != null){
                String url = StimartConnectionConstants.urlWaitingGames(personId, userId);
                GenericServerRequestAsyncTask task = new GenericServerRequestAsyncTask(this, "waitingGames", url);
                // Runs on the thread-pool executor so it does not queue behind other async tasks;
                // the answer returns to onAsyncTaskSuccess under the name "waitingGames".
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                lastWaitingGamesTime = System.currentTimeMillis();
            }
        }
        else {
            Log.d(TAG, "currentPerson is null");
            // Without a user or person, the profile-menu badge is set to zero if that dialog
            // exists.
            if (dialogBadgeMulti != null)
                dialogBadgeMulti.createOrUpdateNumberBadgeOnView(0,
                        dialogProfileMenu.findViewById(R.id.icon_multiplayer), false, 0, 0, false);
            Log.d(TAG, "dialogBadgeMulti createOrUpdateNumberBadgeOnView done");
            Log.d(TAG, "Is currentPerson null ? " + (Person.currentPerson == null) + " "
                    + (userId == -1));
        }
    }

    @Override
    public void onAsyncTaskSuccess(String name, JSONObject jsonObject) {
        super.onAsyncTaskSuccess(name, jsonObject);
        // "inAppPaymentConfirmation" is left to the parent; every other task name is treated as a
        // waiting-games response.
        switch (name) {
            case "inAppPaymentConfirmation":
                break;
            default:
                try {
                    // optString gives an empty string when the key is missing, which shows the
                    // banner with no text.
                    otherProfilesWaitingGames = jsonObject.optString("waitingPersonGames");
                    if (otherProfilesWaitingGames != null)
                        otherProfilesWaitingGames.equals("");
                    // The banner is rebuilt before the games are parsed, so it is still updated if
                    // the "games" parse below fails.
                    initializeDialogProfileConnection();

                    // getJSONArray throws when "games" is missing or not an array; the catch then
                    // skips both badge updates and leaves the old count.
                    JSONArray games = jsonObject.getJSONArray("games");
                    List<OnlineGameResult> results = OnlineGameResult.jsonToResults(games);
                    // A response with three entries in "games" puts 3 on the profile button badge
                    // and on the profile menu badge.
                    numberOfWaitingGamesForMe = results.size();
                    badgeMenu.createOrUpdateNumberBadgeOnView(numberOfWaitingGamesForMe, findViewById(R.id.menu_button_profile),
                            false, 0, 0, true);

                    if (dialogProfileMenu != null && dialogBadgeMulti != null) {
                        dialogBadgeMulti.createOrUpdateNumberBadgeOnView(numberOfWaitingGamesForMe,
                                dialogProfileMenu.findViewById(R.id.icon_multiplayer),
                                false, 0, 0, false);
                        // The profile menu badge animates only when at least one game is waiting.
                        if (numberOfWaitingGamesForMe > 0)
                            dialogBadgeMulti.animateBadge();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Server errors are dropped, so the badges and banner keep their previous values.
     */
    @Override
    public void onError(int description) {}
    @Override
    public void onError(String name) {}


    @Override
    protected void insertPersonLocally(Person person, boolean insertOnServer, boolean showProgress) {
        super.insertPersonLocally(person, insertOnServer, showProgress);
        // The trophy calls use Person.currentPerson's id, so the current person must be set when
        // the parent's insert returns; nothing here runs when the app has no trophies.
        if (Tools.isResourceTrue(this, R.string.app_has_trophies)) {
            Trophy.initializeAwardedTrophies(this, Person.currentPerson.getId());
            Trophy.removeObsoleteTrophies(this, Person.currentPerson.getId());
            remindToSynchronize();
        }
    }

}
