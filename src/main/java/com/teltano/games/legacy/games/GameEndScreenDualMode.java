/*
 * Replaces an activity's root view with a two-player result screen and colours each player's half
 * green or red by comparing the two scores. In vertical mode the players sit at opposite ends, so
 * the views are swapped and one label is turned upside down.
 */
package com.teltano.games.legacy.games;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;

/**
 * Process End of the Activity, after a Game in Dual Mode (versus)
 */
public class GameEndScreenDualMode {
	/**
	 * Values for the viewMode argument of addLayout. VERTICAL is true and HORIZONTAL is false.
	 */
	public static final boolean VERTICAL = true;
	public static final boolean HORIZONTAL = false;

	public static void addLayout(Activity activity, boolean viewMode, int scorePlayer1, int scorePlayer2) {
		TextView resultPlayer1, resultPlayer2;
		RelativeLayout background_player1, background_player2;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = activity.findViewById(R.id.root);
		// All existing children of the root layout are removed first, so the result screen
		// replaces the game view instead of stacking on top of it.
		rl.removeAllViews();
		// Passing rl as the parent attaches the inflated layout to the root. The same
		// vertical-ending layout serves both modes, and only its orientation changes.
		View vLayout = inflater.inflate(R.layout.dual_mode_vertical_ending, rl);
		LinearLayout layout = vLayout.findViewById(R.id.dual_vertical_layout);

		if (viewMode == VERTICAL) {
			layout.setOrientation(LinearLayout.VERTICAL);
			// In vertical mode player 1 is bound to the views with player-2 ids and the other way
			// round. Player 2's text is rotated 180 degrees so it reads the right way from the far
			// side of the device.
			resultPlayer1 = layout.findViewById(R.id.resultPlayer2);
			resultPlayer2 = layout.findViewById(R.id.resultPlayer1);
			resultPlayer2.setRotation(180);
			background_player1 = layout.findViewById(R.id.background_player2);
			background_player2 = layout.findViewById(R.id.background_player1);
		} else {
			resultPlayer1 = layout.findViewById(R.id.resultPlayer1);
			resultPlayer2 = layout.findViewById(R.id.resultPlayer2);
			background_player1 = layout.findViewById(R.id.background_player1);
			background_player2 = layout.findViewById(R.id.background_player2);
		}

		// The higher score always wins, so for example 5 against 3 gives player 1 green and "win".
		// A tie marks both sides green with the equality text.
		if (scorePlayer1 > scorePlayer2) {
			background_player1.setBackgroundColor(activity.getResources().getColor(R.color.green));
			background_player2.setBackgroundColor(activity.getResources().getColor(R.color.red));
			resultPlayer1.setText(activity.getString(R.string.win));
			resultPlayer2.setText(activity.getString(R.string.lose));
		} else if (scorePlayer1 < scorePlayer2) {
			background_player1.setBackgroundColor(activity.getResources().getColor(R.color.red));
			background_player2.setBackgroundColor(activity.getResources().getColor(R.color.green));
			resultPlayer1.setText(activity.getString(R.string.lose));
			resultPlayer2.setText(activity.getString(R.string.win));
		} else {
			background_player1.setBackgroundColor(activity.getResources().getColor(R.color.green));
			background_player2.setBackgroundColor(activity.getResources().getColor(R.color.green));
			resultPlayer1.setText(activity.getString(R.string.equality));
			resultPlayer2.setText(activity.getString(R.string.equality));
		}
	}
}
