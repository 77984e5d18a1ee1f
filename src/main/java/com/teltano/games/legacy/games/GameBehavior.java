/*
 * Builds the end-of-game score summary: it compares the current performance with the best one and
 * chooses one of three cases, named "equalRecord", "newRecord" or "worstThanAverage". It formats
 * both scores either as times or as pluralised point counts. It then reads a JSON asset of coach
 * lines, keeps the entries that fit the case, the device language, the current game and its
 * sub-mode, and picks one phrase at random. The whole method reads the shared statics
 * Game.currentGame and Person.currentPerson, so both must be set before it runs. gameOverAnimation
 * does nothing here, so the default game-over behaviour has no animation.
 */
package com.teltano.games.legacy.games;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.stimart.common.models.Person;
import com.brimevel.tools.Tools;

import java.nio.charset.StandardCharsets;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to implement to customize {@link com.teltano.games.legacy.games.GameActivity game behaviors}.
 * To override default behaviors.
 */
public class GameBehavior implements GameBehaviorInterface {

	/**
	 * Log tag taken from the class name, so log lines from this behaviour can be filtered.
	 */
	private static final String TAG = GameBehavior.class.getSimpleName();

	@Override
	public void gameOverAnimation(Context context, DialogManager dialogManager, String scoreString) {
		// nothing to do
	}

	/**
	 * This method builds the score information based on the current and best performance.
	 * Get the title, the best performance, the current performance, whether the new score is a record,
	 * and a coach interaction matching the kind of score.
	 * <p>
	 * The coach interactions are pre-defined in the stimart-settings assets.
	 * <p>
	 * From games side, each single game can customize scores information through building
	 * ScoreInformation() and overriding this method.
	 *
	 * @param context            the context
	 * @param currentPerformance the score
	 * @param bestPerformance    the high score
	 *
	 * @return ScoreInformation
	 */
	@Override
	public GameActivity.ScoreInformation
	buildScoreInformation(Context context, int currentPerformance, int bestPerformance) {

		Log.d(TAG, "buildScoreInformation : currentPerformance = " + currentPerformance + " | bestPerformance = " + bestPerformance);
		// Both score strings start as null and stay null on any path that does not fill them; for
		// example, the best score is never formatted when score display is off.
		String title, bestPerformanceString = null, currentPerformanceString = null;
		boolean newRecord = false;
		// The plurals resource is looked up by a name built from the game's mnemonic, so each game
		// can have its own unit word. For example, mnemonic "ABC" gives performance_type_abc.
		// Locale.ROOT keeps the lowercasing the same whatever the device language is.
		int nbPointsStringRes =
				  Tools.getResourceIdByName(context,
							 "performance_type_" + Game.currentGame.mnemonic.toLowerCase(Locale.ROOT),
							 R.plurals.performance_type_points,
							 "plurals");
		boolean timeBasedPerformance = Game.currentGame.timeBasedPerformance;
		String interactionTitle;
		String interactionType;

		/*
		When the game has numeric performance a score_display R.string should be set
		 */
		Log.e(TAG, "(TEST) estPerformance " + bestPerformance + " | score_display" +
				  Tools.isResourceTrue(context, R.string.score_display));
		// Scores are compared only when score display is enabled and a best performance exists.
		// Inside this branch bestPerformance is never NO_PERFORMANCE_SET, so the null checks on it
		// below always format the value.
		if (Tools.isResourceTrue(context, R.string.score_display)
				  && bestPerformance != GameActivity.NO_PERFORMANCE_SET) { // win / loose numeric score
			// Equal scores are checked first, so a tie never counts as a record, whatever the sort
			// direction.
			if (currentPerformance == bestPerformance) {
				// equal performance so newRecord is false
				interactionType = "equalRecord";

				title = context.getString(R.string.dialog_playagain_title,
						  Person.currentPerson.getFirstName());
				context.getString(R.string.dialog_playagain_title_equal_bestperf);
				if (Game.currentGame.timeBasedPerformance) {
					// Since both scores are equal here, the current string is also built from
					// bestPerformance.
					currentPerformanceString = bestPerformance == GameActivity.NO_PERFORMANCE_SET ? null : Tools.convertMilliseconds(bestPerformance);
					bestPerformanceString = bestPerformance == GameActivity.NO_PERFORMANCE_SET ? null : Tools.convertMilliseconds(bestPerformance);
				} else {
					currentPerformanceString = bestPerformance == GameActivity.NO_PERFORMANCE_SET ? null : bestPerformance +
							 " " + context.getResources().getQuantityString(nbPointsStringRes, bestPerformance);

					bestPerformanceString = bestPerformance == GameActivity.NO_PERFORMANCE_SET ?
							  null : bestPerformance + " " +
									context.getResources()
											 .getQuantityString(nbPointsStringRes,
													bestPerformance);
				}
			} else if ((Game.currentGame.ascendantPerformance && currentPerformance > bestPerformance)
					  || (!Game.currentGame.ascendantPerformance && currentPerformance < bestPerformance)) {

				// new record => coach should get pleased for his player achievements
				interactionType = "newRecord";
				newRecord = true;
				title = context.getString(R.string.dialog_playagain_title,
						  Person.currentPerson.getFirstName());
				context.getString(R.string.dialog_playagain_title_bestperf);
				if (Game.currentGame.timeBasedPerformance) {
					bestPerformanceString = bestPerformance == GameActivity.NO_PERFORMANCE_SET ? null : Tools.convertMilliseconds(bestPerformance);
					currentPerformanceString = currentPerformance == GameActivity.NO_PERFORMANCE_SET ? null : Tools.convertMilliseconds(currentPerformance);
				} else {
					bestPerformanceString = bestPerformance == GameActivity.NO_PERFORMANCE_SET ?
							  null : bestPerformance + " " +
									context.getResources()
											 .getQuantityString(nbPointsStringRes,
													bestPerformance);
					currentPerformanceString = currentPerformance == GameActivity.NO_PERFORMANCE_SET
							  ? null : currentPerformance + " " +
							  context.getResources()
										 .getQuantityString(nbPointsStringRes,
												currentPerformance);
				}
			} else {
				// worse than average score => coach should encourage his player
				interactionType = "worstThanAverage";
				title = context.getString(R.string.dialog_playagain_title_not_bestperf,
						  Person.currentPerson.getFirstName());
				context.getString(R.string.dialog_playagain_message_not_bestperf);

				if (Game.currentGame.timeBasedPerformance) {
					bestPerformanceString = bestPerformance == GameActivity.NO_PERFORMANCE_SET ? null : Tools.convertMilliseconds(bestPerformance);
					currentPerformanceString = currentPerformance == GameActivity.NO_PERFORMANCE_SET ? null : Tools.convertMilliseconds(currentPerformance);
				} else {
					bestPerformanceString = bestPerformance == GameActivity.NO_PERFORMANCE_SET ?
							  null : bestPerformance + " " +
									context.getResources()
											 .getQuantityString(nbPointsStringRes,
													bestPerformance);

					currentPerformanceString = currentPerformance == GameActivity.NO_PERFORMANCE_SET ? null
							  : currentPerformance + " " +
							  context.getResources()
										 .getQuantityString(nbPointsStringRes,
												currentPerformance);
				}
			}

		} else { //Score display is false
			// Without a comparison the "newRecord" coach lines are used, but newRecord itself
			// stays false, and only the current score is formatted.
			interactionType = "newRecord";
			title = context.getString(R.string.dialog_playagain_title,
					  Person.currentPerson.getFirstName());
			context.getString(R.string.dialog_playagain_message);

			if (Game.currentGame.timeBasedPerformance) {
				currentPerformanceString = currentPerformance == GameActivity.NO_PERFORMANCE_SET ? null : Tools.convertMilliseconds(currentPerformance);
			} else {
				currentPerformanceString = currentPerformance == GameActivity.NO_PERFORMANCE_SET ?
						  null : currentPerformance + " " +
								context.getResources()
										 .getQuantityString(nbPointsStringRes,
												currentPerformance);
			}
		}

		/*
		 Getting the interaction from JSONS
		 */
		String jsonContent = null;
		try {
			// Open the file and read its contents
			InputStream jsonFile = context.getAssets().open("stimart-settings/Jsons/ScoreParams/CoachInteractionsForScoreMnemonic.json");
			int size = jsonFile.available();
			byte[] buffer = new byte[size];
			jsonFile.read(buffer);
			jsonFile.close();
			jsonContent = new String(buffer, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e(TAG, "Could not load JSON file: stimart-settings/Jsons/ScoreParams/CoachInteractionsForScoreMnemonic.json. Error: " + e.getMessage());
		}

		// Parse JSON with org.json
		interactionTitle = null;
		if (jsonContent != null && !jsonContent.isEmpty()) {
			try {
				// Only the language code of the default locale is used, such as "fr", so each
				// entry's title object must have a key for that exact code.
				String deviceLanguage = Locale.getDefault().getLanguage();
				JSONArray jsonArray = new JSONArray(jsonContent);
				ArrayList<String> interactions = new ArrayList<>();

				// Any entry with a missing required key, such as interactionType, title or
				// isForEHPAD, throws JSONException. That aborts the whole loop and lands in the
				// catch below, leaving interactionTitle null.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject interactionObj = jsonArray.getJSONObject(i);
					boolean conditionsMet = interactionObj.getString("interactionType").equals(interactionType);
					// An entry is kept only if its type matches the chosen case, it has a title in
					// the device language, and its isForEHPAD field is exactly the string "TRUE".
					if (!conditionsMet || !interactionObj.getJSONObject("title").has(deviceLanguage) || !interactionObj.getString("isForEHPAD").equals("TRUE"))
						continue;

					// An empty or absent subMode or game acts as a wildcard. A non-empty value
					// must equal the current game's value.
					if (interactionObj.has("subMode") && !(interactionObj.getString("subMode").isEmpty() || interactionObj.getString("subMode").equals(Game.currentGame.subMode)))
						continue;
					if (interactionObj.has("game") && !(interactionObj.getString("game").isEmpty() || interactionObj.getString("game").equals(Game.currentGame.mnemonic)))
						continue;
					// Entries with a non-empty scoreMnemonic are always skipped.
					if (interactionObj.has("scoreMnemonic") && !interactionObj.getString("scoreMnemonic").isEmpty())
						continue;

					String unformattedTitle = interactionObj.getJSONObject("title").getString(deviceLanguage);
					// The <FirstName> and <gameTitle> placeholders are filled from the current
					// person and from the game's level title text.
					String formattedTitle = unformattedTitle.replace("<FirstName>", Person.currentPerson.getFirstName())
							  .replace("<gameTitle>", context.getResources().getText(Game.currentGame.levelTitleTextId));
					interactions.add(formattedTitle);
				}
				interactions.forEach(interaction -> Log.i(TAG, "interaction org.json : " + interaction));

				if (!interactions.isEmpty()) {
					// Each match overwrites interactionTitle, so the last matching entry in file
					// order is the one used.
					for (String interaction : interactions) {
						Log.d(TAG, "- " + interaction);
						interactionTitle = interaction;
					}
				} else {
					Log.d(TAG, "Aucun titre trouv\u00e9 pour cet interactionType.");
				}

			} catch (Exception e) {
				Log.e(TAG, "Error parsing JSON: " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "JSON string is null or empty");
		}

		/*
		 * Check interactionTitle for symbol | and select a random phrase
		 */
		if (interactionTitle != null && !interactionTitle.isEmpty()) {
			// A title may hold several variants separated by '|'. For example, "Bravo|Super"
			// yields either "Bravo" or "Super" with equal chance.
			String[] messages = interactionTitle.split("\\|");
			// Pick a random message
			Random rand = new Random();
			interactionTitle = messages[rand.nextInt(messages.length)];
		}

		// The third field is always null in this default behaviour.
		return new GameActivity.ScoreInformation(
				  title,
				  interactionTitle,
				  null,
				  bestPerformanceString,
				  currentPerformanceString,
				  timeBasedPerformance,
				  newRecord
		);
	}

}
