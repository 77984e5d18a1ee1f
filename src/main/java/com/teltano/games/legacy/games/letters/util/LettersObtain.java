package com.teltano.games.legacy.games.letters.util;

import android.util.Log;

import com.teltano.games.legacy.common.models.Game;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks one word per instance from a library with one word per line. The library is split into
 * three difficulty bands by line number, so the bands only match word length if lines are sorted
 * by increasing length.
 */
public class LettersObtain {
	// input stream of the library file
	private InputStream libraryInputStream;
	// level of difficulty
	protected int level;
	// the word we have to find
	protected String word;
	// number of buttons that the player can use
	protected int num_random_button;
	// indices of pre-filled letters
	protected int[] index_pre_fill;
	// lines of the library, kept so the word can be picked after the stream is read
	private List<String> library_lines = new ArrayList<String>();

	// parameters initialization
	// params[0] : min
	// params[1] : max
	// params[2] : the start point (line) of word which have more than 5
	// characters
	// params[3] : the start point (line) of word which have more than 8
	// characters
	protected int[] lib_params;

	/**
	 * The level is read once from the current game, so later level changes don't affect this
	 * instance.
	 */
	public LettersObtain(InputStream inin) {
		this.libraryInputStream = inin;
		lib_params = libraryTreat();
		level = Game.currentGame.level;
		obtainWord();
	}

	public String getWord() {
		return this.word;
	}

	public int getNum_random_button() {
		return num_random_button;
	}

	public int[] getIndex_pre_fill() {
		return index_pre_fill;
	}

	public String obtainWord() {
		this.word = level();
		if (word == null || word.equals(""))
			Log.d("Word Error : ", "Can't get a valid word ! ");
		return this.word;
	}

	public String level() {
		String word = getRandomWordFromFile(level);
		switch (level) {
		case 1:
			// random button need to be 3 (initial result + 2 letters)
			this.num_random_button = 3;

			index_pre_fill = new int[1];
			// first display of the first letter
			index_pre_fill[0] = 0;

			break;
		case 2:
			// random button need to be 5 (initial result + 4 letters)
			this.num_random_button = 5;

			index_pre_fill = new int[2];
			// first display of the first and last letters
			index_pre_fill[0] = 0;
			// The index is length minus 1, e.g. 6 for a seven-character word.
			index_pre_fill[1] = word.length() - 1;

			break;
		case 3:
			// random button need to be 7 (initial result + 6 letters)
			this.num_random_button = 7;

			index_pre_fill = new int[3];
			// first display of the first, middle and last letters
			index_pre_fill[0] = 0;
			index_pre_fill[1] = word.length() - 1;

			index_pre_fill[2] = word.length() / 2;

			break;
		// Any other level leaves the button count and pre-fill indices unchanged (0 and null on
		// the first call).
		default:
			Log.d("Level Error : ", "Failed to get a valid difficulty parameter ! ");
		}
		return word;
	}

	private String getRandomWordFromFile(int level) {
		int n = -1;
		String word = null;
		String line = null;
		int range_min = -1, range_max = -1;
		// Other levels keep both bounds at -1, so no line number is drawn below.
		switch (level) {
		case 1:
			// the first difficulty level,2-5 letters word
			range_min = lib_params[0];
			// If no line is longer than 5 characters, the start stays 1 and this bound becomes 0,
			// which fails the range check.
			range_max = lib_params[2] - 1;
			break;
		case 2:
			// the second difficulty level,6-8 letters word
			range_min = lib_params[2];
			range_max = lib_params[3] - 1;
			break;
		case 3:
			// the last difficulty level, > 8 letters word
			range_min = lib_params[3];
			range_max = lib_params[1];
			break;
		}

		try {
			if (range_min > 0 && range_max > 0) {
				// a random number for get a specific word in level range
				Random rd = new Random();
				// Maps into [range_min, range_max]: with min 4 and max 9, nextInt(9) gives 0-8,
				// mod 6 gives 0-5, and plus 4 gives 4-9.
				n = (rd.nextInt(range_max) % (range_max - range_min + 1)) + range_min;
			} else
				Log.d("Error ::: ", "get random number error ! ");
			// get the "n" word which can be located in the specific level_range
			// if we need "n"th word, read "n" lines, and the "n"th line is what
			// we want
			for (int i = 1; i <= n; i++) {
				// If n stays -1 no line is read and word stays null; if the stream ends before
				// line n, word becomes null.
				line = i <= library_lines.size() ? library_lines.get(i - 1) : null;
				word = line;
			}
			Log.d("Test Info :; ", "n = " + n + ", word = " + word);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return word;
	}

	// in degré 1 and 2, words well sorted from 2-5 letters / 6-8 letters, just
	// use a random integer to get the word
	// as well, we need to guarantee that for the successive level, the
	// difficulty is increasing
	// for this, I store the min and max value into the parameters of
	// libraryTreat()
	// so that the later level (more difficult) has the word with more letters
	private int[] libraryTreat() {
		InputStreamReader inputreader = new InputStreamReader(libraryInputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);

		// max ends as the line count; line numbers are 1-based, so min is always 1.
		int min = 1, max = 0;
		String line = "";
		// return the parameters of library
		// actually, set a start point (line) of word which have more than 5
		// characters
		int start_easy_level = 1;
		int start_medium_level = 1;
		boolean not_found_easy = true;
		boolean not_found_medium = true;
		try {
			while ((line = buffreader.readLine()) != null) {
				library_lines.add(line);
				max++;
				// read line by line and find the first word contain more than 5
				// letters
				if (not_found_easy && line.length() > 5) {
					// Records only the first matching line; later shorter lines don't move the
					// start.
					start_easy_level = max;
					not_found_easy = false;
				}
				// read line by line and find the first word contain more than 8
				// letters
				if (not_found_medium && line.length() > 8) {
					start_medium_level = max;
					not_found_medium = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		int[] params = new int[] { min, max, start_easy_level, start_medium_level };
		Log.d("Info ::: ", "parameters of labrary : min=" + params[0] + ", max=" + params[1] + ", easy2medium="
				+ params[2] + ", medium2difficulty=" + params[3]);
		return params;
	}
}
