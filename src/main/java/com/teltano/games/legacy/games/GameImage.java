/*
 * Holds one game picture entry, with its icon, image, file path, titles, descriptions and flag
 * names. It can be built from arguments or from a JSON object and written back to JSON. Static
 * helpers build shuffled answer lists that put the correct title at a random position among
 * distractors.
 */
package com.teltano.games.legacy.games;

import android.util.Log;

import com.teltano.stimart.utils.MathRandom;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameImage
{
	private static final String TAG = GameImage.class.getSimpleName();

	int level;
	public String icon;
	public String image;
	public String path;

	public String title;
	public String alternateTitle;

	public String description;
	public String alternateDescription;

	public String flagName;
	public String alternateFlagName;


	/**
	 * Defaults to true. Only the six-argument constructor can set it to false, and that changes
	 * what getImage returns.
	 */
	public boolean inFreemium = true;

	public GameImage(int level, String icon, String image, String title, String description)
	{
		this.level = level;
        this.icon = icon;
        this.image = image;
		this.title = title;
		this.description = description;

		this.alternateTitle = null;
		this.alternateDescription = null;
	}
	public GameImage(int level, String icon, String image, String title, String description, boolean inFreemium)
	{
		this(level, icon, image, title, description);
		this.inFreemium = inFreemium;
		Log.d(TAG,"GameImage: " + this);
	}


	/**
	 * Missing keys become empty strings, except the two flag names, which default to null. level
	 * is not read from JSON and stays 0. The "file" key fills path.
	 */
	public GameImage( JSONObject jsonObject )
	{
		this.image = jsonObject.optString("image");
		this.icon = jsonObject.optString("icon");
		this.description = jsonObject.optString("description");
		this.title = jsonObject.optString("title");
		this.path = jsonObject.optString("file");
		this.flagName = jsonObject.optString("flagName", null);
		this.alternateFlagName = jsonObject.optString("alternateFlagName", null);
		this.alternateTitle = jsonObject.optString("alternateTitle");
		this.alternateDescription = jsonObject.optString("alternateDescription");
	}

	/**
	 * The keys mirror the JSON constructor. The optional fields are added only when non-null,
	 * although values read back through optString are empty strings rather than null, so they are
	 * written again.
	 */
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("image", image);
			jsonObject.put("icon", icon);
			jsonObject.put("description", description);
			jsonObject.put("title", title);
			jsonObject.put("file", path);

			if(flagName != null)
				jsonObject.put("flagName", flagName);

			if(alternateTitle != null)
				jsonObject.put("alternateTitle", alternateTitle);

			if(alternateDescription != null)
				jsonObject.put("alternateDescription", alternateDescription);

			if(alternateFlagName != null)
				jsonObject.put("alternateFlagName", alternateFlagName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Falls back to image when icon is null or empty.
	 */
	public String getIcon()
	{
		if( icon != null && !icon.equals("") )
			return icon;
		else
			return image;
	}
	public String getImage()
	{
		// Items outside the freemium set return the icon instead of the full image.
		if( inFreemium )
			return image;
		else
			return icon;
	}


	@Override
	public String toString()
	{
		return "GameImage{" +
				"level=" + level +
				", icon='" + icon + "'" +
				", image='" + image + "'" +
				", path='" + path + "'\n" +
				", title='" + title + "'\n" +
				", alternateTitle='" + alternateTitle + "'\n" +
				", description='" + description + "'\n" +
				", alternateDescription='" + alternateDescription + "'\n" +
				", inFreemium=" + inFreemium +
				'}';
	}


	public String toStringFull()
	{
		return toString() + "\n|" + description;
	}

	/**
	 * Builds nb titles: nb-1 distractors from the indexes that MathRandom returns, with the right
	 * answer placed at a random slot. For example, with nb=3, rightTitle=1 and indexes [4,7], the
	 * result is titles of 4, rightAnswer, 7. Slots after the right answer read indexes[i-1] so
	 * that no distractor is skipped.
	 */
	public static String[] generateRandomTitles(int nb, GameImage[] gameImages, int rightAnswer)
	{
		int[] indexes = MathRandom.randomArrayWithDrop(0, gameImages.length-1, nb-1, rightAnswer );

		int rightTitle = new Random().nextInt(nb);
		String[] titles = new String[nb];
		// When no index array comes back, the inputs are logged and only the correct title is
		// returned, so callers may get fewer than nb entries.
		if( indexes == null ){
			Log.d( "GameImage", "nb " + nb + " index " + rightAnswer );
			for(GameImage gameImage : gameImages ){
				Log.d("GameImage", gameImage.toString() );
			}
			return new String[]{ gameImages[rightAnswer].title };
		}

		for(int i=0; i <nb; ++i){
			GameImage gi = null;

			if(i < rightTitle)
				gi = gameImages[indexes[i]];
			else if(i == rightTitle)
				gi = gameImages[rightAnswer];
			else
				gi = gameImages[indexes[i-1]];

			titles[i] = gi.title;
		}

		return titles;
	}

	/**
	 * Inserts rightAnswer at a random index among the given titles, keeping their order. For
	 * example, ["A","B"] with "C" at index 0 gives ["C","A","B"].
	 */
	public static String[] generateRandomTitles( String[] recoveredTitles, String rightAnswer)
	{
		int nb = recoveredTitles.length + 1;
		int indexRightTitle = new Random().nextInt(nb);

		String[] titles = new String[nb];
		int i1=0;

		for(int i=0; i <nb; ++i)
		{
			if(i == indexRightTitle) {

				titles[i] = rightAnswer;
			}else{
				titles[i] = recoveredTitles[i1];
				i1++;
			}
		}

		return titles;
	}
}
