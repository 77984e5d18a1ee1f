/*
 * Lets the user pick between one player, two players (turn-based or simultaneous), buzzer and
 * online play, and writes the choice into the static Game fields before moving on. onCreate hides
 * the buttons for modes the current game does not allow. When any local multiplayer mode is
 * allowed and the onboarding is not yet marked complete, onCreate also shows the multiplayer
 * onboarding dialog once. onClick runs setChoice first, and setChoice both records the mode and
 * sets the goToNextActivity flag; only the online button can clear that flag.
 */
package com.teltano.games.legacy.common.activities;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.presentation.onboarding.fragments.dialog.MultiPlayerDialogFragment;
import com.teltano.games.presentation.onboarding.handlers.DialogHandler;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

public class NumberOfPlayerActivity extends FourChoicesActivity {
    public static final String TAG = "NumberOfPlayerActivity";

    /**
     * Reset to true at the start of each setChoice and set to false only when the online choice is
     * refused, so a blocked online tap keeps the user on this screen.
     */
    private boolean goToNextActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Game.currentGame.authorizeDualPlayerMode || Game.currentGame.authorizeTurnBasedDualMode || Game.currentGame.authorizeBuzzerMode) {
            OnboardingViewModel onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);

            if (!onboardingViewModel.multiPlayerOnboardingIsCompleted()) {
                DialogHandler.getInstance(getFragmentManager()).show(MultiPlayerDialogFragment.class);
                // Marked complete right after the dialog is shown, so later visits skip it as long
                // as the view model keeps reporting completion.
                onboardingViewModel.updateMultiPlayerOnboardingState(true);
            }
        }

        // The second button serves both dual modes, so its label follows
        // authorizeTurnBasedDualMode.
        String twoPlayersModeTitle = getString(Game.currentGame.authorizeTurnBasedDualMode ? R.string.two_players_turn_based : R.string.two_players);
        setButtonsText(getString(R.string.one_player), twoPlayersModeTitle, getString(R.string.two_players_buzzer), getString(R.string.online));

        if (Tools.isResourceTrue(this, R.string.choose_num_players_title_with_game_name)) {
            title.setText(Game.currentGame.levelTitleTextId);
        } else {
            title.setText(getResources().getString(R.string.choose_number_players_of_the_game));
        }

        // Hidden only when neither dual mode is allowed, because either one is reached through
        // this button.
        if (!Game.currentGame.authorizeDualPlayerMode && !Game.currentGame.authorizeTurnBasedDualMode) {
            two.setVisibility(View.GONE);
        }
        if (!Game.currentGame.authorizeBuzzerMode) {
            three.setVisibility(View.GONE);
        }
        if (!Game.currentGame.authorizeOnlineMode) {
            four.setVisibility(View.GONE);
        } else {
            setAdditionalInfo(R.string.more_about_online, R.string.online_description, R.string.multiplayer_dialog_description, R.drawable.multiplayer);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the shared DialogHandler, which was obtained with this activity's fragment
        // manager.
        DialogHandler.destroyInstance();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // setChoice must run first because it decides goToNextActivity for this tap.
        setChoice(v.getId());

        if (goToNextActivity) {
            Game.goToNextActivity(this);
        }
    }

    /**
     * The first choice is a single player and the second is two players without dualSpeed. The
     * buzzer choice is two players with dualSpeed. Online is one local player with onlineMode,
     * granted only to full accounts with a network connection; otherwise a toast shows and the
     * Game fields are left unchanged. An unknown id changes no field but still lets navigation
     * proceed.
     */
    @Override
    protected void setChoice(int choiceId) {
        goToNextActivity = true;
        if (choiceId == R.id.first_choice) {
            Game.nbPlayer = 1;
            Game.dualSpeed = false;
            Game.currentGame.onlineMode = false;
        } else if (choiceId == R.id.second_choice) {
            Game.nbPlayer = 2;
            Game.dualSpeed = false;
            Game.currentGame.onlineMode = false;
        } else if (choiceId == R.id.third_choice) {
            Game.nbPlayer = 2;
            Game.dualSpeed = true;
            Game.currentGame.onlineMode = false;
        } else if (choiceId == R.id.four_choice) {
            if (AppManager.getAppManager().isVisit() || AppManager.getAppManager().isRestrictedFreemium()) {
                Tools.showToastBackgroundWhite(this, getString(R.string.multiplayer_visit_blocked));
                goToNextActivity = false;
            } else if (!Http.isOnline(this)) {
                goToNextActivity = false;
                Tools.showToastBackgroundWhite(this, getString(R.string.error_network));
            } else {
                Game.nbPlayer = 1;
                Game.dualSpeed = false;
                Game.currentGame.onlineMode = true;
            }
        }
    }
}
