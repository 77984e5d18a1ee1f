/*
 * Picks an opponent before an online game, storing it in Game.currentGame.opponentPlayer, or null
 * for a random match, and then moves on through Game.goToNextActivity. onCreate loads the account
 * and builds the UI. For accounts outside a family, the local profiles other than the current
 * person seed the players array. Server responses for community institutions and recent opponents
 * arrive later in onAsyncTaskSuccess, and addPlayers merges them into that same array. A search
 * sends a getPlayer request whose hits searchPlayer merges with local matches, or, on an
 * invalidMailOrPseudo error, the known players are filtered locally. The list adapter holds the
 * selection that the play button reads.
 */
package com.teltano.games.legacy.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltano.games.R;
import com.teltano.games.legacy.common.adapters.SearchOpponentListAdapter;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Player;
import com.teltano.games.legacy.common.server.GenericServerRequestAsyncTask;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineModeActivity extends Activity implements GenericServerRequestAsyncTaskInterface{
	protected static final String TAG = OnlineModeActivity.class.getSimpleName();

	private TextView opponentTv, gameOpponentTv;
	private EditText searchEt;
	private Button searchErased;
	private TextView titleSearchTv;
	private ListView searchList;
	private int screenHeight, layoutMaxHeight;
	private final Context context = this;
	protected TextView title;

	protected ImageView opponentIconIv;
	/**
	 * Maps local profile id to server id; filled only for accounts outside a family.
	 */
	Hashtable<Integer, Integer> playersServerId;
	protected ImageLoader imageLoader;
	/**
	 * Opponent candidates: local profiles at first, then replaced by the merged list on each
	 * institutions or recent-opponent response. It stays null for family accounts until such a
	 * response arrives.
	 */
	private Player players[];
	/**
	 * Last trimmed search text, set only by the search button and read by filter and searchPlayer.
	 */
	private String research;
	protected RelativeLayout searchLayout;
	protected LinearLayout searchResultLayout;
	private SearchOpponentListAdapter searchListAdapter;
	/**
	 * From the account; being in a community makes picking an opponent mandatory, since random
	 * play is then refused.
	 */
	private boolean isInACommunity, isInAFamily;
	/**
	 * HTML label with the random-opponent word in bold, shown when nothing is picked and picking
	 * is optional.
	 */
	private String randomOpponent;
	private Account account;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_mode_activity_layout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
        account = Account.loadAccount(preferences);

		// A user id of 0 gets a toast and the activity is finished.
		if(account.getUserId() == 0) {
			Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.synchro_user_id));
			finish();
		}

		randomOpponent = getString(R.string.no_opponent_selected)+": <b>"+getString(R.string.opponent_random)+"</b>";

		initializeUIComponents();

		//Disable autofocus on the search edit text
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public void initializeUIComponents() {
		// screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		// A quarter of the screen height, rounded; for example a height of 1080 px gives 270.
		layoutMaxHeight = Math.round(screenHeight/4.0f);
		title = (TextView) findViewById(R.id.two_choice_title);
		opponentIconIv = (ImageView) findViewById(R.id.opponent_icon_iv);

		ColorizableButton searchBt = findViewById(R.id.search_bt);
		ImageTextButton playBt = findViewById(R.id.play_bt);

		gameOpponentTv = (TextView) findViewById(R.id.game_opponent_tv);
		opponentTv = (TextView) findViewById(R.id.opponent_tv);
		searchErased = findViewById(R.id.search_erase_bt);
		titleSearchTv = (TextView) findViewById(R.id.search_result_list_tv);
		searchResultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
		searchList = (ListView) findViewById(R.id.search_result_list);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		searchEt = (EditText) findViewById(R.id.search_et);

		RelativeLayout parent = (RelativeLayout) findViewById(R.id.parent);
		parent.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundId));

		ImageView mainImage = (ImageView) findViewById(R.id.two_choice_image);
		// Looks up a drawable named icon_ plus the lowercased mnemonic; for example a mnemonic of
		// ABC gives icon_abc. getIdentifier returns 0 when no such drawable exists, and the layout
		// image is then left as it is.
		int mainImageId = context.getResources().getIdentifier("icon_"+ Game.currentGame.mnemonic.toLowerCase(), "drawable"
				,context.getPackageName());
		if(mainImageId != 0)
			Glide.with(context).load(mainImageId).into(mainImage);

		//if institution synchronized, set specific text
		if(!account.isHome()){
            searchEt.setHint(R.string.opponent_institution_name);
        }

		isInAFamily = account.isInAFamily();
		if(!isInAFamily){
			// The extractor is opened only around these reads and closed before the arrays are
			// used.
			MainActivity.extractor.open();
			String[] pseudos = MainActivity.extractor.getPseudos();
			int[] ids = MainActivity.extractor.getIds();
			playersServerId = MainActivity.extractor.getServerIdByLocalId(null);
			MainActivity.extractor.close();
			// Every local profile but the current player.
			ArrayList<Player> localPlayers = new ArrayList<>();
			int userId = account.getUserId();
			String currentPlayer = Person.currentPerson.getNameAndFirstname(this);
			// pseudos and ids are parallel arrays, so index i ties a pseudo to its local id and,
			// through playersServerId, to its server id.
			for (int i=0;i<pseudos.length;i++){
				String pseudo = pseudos[i];
				// The current person is recognised by comparing the full name string with each
				// pseudo, and that entry is skipped.
				if(!pseudo.equals(currentPlayer)){
					localPlayers.add(new Player(userId, playersServerId.get(ids[i]), pseudo, true));
				}
			}
			players = localPlayers.toArray(new Player[0]);
		}

		isInACommunity = account.isInACommunity();

		// Family and community accounts send the same request, whose reply is handled under
		// getInstitutionsInCommunity; any other account just shows the random-opponent label.
		if(isInAFamily){
			new GenericServerRequestAsyncTask(this, "getInstitutionsInCommunity",
					StimartConnectionConstants.urlGetInstitutionsInCommunity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else if(isInACommunity){
			//do the request getInstitutionsInCommunity
			new GenericServerRequestAsyncTask(this, "getInstitutionsInCommunity",
					StimartConnectionConstants.urlGetInstitutionsInCommunity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			gameOpponentTv.setText(Html.fromHtml(randomOpponent));
		}

		title.setText(getResources().getString(R.string.opponent_uppercase));

		searchBt.colorize(getResources().getColor(Game.currentGame.colorGameButtonPressedId), getResources().getColor(Game.currentGame.colorGameButtonNormalId));
		playBt.colorize(getResources().getColor(Game.currentGame.colorGameButtonPressedId), getResources().getColor(Game.currentGame.colorGameButtonNormalId));

		//Favourite player
		getFavourites();

		// The network is checked first. An opponent selected in the list wins. Otherwise community
		// accounts are told to choose, and the rest play with a null opponent, logged as a random
		// match.
		playBt.setOnClickListener(view -> {
			if (!Http.isOnline(OnlineModeActivity.this)) {
				// connection problem
				Tools.showToastBackgroundWhite(OnlineModeActivity.this, getString(R.string.error_network));
				return;
			}
			if(searchListAdapter != null && searchListAdapter.getOpponentSelected() != null  ) {
				Game.currentGame.opponentPlayer = searchListAdapter.getOpponentSelected();
				Log.d(TAG, "play among search result against : "+ Game.currentGame.opponentPlayer.getPseudo());
				Game.goToNextActivity(OnlineModeActivity.this);
			} else if(isInACommunity){
				Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.choose_opponent));
			} else {
				Log.d(TAG, "play against random opponent");
				Game.currentGame.opponentPlayer = null;
				Game.goToNextActivity(OnlineModeActivity.this);
			}
		});

		// Empty text sends no request and only redisplays the current players; non-empty text goes
		// to the server.
		searchBt.setOnClickListener(view -> {
            hideKeyboard();
            research = searchEt.getText().toString().trim();
					/*
						if player type a research, display result hits
						and if it's empty, display family or last played
					 */
					if(research.length() > 0) {
						searchUser(research);
					} else {
						displayResultsList(players);
					}
				}
		);

		// Clears the text and shows the full players list again without a request.
		searchErased.setOnClickListener(view -> {
                    searchEt.setText("");
					initPlayerList(players);
				});

		// Tapping the icon clears the adapter's selection with index -1 and resets the labels
		// through the empty-name overload.
		opponentIconIv.setOnClickListener((view) -> {
            if (searchListAdapter != null) {
                searchListAdapter.setSelection(-1);
                searchListAdapter.notifyDataSetChanged();
            }
            displayOpponentSelected("");
        });

		// to set the checkbox of the player selected
		searchList.setOnItemClickListener((parent1, view, position, id) -> {
            searchListAdapter.setSelection(position);
            searchListAdapter.notifyDataSetChanged();
            displayOpponentSelected(searchListAdapter.getOpponentSelected());
        });
	}

	/**
	 * Creates the adapter on first use and only swaps its data afterwards. A null or empty array
	 * shows the no-users text over an empty list rather than leaving old entries.
	 */
	private void initPlayerList(Player[] players){
		/* case we do not have hits */
		if(players==null || players.length == 0){
			titleSearchTv.setText(getResources().getText(R.string.no_users_found));

			if(searchListAdapter == null){
				searchListAdapter = new SearchOpponentListAdapter(OnlineModeActivity.this
						, new Player[0]);
				searchList.setAdapter(searchListAdapter);
			}
			else{
				searchListAdapter.updateData(new Player[0]);
				searchListAdapter.notifyDataSetChanged();
			}
			return;
		}
		/* case we have hits */
		if(searchListAdapter == null){
			searchListAdapter = new SearchOpponentListAdapter(OnlineModeActivity.this
					, players);
			searchList.setAdapter(searchListAdapter);
		}
		else{
			searchListAdapter.updateData(players);
			this.searchListAdapter.notifyDataSetChanged();
		}

		titleSearchTv.setText(getResources().getText(R.string.users_found));
	}
	/**
	 * The reply comes back as getPlayer, or as an invalidMailOrPseudo error, through the callbacks
	 * below.
	 */
	private void searchUser(String pseudo){
		if(!Http.isOnline(this)){
			Tools.showToastBackgroundWhite(this, getString(R.string.error_network));
			return;
		}

		// get the user id
		int userId = account.getUserId();

		//send request with correct parameters
		new GenericServerRequestAsyncTask(this, "getPlayer",
				StimartConnectionConstants.urlSearchOnlinePlayer(pseudo, userId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Keeps every intern player but only the first non-intern player for each server id, and sets
	 * personId to 0 on those kept. For example, two external players with server id 7 reduce to
	 * the first one. The input Player objects are modified in place.
	 */
	private Player[] filterUniqueInstitution(Player[] players){
		ArrayList<Player> filter = new ArrayList<Player>();
		ArrayList<Integer> serverIds = new ArrayList<Integer>();
		for(Player player : players){
			int serverId = player.getServerId();
			if(player.isIntern()){
				filter.add(player);
			} else {
				if (!serverIds.contains(serverId)) {
					serverIds.add(serverId);
					player.setPersonId(0);
					filter.add(player);
				}
			}
		}
		Player[] filtered = new Player[filter.size()];
		filter.toArray(filtered);
		return filtered;
	}

	/**
	 * Requests recent opponents for the current person; the reply is handled as recentOpponent and
	 * merged into players.
	 */
	private void getFavourites(){
		if(!Http.isOnline(this)){
			Tools.showToastBackgroundWhite(this, getString(R.string.error_network));
			return;
		}

		int userId = account.getUserId();
		int serverId;
		try {
			serverId = Integer.parseInt(Person.currentPerson.getServerId());
		} catch (NumberFormatException e) {
			// a profile without a server id has no recent opponent
			return;
		}
		new GenericServerRequestAsyncTask(this, "recentOpponent",
				StimartConnectionConstants.urlGetRecentOpponents(serverId, userId, 10, true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void displayResultsList(Player[] players){
		initPlayerList(players);
	}

	/**
	 * A null opponent resets the labels to the no-selection state. Otherwise the pseudo is cut to
	 * 30 characters, or 12 when the device_format resource is S, with an ellipsis added. For
	 * example, a 15-character pseudo on an S device shows its first 12 characters plus an
	 * ellipsis, and only then is the icon given a fixed square size with a 5 px left margin.
	 */
	private void displayOpponentSelected( Player opponent){
		if(opponent == null){
			opponentTv.setText(null);
			if (isInACommunity) {
				gameOpponentTv.setText(getString(R.string.no_opponent_selected));
			} else {
				gameOpponentTv.setText(Html.fromHtml(randomOpponent));
			}
			opponentIconIv.setVisibility(View.GONE);
		} else {
				String opponentName = opponent.getPseudo();

				int max_length = 30;
				if(getString(com.example.brimevel.R.string.device_format).equals("S")){
					max_length = 12;
				}

				if(opponentName.length() > max_length){
					opponentName = opponentName.substring(0, max_length)+"...";
					int iconSize = (int)getResources().getDimension(R.dimen.multiplayer_selected_opponent_icon_size);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize,iconSize);
					layoutParams.setMargins(5, 0, 0, 0);
					opponentIconIv.setLayoutParams(layoutParams);
				}

				opponentTv.setText(opponentName);
				gameOpponentTv.setText(getString(R.string.opponent_is));
				opponentIconIv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same display rules as the Player overload, with the empty string as the reset signal;
	 * opponentName must not be null because equals is called on it.
	 */
	private void displayOpponentSelected(String opponentName){
		if(opponentName.equals("")){
			opponentTv.setText(null);
			if(isInACommunity) {
				gameOpponentTv.setText(getString(R.string.no_opponent_selected));
			}
			else{
				gameOpponentTv.setText(Html.fromHtml(randomOpponent));
			}

			opponentIconIv.setVisibility(View.GONE);
		}
		else{
			int max_length = 30;
			if(getString(com.example.brimevel.R.string.device_format).equals("S")){
				max_length = 12;
			}

			if(opponentName.length() > max_length){
				opponentName = opponentName.substring(0, max_length)+"...";
				int iconSize = (int)getResources().getDimension(R.dimen.multiplayer_selected_opponent_icon_size);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize,iconSize);
				layoutParams.setMargins(5, 0, 0, 0);
				opponentIconIv.setLayoutParams(layoutParams);
			}

			opponentTv.setText(opponentName);
			gameOpponentTv.setText(getString(R.string.opponent_is));
			opponentIconIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(imageLoader != null)	{
			imageLoader.recycleAllImages();
		}
	}

	@Override
	public void onBackPressed() {
		// Override "Back" button animation
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// Call the finish method to terminate the activity
		finish();
	}

	private void hideKeyboard(){
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Only invalidMailOrPseudo is handled: the list then shows the known players whose pseudo
	 * contains the search text. Other source names are ignored.
	 */
	@Override
	public void onError(String sourceName) {
		switch (sourceName) {
			case "invalidMailOrPseudo":
				displayResultsList(filter());
				break;
		}
	}

	/**
	 * Code 18 is only logged; any other code is ignored.
	 */
	@Override
	public void onError(int code) {
		switch (code) {
			case 18:
				Log.d(TAG, String.valueOf(code));
				break;
		}
	}

	@Override
	public void onAsyncTaskSuccess(String sourceName, JSONObject result) {
		Log.e("JSONObject"," => " + result + " => " + sourceName);
		try {
			switch (sourceName) {
				case "getInstitutionsInCommunity":
					addPlayers(Player.jsonToPlayers(result.getJSONArray("institutions")));
					displayResultsList(players);
					break;
				case "getPlayer":
					displayResultsList(searchPlayer(Player.jsonToPlayers(result.getJSONArray("players"))));
					break;
				case "recentOpponent":
					addPlayers(Player.jsonToPlayers(result.getJSONArray("opponents")));
					displayResultsList(players);
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Received players come first, deduplicated by exact pseudo and without empty pseudos. Each
	 * current player with a matching pseudo passes its intern flag to the received entry; the
	 * others are appended. For example, players [A intern, B] and received [A, C, A] give [A with
	 * intern set, C, B], which replaces players.
	 */
	private void addPlayers(Player[] receivedPlayers){
		ArrayList<Player> receivedList = new ArrayList<Player>(Arrays.asList(receivedPlayers));
		// no local list is loaded for family accounts
		ArrayList<Player> currentList = new ArrayList<Player>(Arrays.asList(players != null ? players : new Player[0]));

		ArrayList<Player> finalList = new ArrayList<Player>();

		/** get the new opponents and add them **/
		for(Player player2 : receivedList){
			boolean isInList = false;
			for(Player player1 : finalList){
				if (player1.getPseudo().equals(player2.getPseudo())){
					isInList = true;
				}
			}
			if(!isInList && !player2.getPseudo().equals("")){
				finalList.add(player2);
			}
		}

		/** set the isIntern parameter to the family members **/
		for(Player player2 : currentList){
			boolean isInList = false;
			for(Player player1 : finalList){
				if (player1.getPseudo().equals(player2.getPseudo())){
					player1.setIntern(player2.isIntern());
					isInList = true;
				}
			}
			Log.e("OnlineModel" , " p " + player2);
			if(!isInList && !player2.getPseudo().equals("")){
				finalList.add(player2);
			}
		}

		players = finalList.toArray(new Player[0]);
	}

	/**
	 * Case-insensitive substring match on the last search text. A null players list gives no
	 * match.
	 */
	private Player[] filter(){
		ArrayList<Player> allPlayers = new ArrayList<Player>(Arrays.asList(players != null ? players : new Player[0]));
		ArrayList<Player> learners = new ArrayList<Player>();
		for(Player player : allPlayers){
			if(player.getPseudo().toLowerCase().contains(research.toLowerCase())){
				learners.add(player);
			}
		}
		return learners.toArray(new Player[0]);
	}

	/**
	 * Local players whose pseudo contains the search text, ignoring case, come first. Server hits
	 * are then appended unless their exact pseudo is already there or empty; a matching hit copies
	 * its intern flag onto the local entry. For example, search an with players [Anna, Bob] and
	 * hits [Anna, Jean] gives [Anna, Jean].
	 */
	private Player[] searchPlayer(Player[] receivedPlayers){
		ArrayList<Player> currentList = new ArrayList<Player>(Arrays.asList(players != null ? players : new Player[0]));
		ArrayList<Player> receivedList = new ArrayList<Player>(Arrays.asList(receivedPlayers));
		ArrayList<Player> finalList = new ArrayList<>();

		for(Player player2 : currentList){
			if(player2.getPseudo().toLowerCase().contains(research.toLowerCase())){
				finalList.add(player2);
			}
		}

		for (Player player2 : receivedList){
			boolean isInList = false;
			for(Player player1 : finalList){
				if (player1.getPseudo().equals(player2.getPseudo())){
					isInList = true;
					player1.setIntern(player2.isIntern());
				}
			}
			if(!isInList && !player2.getPseudo().equals("")){
				finalList.add(player2);
			}
		}

		return finalList.toArray(new Player[0]);

	}
}
