/*
 * Runs the shared life cycle of a single game screen, from the first check that play is allowed to
 * the recording of the result. onCreate first asks isAuthorized whether play may go on, then sets
 * the orientation, score objects, challenge mode and end sounds; a subclass then builds its board
 * and calls startGame for the optional countdown and round counter. resumeGame and pauseGame start
 * and stop a once-per-second tick that adds to time, which becomes the recorded duration. At the
 * end, showDialogsAndSendResult calls gameOver, which computes the score, stores it locally, sends
 * it to the server or syncs, and shows the end dialog built from scoreInfo. The code reads and
 * writes shared static state: Game.currentGame, Person.currentPerson, the screen size fields and
 * the trophy notification lists.
 */
package com.teltano.games.legacy.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.dao.SaveCurrentGameTask;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameSelector;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.common.models.ScoreManager;
import com.teltano.games.legacy.common.models.ScoreManagerFactory;
import com.teltano.games.legacy.common.models.ScoreParams;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.server.GenericServerRequestAsyncTask;
import com.teltano.games.legacy.common.server.SynchronizationData;
import com.teltano.games.legacy.common.utils.CognitiveFunctionManager;
import com.teltano.games.legacy.common.utils.CognitiveFunctionsForGameView;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.games.legacy.common.utils.GamePlayHistoryView;
import com.teltano.games.legacy.common.utils.ScoreView;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.App;
import com.teltano.stimart.GlobalObserverType;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.models.ScreenSize;
import com.teltano.stimart.utils.AutoResizeTextView;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.account.Account;
import com.brimevel.account.SubscriptionFragment;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.ErrorCodeInterface;
import com.brimevel.platform.GenericServerResponseInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.VisitModeInterface;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.SubscriptionTask;
import com.brimevel.platform.server.SynchronizationTask;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.QuitButton;
import com.brimevel.utils.MediaPlayerManager;
import com.brimevel.utils.TextToSpeechManager;
import com.github.jinatonic.confetti.CommonConfetti;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for every game screen, and the listener for subscription, visit mode, error code,
 * synchronization and server request callbacks. Subclasses supply initialize and may override
 * hooks such as calcPerformance, gameDescriptionToSave, restartGame, twoPlayersScore and
 * endOfTimer.
 */
public abstract class GameActivity extends Activity implements SubscriptionInterface, ErrorCodeInterface, VisitModeInterface, SynchroFinishInterface,
        GenericServerRequestAsyncTaskInterface, GenericServerResponseInterface {

    /**
     * Holds the texts of the end-of-game score dialog. gameScoreInformation fills it, and
     * ScoreView and DialogManager display it. scoreTitle becomes the dialog title.
     */
    public static class ScoreInformation {
        public String scoreTitle;
        public String scoreMessage;
        // this value will be at the top as main score
	    public String scoreString;

	    /**
	     * The two performance texts come from createDefaultScoreInformation or from the game
	     * behavior; see the note there on which slot holds which value.
	     */
	    public String currentPerformanceString;
	    public String bestPerformanceString;
	    public boolean isTimeBased;
	    public boolean bestPerf;

	    // these lists are filled from the grade and optional columns configuration
        public ArrayList<Pair<String, String>> gradeInformation = new ArrayList<>();
        public ArrayList<Pair<String, String>> moreInformation = new ArrayList<>();

	    /**
	     * Copies each argument into the field of the same role; isBestPerf is stored in bestPerf.
	     */
	    public ScoreInformation(String scoreTitle, String scoreMessage, String scoreString, String currentPerformanceString,
                                String bestPerformanceString, boolean isTimeBased, boolean isBestPerf) {
	    	this.scoreTitle = scoreTitle;
    		this.scoreMessage = scoreMessage;
    		this.scoreString = scoreString;
    		this.currentPerformanceString = currentPerformanceString;
    		this.bestPerformanceString = bestPerformanceString;
    		this.isTimeBased = isTimeBased;
    		this.bestPerf = isBestPerf;
    	}

        @Override
        public String toString() {
            // Produces a pipe-separated dump of the scalar fields for logging; the two lists are
            // left out.
            return scoreTitle + " | " + scoreMessage + " | " + scoreString + " | " +
                    currentPerformanceString + " | " + bestPerformanceString + " | "+ isTimeBased + " | "+ bestPerf;
        }

        /**
         * Each call appends one title and value pair, so insertion order is display order and
         * duplicate titles are kept.
         */
        public void addGradeInformation(String var, String val) {
            this.gradeInformation.add(new Pair<>(var, val));
        }

        public void addOptionalInformation(String var, String val) {
            this.moreInformation.add(new Pair<>(var, val));
        }
    }

    /**
     * Together with isChallengeMode, useTimer decides whether startGame builds a countdown.
     * showTimer adds the on-screen seconds display.
     */
    protected boolean useTimer;
    protected boolean showTimer;

    /**
     * Only tested for null by saveCurrentGame, and created by resumeGame, so saving works only
     * after the game has been resumed once.
     */
    protected Chronometer chronometer;

    /**
     * Countdown built by startGame; pauseGame pauses it and resumeGame restarts it when it is
     * paused but still active.
     */
    public CountDownTimerPausable countDownTimer;

    /**
     * Dialog kinds handled by showDialogsAndSendResult. DIALOG_TROPHIES has no behavior in that
     * switch.
     */
    public static final int DIALOG_PLAY_AGAIN = 0;
    public static final int DIALOG_QUIT = 1;
    public static final int DIALOG_CUSTOM_END = 2;
    public static final int DIALOG_SAVE = 3; // provide choice between saving and leaving
    public static final int DIALOG_TROPHIES = 4;
    /**
     * Static, and overwritten by getScreenDimensions on each onCreate, so every game instance sees
     * the last measured window size.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /**
     * When false, onPause skips pauseGame and the next onResume skips resumeGame; onResume then
     * sets it back to true, so a single false covers exactly one pause and resume cycle.
     */
    public boolean stopChronoOnPause = true;
    /**
     * Also the tick period of the countdown, so onTick fires about once per interval.
     */
    protected int countDownInterval = 1000; // Time between 2 countdown ticks (ms)

	/** Procedure to be defined in each specific game activity */
	protected abstract void initialize();

	/**
	 * Round number shown on the counter. It starts at 1 and is raised only by nextRoundGame.
	 */
	protected int currentChallengeRound = 1;

	/**
	 * Elapsed play time in milliseconds, raised by 1000 on each tick of the resumeGame handler and
	 * written into the score and into saved games.
	 */
	protected long time = 0;
	/**
	 * Milliseconds left on the countdown, updated on each tick. startGame seeds it with the full
	 * duration.
	 */
	protected long timeRemaining = 0;
	protected TextView timerTV;
	/** Round counter shown by startGame when the game has a "<mnemonic>_background_counter" drawable. */
	protected AutoResizeTextView counterTV;
	/** Prefix of the round counter text. */
	protected String progression;

	/**
	 * Total round count shown after the slash on the round counter.
	 */
	protected int nbChallenges;
	/**
	 * Right and wrong answer counts; calculScore copies both into gameScore and gameParams.
	 */
	protected int nbRightAnswers;
	protected int nbWrongAnswers;
	protected Score gameScore;
	protected ScoreParams gameParams;
    /**
     * Result row built by sendGameResult; the synchroResult success callback passes it back to
     * SynchronizationData together with the server reply.
     */
    private Result gameResult;
    /**
     * Local row id of the result. A value of 0 makes sendGameResult insert a new row, and any
     * other value makes it update that row.
     */
    protected int gameResultId;
	/**
	 * When non-null, subscription outcomes and errors are reported to it through
	 * onSuccessOrFailure.
	 */
	SubscriptionFragment dialogSubscribe;
	/**
	 * Set when an end dialog is shown; once true, resumeGame no longer restarts the tick or the
	 * countdown.
	 */
	protected boolean isGameOver;
	/**
	 * Stopped by the custom end dialog buttons when non-null.
	 */
	protected MediaPlayer mp;
	protected boolean gameHasHistory;
	protected boolean gameHasTrophy;
	protected boolean appHasTrophy;
	protected boolean gameWithPerformance;
	protected String gameMode;
	/**
	 * Guards gameOver so the score is computed and stored once per game even if several end paths
	 * call it.
	 */
	protected boolean scoreHasBeenRecorded;
	protected ColorizableButton audioDescriptionButton;
	protected QuitButton buttonQuit;
	protected Button continueButton;
	protected SharedPreferences sharedPrefs;
	/**
	 * Latest delay thread and its handler, kept so onDestroy can interrupt the wait and drop any
	 * pending post.
	 */
	protected Thread threadDelayedDialog;
	protected Handler handlerDelayedDialog;
	private static final String TAG = "GameActivity";
	protected ExtractorGames extractor;
	public ImageLoader imageLoader;
	/**
	 * Set to true when onCreate finishes early because play is blocked, so subclass code run after
	 * super.onCreate can tell it must stop.
	 */
	protected boolean doFinish;
	/**
	 * Optional strategy picked by the game_behavior_class string. When null, the default score
	 * information and no game-over animation are used.
	 */
	protected GameBehaviorInterface gameBehavior;
	/**
	 * Manager of the most recent dialog from showDialogsAndSendResult; the synchroResult callback
	 * retitles its dialog with the duel outcome.
	 */
	private DialogManager dialogManager;

	/**
	 * Try limit in visit mode; isAuthorized multiplies it by 10 for the break time game, so the
	 * default 10 becomes 100.
	 */
	protected static int NB_TRIES_IN_VISIT_MODE = 10;
    // Freemium options
    public static int NB_TRIES_FREEMIUM_TOTAL = 70;
    /**
     * Freemium limits compared with >= in isAuthorized. For example, 20 recorded tries of the
     * current game already reach NB_TRIES_FREEMIUM_PER_GAME.
     */
    public static int NB_TRIES_FREEMIUM_PER_GAME = 20;
    public static int NB_TRIES_FREEMIUM_DAILY = 3;

	/**
	 * Passed unchanged into the default ScoreInformation.
	 */
	protected boolean isTimeBased = false;
	protected boolean bestPerf = false;

	/**
	 * Marker meaning the game has no performance measure; gameScoreInformation then skips the
	 * best-performance lookup.
	 */
	public static int NO_PERFORMANCE_SET = -1;

	/**
	 * Drives the elapsed time tick. resumeGame creates it, and pauseGame clears its callbacks, so
	 * pauseGame relies on resumeGame having run first.
	 */
	private Handler handler;

	/** Global trophy mechanism variables*/
	public static Dialog notificationTrophyDialog;
	/**
	 * Static lists shared by all game screens. The awarded list is sorted and shown by
	 * sortAwardedListAndShow under notificationListLock.
	 */
	public static ArrayList<Trophy> awardedTrophiesToNotify = new ArrayList<>();
	public static ArrayList<Trophy> removedTrophiesToNotify = new ArrayList<>();
	public static ReentrantLock notificationListLock = new ReentrantLock();

	/**
	 * Title and points suffix for the end dialog, computed from the server's duel reply;
	 * scoreTitleSize is set there as well.
	 */
	private String scoreTitleToShow = null;
	private String scorePointToShow = "";
	private float scoreTitleSize;

	/**
	 * Five colors for every confetti effect on this screen.
	 */
	private int[] colors = {
			Color.parseColor("#E35D42"),
			Color.parseColor("#DCD121"),
			Color.parseColor("#82B3FF"),
			Color.parseColor("#8D5DA9"),
			Color.parseColor("#81DF87")
	};

	/**
	 * Read per level in onCreate; when true, startGame builds a countdown even if useTimer is
	 * false.
	 */
	protected boolean isChallengeMode = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Measures the window before anything else, so the static sizes are ready for subclass
		// layout code.
		getScreenDimensions();

        Tools.adjustFontScale(this, getResources().getConfiguration());

        doFinish = false;

	    // Locks the screen to landscape, letting the sensor choose between the two landscape
	    // directions.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// The extractor must exist before isAuthorized, whose try counters all return 0 without
		// it.
		initScoreGamesSaver();

		// Blocks the game if necessary (limit of games reached)
		AppManager.BlockingOrigin isAuthorizedResult = isAuthorized();
		// The total freemium limit being exceeded still allows play when the daily allowance is
		// authorized, so that case continues like AUTHORIZED.
		boolean isTotalLimitButStillAuthorized = isAuthorizedResult.equals(AppManager.BlockingOrigin.FREEMIUM_TOTAL_LIMIT_EXCEEDED_BUT_DAILY_AUTHORIZED);
		// Any other blocking result records why in the shared authorization state, flags the game
		// as blocked and finishes before any game state is built.
		if(!isAuthorizedResult.equals(AppManager.BlockingOrigin.AUTHORIZED) && !isTotalLimitButStillAuthorized){
			Log.e(TAG, "isAuthorizedResult : "+ isAuthorizedResult );
            MainActivity.authorized.setBlockingOrigin(isAuthorizedResult);
            MainActivity.authorized.setHasToBlockGame(true);
			finish();
            doFinish = true;
			return;
		}
        Log.d(TAG, "onCreate: authorized");

		// The behavior class comes from a string resource, so each app build can plug in its own
		// score dialog and animation.
		gameBehavior = GameBehaviorFactory.getGameBehavior(getResources().getString(R.string.game_behavior_class));
        Log.e(TAG, "gameBehavior=> : "+getResources().getString(R.string.game_behavior_class)+" -- "+gameBehavior);

		// Check if the game has an history
		gameHasHistory = Tools.isResourceTrue(this, R.string.play_with_history);
		// Text, poem and break time screens, and any game with a player count other than one, show
		// no play history.
		if (Game.currentGame.mnemonic.equals("TEXTE") || Game.currentGame.mnemonic.equals("POEME")
                || Game.currentGame.mnemonic.equals(Game.BREAK_TIME.mnemonic) || Game.nbPlayer != 1 )
			gameHasHistory = false;

		imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager(this).getPathImages());

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		initSoundEndGame();

		// When the per-game challenge_mode array exists, its entry at level minus one gives the
		// mode; for example, level 2 reads index 1.
		int challengeResourceId = Tools.getIdentifier(this, "string", Game.currentGame.mnemonic.toLowerCase(), "challenge_mode");
		if (challengeResourceId > 0) {
			isChallengeMode = Tools.booleanResourceArray(this, challengeResourceId)[Game.currentGame.level - 1];
		}
        Log.d(TAG, "isChallengeMode : " + isChallengeMode);

		// Counters and score objects are reset on each creation, and the score takes its type from
		// the current game.
		nbRightAnswers = 0;
		nbWrongAnswers = 0;
		gameScore = new Score();
		gameScore.setType(Game.currentGame.scoreType);

		gameParams = new ScoreParams();

		// Both flags start false so the first end path records the score and builds the dialog.
		isGameOver = false;
		scoreHasBeenRecorded = false;

        // Keeps the display awake while the game screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Creates the extractor only once per activity; onResume calls this again, which is a no-op
	 * when it already exists.
	 */
	protected void initScoreGamesSaver() {
		if (extractor == null) {
			extractor = new ExtractorGames(this);
		}
	}

	/**
	 * Puts the quit button in the content view in the game's dark color; a tap goes through
	 * onBackPressed, which opens the quit confirmation.
	 */
	protected void addQuitButton() {
        buttonQuit = QuitButton.add(this, Game.currentGame.colorGameBackgroundDarkId,
                android.R.id.content, 1, v -> onBackPressed());
	}

    /**
     * Same button with position code 2 instead of 1, used to place it on the right.
     */
    protected void addQuitButtonOnRight() {
        buttonQuit = QuitButton.add(this, Game.currentGame.colorGameBackgroundDarkId,
                android.R.id.content, 2, v -> onBackPressed());
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Called on every start, so the quit button is added each time the activity becomes
		// visible.
		addQuitButton();
	}

	/** Procedure to be defined in each specific game activity */
	public void calculScore() {
        // Fills the score with app and score versions, the elapsed time, the game mode and the
        // answer counts; gameOver then hands the score to the score manager.
        gameScore.setVersionName(AppManager.getAppManager().getVersionName());
        gameScore.setVersionCode(AppManager.getAppManager().getVersionCode());
        gameScore.setScoreVersion(ScoreManagerFactory.getScoreVersion());
        gameScore.setTime(time);
        gameScore.setGameMode(gameMode);
		gameScore.setScores(nbRightAnswers, nbWrongAnswers);
        Log.d(TAG, "calculScore : " + gameScore.toString());

        gameParams.setTime(time);
        gameParams.setAnswers(nbRightAnswers, nbWrongAnswers);
        // The challenge count given to the score params is the number of right answers, not
        // nbChallenges.
        gameParams.setNbChallenges(nbRightAnswers);
	}

    protected int calcPerformance() {
	    // The default reports no performance; games that measure one override this with a value
	    // that is compared to the stored best.
	    return NO_PERFORMANCE_SET;
    }

	public Game getCurrentGame() {
		return Game.currentGame;
	}

	/**
	 * Stores the finished score as a Result for the current person and level, then pushes it
	 * online or starts a sync. Without an extractor nothing is stored or sent.
	 */
	public void sendGameResult(Score gameScore) {

		if (extractor == null) {
			return;
		}

		// A score with no duration takes the elapsed time counted by the tick handler.
		if (gameScore.getDuration() == 0) {
			gameScore.setTime(time);
		}

		gameResult = new Result(Person.currentPerson.getId(), Game.currentGame.gameNumber, Game.currentGame.level, gameScore, Game.currentGame.onlineGameId);

		extractor.open();
		// The break time context is read in its own open and close, before the insert or update.
		gameResult.setContext(extractor.getConTextBreakTime(Person.currentPerson.getId(), Game.currentGame.gameNumber));
		extractor.close();

		Log.d(TAG, "DURATION RECORDED : " + gameScore.getDuration());

		extractor.open();
        // The first call inserts and keeps the new row id, so a later call in the same game, such
        // as after a save, updates that row instead of adding another.
        if (gameResultId == 0) {
            // new game
	        Log.d(TAG, "sendGameResult insertResult");
            gameResultId = com.teltano.games.legacy.common.utils.Tools.safeLongToInt(extractor.insertResult(gameResult));
            gameResult.setId(gameResultId);
        } else {
	        Log.d(TAG, "sendGameResult updateResult");
	        extractor.updateResult(gameResultId, gameResult);
        }
        extractor.close();

		// Online duels post the result at once and handle the reply in onAsyncTaskSuccess under
		// the name synchroResult; other games run a full data sync.
		if (Http.isOnline(getApplicationContext())) {
            if (Game.currentGame.onlineMode) {
                try {
                    // parseInt throws NumberFormatException when the profile's server id is not a
                    // number, which the catch below absorbs.
                    gameResult.setPersonServerId(Integer.parseInt(Person.currentPerson.getServerId()));
                    String url = StimartConnectionConstants.urlAddResult(gameResult);
                    new GenericServerRequestAsyncTask(this, "synchroResult", url, extractor, gameResult)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (UnsupportedEncodingException | NumberFormatException e) {
                    // NumberFormatException: the profile has no server id yet.
                    e.printStackTrace();
                }
            } else {
				SynchronizationData synchroData = new SynchronizationData(this, sharedPrefs, "data");
                new SynchronizationTask(this, synchroData, this, sharedPrefs)
                		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
	}

	protected void quitCurrentActivity(String quitMessage) {
		Tools.showToastBackgroundWhite(this, quitMessage);
		finish();
	}

	public void gameOver() {
		// Scores are computed and stored only once, and only for games with fewer than two
		// players.
		if (!scoreHasBeenRecorded && Game.nbPlayer < 2) {
            calculScore();
        	Log.d(TAG, "gameOver: " + gameScore.getGameMode());

            // The score manager chosen for the game mode may rescale the raw score using the level
            // and params; with no manager the raw score is kept.
            ScoreManager scoreManager = Game.currentGame.buildScoreManager(getApplicationContext(), gameScore.getGameMode());
            if (scoreManager != null) {
            	Log.d(TAG, "gameOver: computeScore");
                gameScore = scoreManager.computeScore(gameScore, Game.currentGame.level, gameParams);
            }

			sendGameResult(gameScore);
			scoreHasBeenRecorded = true;
		}

		// The score information is built once and reused by every later dialog.
		if (scoreInfo == null)
			scoreInfo = gameScoreInformation();
	}

	public void showDialogsAndSendResult(final int dialogType) {
		Log.d(TAG, "showDialogsAndSendResult with dialogType = " + dialogType);
		// Speech is stopped and the game paused before any dialog, so neither time nor countdown
		// runs behind it.
		TextToSpeechManager.stop();
		pauseGame();

		// Replay handler: stops audio, lets the subclass reset, clears an online game id so a new
		// duel starts, then opens the game's first navigation screen and finishes this one.
		View.OnClickListener quitGameListener = v -> {
			MediaPlayerManager.getInstance().stopCurrentAudio();
			restartGame();
			Log.d("restartGameTimeline", "restartGameGameActivity");
			try {
                if (Game.currentGame.onlineMode)
                    Game.currentGame.onlineGameId = 0; // To restart a new online Game
                Class<?> clsRestartActivity = Game.currentGame.navClasses[0].getActivityClass();
				nextActivity(new Intent(this, Game.currentGame.getNextActivity(clsRestartActivity)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		};

		// Quit handler: stops audio, closes any open dialog and returns to the menu.
		View.OnClickListener listenerQuitOnClick = v -> {
			MediaPlayerManager.getInstance().stopCurrentAudio();
			if (dialogManager != null && dialogManager.getDialog() != null)
				dialogManager.endDialog();
			backToMenu();
		};

		// A new manager per call, in the game's dark color; the field keeps the latest one for the
		// server callback.
		int color = ContextCompat.getColor(this, Game.currentGame.colorGameBackgroundDarkId);
		dialogManager = new DialogManager(this, color);

		switch (dialogType) {
			case GameActivity.DIALOG_PLAY_AGAIN: {
				// Marking the game over before gameOver stops later resumes and records the score
				// as finished.
				isGameOver = true;
				gameScore.setGameFinished();
				gameOver();
				ScoreView scoreView = new ScoreView(this, scoreInfo);

				// With score display on, the dialog gets side buttons for the result, then history
				// and cognitive functions when they apply; otherwise only the score view is shown.
				if (Tools.isResourceTrue(this, R.string.score_display)) {
					ArrayList<DialogManager.SideButtonParameters> sideButtonParameters = new ArrayList<>();
					sideButtonParameters.add(new DialogManager.SideButtonParameters(R.drawable.icon_13, getString(R.string.myresult), scoreView));
					// Display played games
					if (gameHasHistory) {
						GamePlayHistoryView history = new GamePlayHistoryView(this);
						history.configure(Game.currentGame);
						sideButtonParameters.add(new DialogManager.SideButtonParameters(R.drawable.icon_general_stats, getString(R.string.myscores), history));
					}
					// Display activated cognitive functions
					if (Tools.isResourceTrue(this, R.bool.app_has_cognitive_functions) && !CognitiveFunctionManager.getCognitiveFunction().isEmpty()) {
						// Only added when the app supports cognitive functions and at least one is
						// set.
						CognitiveFunctionsForGameView cognitiveFunctions = new CognitiveFunctionsForGameView(this);
						cognitiveFunctions.configure(Game.currentGame.mnemonic);
						sideButtonParameters.add(new DialogManager.SideButtonParameters(R.drawable.brain_workout, getString(R.string.cognitive_functions), cognitiveFunctions));
					}

					dialogManager.buildDialog(
							getResources().getBoolean(R.bool.need_favorite_feature),
							scoreInfo.scoreTitle,
							sideButtonParameters,
							getString(R.string.replay), quitGameListener,
							getString(R.string.quit), listenerQuitOnClick);
				} else {
					dialogManager.buildDialog(
							getResources().getBoolean(R.bool.need_favorite_feature),
							scoreInfo.scoreTitle, scoreView,
							getString(R.string.replay), quitGameListener,
							getString(R.string.quit), listenerQuitOnClick);
				}

				// The dialog is shown at once and asked to show again after the configured delay
				// through showDelayedDialog.
				dialogManager.showDialog();

				showDelayedDialog(dialogManager, getResources().getInteger(R.integer.duration_show_dialog));

				// Runs the behavior's game-over animation over the dialog.
				gameOverAnimation(dialogManager);
				break;
			}
			case GameActivity.DIALOG_QUIT:
				System.out.println("CASE DIALOG QUIT");
				// Quit confirmation: quitting records an interrupted score and leaves; staying
				// closes the dialog and resumes the tick and countdown.
				View.OnClickListener listenerOnClickQuitDialog = v -> {
					dialogManager.endDialog();
					quitGame();
				};
				View.OnClickListener listenerOnClickStayDialog = v -> {
					dialogManager.endDialog();
					resumeGame();
				};
				dialogManager.buildDialog(getString(R.string.dialog_quit_message), getString(R.string.stay), listenerOnClickStayDialog, getString(R.string.quit), listenerOnClickQuitDialog);

				dialogManager.showDialog(); // no delay for this dialog

				break;
			case GameActivity.DIALOG_SAVE:
				// Declining to save records an interrupted score and returns to the menu.
				View.OnClickListener listenerOnClickDontSaveDialog = v -> {
					gameScore.setGameInterrupted();
					gameOver();
					backToMenu();
					dialogManager.endDialog();
				};
				// Saving notifies global observers, records a saved score, then saves the game
				// state; the save task returns to the menu when done.
				View.OnClickListener listenerOnClickSaveDialog = v -> {
					App.getGlobalObserver().notifyObservers(GlobalObserverType.RESUME_GAME);

					gameScore.setGameSaved();
					gameOver();
					saveCurrentGame();

					dialogManager.endDialog();
				};
				dialogManager.buildLoadingActionDialog(getString(R.string.dialog_custom_save_title), getString(R.string.dialog_custom_save_message), getString(R.string.yes), listenerOnClickSaveDialog, getString(R.string.no), listenerOnClickDontSaveDialog);
				dialogManager.showDialog();
				break;
			case GameActivity.DIALOG_CUSTOM_END:
				// Records a finished score before offering either to review the picture or to go
				// straight to the score dialog.
				isGameOver = true;
				gameScore.setGameFinished();
				gameOver();

				View.OnClickListener listenerOnClickCheckDialog = v -> {
					showDialogsAndSendResult(DIALOG_PLAY_AGAIN);
					if (mp != null)
						mp.stop();
				};
				// Review closes the dialog and shows the continue button, which later opens the
				// score dialog.
				View.OnClickListener listenerOnClickContinueDialog = v -> {

					dialogManager.endDialog();
					continueButton.setVisibility(View.VISIBLE);
					continueButton.setOnClickListener(listenerOnClickCheckDialog);
				};

				View.OnClickListener listenerOnClickGoToFichPic = v -> {
					showDialogsAndSendResult(DIALOG_PLAY_AGAIN);
					if (mp != null)
						mp.stop();
				};

				dialogManager.buildDialog(scoreInfo.scoreTitle, getString(R.string.dialog_custom_quit_message), getString(R.string.review_picture), listenerOnClickContinueDialog, getString(R.string.continuer), listenerOnClickGoToFichPic);

				// For the COOK game the dialog has no delay; other games wait for
				// duration_show_dialog.
				showDelayedDialog(dialogManager, Game.currentGame.mnemonic.equals("COOK") ? 0 : getResources().getInteger(R.integer.duration_show_dialog));

				break;
			case GameActivity.DIALOG_TROPHIES:

				// No action is taken for this dialog type.
				break;
		}
	}

	/**
	 * Override this to add animation on game over -- Called from showDialogAndSendResult
	 *
	 * @param dialogManager dialog manager to get the dialog
	 */
	protected void gameOverAnimation(DialogManager dialogManager) {
		// Forwards to the game behavior when one is set; otherwise there is no animation.
		if (gameBehavior != null) {
			gameBehavior.gameOverAnimation(this, dialogManager, Game.currentGame.mnemonic);
		}
	}

	public void showDialogsAndSendResult(final int dialogType, final int duration) {
        Log.d(TAG, "showDelayedDialog");
        // The Handler is bound to the calling thread's looper, so the post below runs the dialog
        // on that thread once the worker thread has slept.
        final Handler handlerDelayedDialog = new Handler();
        // Kept in the fields so that onDestroy can interrupt the wait and drop the post.
        this.handlerDelayedDialog = handlerDelayedDialog;
        final Runnable runnableDelayDialog = () -> {
			try {
				Thread.sleep(duration);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt, as sent by onDestroy, ends the wait without posting, so no dialog
				// opens on a destroyed screen.
				return;
			}
			handlerDelayedDialog.post(() -> showDialogsAndSendResult(dialogType));
		};
        threadDelayedDialog = new Thread(runnableDelayDialog);
        threadDelayedDialog.start();
    }

    public void showDelayedDialog(final DialogManager dialogManager, final int duration) {
        Log.d(TAG, "showDelayedDialog");
        // Same wait-then-post pattern as above, but it only shows an already built dialog.
        final Handler handlerDelayedDialog = new Handler();
        // Kept in the fields so that onDestroy can interrupt the wait and drop the post.
        this.handlerDelayedDialog = handlerDelayedDialog;
        final Runnable runnableDelayDialog = () -> {
			try {
				Thread.sleep(duration);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			handlerDelayedDialog.post(() -> {
				if (dialogManager != null)
					dialogManager.showDialog();
			});
		};
        threadDelayedDialog = new Thread(runnableDelayDialog);
        threadDelayedDialog.start();
    }

	/**
	 * Two-player games override this; its text replaces the score message in gameScoreInformation.
	 */
	protected String twoPlayersScore() {
		return "";
	}

	/** Score information shown in the end-of-game dialog */
	ScoreInformation scoreInfo;

	protected ScoreInformation gameScoreInformation() {
        Log.d(TAG, "gameScoreInformation : " + gameBehavior);
		// A performance other than NO_PERFORMANCE_SET marks the game as having one and fetches the
		// best stored value for this person, game, level and mode.
		int currentPerf = calcPerformance();
		Log.d(TAG, "calcPerformance : " + currentPerf);
		int bestPerf = NO_PERFORMANCE_SET;

		if (currentPerf != NO_PERFORMANCE_SET) {
			gameWithPerformance = true;
			extractor.open();
			bestPerf = extractor.getBestPerformance(Person.currentPerson, Game.currentGame.gameNumber, Game.currentGame.level, gameMode, currentPerf, Game.currentGame.ascendantPerformance);
			extractor.close();
            Log.d(TAG, "BEST PERFORMANCE : " + bestPerf);
		}

		ScoreInformation result;

		// The behavior builds the information when present; a null result falls back to the
		// default, so the rest of the method always has a non-null result.
		if (gameBehavior != null) {
			result = gameBehavior.buildScoreInformation(this, currentPerf, bestPerf);
            Log.d(TAG, "ScoreInfo (1) : " + currentPerf + " - " + bestPerf);

			if (result == null) {
				Log.e(TAG, "buildScoreInformation returned null, using default score information");
				// Fallback to default score information creation
				result = createDefaultScoreInformation(currentPerf, bestPerf);
			}
		} else {
			// Fallback to default score information creation
			result = createDefaultScoreInformation(currentPerf, bestPerf);
            Log.d(TAG, "ScoreInfo (2) : " + currentPerf + " - " + bestPerf);
		}

		if (Tools.isResourceTrue(this, R.string.score_display) && gameScore != null) {
			Log.d(TAG, "showDialogsAndSendResult : display score");

			// With score display on, two-player games get the text from twoPlayersScore, and
			// others get a mark out of ten; for example, a rounded success rate of 70 gives 7/10.
			if (Game.nbPlayer == 2)
				result.scoreMessage = twoPlayersScore();
			else {
				int score = (int) (com.teltano.games.legacy.common.utils.Tools.roundToMultipleOfTen(gameScore.getSuccessRate()) / 10.0f);
				result.scoreString = score + "/10";
			}
		}

		// Detail columns are listed only when a main score string exists. The names come from
		// comma-separated string resources looked up per game, mode and level.
		if (result.scoreString != null) {
			ArrayList<String> gradeDetail = new ArrayList<>(Arrays.asList(getString(Tools.getIdentifier(this, "string", "scoreVisualisation_gradeDetail", Game.currentGame.mnemonic, gameMode, com.teltano.games.legacy.common.utils.Tools.getLevelStringParam(Game.currentGame.level))).split(",")));
			ArrayList<String> moreInfo = new ArrayList<>(Arrays.asList(getString(Tools.getIdentifier(this, "string", "scoreVisualisation_moreInfo", Game.currentGame.mnemonic, gameMode, com.teltano.games.legacy.common.utils.Tools.getLevelStringParam(Game.currentGame.level))).split(",")));

			Log.d(TAG, "showDialogsAndSendResult : GRADE DETAIL : " + gradeDetail + " /nMORE INFO : " + moreInfo);

			//generate detailed message
			fillScoreInformationListComplement(result, gradeDetail, true);

			// generate complementary information
			moreInfo.removeAll(gradeDetail);
			// Removing the grade columns first means a column named in both lists is shown only
			// once, among the grade details.
			fillScoreInformationListComplement(result, moreInfo, false);
		}
        Log.d(TAG, "gameScoreInformation return : " + result);

		return result;
	}

	private ScoreInformation createDefaultScoreInformation(int currentPerf, int bestPerf) {
		return new ScoreInformation(
				getString(R.string.dialog_playagain_title, Person.currentPerson != null ? Person.currentPerson.getFirstName() : ""),
				getString(R.string.dialog_playagain_message),
				null,
				// ScoreView shows the bestPerformanceString slot as the player's score and the
				// currentPerformanceString slot as the old record, so the record goes first and
				// this game's performance second, as in GameBehavior.buildScoreInformation.
				bestPerf + " " + getResources().getQuantityString(R.plurals.performance_type_points, bestPerf),
				currentPerf + " " + getResources().getQuantityString(R.plurals.performance_type_points, currentPerf),
				this.isTimeBased,
				this.bestPerf
		);
	}

	/**
	 * For each column name, looks up a column definition and a title for the current game, mode
	 * and level; names without a definition are skipped.
	 */
	private void fillScoreInformationListComplement(ScoreInformation result, ArrayList<String> scoreColumnList, boolean gradeDetail) {
		for (String s : scoreColumnList) {
			Log.e("TAGZZZ", "s : " + s);
			int scoreColumnId = Tools.getIdentifier(this, "string", "scoreColumn_" + s, Game.currentGame.mnemonic, gameMode, com.teltano.games.legacy.common.utils.Tools.getLevelStringParam(Game.currentGame.level));
			if (scoreColumnId > 0) {
				int scoreTitleId = Tools.getIdentifier(this, "string", "scoreTitle_" + s, Game.currentGame.mnemonic, gameMode, com.teltano.games.legacy.common.utils.Tools.getLevelStringParam(Game.currentGame.level));
				Log.e("GameActivity", "scoreColumnIdz : " + "scoreTitle_" + Game.currentGame.mnemonic + " " + gameMode + " / scoreTitleId : "  + scoreTitleId);
				String scoreColumnString = getString(scoreColumnId);
				String scoreTitleString = getString(scoreTitleId);
				// The column definition is turned into a value from the score; a null value adds
				// no line.
				String message = com.teltano.games.legacy.common.utils.Tools.getValueForScoreColumnString(scoreColumnString, gameScore);
				if (message != null) {
                    if (gradeDetail)
                        result.addGradeInformation(scoreTitleString, message);
					else
                        result.addOptionalInformation(scoreTitleString, message);
				}
			}
		}
	}

	protected void nextActivity(Intent nextActivityIntent) {
		// Starts the next screen with the configured transition and finishes this one, so the game
		// screen is not kept on the back stack.
		startActivity(nextActivityIntent);

		if (Tools.isResourceTrue(this, R.string.game_animation))
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		else
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		finish();
	}

	public static boolean existsSavedGameForAnyLevel (Context context) {
		// True when any level has a saved game for the current person and game, meaning an entry
		// with both info fields set; a null or empty list gives false.
		boolean result = false;
		List<GamePersonInfo> gpis;

        ExtractorGames extractor = new ExtractorGames(context);

        extractor.open();
        gpis = extractor.getAllGamePersonInfo(Person.currentPerson, Game.currentGame.gameNumber);
        Log.d(TAG, "gpis : " + gpis);
        extractor.close();

        // Check if a game for this person had been saved at any level
        if (gpis != null && !gpis.isEmpty()) {
        	result = gpis.stream().anyMatch(gamePersonInfo -> gamePersonInfo.getInfo1() != null && gamePersonInfo.getInfo2() != null);
        }

		return result;
	}

    public static GamePersonInfo getSavedDataForGame(Person person, int level, Context context) {
        GamePersonInfo gpi;

        ExtractorGames extractor = new ExtractorGames(context);

        extractor.open();
        // Only an entry with both info fields set counts as a saved game; a partial entry is
        // returned as null.
        gpi = extractor.getGamePersonInfo(person, Game.currentGame.gameNumber, level);
        Log.d(TAG, gpi + "");
        extractor.close();

        // Check if the last game for this person and this level had been saved
        if (gpi != null && (gpi.getInfo1() == null || gpi.getInfo2() == null)) {
            gpi = null;
        }

        return gpi;
    }

    // returns an array with the saved data (if there is any) for each level.
    public static GamePersonInfo[] getSavedDataForEachLevel(Person person, Context context) {
        GamePersonInfo gpi;
        // One slot per level, with index level minus one. A slot stays null when there is no entry
        // or the entry has only one info field.
        GamePersonInfo[] gpis = new GamePersonInfo[3];
        ExtractorGames extractor = new ExtractorGames(context);

        extractor.open();
	    for (int i = 1; i <= 3; i++) {
            gpi = extractor.getGamePersonInfo(person, Game.currentGame.gameNumber, i);
            Log.d(TAG, gpi + "");
            if (gpi == null || (gpi.getInfo1() != null && gpi.getInfo2() != null)) {
                gpis[i - 1] = gpi;
            }
	    }
        extractor.close();

        return gpis;
    }

    protected String addIdsToDescription(String description) {
        // Appends the local result id, then, for online games, the description again followed by
        // the online game id; for example, "d" with ids 12 and 5 gives "d12d5".
        String descriptionWithIds = description + this.gameResultId;
        if (Game.currentGame.onlineGameId != 0)
            descriptionWithIds += description + Game.currentGame.onlineGameId;
        return descriptionWithIds;
    }

	/**
	 * Procedure to be redefined in the classes of each game.
	 * Return a string specifying the game context, solely composed of Strings coming from the game activity class,
	 * e.g duration of the previous and current tables, associated pictures, etc
	 * @return a string describing the current game context.
	 */
	protected String gameDescriptionToSave() {
		return null;
	}

	public void saveCurrentGame() {
		// Saves only after resumeGame has created the chronometer. The task receives the subclass
		// description and the elapsed time as text, and returns to the menu when it is done.
		if (chronometer != null) {
			String time = Long.toString(this.time);

			new SaveCurrentGameTask(this, gameDescriptionToSave(), time, () -> {
				gameScore.setGameFinished();
				backToMenu();
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void removeSavedGame() {
    	// Clears the saved state for the current person, game, level and mode, and marks the next
    	// start as a new game.
    	ExtractorGames extractor = new ExtractorGames(this);
		extractor.open();
		extractor.emptyGamePersonInfos(Person.currentPerson, Game.currentGame.gameNumber, Game.currentGame.level,
				gameMode);
		extractor.close();

        Game.currentGame.isNewGame = true;
    }

	public void backToMenu() {
		// Sets the transition, then finishes; the menu is whatever screen lies below on the back
		// stack.
		if (Tools.isResourceTrue(this, R.string.game_animation))
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		else
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        finish();
	}

	public int getResourceId(String resId, String type) {
		// Resolves a resource by name in this app's package; it returns 0 when none matches.
		return getResources().getIdentifier(resId, type, getPackageName());
	}

	public AppManager.BlockingOrigin isAuthorized() {
		// Decides whether the current game may start. A missing game, a missing app manager or any
		// exception yields AUTHORIZED, and a specializer, when present, decides alone.
		try {
			// Safe game name retrieval
            if (Game.currentGame == null) {
                Log.e(TAG, "Game.currentGame is null in isAuthorized");
                return AppManager.BlockingOrigin.AUTHORIZED;
            }
			String gameName = Game.currentGame.mnemonic;
            if (gameName == null) {
                Log.e(TAG, "Game.currentGame.mnemonic is null in isAuthorized");
                gameName = "";
            }

			// Safe AppManager retrieval
            AppManager appManager = AppManager.getAppManager(this);
            if (appManager == null) {
                Log.e(TAG, "AppManager is null in isAuthorized");
                return AppManager.BlockingOrigin.AUTHORIZED;
            }

			// Safe AppManagerSpecializer retrieval
            if (appManager.getAppManagerSpecializer() != null) {
                return appManager.getAppManagerSpecializer().authorizePlayGame(gameName);
            }

			// Safe global parameters retrieval
			boolean isVisit = appManager.isVisit();
			// The visit limit is checked only in visit mode, against this game's try count.
			boolean isLimitGamesExceeded = isVisit && appManager.isLimitOfGamesExceeded(getNbTriesCurrentGame(),
					Game.currentGame == Game.BREAK_TIME ? NB_TRIES_IN_VISIT_MODE * 10 : NB_TRIES_IN_VISIT_MODE);

			// Special game names treatement
            if (gameName.equals("SON") || gameName.equals("INSTRUMENT") || gameName.equals("QUIZZ_MUSICAL") || gameName.equals("ANIMAL"))
                gameName = "MUSIC";

			// Safe freemium parameters retrieval
			boolean isLimitTotalExceeded = false;
			// The freemium flags stay false unless the app is in restricted freemium mode.
			boolean isLimitPerGameExceeded = false;
			boolean isDailyGamePlayed = false;
			boolean isDailyLimitExceeded = false;

			if (appManager.isRestrictedFreemium()) {
				// Safe GameSelector usage
				GameSelector gameSelector = new GameSelector(this);
				// The daily game is compared with the game name after mapping SON, INSTRUMENT,
				// QUIZZ_MUSICAL and ANIMAL to MUSIC, so these games count as the daily MUSIC game.
				String DailyGame = gameSelector.getDailyGameMnemo();
				Log.d(TAG, "DailyGame = " + DailyGame);
				Log.d(TAG, "FreemiumName = "+ appManager.getFreemiumName());

				isLimitTotalExceeded = getNbTriesTotal() >= NB_TRIES_FREEMIUM_TOTAL;
				isLimitPerGameExceeded = getNbTriesCurrentGame() >= NB_TRIES_FREEMIUM_PER_GAME;
				// Null-safe comparison with the daily game
				isDailyGamePlayed = (gameName != null && DailyGame != null) && gameName.equals(DailyGame);
				isDailyLimitExceeded = getNbDailyTriesToday() >= NB_TRIES_FREEMIUM_DAILY;
			}

			// The app manager turns the five flags into one blocking origin, which onCreate
			// checks.
			return appManager.authorizePlayGame(isLimitGamesExceeded, isLimitTotalExceeded, isLimitPerGameExceeded, isDailyGamePlayed, isDailyLimitExceeded);
		} catch (Exception e) {
			Log.e(TAG, "Global exception in isAuthorized", e);
			// In case of failure, allow by default
			return AppManager.BlockingOrigin.AUTHORIZED;
		}
	}

	private int getNbTriesCurrentGame() {
		// Each counter opens and closes the extractor around one query, and returns 0 when no
		// extractor exists.
		if (extractor != null) {
			extractor.open();
			int nbTriesCurrentGame = extractor.getGameNbTries(Game.currentGame.gameNumber);
			extractor.close();
			return nbTriesCurrentGame;
		}
		return 0;
	}

	private int getNbTriesTotal() {
		if (extractor != null) {
			extractor.open();
			int nbTriesTotal = extractor.getTotalGamesNbTries();
			extractor.close();
			return nbTriesTotal;
		}
		return 0;
	}

	private int getNbDailyTriesToday() {
		if (extractor != null) {
			extractor.open();
			int dailyGameNbTries = extractor.getDailyNbTries();
			extractor.close();
			return dailyGameNbTries;
		}
		return 0;
	}

	protected void pauseGame() {
		// Drops every pending tick, so time stops growing, and pauses the countdown when one
		// exists.
		handler.removeCallbacksAndMessages(null);
		if (countDownTimer != null) {
			countDownTimer.pause();
		}
	}

	/**
	 * Quit the current game, save the score and put an interruption flag.
	 */
	public void quitGame() {
		// Records an interrupted score and leaves to the menu.
		gameScore.setGameInterrupted();
		gameOver();
		backToMenu();
	}

	/**
	 * Resume the chronograph when the game is interrupted by any means (under-activity started: dialog, menu, physical button, etc)
	 */
	public void resumeGame() {
		// Nothing restarts after the game is over.
		if (!isGameOver) {
			if (chronometer == null) {
				chronometer = new Chronometer(this);
			}

            // A new handler is created on each resume, after the previous one's callbacks are
            // cleared, so only one tick chain runs even when a resume follows another.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            // The old handler's callbacks are cleared first, so only one tick chain runs even when
            // one resume follows another.
            handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    // The runnable adds one second and posts itself again a second later, so time
                    // advances in steps of 1000 ms while resumed.
                    time += 1000;
                    handler.postDelayed(this, 1000);
                }
            };
            handler.post(r);

			Log.d(TAG, "resumeGame :" + chronometer);

			// Only a countdown that is paused and still active is restarted.
			if (countDownTimer != null && countDownTimer.isPaused()) {
				if(countDownTimer.isActive()) {
					countDownTimer.start();
				}
			}
		}
	}

	protected void startGame() {
		Log.e("", "isChallengeMode = " + isChallengeMode + " useTimer = " + useTimer);

		// A countdown is built in challenge mode or when the game sets useTimer.
		if (isChallengeMode || useTimer) {
			Log.e("OK", "In if");
			if (showTimer) {
				Log.d(TAG, "ShowTimer is true");
				// The timer uses the quit button size and margin, anchored top right, with the
				// game's lock drawable behind the digits.
				int timerWidth = (int) getResources().getDimension(R.dimen.quit_button_width);
				int timerHeight = (int) getResources().getDimension(R.dimen.quit_button_height);
				int margin = (int) getResources().getDimension(R.dimen.quit_button_margin);

				RelativeLayout.LayoutParams paramsQ = new RelativeLayout.LayoutParams(timerWidth, timerHeight);
				paramsQ.setMargins(0, margin, margin, 0);
				paramsQ.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				timerTV = new TextView(this);
				timerTV.setLayoutParams(paramsQ);
				timerTV.setBackgroundResource(getResourceId(Game.currentGame.mnemonic.toLowerCase() + "_lock", "drawable"));
				timerTV.setGravity(Gravity.CENTER);
				timerTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

				Log.e("gameLayout", "gameLayout = " + getGameLayout());
				getGameLayout().addView(timerTV);

				Log.d(TAG, "GameLayout should now have timerTv");
			}

			// The duration comes from the game's chrono_time integer resource, which must exist
			// for every timed game.
			timeRemaining = getTimerDuration();
			countDownTimer = new CountDownTimerPausable(getTimerDuration(), countDownInterval) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Each tick keeps the remaining time, then lets doOnTick update the display.
					GameActivity.this.timeRemaining = millisUntilFinished;
					doOnTick(millisUntilFinished);
				}
				@Override
				public void onFinish() {
					// On finish the display shows 0 before endOfTimer runs, which by default opens
					// the end dialog.
					if (showTimer) {
						timerTV.setText("0");
					}
					endOfTimer();
				}
			}.start();
		}

		String mnemoLowerCase = Game.currentGame.mnemonic.toLowerCase();
		// The round counter appears only when the game has a background_counter drawable;
		// otherwise counterTV stays null and nextRoundGame skips it.
		int idBackgroundCounter = getResourceId(mnemoLowerCase + "_background_counter", "drawable");

		Log.d(TAG, "idBackgroundCounter: " + idBackgroundCounter);
		Log.d(TAG, "tv: " + mnemoLowerCase + "_background_counter");

		if (idBackgroundCounter > 0) {
			Log.d(TAG, "idBackgroundCounter:IF " + idBackgroundCounter);
			progression = getResources().getString(R.string.games);

			counterTV = new AutoResizeTextView(this);
			// Width and height are both 1.4 times the quit button width, so the counter is square.
			int counterWidth = (int) (getResources().getDimension(R.dimen.quit_button_width) * 1.4f);
			int counterHeight = (int) (getResources().getDimension(R.dimen.quit_button_width) * 1.4f);
			int margin = (int) getResources().getDimension(R.dimen.quit_button_margin);

			RelativeLayout.LayoutParams paramsCounter = new RelativeLayout.LayoutParams(counterWidth, counterHeight);
			paramsCounter.setMargins(25, 25, 25, 25);
			paramsCounter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			counterTV.setLayoutParams(paramsCounter);
            int padding = (int) getResources().getDimension(R.dimen.dp10);
            counterTV.setPadding(padding, padding, padding, padding);
            counterTV.setBackgroundResource(idBackgroundCounter);

            int minTextSize = getResources().getDimensionPixelSize(R.dimen.sp5);
            int maxTextSize = getResources().getDimensionPixelSize(R.dimen.sp20);
            int stepSize = getResources().getDimensionPixelSize(R.dimen.sp1);
            // Text shrinks between the sp5 and sp20 sizes in sp1 steps to fit the square.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(counterTV, minTextSize, maxTextSize, stepSize, TypedValue.COMPLEX_UNIT_DIP);

			counterTV.setGravity(Gravity.CENTER);
            counterTV.setTypeface(Typeface.DEFAULT_BOLD);
			// Shows the prefix, the round and the total; for example, round 3 of 10 reads as the
			// prefix followed by "3 / 10".
			String textToShow = progression + currentChallengeRound + " / " + nbChallenges;
			counterTV.setText(textToShow);

			counterTV.setTextColor(getResources().getColor(R.color.white));

			getGameLayout().addView(counterTV);
		}
	}

	protected void doOnTick(long millisUntilFinished) {
		if (showTimer) {
			// Integer division drops the fraction, so 9500 ms left shows 9.
			String time = "" + millisUntilFinished/1000;
			timerTV.setText(time);
		}
	}

	protected void nextRoundGame() {
		// Raises the round and refreshes the counter text when the counter exists.
		currentChallengeRound++;
		if (counterTV!= null) {
			String textToShow = progression + currentChallengeRound + " / " + nbChallenges;
			counterTV.setText(textToShow);
		}
	}

	protected void endGame() {
		Log.d(TAG, "endGame");
		// Default end of a game: the score dialog with replay and quit.
		showDialogsAndSendResult(GameActivity.DIALOG_PLAY_AGAIN);
	}

	protected void endOfTimer() {
		Log.d(TAG, "endOfTimer");
		// Default when the countdown runs out; games override it for a different end.
		endGame();
	}

	protected void restartGame() {
		// to be overriden
	}

	protected int getTimerDuration() {
		Log.d(TAG, "Trying to get resource " + Game.currentGame.mnemonic.toLowerCase() + "_chrono_time");
		int resourceIdTime = getResourceId(Game.currentGame.mnemonic.toLowerCase() + "_chrono_time", "integer");
		// getInteger throws Resources.NotFoundException when the identifier is 0, that is when the
		// resource is missing.
		return getResources().getInteger(resourceIdTime);
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		// The system back key and the quit button both open the quit confirmation instead of
		// leaving at once.
		showDialogsAndSendResult(GameActivity.DIALOG_QUIT);
	}

	@Override
	public void onSynchroFinish(int synchroState) {
		Log.d(TAG, "onSynchroFinish()");
	}

	@Override
	public void onSubscriptionAccepted(int activeDate, JSONObject json) {
		// An active date of 0 starts a subscription request for the saved account email. Any other
		// value reports success in the subscription dialog, when one is open.
		if (activeDate == 0) {
			// The email of the account stored in preferences is sent with the subscription
			// request.
			Account a = Account.loadAccount(sharedPrefs);
			String mail = a.getEmail();

			new SubscriptionTask(this, mail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		else if (dialogSubscribe != null) {
			dialogSubscribe.onSuccessOrFailure(getString(R.string.subscription_success));
		}
	}

	@Override
	public void onSubscriptionIgnored() {
		// Declining the subscription closes the game screen.
		finish();
	}

	@Override
	public void onSubscriptionByShop() {

	}

	@Override
	public void onError() {

	}

	@Override
	public void onError(int errorCode) {
		if (dialogSubscribe != null) {
			// Only codes 18 and 99 show a message, and only while a subscription dialog is open;
			// other codes are ignored.
			switch (errorCode) {
				case 18:
					String errorMess = getString(R.string.error_server_down);
					dialogSubscribe.onSuccessOrFailure(errorMess);

					break;
				case 99:
					errorMess = getString(R.string.error_undefined) + "\n\n" + getString(R.string.support_mail_teltano);
					dialogSubscribe.onSuccessOrFailure(errorMess);
					break;
			}
		}
	}

	@Override
	public void onVisitModeQuitApp() {
		// Finishes this screen, then closes the whole app.
		this.finish();
		Tools.quitAppCompletely(this);
	}

	@Override
	public void onVisitModeBackToMenu() {
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Pausing follows stopChronoOnPause; see that field for the one-cycle skip.
        if (stopChronoOnPause)
            pauseGame();
    }

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();

		// The extractor is closed; the countdown reference is dropped.
		if (extractor != null)
			extractor.close();

		if (countDownTimer !=null) {
			countDownTimer = null;
		}
		// Interrupting the delay thread and clearing its handler keeps a pending delayed dialog
		// from showing after destruction.
		if (threadDelayedDialog != null)
			threadDelayedDialog.interrupt();
		if (handlerDelayedDialog != null)
			handlerDelayedDialog.removeCallbacksAndMessages(null);

		// Frees the bitmaps loaded for this screen.
		if (imageLoader != null)
			imageLoader.recycleAllImages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ensures the extractor exists before resumeGame and any later result writes.
		initScoreGamesSaver();
		if (stopChronoOnPause)
        	resumeGame();
        // Reset after each resume, so a false value set before leaving applies to one cycle only.
        stopChronoOnPause = true;
	}

	/** AsyncTaskInterface */
	@Override
	public void onAsyncTaskSuccess(String name, JSONObject result) {
		// Only the synchroResult reply from sendGameResult is handled; other task names are
		// ignored.
		switch (name) {
			case "synchroResult":
				Log.d(TAG, name + ": " + result);
				scoreTitleToShow = getString(R.string.dialog_playagain_title, Person.currentPerson.getFirstName());
				boolean keepResultsLocally = Tools.isResourceTrue(this, R.string.keep_results_locally);
				extractor.open();
				// This uses the gameResult field, the stored Result; inside the try below, the
				// same name refers to the reply's JSON object.
				SynchronizationData.manageServerResponseResult(result, gameResult, extractor, keepResultsLocally);
				extractor.close();

				// Online games first show a waiting title, which a known duel outcome below
				// replaces.
				if (Game.currentGame.onlineMode) {
					scoreTitleToShow = getResources().getString(R.string.waiting_opponent);
				}
				scoreTitleSize = 50;

				JSONObject gameResult = null;
				try {
					gameResult = result.getJSONObject("gameResult");
					// Opponent data is read only when the reply holds a non-empty gameOpponent
					// entry.
					if (result.has("gameOpponent") && !result.optString("gameOpponent").isEmpty()) {
						JSONObject gameOpponent = result.getJSONObject("gameOpponent");
						String pseudoOpponent = gameOpponent.optString("pseudoOpponent");
						int interruptedOpponent = gameOpponent.optInt("interruptedOpponent");
						ViewGroup gameLayout = getGameLayout();
						// interruptedOpponent 1 means the opponent quit and this player wins; 2
						// means the opponent saved and the wait goes on.
						if (interruptedOpponent == 1) {
							// the opponent interrupted his game: you won
                            Log.d(TAG, "Won game !!!");
							scoreTitleToShow = getString(R.string.won_against) + "\n" + pseudoOpponent;
							CommonConfetti.rainingConfetti(gameLayout, colors).infinite();
						} else if (interruptedOpponent == 2) {
                            // the opponent saved her game
                            Log.d(TAG, "Wait for opponent (he saved his game)");
                        } else if (gameOpponent.has("gameDurationOpponent") || gameOpponent.has("scoreOpponent")){
							// the opponent has finished his game
							if (gameScore.getTypeOfScore() == 1) {
								int duration = gameResult.optInt("duration");
								scorePointToShow = "";
								int durationOpponent = gameOpponent.optInt("gameDurationOpponent");
								Log.d(TAG, "Durations : " + duration + " vs " + durationOpponent);
								// For duration-scored games the lower duration wins; for example,
								// 120 against 95 is a loss. No points text is shown.
								if (duration > durationOpponent) {
									// the opponent won
									Log.d(TAG, "Lost game...");
									scoreTitleToShow = getString(R.string.lost_against) + "\n" + pseudoOpponent;
								} else if (duration < durationOpponent) {
									// you won
									Log.d(TAG, "Won game !!!");
									scoreTitleToShow = getString(R.string.won_against) + "\n" + pseudoOpponent;
									CommonConfetti.rainingConfetti(gameLayout, colors).infinite();
								} else {
									// both are equal
									Log.d(TAG, "Equality !");
									scoreTitleToShow = getString(R.string.equality_against) + "\n" + pseudoOpponent;
								}
							} else {
								// score type
								int score = gameResult.optInt("score");
								scorePointToShow = "\n\n" + score + " " + getString(R.string.points);
								int scoreOpponent = gameOpponent.optInt("scoreOpponent");
								Log.d(TAG, "Scores : " + score + " vs " + scoreOpponent);
								// For point scores the higher score wins and the points are added
								// under the title; for example, 40 against 35 is a win, with
								// confetti.
								if (score > scoreOpponent) {
									// you won
									Log.d(TAG, "Won game !!!");
									scoreTitleToShow = getString(R.string.won_against) + "\n" + pseudoOpponent;
									CommonConfetti.rainingConfetti(gameLayout, colors).infinite();
								} else if (score < scoreOpponent) {
									// the opponent won
									Log.d(TAG, "Lost game...");
									scoreTitleToShow = getString(R.string.lost_against) + "\n" + pseudoOpponent;
								} else {
									// both are equal
									Log.d(TAG, "Equality !");
									scoreTitleToShow = getString(R.string.equality_against) + "\n" + pseudoOpponent;
								}
							}
						} else {
							Log.d(TAG, "Wait for opponent (he is still playing)");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The outcome of the duel (or the wait for the opponent) becomes the title of the
				// end-of-game dialog.
				if (dialogManager != null && scoreTitleToShow != null)
					dialogManager.setTitle(scoreTitleToShow + scorePointToShow);
				// The title is applied only when a dialog manager exists, and a JSON error keeps
				// the last title set.
				break;
		}
	}

	@Override
	public void onError(String error) {
		Log.e(TAG, "error: " + error);
	}

	/** GenericServerResponseInterface */
	@Override
	public void onStepFinish(int step) {
		Log.d(TAG, "step number: " + step);
	}

	@Override
	public void onSuccess(JSONObject result) {
		Log.d(TAG, "onSuccess");
		try {
			// The opponent's first name picks the message: empty means it is this player's turn,
			// otherwise the opponent's turn with the name in quotes.
			JSONObject gameUpdated = result.getJSONObject("game");
			String firstNameOpponent = gameUpdated.optString("firstnameOpponent", "");
			String message = firstNameOpponent.equals("") ? getString(R.string.online_game_your_turn) : getString(R.string.online_game_opponent_turn) + firstNameOpponent + "\"";
			Tools.showToastBackgroundWhite(this, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(JSONObject error, int statusCode) {
		Log.d(TAG, "onFailure: " + getString(R.string.error_server_down));
	}

	protected ViewGroup getGameLayout() {
		// Subclass layouts must use the id root; the timer, counter and confetti are added to this
		// view.
		return (ViewGroup) findViewById(R.id.root);
	}

	protected void sortAwardedListAndShow() {
		// The names of all awarded trophies are logged before the list is sorted.
		StringBuilder stringToLog = new StringBuilder();
		for (Trophy t : awardedTrophiesToNotify) {
			stringToLog.append(getResources().getString(t.getTrophyNameId())).append(", ");
		}
		Log.d(TAG, "Awarded trophies to notify" + "\n" + stringToLog);

		// The win sound is released by its own completion listener.
		MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound_win_final);
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);
		mediaPlayer.start();

		// Sorting with the trophy comparator sets the order of the cards in the dialog.
		Collections.sort(awardedTrophiesToNotify, Trophy.trophyComparator);

		int color = ContextCompat.getColor(this, Game.currentGame.colorGameBackgroundDarkId);
		DialogManager trophyDialogManager = new DialogManager(this, color);
		View.OnClickListener listenerOnClickQuitDialog = v -> {
			trophyDialogManager.endDialog();
		};

		ScrollView scrollView = new ScrollView(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		View view;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < awardedTrophiesToNotify.size(); i++) {
			Trophy trophy = awardedTrophiesToNotify.get(i);

			// Inflate a trophy layout into the layout
			inflater.inflate(R.layout.include_trophy_dialog, linearLayout, true);
			// Each inflate attaches one card to the vertical layout, so child i is the card just
			// added for trophy i.
			view =  linearLayout.getChildAt(i);

			AppCompatTextView trophyDialogTitle = view.findViewById(R.id.title);
			AppCompatTextView trophyDialogExplanation = view.findViewById(R.id.explanation);
			AppCompatImageView trophyDialogTrophyImage = view.findViewById(R.id.icon);
			ImageView trophyDialogColorCircle = view.findViewById(R.id.trophy_circle);
			ImageView trophyDialogColorRing = view.findViewById(R.id.trophy_ring);

			// Put the informations of the trophy
			trophyDialogTitle.setText(trophy.getTrophyNameId());
			trophyDialogTrophyImage.setImageResource(trophy.getTrophyDrawableId());
			trophy.colorTrophy(this, trophyDialogColorCircle, trophyDialogColorRing);
			trophyDialogExplanation.setText(trophy.getTrophyExplanationId());
		}

		scrollView.addView(linearLayout);
		// The title uses a plural resource, so one trophy and several trophies get different
		// wording.
		trophyDialogManager.buildDialog(getResources().getQuantityString(R.plurals.trophy_awarded_notif_title, awardedTrophiesToNotify.size()), scrollView, getString(R.string.next), listenerOnClickQuitDialog);
		trophyDialogManager.showDialog();

		// Game layout - confetti
		ViewGroup target = getGameLayout();
		// A single confetti burst over the game, then an endless one inside the dialog once it has
		// been laid out.
		if (target != null) {
			CommonConfetti.rainingConfetti(target, colors).oneShot();
		}

		// Dialog trophy - confetti
		ViewGroup dialogTarget = trophyDialogManager.getDialog().findViewById(R.id.dialog_layout);
		makeConfettiRain(dialogTarget);
	}

	protected void makeConfettiRain(ViewGroup target) {
		// Confetti needs the target's size, so it starts on the first global layout and the
		// listener removes itself to run once.
		if (target != null) {
			target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					CommonConfetti.rainingConfetti(target, colors).infinite();
				}
			});
		}
	}

	private void manageTrophyDialog() {
		// After one second, shows the awarded trophies while holding the shared lock, then empties
		// the list.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				notificationListLock.lock();

				sortAwardedListAndShow();

				notificationListLock.unlock();

				// The list is emptied after the lock is released.
				awardedTrophiesToNotify.clear();
			}
		}, 1000);
	}

	protected void setResultInterrupted(int resultId) {
		// Marks the stored result as interrupted, then resends it when the profile has a server
		// id; a non-numeric id is absorbed by the catch.
		Log.d(TAG, "setResultInterrupted with id = " + resultId);
		extractor.open();
		extractor.setResultInterrupted(resultId);
		Result result = extractor.getResult(resultId);
		try {
			if (result != null && Person.currentPerson.getServerId() != null) {
				result.setPersonServerId(Integer.valueOf(Person.currentPerson.getServerId()));
				String url = StimartConnectionConstants.urlAddResult(result);
				new GenericServerRequestAsyncTask(this, "updateResult", url, extractor, result)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}  catch (UnsupportedEncodingException | NumberFormatException e) {
			e.printStackTrace();
		}
		extractor.close();
	}

	public Score getGameScore() {
		return gameScore;
	}

	private void initSoundEndGame() {
		// Preloads the suspense win, win and applause sounds into the shared sound pool; the ready
		// callback does nothing.
		ArrayList<Integer> list = new ArrayList<>();
		list.add(R.raw.end_game_suspens_win);
		list.add(R.raw.end_game_win);
		list.add(R.raw.applause_sound);
		SoundsManager.createInstance();
		SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, list, () -> {

		});
	}

	@Override
	public void setSynchroProgress(int percent) {
	}

	protected void getScreenDimensions() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Static sizes come from the default display metrics in pixels.
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;

		// The shared screen size is refreshed only when it is unset or the height has changed.
		if (ScreenSize.screenHeight == 0 || ScreenSize.screenHeight != metrics.heightPixels){
			ScreenSize.screenWidth = metrics.widthPixels;
			ScreenSize.screenHeight = metrics.heightPixels;
			// Scale factors relative to a 1280 by 800 reference; for example, 1920 by 1200 gives
			// 1.5 and 1.5.
			ScreenSize.screenSizeW = ScreenSize.screenWidth / 1280.0f;
			ScreenSize.screenSizeH = ScreenSize.screenHeight / 800.0f;

			float density = getResources().getDisplayMetrics().density;
			float dpHeight = metrics.heightPixels / density;
			float dpWidth = metrics.widthPixels / density;

			Log.i("ScreenSize", "density = "+ density );
			Log.i("ScreenSize", "screen width dp ="+ dpWidth );
			Log.i("ScreenSize", "screen heigth dp ="+ dpHeight );
		}
		Log.i("ScreenSize", "screen width ="+ ScreenSize.screenWidth );
		Log.i("ScreenSize", "screen heigth ="+ ScreenSize.screenHeight );
	}
}
