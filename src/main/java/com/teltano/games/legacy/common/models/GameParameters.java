/*
 * Holds the string identifiers of game modes and submodes, an integer number for each game, and
 * static tables shared across the app. It also applies per-game layout settings read from the
 * game_parameters XML resource. adaptGameParameters first resolves the Game resources, which fills
 * allGamesByName. It then walks the XML and hands each setting to the Game named by the enclosing
 * game tag. The same mode strings recur across games (quick and careful serve three games), so a
 * mode value means something only together with its game.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.teltano.games.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Hashtable;

public class GameParameters {
	
	/******   modes ******/
	public static final String GAME_MODE_CALCULUS_PROPOSITIONS = "propositions";
	public static final String GAME_MODE_CALCULUS_MULTIPLICATION = "multiplication";
	public static final String GAME_MODE_CALCULUS_OPERATION = "operation";
	public static final String GAME_MODE_CALCULUS_KEYBOARD = "keyboard";
	
	public static final String GAME_MODE_MUSIC_INSTRUMENT = "instrument";
	public static final String GAME_MODE_MUSIC_SON = "son";
	public static final String GAME_MODE_MUSIC_ANIMAL = "animal";
	public static final String GAME_MODE_MUSIC_QUIZZ_MUSICAL = "quizz_musical";

	public static final String GAME_MODE_QUIZZLE_PAINTINGS = "paintings";
	public static final String GAME_MODE_QUIZZLE_PHOTOS = "photos";
	
	public static final String GAME_MODE_COLORFORM_COLORFORM = "colorform";
	public static final String GAME_MODE_COLORFORM_COLOR = "color";
	public static final String GAME_MODE_COLORFORM_FORM = "form";

	public static final String GAME_MODE_COOK_INGREDIENT = "ingredient";
	public static final String GAME_MODE_COOK_RECIPE = "recipe";

	public static final String GAME_MODE_GEO_LOCAL_NAMEIT = "nameit";
	public static final String GAME_MODE_GEO_LOCAL_PLACEIT = "placeit";

	/**
	 * The screen routing compares the current mode with the forms value to choose SudofunActivity
	 * over SudokuActivity.
	 */
	public static final String GAME_MODE_SUDOKU_FORM = "forms";
	public static final String GAME_MODE_SUDOKU_DIGITS = "digits";

	public static final String GAME_MODE_TIMELINE_BATTLE = "battle";
	public static final String GAME_MODE_TIMELINE_CHRONO = "chrono";

	public static final String GAME_MODE_BREAK_TIME_COCO_SAID = "COCO_SAID";
	public static final String GAME_MODE_BREAK_TIME_DANCING_MUSIC = "DANCING_MUSIC";
	public static final String GAME_MODE_BREAK_TIME_FOLLOW_MUSIC = "FOLLOW_MUSIC";
	public static final String GAME_MODE_BREAK_TIME_QUIET_TIME = "QUIET_TIME";
	public static final String GAME_MODE_BREAK_TIME_SPRING = "SPRING";

	public static final String GAME_MODE_SNOWBALL_EFFECT_QUICK = "quick";
	public static final String GAME_MODE_SNOWBALL_EFFECT_CAREFUL = "careful";

	public static final String GAME_MODE_PANURGE_QUICK = "quick";
	public static final String GAME_MODE_PANURGE_CAREFUL = "careful";

	public static final String GAME_MODE_WORDLE_QUICK = "quick";
	public static final String GAME_MODE_WORDLE_CAREFUL = "careful";

	//Wordle game
	public static final String GAME_SUBMODE_WORDLE_FREE = "free";
	public static final String GAME_SUBMODE_WORDLE_LINE = "line";

	/**
	 * Each game number below is distinct, and the list is not in numeric order.
	 */
	public static final int GAME_NUMBER_BREAK_TIME = 52;
	public static final int GAME_NUMBER_ANIMAL = 45;
	public static final int GAME_NUMBER_ANIMALS = 41;
	public static final int GAME_NUMBER_BALL = 13;
	public static final int GAME_NUMBER_BLOCK_PUZZLE = 57;
	public static final int GAME_NUMBER_WORDLE = 56;
	public static final int GAME_NUMBER_MUSIC = 55;
	public static final int GAME_NUMBER_POPBALLOON = 47;
	public static final int GAME_NUMBER_WHACKAMOLE = 46;
	public static final int GAME_NUMBER_PROVERB = 12;
	public static final int GAME_NUMBER_MOOD = 11 ;
	public static final int GAME_NUMBER_QUIZZ_MUSICAL = 10 ;
	public static final int GAME_NUMBER_INSTRUMENT = 9 ;
	public static final int GAME_NUMBER_SON = 8 ;
	public static final int GAME_NUMBER_INTRUS = 7 ;
	public static final int GAME_NUMBER_POEME = 6 ;
	public static final int GAME_NUMBER_TEXTE = 5 ;
	public static final int GAME_NUMBER_COLORMIND = 4 ;
	public static final int GAME_NUMBER_QUIZZLE = 3 ;
	public static final int GAME_NUMBER_PUZZLE = 2 ;
	public static final int GAME_NUMBER_RELIBULLE = 1 ;
	public static final int GAME_NUMBER_CALCULUS = 27;
	public static final int GAME_NUMBER_MEMORY = 17;
	public static final int GAME_NUMBER_WALKER = 33;
	public static final int GAME_NUMBER_COLORFORM = 31;
	
	public static final int GAME_NUMBER_SEQUENCE = 28;
	public static final int GAME_NUMBER_PONG = 26;
	public static final int GAME_NUMBER_SUDOKU = 25;
	public static final int GAME_NUMBER_LOST_POEM = 24;
	public static final int GAME_NUMBER_CHESSBOARD = 23;

	public static final int GAME_NUMBER_SNOWBALL_EFFECT = 53;
    public static final int GAME_NUMBER_SCROLLANDCATCH = 32;
    public static final int GAME_NUMBER_FURIOUS = 37;
    public static final int GAME_NUMBER_SOCCER = 38;

	public static final int GAME_NUMBER_LETTERS = 35;
	public static final int GAME_NUMBER_PANURGE = 39;
	public static final int GAME_NUMBER_SYLLABUS = 40;
    public static final int GAME_NUMBER_SIMILI = 36;

    public static final int GAME_NUMBER_HANGMAN = 42;
	public static final int GAME_NUMBER_SHAPEBOX = 43;
	public static final int GAME_NUMBER_WORDSEARCH = 44;

	public static final int GAME_NUMBER_COOK = 21;
	public static final int GAME_NUMBER_TEXT = 19;
	public static final int GAME_NUMBER_TANGRAM = 18;
	public static final int GAME_NUMBER_TIMELINE = 15;
	public static final int GAME_NUMBER_GEO_LOCAL = 20;
	public static final int GAME_NUMBER_CASCADE = 14;

	public static final int GAME_NUMBER_EROS = 16;
	public static final int GAME_NUMBER_GEO_LOCAL_EU = 29;
	public static final int GAME_NUMBER_GEO_LOCAL_US = 30;
	public static final int GAME_NUMBER_SNAKE = 51;

    public static final int GAME_NUMBER_SLIDE_MAZE = 49;
    public static final int GAME_NUMBER_NOAH = 48;
    public static final int GAME_NUMBER_CARS = 50;

    /**
     * These tables are static and shared by every caller; adaptGameParameters only reads
     * allGamesByName.
     */
    public static int visibleGames = 0 ;
	public static Hashtable<String, Game> allGamesByName = new Hashtable<String, Game>();
	public static Hashtable<Integer, String> allGames = new Hashtable<Integer, String>();
	public static ArrayList<String> visibleGamesList = new ArrayList<String>();
	
	public static void adaptGameParameters(Context context) {
		// Loading Game fills allGamesByName; its colours and titles are found by name.
		Game.resolveResources(context);
		XmlResourceParser xrp = null;
		try {
			// The parser is closed in the finally block whether or not parsing succeeds.
			xrp = context.getResources().getXml(R.xml.game_parameters);
	
			int eventType;
			eventType = xrp.getEventType();
			// value keeps the text of the latest TEXT event and game keeps the Game of the latest
			// game start tag, so each closing setting tag applies the text just read to that game.
			String value = null;
			Game game = null;
			// Any exception from the parser or from a setter ends the loop in the catch block; the
			// settings already applied stay on their Game objects.
			while(eventType != XmlPullParser.END_DOCUMENT){
			      String name = xrp.getName();
			      switch (eventType){
		          case XmlPullParser.START_DOCUMENT:
		            break;
		          case XmlPullParser.START_TAG:
		        	// An unknown name leaves game null, so settings are skipped until the next
		        	// recognised game tag; a missing name makes Hashtable.get throw, which ends
		        	// parsing.
		        	if(name.equalsIgnoreCase("game")){
		        		String gameName = xrp.getAttributeValue(null, "name");
		        		game = allGamesByName.get(gameName);
		        	}
		            break;
		          case XmlPullParser.END_TAG:
		        	  // game is not reset at the closing game tag, so setting tags after it and
		        	  // before the next game tag still apply to the same game.
		        	  if(game != null){
		        		  // Margins and the all-purpose parameter must be integer text. A null or
		        		  // non-numeric value throws NumberFormatException, which ends parsing.
		        		  if(name.equalsIgnoreCase("splashTitleMargin"))
		        			  game.setSplashTitleMargin(Integer.parseInt(value));
		        		  else if(name.equalsIgnoreCase("levelButtonsMargin"))
		        			  game.setLevelButtonsMargin(Integer.parseInt(value));
		        		  else if(name.equalsIgnoreCase("splashTitleColor"))
		        			  game.setSplashTitleColor(value, context);
		        		  else if(name.equalsIgnoreCase("allPurposeParameter"))
		        			  game.setAllPurposeParameter(Integer.parseInt(value));
		        		  // Cleared after each end tag inside a game, so the text of one element
		        		  // is never reused for a later element.
		        		  value = null;
		        	  }
		        	  break;
		          case XmlPullParser.TEXT:
		        	  value = xrp.getText();
		        	  break;
			      }
			      eventType = xrp.next();
			}
		}
		catch (Exception e) {
			
		} finally {
			// Runs on success and after a caught exception alike; xrp stays null only if getXml
			// itself threw.
			if (xrp != null) xrp.close();
		}
	}
	
	

}
