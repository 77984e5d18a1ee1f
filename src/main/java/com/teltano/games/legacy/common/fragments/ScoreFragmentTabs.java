/*
 * Shows a person's game results as one of three panels: a general-statistics panel, a per-game
 * score list, or a cognitive-functions panel. onCreate reads an optional game mnemonic from the
 * intent, loads the account and the current person's id, builds the tab list, and then wires the
 * views in initializeView. All state is held in fields: tabsGame, currentPosition, selectGame,
 * filterGames, filterDays and lastDate. Each click or radio listener updates that state and then
 * calls reloadContentView, which picks the panel to show. initializeGamesList must run before
 * initializeView, because both the position lookup and the first render index into tabsGame.
 */
package com.teltano.games.legacy.common.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.adapters.ScoreGameListAdapter;
import com.teltano.games.legacy.common.adapters.ScoreListAdapter;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.ResultElement;
import com.teltano.games.legacy.common.utils.CognitiveFunctionsForGameView;
import com.teltano.games.legacy.common.utils.GeneralStatsView;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.RoundImageTextView;
import com.brimevel.account.Account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

public class ScoreFragmentTabs extends FragmentActivity {
    private static final String TAG = ScoreFragmentTabs.class.getSimpleName();

    public static final String GENERAL_STATS = "general_stats";
    /**
     * Static, so every instance of this activity shares one list. initializeGamesList clears and
     * refills it with lowercased names, and index 0 is always GENERAL_STATS.
     */
    private static ArrayList<String> tabsGame = new ArrayList<>();
    private List<ResultElement> resultElements;
    private ScoreListAdapter adapter;
    private ExtractorGames extractor;
    /**
     * Index into tabsGame of the highlighted tab. Index 0 means the general-statistics tab.
     */
    private int currentPosition = 0;
    private TextView titleScore;
    private ImageView pseudo;
    private boolean showCognitiveFunction = false;

    // Game selection view's components
    private RecyclerView listGameScore;
    private ScoreGameListAdapter gameAdapter;
    /**
     * Passed to every extractor query in reloadListView. initializeView sets it to true before the
     * first render.
     */
    private boolean onlyCompletedGames;
    private RoundImageTextView cognitiveFunctionButton;

    /**
     * Decides which resource arrays initializeGamesList adds after GENERAL_STATS: THINKS adds
     * visible_game_list, MOVES adds break_time_categories, and ALL adds both in that order.
     */
    public enum FilterGames {
        ALL("all"),
        THINKS("thinks"),
        MOVES("moves");

        private final String value;
        FilterGames(String jsonValue) {
            value = jsonValue;
        }
        public String getValue() {
            return value;
        }
    }
    /**
     * The value is the number of days to look back. The listener turns 0 into a null lastDate,
     * meaning no date limit.
     */
    public enum FilterDays {
        ALL(0),
        LAST_30(30),
        LAST_7(7);

        private final int value;
        FilterDays(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
    FilterGames filterGames = FilterGames.ALL;
    FilterDays filterDays = FilterDays.ALL;


    private View gameScoresLayout;
    private View noDataGamesLayout;
    private TextView noDataGamesButton;
    private ImageView noDataGamesImage;
    private RecyclerView recyclerViewScore;
    private GeneralStatsView generalStatsView;
    private CognitiveFunctionsForGameView cognitiveFunctionsForGameView;

    private ImageView quitButton;

    //==========
    // CONTEXT PARAMS
    //=========
    Account account;
    /**
     * Copied once from Person.currentPerson in onCreate. Every query and panel in this class
     * filters by it.
     */
    int personId;

    Game selectGame;
    String gameMnemoIntent;
    /**
     * Cutoff date as a "yyyy-MM-dd" string, or null for all days. It is passed unchanged to the
     * extractor, the general stats view and the cognitive-functions view.
     */
    String lastDate;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the content is already set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fragment_score_tabs);

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // Lowercased so it can match the lowercased names in tabsGame inside
            // getCurrentPositionGame.
            gameMnemoIntent = intentExtras.getString("game_mnemo").toLowerCase();
        }

        titleScore = (TextView) findViewById(R.id.title);
        pseudo = findViewById(R.id.pseudo);
        listGameScore = findViewById(R.id.game_list);
        quitButton = findViewById(R.id.quitButton);

        gameScoresLayout = findViewById(R.id.game_scores_layout);
        noDataGamesButton = findViewById(R.id.no_data_games_button);
        noDataGamesLayout = findViewById(R.id.no_data_games_layout);
        noDataGamesImage = findViewById(R.id.no_games_image);

        generalStatsView = findViewById(R.id.general_stats);
        cognitiveFunctionButton = findViewById(R.id.cognitive_function_button);
        cognitiveFunctionsForGameView = findViewById(R.id.cognitive_function_for_game);

        extractor = new ExtractorGames(this);
        // The next lines dereference both account and Person.currentPerson, so a current person
        // must already be set when this activity starts.
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(this));
        Log.e(TAG+"ZZ", "onCreate: "+account.getUserId()+" "+Person.currentPerson.isAnimator());
        Log.e(TAG+"ZZ", "onCreate: "+account.getFirstName()+" "+Person.currentPerson.isAnimator());
        personId = Person.currentPerson.getId();
        Log.e(TAG+"ZZ", "onCreate: "+personId+" "+Person.currentPerson.isAnimator());
        // The tab list has to exist before initializeView builds the adapter and computes the
        // starting position.
        initializeGamesList();
        initializeView();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Rebuilds the tab list from filterGames. Example: with THINKS the list becomes general_stats
     * followed by each visible_game_list entry in lowercase, and break_time_categories is left
     * out.
     */
    protected void initializeGamesList() {
        ArrayList<String> tabsAll = new ArrayList<>();
        tabsGame.clear();

        tabsAll.add(GENERAL_STATS);
        if (filterGames == FilterGames.ALL || filterGames == FilterGames.THINKS) {
            Collections.addAll(tabsAll, getResources().getStringArray(R.array.visible_game_list));
        }
        if (filterGames == FilterGames.ALL || filterGames == FilterGames.MOVES) {
            Collections.addAll(tabsAll, getResources().getStringArray(R.array.break_time_categories));
        }


        for (String tab: tabsAll) {
            tabsGame.add(tab.toLowerCase());
        }

    }

    /**
     * Linear search with Objects.equals, so a null name is allowed. A null or unknown name returns
     * 0, which falls back to the general-statistics tab.
     */
    private int getCurrentPositionGame(String gameName) {

        for (int index=0; index < tabsGame.size(); index++) {
            if (Objects.equals(gameName, tabsGame.get(index))) {
                return index;
            }
        }
        return 0;
    }

    public void initializeView() {
        gameAdapter = new ScoreGameListAdapter(this, tabsGame);

        String mnemoGameSelected;
        // The intent's mnemonic takes priority over Game.currentGame. selectGame and the highlighted
        // item are set here whenever either one supplied a mnemonic.
        if (gameMnemoIntent!=null) {
            mnemoGameSelected = gameMnemoIntent;
        } else if (Game.currentGame != null) {
            mnemoGameSelected = Game.currentGame.mnemonic;
        } else {
            mnemoGameSelected = null;
        }
        // A mnemonic that is not in the list yields 0. The general tab is then highlighted and
        // selectGame is looked up from the name "general_stats".
        currentPosition = getCurrentPositionGame(mnemoGameSelected);
        if (mnemoGameSelected!=null) {
            gameAdapter.selectItem(currentPosition);
            // When the tab name maps to no Game (break-time categories, for example), the
            // BREAK_TIME game is used. reloadListView then passes the tab name as an extra filter.
            selectGame = Game.getGameByMnemo(tabsGame.get(currentPosition));
            if (selectGame == null) {
                selectGame = Game.getGameByMnemo("BREAK_TIME");
            }
        }

        // Each item click updates the same state as the startup selection, re-renders the panel,
        // and scrolls the chosen tab into view.
        gameAdapter.setOnItemClickListener((position) -> {
            currentPosition = position;
            gameAdapter.selectItem(currentPosition);
            selectGame = Game.getGameByMnemo(tabsGame.get(currentPosition));
            if (selectGame == null) {
                selectGame = Game.getGameByMnemo("BREAK_TIME");
            }
            reloadContentView();
            listGameScore.smoothScrollToPosition(position);
        });
        listGameScore.setAdapter(gameAdapter);
        listGameScore.setLayoutManager(new LinearLayoutManager(this));

        // Must be set before reloadContentView, because reloadListView reads it for its queries.
        onlyCompletedGames = true;
        // Assigned before the first render, because reloadListView uses this view when the
        // starting tab is a game.
        recyclerViewScore = (RecyclerView) findViewById(R.id.scores_list);

        // First render, with filterGames ALL, no lastDate and the cognitive toggle off.
        reloadContentView();

        RadioGroup rgFilterGame = findViewById(R.id.filter_games_radio_group);
        // After resetting to index 0, the listener rebuilds tabsGame for the new filter, hands it
        // to the adapter and re-renders. An unrecognised id still rebuilds the list, using the
        // unchanged filterGames.
        rgFilterGame.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.filter_games_all) {
                selectGeneralStatistics();
                filterGames = FilterGames.ALL;
            } else if (checkedId == R.id.filter_games_thinks) {
                // Every filter first jumps back to position 0, because the rebuilt list can be
                // shorter than the current index or name another tab there. Index 0 is
                // GENERAL_STATS in every list, so it is always valid.
                selectGeneralStatistics();
                filterGames = FilterGames.THINKS;
            } else if (checkedId == R.id.filter_games_moves) {
                selectGeneralStatistics();
                filterGames = FilterGames.MOVES;
            }
            initializeGamesList();
            gameAdapter.setData(tabsGame);
            reloadContentView();
        });

        // The listener is registered above, so this check() call reaches it when the thinks button
        // was not already checked. That narrows the tabs to thinking games and re-renders.
        if (!getResources().getBoolean(R.bool.has_break_time)) {
            findViewById(R.id.game_filter_layout).setVisibility(View.GONE);
            rgFilterGame.check(R.id.filter_games_thinks);
        }

        // Choose nb of days from which to aggregate results
        RadioGroup rgFilterDays = findViewById(R.id.filter_days_radio_group);
        rgFilterDays.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.filter_days_all) {
                filterDays = FilterDays.ALL;
            } else if (checkedId == R.id.filter_days_30) {
                filterDays = FilterDays.LAST_30;
            } else if (checkedId == R.id.filter_days_7) {
                filterDays = FilterDays.LAST_7;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            // Adding a negative amount to DAY_OF_WEEK moves the calendar back that many days.
            // Example: LAST_30 gives the date 30 days before now, and ALL adds 0.
            c.add(Calendar.DAY_OF_WEEK, -filterDays.getValue());
            // A value of 0 (ALL) clears the cutoff, so the queries return results of any date.
            lastDate = filterDays.value > 0 ? sdf.format(c.getTime()) : null;

            reloadContentView();
        });

        // The button appears only when the app resource enables cognitive functions. Otherwise
        // showCognitiveFunction stays false.
        if (getResources().getBoolean(R.bool.app_has_cognitive_functions)) {
            cognitiveFunctionButton.setVisibility(View.VISIBLE);
            cognitiveFunctionButton.configure(
                    R.drawable.brain_workout,
                    getString(R.string.cognitive_functions),
                    getResources().getColor(R.color.menu_background_dark)
            );
            cognitiveFunctionButton.setOnClickListener(v -> {
                // The toggle takes priority over the selected tab in reloadContentView. The tab is
                // kept, so switching the toggle off returns to it.
                showCognitiveFunction = !showCognitiveFunction;
                reloadContentView();
            });
            cognitiveFunctionButton.getTextView().setTextColor(getResources().getColor(R.color.black));
        }

        quitButton.setOnClickListener(v -> {onBackPressed();});
    }

    private void selectGeneralStatistics() {
        currentPosition = 0;
        gameAdapter.selectItem(currentPosition);
        selectGame = Game.getGameByMnemo(tabsGame.get(currentPosition));
    }

    /**
     * Chooses one of three panels in priority order: cognitive toggle, then the general tab, then
     * the per-game list. Each branch makes one view visible and hides the other two.
     */
    public void reloadContentView() {
        String tabGameName = tabsGame.get(currentPosition);
        if (showCognitiveFunction) {
            Log.e(TAG, "showCognitiveFunction");
            cognitiveFunctionsForGameView.setVisibility(View.VISIBLE);
            generalStatsView.setVisibility(View.GONE);
            gameScoresLayout.setVisibility(View.GONE);
            reloadCognitiveFunction();
        }else if (tabGameName.equals(GENERAL_STATS)) {
            reloadGeneralStats();
            generalStatsView.setVisibility(View.VISIBLE);
            gameScoresLayout.setVisibility(View.GONE);
            cognitiveFunctionsForGameView.setVisibility(View.GONE);
        } else {
            Log.e(TAG, "TRACK BUG 1");
            reloadListView();
            generalStatsView.setVisibility(View.GONE);
            gameScoresLayout.setVisibility(View.VISIBLE);
            cognitiveFunctionsForGameView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the extractor, reads the person map and the results, and closes it before updating the
     * UI. The titles look up a string resource named "title_game_" plus the tab name, so each tab
     * needs a matching resource.
     */
    public void reloadListView() {
        Log.e(TAG, "TRACK BUG 2");
        // The extractor takes an array of game ids, and here it holds only the selected game's
        // number.
        int[] gameIds = new int[1];
        gameIds[0] = selectGame.gameNumber;

        extractor.open();

        Hashtable<Integer, Person> persons = null;
        // For home accounts and animators, results are labelled with each person's name, so all
        // persons are loaded into a map keyed by id.
        if (account.isHome() || Person.currentPerson.isAnimator()) {
            pseudo.setVisibility(View.VISIBLE);
            titleScore.setText(getResources().getString(R.string.your_scores,
                    getResources().getString(
                            getResources().getIdentifier("title_game_" + tabsGame.get(currentPosition),
                                    "string", getPackageName()))));

            Person[] personsList = extractor.getPersons(null);
            // With no persons the map stays null and the loop runs zero times, so addResultInList
            // leaves names and icons empty.
            if (personsList.length > 0) {
                persons = new Hashtable<>();
            }
            for (Person person: personsList) {
                persons.put(person.getId(), person);
            }
        } else {
            Log.e(TAG, "TRACK BUG 3");
            pseudo.setVisibility(View.GONE);
            titleScore.setText(getResources().getString(R.string.your_scores_of,
                    Person.currentPerson.getFirstName(), getResources().getString(getResources().getIdentifier("title_game_" + tabsGame.get(currentPosition), "string", getPackageName()))));
        }

        Result[] results;
        // Break-time results go through the overload that also receives the tab name (the
        // category). Difficulty and score headers are hidden for them.
        if (selectGame == Game.BREAK_TIME) {
            results = extractor.getResults(gameIds, tabsGame.get(currentPosition), personId, onlyCompletedGames, lastDate);
            findViewById(R.id.difficulty).setVisibility(View.GONE);
            findViewById(R.id.score).setVisibility(View.GONE);

        } else {
            Log.e(TAG, "TRACK BUG 4");
            results = extractor.getResults(gameIds, personId, onlyCompletedGames, lastDate);
            findViewById(R.id.difficulty).setVisibility(View.VISIBLE);
            findViewById(R.id.score).setVisibility(View.VISIBLE);
        }
        extractor.close();

        // A null or empty result set shows the no-data panel. Its button resets the current game's
        // parameters, if any, and then launches the game named by the tab.
        if (results == null || results.length == 0) {
            Log.e(TAG, "TRACK BUG 5");
            recyclerViewScore.setVisibility(View.GONE);
            findViewById(R.id.header).setVisibility(View.GONE);
            noDataGamesLayout.setVisibility(View.VISIBLE);
            noDataGamesButton.setText(getString(
                    R.string.play_at,
                    getString(
                            getResources().getIdentifier(
                                    "title_game_" + tabsGame.get(currentPosition), "string", getPackageName()))));
            noDataGamesButton.setOnClickListener(v -> {
                                if (Game.currentGame != null) {
                                    Game.currentGame.resetParameters();
                                }
                                Tools.launchGame(this, tabsGame.get(currentPosition));
            });

            if (selectGame == Game.BREAK_TIME) {
                noDataGamesImage.setImageResource(R.drawable.break_coach);
            } else {
                noDataGamesImage.setImageResource(R.drawable.coach);
            }

        } else {
            Log.e(TAG, "TRACK BUG 6");
            recyclerViewScore.setVisibility(View.VISIBLE);
            findViewById(R.id.header).setVisibility(View.VISIBLE);

            noDataGamesLayout.setVisibility(View.GONE);

            // The list is created once and then cleared on each reload, so rows from an earlier
            // tab or filter do not pile up.
            if (resultElements == null) {
                resultElements = new ArrayList<>();
            } else {
                resultElements.clear();
            }
            for (Result result : results) {
                Log.e(TAG, "TRACK BUG 7 : "+result.getScore());
                addResultInList(result, persons);
            }
            // The adapter and layout manager are attached once. Later reloads pass the refreshed
            // list and game to refreshListResults instead.
            if (adapter == null) {
                Log.e(TAG, "TRACK BUG 8 : "+resultElements+" "+selectGame);
                adapter = new ScoreListAdapter(ScoreFragmentTabs.this, resultElements, selectGame);
                LinearLayoutManager mScoreLayoutManager;
                mScoreLayoutManager = new LinearLayoutManager(ScoreFragmentTabs.this, LinearLayoutManager.VERTICAL, false);
                recyclerViewScore.setLayoutManager(mScoreLayoutManager);
                recyclerViewScore.setAdapter(adapter);
            } else {
                Log.e(TAG, "TRACK BUG 9");
                adapter.refreshListResults(resultElements, selectGame);
            }
        }
    }

    /**
     * Loads statistics with the same person, game filter and date cutoff as the list. In this
     * panel the pseudo view is hidden for home and animator accounts but shown for others, the
     * reverse of reloadListView.
     */
    private void reloadGeneralStats() {
        generalStatsView.loadData(personId, filterGames, lastDate);
        if (account.isHome() || Person.currentPerson.isAnimator()) {
            pseudo.setVisibility(View.GONE);
            titleScore.setText(getResources().getString(R.string.general_stats_title));
        } else {
            pseudo.setVisibility(View.VISIBLE);
            titleScore.setText(getResources().getString(R.string.general_stats_of_title, Person.currentPerson.getFirstName()));
        }
    }

    /**
     * On the general tab the title depends on the account type. On a game tab it names that game
     * through its "title_game_" resource, and the panel is configured with the tab name.
     */
    private void reloadCognitiveFunction() {
        if (tabsGame.get(currentPosition).equals(GENERAL_STATS)) {
            if (account.isHome() || Person.currentPerson.isAnimator()) {
                titleScore.setText(getString(R.string.cognitive_work));
            } else {
                titleScore.setText(getString(R.string.cognitive_work_by, Person.currentPerson.getFirstName()));
            }
        } else {
            titleScore.setText(getResources().getString(R.string.cognitive_work_for,
                    getResources().getString(getResources().getIdentifier("title_game_" + tabsGame.get(currentPosition), "string", getPackageName()))));
        }
        cognitiveFunctionsForGameView.configure(personId, lastDate, filterGames, tabsGame.get(currentPosition));
    }

    /**
     * Turns one Result into a row and appends it to resultElements, which reloadListView creates
     * beforehand. When a persons map is given, the result's person id must be in it, because the
     * looked-up person is dereferenced.
     */
    public void addResultInList(Result result, Hashtable<Integer, Person> persons) {
        String personName = null;
        String personIconResourceIdentifier = null;
        if (persons != null) {
            Person person = persons.get(result.getPersonId());

            personName = person.getNameAndFirstname(getApplicationContext());
            if (person.hasIcon()) {
                personIconResourceIdentifier = person.getIconResourceName();
            }
        }

        Date d = result.getCreationDate();
        // "d MMM" prints the day number followed by the short month name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
        ResultElement tmp = new ResultElement( sdf.format(d),
                        personName,
                        personIconResourceIdentifier,
                        result.getScore().getNbPoints(),
                        (int) result.getScore().getDuration(),
                        result.getLevel());

        resultElements.add(tmp);
    }
}
