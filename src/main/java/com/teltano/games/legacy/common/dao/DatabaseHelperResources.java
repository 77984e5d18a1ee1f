/*
 * Opens and migrates the local resources database. onCreate builds the question tables named in a
 * string array resource plus the CARD, audioDescription, audioFile and breakTime tables, and
 * onUpgrade brings older databases to the same shape by adding missing columns and tables. A
 * shared preference flag, serverIdUnique, records whether the question tables have already been
 * rebuilt from their creation scripts, so that rebuild runs at most once. getData runs an
 * arbitrary SQL string and returns its rows together with a status message.
 */
package com.teltano.games.legacy.common.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.games.R;

import java.util.ArrayList;

public class DatabaseHelperResources extends SQLiteOpenHelper {
	// Logcat tag
	private static final String TAG = "DatabaseHelperResources";

	public SQLiteDatabase databaseResources;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions on
	 * the next open.
	 */
	private static final int DB_VERSION = 9;
	private static final String DB_NAME = "resources.sqlite";
	private static final int GAME_NUMBER_QUIZZLE = 3;

    Context context;
	/**
	 * Question table names are loaded once from resources; creation, migration and existsTable all
	 * iterate this list.
	 */
	String[] questionTables;

	public DatabaseHelperResources(Context context) {
		super(context, DB_NAME, null , DB_VERSION);
		Log.d(TAG, "Constructor DatabaseHelperResources");
        this.context = context;
		questionTables = context.getResources().getStringArray(R.array.questionTables);
	}
	
	/**
	 * Uses a linear, case-sensitive match against the configured names.
	 */
	public boolean existsTable(String table){
		for(int i = 0; i < questionTables.length; i++){
			if(questionTables[i].equals(table))
				return true;
		}
		return false;
	}
		
	
	@Override
	public synchronized void close(){
		Log.d(TAG, "close");
		if(databaseResources != null)
			databaseResources.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate()");
		for(int i = 0; i < questionTables.length; i++){
			db.execSQL(ExtractorResources.getCreationScript(questionTables[i]));
			Log.i(TAG, questionTables[i]);
		}

		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences (context);
		// Setting the flag on a fresh database keeps onUpgrade from copying the question tables
		// through temp tables later.
		mPref.edit().putBoolean("serverIdUnique", true).apply();

		db.execSQL("CREATE TABLE IF NOT EXISTS CARD (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"serverId INTEGER UNIQUE," +
				"fileName VARCHAR(30)," +
				"title VARCHAR(80)," +
				"date INTEGER," +
				"category VARCHAR(20)" +
				");");

		db.execSQL("CREATE TABLE IF NOT EXISTS audioDescription (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"serverId INTEGER UNIQUE," +
				"title VARCHAR(80)," +
				"category VARCHAR(20)," +
				"subCategory VARCHAR(20)," +
				"date INTEGER," +
				"author VARCHAR(40)," +
				"sex CHAR(1)," +
				"description TEXT," +
				"legalNotices TEXT," +
				"title_extra_lang VARCHAR(80)," +
				"imageFileName VARCHAR(80)" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS audioFile (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"serverId INTEGER," +
				"fileName TEXT"+
				");");

        db.execSQL("CREATE TABLE IF NOT EXISTS breakTime(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "mnemo VARCHAR(40)," +
                "title VARCHAR(80)," +
                "title_extra_lang VARCHAR(80)," +
                "category VARCHAR(20)" +
                ");");

		// remove the quizzle game history
		ExtractorGames extractorGames = new ExtractorGames(this.context);
		extractorGames.open();
		extractorGames.deleteGamePersonInfo(GAME_NUMBER_QUIZZLE);
		extractorGames.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		boolean columnExists;
		Log.d(TAG, "onUpgrade: from " + oldVersion + " to " + newVersion);
		for(int i = 0; i < questionTables.length; i++){
			try{
				// Querying every column of the table yields its column names; if the table is
				// missing, the query throws and the catch below creates it.
				Cursor cursor = db.query(questionTables[i], null, null, null, null, null, null);
				String[] columnNames = cursor.getColumnNames();
				cursor.close();
				columnExists = false;
				boolean audioExists = false;

				for(int x = 0; x < columnNames.length; x++){
					if(columnNames[x].equals("audioFileName")){
						audioExists = true;
					}
					if(columnNames[x].equals("explanation")){
						columnExists = true;
						break;
					}
				}
				// audioFileName and imageFileName are added together, keyed on audioFileName
				// alone.
				if(!audioExists) {
					db.execSQL(ExtractorResources.getAlterScript(questionTables[i], " ADD COLUMN audioFileName VARCHAR(80);"));
					db.execSQL(ExtractorResources.getAlterScript(questionTables[i], " ADD COLUMN imageFileName VARCHAR(80);"));
				}

				if(!columnExists){
					Log.d(TAG, "onUpgrade: add column explanation");
					db.execSQL(ExtractorResources.getAlterScript(questionTables[i],
						" ADD COLUMN explanation TEXT;"));
				}
			}catch(Exception e){
				// Any failure in the checks above, including a missing table, falls back to
				// running the table's creation script.
				db.execSQL(ExtractorResources.getCreationScript(questionTables[i]));
				Log.d(TAG, "CREATE TABLE " + questionTables[i]);
			}
		}

		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences (context);
		boolean unicite = mPref.getBoolean("serverIdUnique", false);
		// Rebuilds each table once: it is recreated under a _temp name, filled with SELECT *, and
		// swapped in by drop and rename. This needs the temp table to have the same column count
		// and order as the old one.
		if(!unicite) {
			Log.d(TAG, "start onUpgrade");
			for(int i = 0;i<questionTables.length;i++) {
				db.execSQL(ExtractorResources.getCreationScript(questionTables[i]+"_temp"));
				db.execSQL("INSERT INTO " + questionTables[i]+"_temp SELECT * FROM " + questionTables[i]);
				db.execSQL("DROP TABLE " + questionTables[i]);
				db.execSQL("ALTER TABLE " + questionTables[i]+"_temp RENAME TO " + questionTables[i]);
			}

			// The flag is set only after every table is copied, so an exception mid-loop leaves it
			// false.
			mPref.edit().putBoolean("serverIdUnique", true).apply();
			Log.d(TAG, "finished onUpgrade");
		}
		// IF NOT EXISTS keeps these statements harmless on databases that already have the tables.
		// They must run before audioDescription is inspected below.
		db.execSQL("CREATE TABLE IF NOT EXISTS CARD (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"serverId INTEGER UNIQUE," +
				"fileName VARCHAR(30)," +
				"title VARCHAR(80)," +
				"date INTEGER," +
				"category VARCHAR(20)" +
				");");

		db.execSQL("CREATE TABLE IF NOT EXISTS audioDescription (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"serverId INTEGER UNIQUE," +
				"title VARCHAR(80)," +
				"category VARCHAR(20)," +
				"subCategory VARCHAR(20)," +
				"date INTEGER," +
				"author VARCHAR(40)," +
				"sex CHAR(1)," +
				"description TEXT," +
				"legalNotices TEXT," +
				"title_extra_lang VARCHAR(80)," +
				"imageFileName VARCHAR(80)" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS audioFile (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"serverId INTEGER," +
				"fileName TEXT"+
				");");
        db.execSQL("CREATE TABLE IF NOT EXISTS breakTime(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "mnemo VARCHAR(40)," +
                "title VARCHAR(80)," +
                "title_extra_lang VARCHAR(80)," +
                "category VARCHAR(20)" +
                ");");

		// Older audioDescription tables may lack title_extra_lang and imageFileName; each column
		// is added only if the column list lacks it.
		Cursor cursor = db.query("audioDescription", null, null, null, null, null, null);
		String[] columnNames = cursor.getColumnNames();
		cursor.close();
		boolean titleExtraLangExists = false;
		boolean imageAssoExists = false;
		for(int x = 0; x < columnNames.length; x++) {
			if (columnNames[x].equals("title_extra_lang")) {
				titleExtraLangExists = true;
			}
			if (columnNames[x].equals("imageFileName")) {
				imageAssoExists = true;
			}
		}
		if(!titleExtraLangExists){
			Log.d(TAG, "ExtractorResources.ALTER_TABLE_AUDIO_DESCRIPTION");
			db.execSQL("ALTER TABLE audioDescription ADD COLUMN title_extra_lang VARCHAR(80);");
		}
		if(!imageAssoExists) {
			Log.d(TAG, "ExtractorResources.ALTER_TABLE_IMAGE_FILENAME");
			db.execSQL("ALTER TABLE audioDescription ADD COLUMN imageFileName VARCHAR(80);");
		}
	}
	
	/**
	 * Runs Query as raw SQL and returns a two-element list. Index 0 holds the result cursor, moved
	 * to its first row, or null when there are no rows or the query fails. Index 1 holds a
	 * one-column MatrixCursor with Success or the exception message. Example: SELECT * FROM CARD
	 * on an empty table gives [null, Success]. The caller must close cursor 0.
	 */
	public ArrayList<Cursor> getData(String Query){
		SQLiteDatabase db = this.getWritableDatabase();
		String[] columns = new String[] { "mesage" };
		ArrayList<Cursor> alc = new ArrayList<>(2);
		MatrixCursor Cursor2= new MatrixCursor(columns);
		alc.add(null);
		alc.add(null);

		try{
			String maxQuery = Query ;
			Cursor c = db.rawQuery( maxQuery, null );
			Cursor2.addRow(new Object[] { "Success" });
			alc.set(1,Cursor2);
			// An empty cursor is closed here because it is not handed back.
			if (c != null && c.getCount()>0) {
				alc.set(0,c);
				c.moveToFirst();
			} else if (c != null) {
				c.close();
			}
			return alc ;
		} catch(SQLException sqlEx){
			Log.d("printing exception", sqlEx.getMessage());
			Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
			alc.set(1,Cursor2);
			return alc;
		} catch(Exception ex){
			Log.d("printing exception", ex.getMessage());
			Cursor2.addRow(new Object[]{"" + ex.getMessage()});
			alc.set(1,Cursor2);
			return alc;
		}
	}
}
