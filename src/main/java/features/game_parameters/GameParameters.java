/*
 * Builds the bottom-sheet settings screen shown before a game starts, where the player picks
 * difficulty, game mode, an optional secondary mode, one player or multiplayer, and the
 * multiplayer style, then presses play. Each choice is written straight into static state on Game:
 * currentGame's level, mode, subMode, allPurposeParameter and onlineMode, plus Game.nbPlayer and
 * Game.dualSpeed. Game.goToNextActivity reads that state when play is pressed. Most tab listeners
 * end by calling initInstructions, so the instruction slots follow the latest level and mode.
 * onCreate must create the dialog first, because every other method finds its views through the
 * dialog field; dismissing the sheet finishes the activity.
 */
package features.game_parameters;

import android.animation.LayoutTransition;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.transition.TransitionManager;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Instruction;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.utils.BottomSheetDisplayType;
import com.brimevel.utils.BottomSheetProvider;
import com.brimevel.utils.StimartTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Objects;

import utils.GameParamsProvider;

/**
 * Activity whose only visible content is the bottom-sheet dialog; its own window shows nothing
 * else.
 */
public class GameParameters extends AppCompatActivity {

    private static final String TAG = "GameParameters";
    /**
     * Created in initBottomSheet, so it is null until then; all findViewById calls in this class
     * go through it.
     */
    private BottomSheetDialog dialog;
    /**
     * Disabled only when the online style is picked with no network; the one-player tab, the
     * two-player and buzzer tabs, and onCreate turn it back on.
     */
    private ImageTextButton playButton;
    /**
     * Replaced with a new loader each time initInstructions runs.
     */
    private ImageLoader imageLoader;
    /**
     * Used only to read the "lang_alter" preference in initGameMode.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Plain-text labels of the multiplayer style tabs; they are filled by initMultiplierModes and
     * compared in updateGameSettings, so they stay null until the multiplayer tab has been chosen
     * once.
     */
    private String twoPlayersString, twoPlayersTurnBasedString, twoPlayersBuzzerString, onlineString;
    /**
     * Computed once in onCreate; on tablets, labels and instructions get larger fixed pixel sizes
     * from the dimen resources.
     */
    private boolean isDeviceATablet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDeviceATablet = Tools.isDeviceATablet(this);
        // Hands the current game, the current person and this activity to GameParamsProvider
        // before any view is built.
        GameParamsProvider.setup(Game.currentGame, Person.currentPerson, this);
        // Must come before every dialog.findViewById below, since it creates the dialog; it also
        // shows the sheet.
        initBottomSheet();
        playButton = dialog.findViewById(R.id.play_button);

        // Every Android version except 8.0 (O) is locked to landscape, with either side up
        // depending on the sensor; on 8.0 the requested orientation is left untouched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        StimartTextView returnButton = dialog.findViewById(R.id.return_button);
        if (isDeviceATablet){
            returnButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp22));
        }
        // All choices already sit in Game's static fields, so the play handler passes only this
        // activity along.
        playButton.setOnClickListener(v -> Game.goToNextActivity(GameParameters.this));

        // Dismissing runs the listener set in initBottomSheet, which finishes this activity.
        returnButton.setOnClickListener(v -> dialog.dismiss());


        // initLevel is the only place that fills and shows the difficulty row.
        if (Game.currentGame.hasLevel) {
            initLevel();
        }
        // Mode comes before instructions because initGameMode can set Game.currentGame.mode, which
        // the instruction lookup depends on.
        initGameMode();
        initMultiplayer();
        initInstructions();


        // The extra-information section appears only for games whose mnemonic is listed in the
        // more_informations_game_list array.
        String[] gamesList = getResources().getStringArray(R.array.more_informations_game_list);
        if (Arrays.asList(gamesList).contains(Game.currentGame.mnemonic)) {
            initMoreInfo();
        }

        // Runs last, so every tab added by the init methods above already exists when the dialog
        // tree is tinted with the game's background colour.
        com.teltano.games.legacy.common.utils.Tools.colorizeAll(this, dialog.findViewById(R.id.dialog_root), getResources().getColor(Game.currentGame.colorGameBackgroundId));

    }

    /**
     * Builds the one-player and multiplayer tabs. The multiplayer row is shown only if the game
     * allows at least one of the dual, buzzer, turn-based or online styles. Choosing one player
     * resets Game to a single local player and hides the style row; choosing multiplayer rebuilds
     * the style tabs.
     */
    private void initMultiplayer() {

        playButton.setEnabled(true);
        TabLayout tabLayout_players = dialog.findViewById(R.id.tabLayout_number_of_players);
        View showMultiplayerLayout = dialog.findViewById(R.id.number_of_players_layout);
        TabLayout tabLayout_mode = dialog.findViewById(R.id.tabLayout_mode);
        View showMultiplayerModeLayout = dialog.findViewById(R.id.number_of_players_mode_layout);
        TextView modeLabel_players = showMultiplayerLayout.findViewById(R.id.number_of_players_label);
        // Recases the label so only its first letter is capital, e.g. "NUMBER OF PLAYERS" becomes
        // "Number of players"; substring(0, 1) needs the label to have at least one character.
        String modeTextName = modeLabel_players.getText().toString().toLowerCase();
        modeLabel_players.setText(modeTextName.substring(0, 1).toUpperCase() + modeTextName.substring(1));
        StimartTextView modeLabel = dialog.findViewById(R.id.number_of_players_label);
        StimartTextView modeLabel_players_mode = dialog.findViewById(R.id.number_of_players_mode_label);
        if (isDeviceATablet){
            modeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp25));
            modeLabel_players_mode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp25));
        }
        boolean showMultiplayerLayout_bool = Game.currentGame.authorizeDualPlayerMode || Game.currentGame.authorizeBuzzerMode || Game.currentGame.authorizeTurnBasedDualMode || Game.currentGame.authorizeOnlineMode;
       Log.e(TAG, "showMultiplayerLayout : " + showMultiplayerLayout_bool);
        setViewVisibility(showMultiplayerLayout,showMultiplayerLayout_bool);
        String onePlayerString = this.getString(com.teltano.games.R.string.one_player);
        String multiPlayerString = this.getString(com.teltano.games.R.string.menu_multiplayer);
        // TabLayout selects the first tab added before the listener below exists, so opening the
        // screen does not run the one-player branch; Game.nbPlayer keeps whatever value it had.
        tabLayout_players.addTab(tabLayout_players.newTab().setText(onePlayerString));
        tabLayout_players.addTab(tabLayout_players.newTab().setText(multiPlayerString));
        tabLayout_players.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                removeTabTooltip(tabLayout_players);
                // The cast holds because both tabs were given plain String texts above.
                String tabText = (String) tab.getText();

                // Brings back the single local player defaults and re-enables play, which may have
                // been disabled by an offline online choice.
                if (tabText.equals(onePlayerString)) {
                    Game.nbPlayer = 1;
                    Game.dualSpeed = false;
                    Game.currentGame.onlineMode = false;
                    setViewVisibility(showMultiplayerModeLayout,false);
                    playButton.setEnabled(true);

                }
                if (tabText.equals(multiPlayerString)) {
                    // Rebuilding the style tabs also applies the first style to Game, so picking
                    // multiplayer sets nbPlayer at once.
                    initMultiplierModes();
                    setViewVisibility(showMultiplayerModeLayout, true);
                    if (Game.currentGame.mnemonic.equals(Game.CALCULUS.mnemonic) && Game.currentGame.mode.equals("keyboard")) {
                        TabLayout.Tab currentTab0 = tabLayout_players.getTabAt(tabLayout_players.getSelectedTabPosition());
                        CharSequence text0 = currentTab0.getText();
                        if (text0.equals(multiPlayerString)) {
                            // Free-answer keyboard mode is not offered with several players, so the
                            // mode is switched back.
                            selectTabByText(tabLayout_mode, getString(com.teltano.games.R.string.mode_button));
                            Tools.showToastBackgroundWhite(getApplicationContext(), getString(com.teltano.games.R.string.free_answer_not_available_in_multiplayer_mode));
                        }
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Shows or hides a section, then starts a delayed transition on the Material bottom-sheet
     * container so the change in sheet height is animated.
     */
    private void setViewVisibility(View view, boolean show) {
            view.setVisibility(show? View.VISIBLE:View.GONE);
        TransitionManager.beginDelayedTransition((ViewGroup) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet));

    }

    /**
     * Selects the first tab whose text equals the given text exactly; nothing happens if none
     * matches. Re-selecting the tab that is already selected goes only to onTabReselected, which
     * every listener in this class leaves empty, so the callbacks run only when the selection
     * actually moves.
     */
    private void selectTabByText(TabLayout tabLayout, String text) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getText() != null && tab.getText().toString().equals(text)) {
                tab.select();
                return;
            }
        }
    }

    /**
     * Called each time the multiplayer tab is chosen. It clears the old tabs and listeners first,
     * so repeated calls never stack duplicate tabs or double the callbacks.
     */
    private void initMultiplierModes() {
        TabLayout tabLayout_players_mode = dialog.findViewById(R.id.tabLayout_number_of_players_mode);
                tabLayout_players_mode.removeAllTabs();
        tabLayout_players_mode.clearOnTabSelectedListeners();
        StimartTextView mode_label = dialog.findViewById(R.id.secondary_mode_label);
        if (isDeviceATablet){
            mode_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp25));
        }

         // Labels are stripped of HTML so updateGameSettings can compare them with the tab text,
         // which is spanned text built from the same markup.
         twoPlayersString = HtmlCompat.fromHtml( getString(R.string.two_players), 0).toString();
         twoPlayersTurnBasedString = HtmlCompat.fromHtml(getString(R.string.two_players_turn_based), 0).toString();
         twoPlayersBuzzerString = HtmlCompat.fromHtml( getString(R.string.two_players_buzzer), 0).toString();
         onlineString = HtmlCompat.fromHtml(getString(R.string.online), 0).toString();

        // Tab order is two players (turn-based when the game plays so), then buzzer, then online,
        // each only if the game allows it.
        if (Game.currentGame.authorizeDualPlayerMode || Game.currentGame.authorizeTurnBasedDualMode) {
            // A game that allows both dual and turn-based play gets one tab, labelled turn-based;
            // a game with dual play only gets the plain two-player label.
            tabLayout_players_mode.addTab(tabLayout_players_mode.newTab().setText(Html.fromHtml(getApplicationContext().getString(Game.currentGame.authorizeTurnBasedDualMode ? com.teltano.games.R.string.two_players_turn_based : com.teltano.games.R.string.two_players))));
        }

        if (Game.currentGame.authorizeBuzzerMode) {
            tabLayout_players_mode.addTab(tabLayout_players_mode.newTab().setText(Html.fromHtml(getApplicationContext().getString(com.teltano.games.R.string.two_players_buzzer))));
        }

        if (Game.currentGame.authorizeOnlineMode) {
            tabLayout_players_mode.addTab(tabLayout_players_mode.newTab().setText(Html.fromHtml(getApplicationContext().getString(com.teltano.games.R.string.online))));
        }
        removeTabTooltip(tabLayout_players_mode);
        tabLayout_players_mode.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                removeTabTooltip(tabLayout_players_mode);
                updateGameSettings(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The first tab was already selected automatically when it was added, before the listener
        // existed. Calling select() on it again would only count as a reselection, so its settings
        // are applied with this direct call instead.
        if (tabLayout_players_mode.getTabCount() > 0) {
            TabLayout.Tab initialTab = tabLayout_players_mode.getTabAt(0); // Sélectionne le premier onglet
            if (initialTab != null) {
                updateGameSettings(initialTab); // Met à jour les réglages selon le premier onglet
                initialTab.select(); // Sélectionne le premier onglet
            }
        }  }

    /**
     * Maps the chosen style to Game state. Two-player and turn-based both give nbPlayer 2 with
     * dualSpeed false; buzzer gives nbPlayer 2 with dualSpeed true; online gives nbPlayer 1 with
     * onlineMode true. A label that matches none of these changes nothing except the instructions.
     */
    private void updateGameSettings(TabLayout.Tab tab) {
        String tabText = tab.getText().toString();
        if (tabText.equalsIgnoreCase(twoPlayersString) || tabText.equalsIgnoreCase(twoPlayersTurnBasedString)) {
            playButton.setEnabled(true);
            Game.nbPlayer = 2;
            Game.dualSpeed = false;
            Game.currentGame.onlineMode = false;
        }
        if (tabText.equalsIgnoreCase(twoPlayersBuzzerString)) {
            playButton.setEnabled(true);
            Game.nbPlayer = 2;
            Game.dualSpeed = true;
            Game.currentGame.onlineMode = false;
        }

        if (tabText.equalsIgnoreCase(onlineString)) {
            // Visitor and restricted-freemium accounts only get a toast. Game keeps its previous
            // style and instructions are still refreshed below.
            if (AppManager.getAppManager().isVisit() || AppManager.getAppManager().isRestrictedFreemium()) {
                String displayText = getString(com.teltano.games.R.string.multiplayer_visit_blocked);
                Tools.showToastBackgroundWhite(getApplicationContext(), displayText);
            } else {
                // Without a network the method returns early, so play stays disabled and greyed
                // out and the instructions are not refreshed.
                boolean isOnline = Http.isOnline(getApplicationContext());
                if (!isOnline) {
                    String displayText = getString(com.teltano.games.R.string.error_network);
                    Tools.showToastBackgroundWhite(getApplicationContext(), displayText);
                    // The one-player, two-player and buzzer tabs (and onCreate) re-enable play.
                    playButton.setEnabled(false);
                    playButton.setBackgroundDisabledColor(ContextCompat.getColor(this, R.color.light_gray_disable));
                    return;
                }{
                    // Online play counts as one local player; the online flag is what
                    // distinguishes it.
                    Game.nbPlayer = 1;
                    Game.dualSpeed = false;
                    Game.currentGame.onlineMode = true;

                }
            }
        }

        initInstructions();
    }

    /**
     * Builds the mode tabs. The comma-separated list of modes comes from the string
     * "<mnemonic>_game_modes", and each tab's label comes from "<mnemonic>_<mode>_name". Two
     * optional lists are matched to modes by position: "_all_purpose_parameter" holds integers for
     * allPurposeParameter, and "_all_purpose_dynamic_string_param" holds values that replace the
     * mode itself. GEO_LOCAL and WORDLE also get a secondary tab row.
     */
    private void initGameMode() {
        TabLayout tabLayout_mode = dialog.findViewById(R.id.tabLayout_mode);
        TabLayout secondary_tabLayout = dialog.findViewById(R.id.secondary_tabLayout_mode);
        StimartTextView mode_label = dialog.findViewById(R.id.mode_label);
        if (isDeviceATablet){
            mode_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp25));
        }

        String mnemonic = Game.currentGame.mnemonic.toLowerCase();
        Resources resources = getResources();
        Log.e("mnemonicZZZ", mnemonic);
        // Every mnemonic containing "geo_local" shares the single set of geo_local resources.
        if(mnemonic.contains("geo_local"))
            mnemonic = "geo_local";
        // getIdentifier returns 0 when no such resource exists, which the checks below rely on.
        int resourceId = resources.getIdentifier(mnemonic + "_game_modes", "string", this.getPackageName());
        Log.e("resourceIdZZZ", resourceId+"");
        int allPurposeParameterId = resources.getIdentifier(mnemonic + "_all_purpose_parameter", "string", this.getPackageName());
        int allPurposeDynamicStringParam = resources.getIdentifier(mnemonic + "_all_purpose_dynamic_string_param", "string", this.getPackageName());

        View showModeLayout = dialog.findViewById(R.id.mode_layout);
        // Without a mode list the row is hidden and the method stops here, so the secondary row is
        // left as the layout defines it.
        if (resourceId == 0) {
            showModeLayout.setVisibility(View.GONE);
            return;
        } else {
            showModeLayout.setVisibility(View.VISIBLE);
        }

        String[] gameModes = resources.getString(resourceId).split(",");
        String[] allPurposeParameterArray = new String[0];
        String[] allPurposeDynamicStringParamArray = new String[0];



        // A game with no mode yet starts on the first mode in the list.
        if (Game.currentGame.mode == null) {
            Game.currentGame.mode = gameModes[0];
        }

        if (allPurposeParameterId != 0) {
             // Each entry must parse as an integer, or parseInt throws NumberFormatException.
             allPurposeParameterArray = resources.getString(allPurposeParameterId).split(",");
            if (Game.currentGame.mode == null) {
                Game.currentGame.allPurposeParameter = Integer.parseInt(allPurposeParameterArray[0]);
            } else {
                Game.currentGame.allPurposeParameter = Integer.parseInt(allPurposeParameterArray[0]);
            }
        }

        if (allPurposeDynamicStringParam != 0) {
            String allPurposeDynamicStringParamText  = resources.getString(allPurposeDynamicStringParam);
            Log.e(TAG, "allPurposeDynamicStringParam : " + allPurposeDynamicStringParamText);
            allPurposeDynamicStringParamArray = allPurposeDynamicStringParamText.split(",");
            // Overrides the mode before the label lookup near the end of this method, so that
            // lookup uses the first dynamic value.
            Game.currentGame.mode = allPurposeDynamicStringParamArray[0];
        }

        Log.e(TAG, "gameModes : " + gameModes);

        // The listener maps tab positions straight onto gameModes indexes, so that mapping holds
        // only while every listed mode has a name resource and therefore a tab.
        for (String modeName : gameModes) {
            int modeTextId = resources.getIdentifier(mnemonic + "_" + modeName + "_name", "string", this.getPackageName());
            Log.e(TAG, "modeTextName : " + mnemonic + "_" +modeName + "_name");

            if (modeTextId != 0) {
                String modeTextName = resources.getString(modeTextId);

                // Vérifie si modeTextName contient des balises HTML
                CharSequence formattedText;
                // Text holding anything shaped like a tag, e.g. "<b>", is parsed as HTML; anything
                // else is used as plain text.
                if (modeTextName.matches(".*<[^>]+>.*")) {
                    // Le texte contient des balises HTML, on utilise Html.fromHtml
                    formattedText = Html.fromHtml(modeTextName);
                } else {

                    formattedText = modeTextName;
                }

                TabLayout.Tab tab = tabLayout_mode.newTab().setText(formattedText);
                tabLayout_mode.addTab(tab);
            }
        }




        removeTabTooltip(tabLayout_mode);
        // The anonymous listener needs effectively final references to the arrays.
        String[] finalAllPurposeParameterArray = allPurposeParameterArray;
        String[] finalAllPurposeDynamicStringParamArray = allPurposeDynamicStringParamArray;
        tabLayout_mode.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                removeTabTooltip(tabLayout_mode);
                // The new mode comes from gameModes[position], except in GEO_LOCAL, which takes
                // the tag of the selected secondary tab. Matching entries in the two optional
                // lists are then applied: at position 1 with parameters "3,5", allPurposeParameter
                // becomes 5, and a dynamic string list replaces the mode again.
                int position = tab.getPosition();
                String modePlaceholder = "default_mode";
                if(Game.currentGame.mnemonic!=null && Game.GEO_LOCAL.mnemonic.equals(Game.currentGame.mnemonic) ){
                    if(secondary_tabLayout!=null &&  secondary_tabLayout.getTabAt(secondary_tabLayout.getSelectedTabPosition())!=null){
                        modePlaceholder = (String) Objects.requireNonNull(secondary_tabLayout.getTabAt(secondary_tabLayout.getSelectedTabPosition())).getTag();
                    }
                }else if (position >= 0 && position < gameModes.length) {
                    modePlaceholder = gameModes[position];
                }
                Game.currentGame.mode = modePlaceholder;
                if (position < finalAllPurposeParameterArray.length) {
                    Game.currentGame.allPurposeParameter = Integer.parseInt(finalAllPurposeParameterArray[position]);
                }
                if (position < finalAllPurposeDynamicStringParamArray.length) {
                    Game.currentGame.mode = finalAllPurposeDynamicStringParamArray[position];
                }

                // Free-answer keyboard play is single-player only. Moving the players tab back to
                // one player fires that tab's listener, which resets nbPlayer and hides the style
                // row.
                if (Game.currentGame.mnemonic.equals(Game.CALCULUS.mnemonic)) {
                    TabLayout tabLayout = dialog.findViewById(R.id.tabLayout_number_of_players);
                    int currentTabPosition = tabLayout.getSelectedTabPosition();
                    if (currentTabPosition != TabLayout.Tab.INVALID_POSITION) {
                        TabLayout.Tab currentTab = tabLayout.getTabAt(currentTabPosition);
                        CharSequence currentTabText = currentTab.getText();
                        if (Game.currentGame.mode.equals("keyboard") && currentTabText.equals(getApplicationContext().getString(com.teltano.games.R.string.menu_multiplayer))) {
                            selectTabByText(tabLayout, getApplicationContext().getString(com.teltano.games.R.string.one_player));
                            Tools.showToastBackgroundWhite(getApplicationContext(), getString(com.teltano.games.R.string.free_answer_not_available_in_multiplayer_mode));
                        }
                    }
                }
                // Instructions and the extra information both depend on the mode just chosen.
                initInstructions();
                String[] gamesList = getResources().getStringArray(R.array.more_informations_game_list);
                if (Arrays.asList(gamesList).contains(Game.currentGame.mnemonic)) {
                    updateMoreInfo();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // Preselects the tab whose label belongs to the current mode. getString throws
        // Resources.NotFoundException if "<mnemonic>_<mode>_name" does not exist, so the starting
        // mode must always have a name resource.
        String resourcesId2 = mnemonic + "_" + Game.currentGame.mode.toLowerCase() + "_name";
        Log.i(TAG, "resourcesId 2 :" + resourcesId2);
        int resourceId2 = getResources().getIdentifier(mnemonic + "_" + Game.currentGame.mode.toLowerCase() + "_name", "string", this.getPackageName());
        Log.e("resourcesId2", Game.currentGame.mnemonic.toLowerCase() + "");
        Log.e("resourcesId2", Game.currentGame.mode.toLowerCase() + "");
        String modeText = getResources().getString(resourceId2);
        selectTabByText(tabLayout_mode, modeText);

        // GEO_LOCAL reads its secondary modes from "<mnemonic>_secondary_game_mode_<lang>", a
        // ";"-separated list of "key,label" pairs. Each key becomes the tab's tag and later
        // becomes Game.currentGame.mode.
        if(Game.currentGame.mnemonic.equals(Game.GEO_LOCAL.mnemonic)){
            dialog.findViewById(R.id.secondary_mode_layout).setVisibility(View.VISIBLE);
            Log.e("GameParameters", "GameParameters: " + Game.currentGame.mode);
            Log.e("GameParameters", "GameParameters: " + Game.currentGame.mnemonic);
            sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(this);
            // An empty "lang_alter" preference falls back to the app's own language.
            String langModIncomplete = sharedPreferences.getString("lang_alter", "");
            if(langModIncomplete.isEmpty()){
                langModIncomplete = AppManager.getAppManager().getLang();
            }
            Log.e("GameParameters", "GameParameters: _secondary_game_mode_  : " + mnemonic + "_secondary_game_mode_"+langModIncomplete);
            int resourceIdSecondary = resources.getIdentifier(mnemonic + "_secondary_game_mode_"+langModIncomplete, "string", this.getPackageName());
            if (resourceIdSecondary != 0) {
                String modes = getResources().getString(resourceIdSecondary);
                String[] modeList = modes.split(";");
                for (String item : modeList) {
                    String[] modeParts = item.split(",");
                    // Each entry needs a comma, or modeParts[1] throws
                    // ArrayIndexOutOfBoundsException.
                    String key = modeParts[0];
                    String value = modeParts[1];

                    TabLayout.Tab newTab = secondary_tabLayout.newTab();
                    newTab.setText(Html.fromHtml(value));
                    newTab.setTag(key); // Stocke la clé comme tag pour récupération ultérieure
                    secondary_tabLayout.addTab(newTab);
                }
            }

            Log.e("GameParameters", "GameParameters: " + secondary_tabLayout);
            // The first secondary tab was selected automatically when added, so its key replaces
            // the mode set by the main tabs. This needs at least one entry, since with none
            // getTabAt returns null.
            Game.currentGame.mode = (String) secondary_tabLayout.getTabAt(secondary_tabLayout.getSelectedTabPosition()).getTag();
            secondary_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Only the mode changes here; instructions are not refreshed when the
                    // secondary tab changes.
                    Game.currentGame.mode = (String) tab.getTag(); // Récupère la clé et l'enregistre
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else if(Game.currentGame.mnemonic.equals(Game.WORDLE.mnemonic)) {
            // WORDLE uses the same "key,label" format with no language suffix and plain-text
            // labels. It writes subMode instead of mode and refreshes the instructions on each
            // change.
            dialog.findViewById(R.id.secondary_mode_layout).setVisibility(View.VISIBLE);
            Log.e("GameParameters", "GameParameters: " + Game.currentGame.subMode);
            Log.e("GameParameters", "GameParameters: " + Game.currentGame.mnemonic);
            sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.getString("lang_alter", "");
            Log.e("GameParameters", "GameParameters: _secondary_game_mode  : " + mnemonic + "_secondary_game_mode");
            int resourceIdSecondary = resources.getIdentifier(mnemonic + "_secondary_game_mode", "string", this.getPackageName());
            if (resourceIdSecondary != 0) {
                String modes = getResources().getString(resourceIdSecondary);
                String[] modeList = modes.split(";");
                for (String item : modeList) {
                    String[] modeParts = item.split(",");
                    String key = modeParts[0];
                    String value = modeParts[1];

                    Log.i(TAG, "item :" + item);

                    TabLayout.Tab newTab = secondary_tabLayout.newTab();
                    newTab.setText(value);
                    newTab.setTag(key);
                    secondary_tabLayout.addTab(newTab);
                }
            }

            Log.e("GameParameters", "GameParameters: " + secondary_tabLayout);
            Game.currentGame.subMode = (String) secondary_tabLayout.getTabAt(secondary_tabLayout.getSelectedTabPosition()).getTag();
            secondary_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Game.currentGame.subMode = (String) tab.getTag();
                    initInstructions();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        else {
            // Every other game hides the secondary row.
            dialog.findViewById(R.id.secondary_mode_layout).setVisibility(View.GONE);
        }


    }

    /**
     * Fills up to three instruction slots from Instruction.getInstructions for the current game
     * and level, then hides the slots left over. For example, two instructions show slots 0 and 1
     * and hide slot 2. The layout has only three slots, so more than three instructions would
     * overrun the arrays.
     */
    public void initInstructions() {
        Log.i(TAG + "_Papy", "initInstructions");

        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());
        ViewGroup generalLayout = dialog.findViewById(R.id.instruction_general_layout);
        LayoutTransition layoutTransition = generalLayout.getLayoutTransition();
        // CHANGING animates the general layout as slots grow or shrink. This needs the layout to
        // carry a LayoutTransition, or getLayoutTransition returns null.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.setAnimateParentHierarchy(false);

        TextView[] instructions = new TextView[3];
        ImageView[] imageView = new ImageView[3];
        LinearLayout[] layouts = new LinearLayout[3];
        int[] textId = {R.id.instruction1, R.id.instruction2, R.id.instruction3};
        int[] imageId = {R.id.instruction_image1, R.id.instruction_image2, R.id.instruction_image3};
        int[] layoutId = {R.id.instruction_layout1, R.id.instruction_layout2, R.id.instruction_layout3};

        for (int i = 0; i < 3; i++) {
            instructions[i] = dialog.findViewById(textId[i]);
            if (isDeviceATablet){
                instructions[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp28));
            }
            imageView[i] = dialog.findViewById(imageId[i]);
            layouts[i] = dialog.findViewById(layoutId[i]);
        }


        Instruction[] instructionsList = Instruction.getInstructions(this, Game.currentGame, Game.currentGame.level);
        int j = 0;
        for (int n = instructionsList.length; j < n; j++) {
            Instruction i = instructionsList[j];
            layouts[j].setVisibility(View.VISIBLE);
            instructions[j].setText(i.text);
            // Image id 0 means no image, and the view is cleared so no picture stays from an
            // earlier mode or level.
            if (i.image != 0) {
                imageLoader.loadImageSource(i.image, imageView[j]);
            } else {
                imageView[j].setImageDrawable(null);
            }
        }

        // Hides each remaining slot with an animated transition of the sheet.
        while (j < 3) {
            TransitionManager.beginDelayedTransition(Objects.requireNonNull((ViewGroup) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
            layouts[j].setVisibility(View.GONE);
            j++;
        }

    }
    /**
     * Adds easy, medium and hard tabs, mapped by position to levels 1, 2 and 3, and selects the
     * tab for the current level. A level of 0 counts as not set and becomes easy.
     */
    private void initLevel() {
        TabLayout tabLayout_difficulty = dialog.findViewById(R.id.tabLayout_difficulty);
        StimartTextView difficulty_label = dialog.findViewById(R.id.difficulty_label);
        if (isDeviceATablet){
            difficulty_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp25));
        }

        String[] difficultyLevels = new String[]{
                this.getApplicationContext().getString(R.string.easy),
                this.getApplicationContext().getString(R.string.medium),
                this.getApplicationContext().getString(R.string.hard)
        };

        // Si le niveau de difficulté n'est pas défini, définir sur facile
        if (Game.currentGame.level == 0) {
            Game.currentGame.level = 1;
        }

        for (String level : difficultyLevels) {
            TabLayout.Tab tab = tabLayout_difficulty.newTab().setText(level);
            tabLayout_difficulty.addTab(tab);
        }

        // Ajouter des séparateurs entre les onglets
        View tabLayoutChild = tabLayout_difficulty.getChildAt(0);
        if (tabLayoutChild instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) tabLayoutChild;
            layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getResources().getColor(R.color.separator));
            gd.setSize(2, 1); // width and height of the divider
            layout.setDividerPadding(10); // Set padding for the divider
            layout.setDividerDrawable(gd); // Set the divider drawable
        }

        removeTabTooltip(tabLayout_difficulty);
        tabLayout_difficulty.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                removeTabTooltip(tabLayout_difficulty);
                Game.currentGame.level = 0; // Réinitialiser le niveau avant de le définir pour l'onglet actuel

                int position = tab.getPosition();
                Game.currentGame.level = position + 1; // Le niveau commence à 1, donc ajouter 1 à la position

                // Mettre à jour les instructions selon le niveau sélectionné
                initInstructions();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Pas besoin de traitement ici
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Pas besoin de traitement ici
            }
        });

        // Level 1 gives easy, 2 gives medium, and any other value gives hard. Easy was already
        // selected automatically, so choosing it here is a reselection and triggers no callback.
        String difficultyText = Game.currentGame.level == 1 ? difficultyLevels[0] : (Game.currentGame.level == 2 ? difficultyLevels[1] : difficultyLevels[2]);
        selectTabByText(tabLayout_difficulty, difficultyText);
        dialog.findViewById(R.id.difficulty_layout).setVisibility(View.VISIBLE);


    }



    /**
     * BottomSheetProvider is assigned to a BottomSheetDialog field, so it is a subclass; it
     * inflates dialog_game_parameters with dialog_root as the root.
     */
    public void initBottomSheet() {
        dialog = new BottomSheetProvider(this, R.layout.dialog_game_parameters, R.id.dialog_root,BottomSheetDisplayType.DEFAULT_DISPLAYING);
        NestedScrollView mainView = dialog.findViewById(R.id.scrollview_game_parameters);
        // While a finger is down the sheet cannot be dragged, so scrolling the content does not
        // pull the sheet down; lifting the finger makes it draggable again. Returning false leaves
        // the touch to the scroll view.
        mainView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dialog.getBehavior().setDraggable(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                dialog.getBehavior().setDraggable(true);
            }
            return false;
        });
        // Every way of closing the sheet (return button, swipe, back) ends this activity.
        dialog.setOnDismissListener(view -> finish());

        dialog.show();
    }

    /**
     * Fills the information text, then shows the label that toggles the information panel. Each
     * tap swaps the panel's visibility and switches the label between the more-info and hide-info
     * strings.
     */
    public void initMoreInfo() {
        updateMoreInfo();
        StimartTextView infoLabelId = dialog.findViewById(R.id.infos_label);
        StimartTextView infoTextId = dialog.findViewById(R.id.text_more_infos);

        if (isDeviceATablet){
            infoLabelId.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp22));
            infoTextId.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp22));
        }
        TransitionManager.beginDelayedTransition(Objects.requireNonNull((ViewGroup) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        infoLabelId.setVisibility(View.VISIBLE);


        infoLabelId.setOnClickListener(view -> {
            TransitionManager.beginDelayedTransition(Objects.requireNonNull((ViewGroup) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)));

            LinearLayout infoLayoutId = dialog.findViewById(R.id.layout_more_infos);
            if (infoLayoutId.getVisibility() == View.VISIBLE) {
                infoLayoutId.setVisibility(View.GONE);
                StimartTextView infoLabelId1 = dialog.findViewById(R.id.infos_label);
                infoLabelId1.setText(R.string.more_info);
            } else {
                infoLayoutId.setVisibility(View.VISIBLE);
                StimartTextView infoLabelId1 = dialog.findViewById(R.id.infos_label);
                infoLabelId1.setText(R.string.hide_info);
            }
        });
    }

    /**
     * The description string is "<mode>_game_description_<mnemonic>" in lower case: mode "Solo"
     * with mnemonic "ABC" looks up "solo_game_description_abc". The image
     * "description_mode_<mnemonic>_image" depends on the game only, not the mode.
     */
    private void updateMoreInfo() {
        Resources resources = getResources();
        String resourceName1 = (Game.currentGame.mode + "_game_description_"+Game.currentGame.mnemonic).toLowerCase();
        int descriptionId = resources.getIdentifier(resourceName1, "string", this.getPackageName());
        String resourceName = "description_mode_" + (Game.currentGame.mnemonic).toLowerCase() + "_image";
        int imageId = resources.getIdentifier(resourceName.toLowerCase(), "drawable", this.getPackageName());
        TransitionManager.beginDelayedTransition(Objects.requireNonNull((ViewGroup) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        StimartTextView infoTextId = dialog.findViewById(R.id.text_more_infos);
        infoTextId.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp30));
        ImageView imageViewId = dialog.findViewById(R.id.image_more_infos);
        // setText with id 0 throws Resources.NotFoundException, so every mode of a listed game
        // needs a description string.
        infoTextId.setText(descriptionId);
        if (imageViewId != null) {
            imageViewId.setImageResource(imageId);
        }
    }
    /**
     * Clears the tooltip on each tab view now in the layout. It runs after tabs are built and
     * again on each selection in the same layout; requireNonNull cannot fail, since every index is
     * within getTabCount.
     */
    private void removeTabTooltip(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TooltipCompat.setTooltipText(Objects.requireNonNull(tabLayout.getTabAt(i)).view, null);
        }

    }



}
