/*
 * Defines the schema of the app's SQLite database and hands out one shared helper. getInstance
 * caches a single helper and replaces it only when a different application context arrives.
 * SQLiteOpenHelper calls onCreate when the database file is first created. onUpgrade reruns the
 * same CREATE ... IF NOT EXISTS statements, so an upgrade adds missing tables or the index but
 * leaves existing tables and columns unchanged. The observers list lives on the helper, so every
 * Extractor built from the same helper notifies the same observers.
 */
package com.teltano.stimart.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.teltano.stimart.utils.DatabaseObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own database ("stimart.sqlite"): the persons (profiles), the results of the games and
 * what a person keeps per game (saved games, coins, mood date). One helper, and so one connection,
 * per process.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    public static final String DB_NAME = "stimart.sqlite";
    private static final int DB_VERSION = 1;

    public static final String TABLE_PERSON = "person";
    public static final String TABLE_RESULT = "result";
    public static final String TABLE_GAME_PERSON_INFO = "gamePersonInfo";

    /**
     * Guarded by the class lock through the synchronized getInstance, so two threads cannot build
     * two helpers at once.
     */
    private static DatabaseHelper instance;

    /**
     * Kept only to detect that the application changed; compared by identity in getInstance.
     */
    private final Context appContext;
    /** Observers of the persons of this database (see Extractor.addObserver). */
    final List<DatabaseObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * The helper of the running application (a new application, as in tests, gets a new one).
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Falls back to the given context when it has no application context, so the helper is
        // still built.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context gets a fresh helper, and with it an empty observers
        // list: observers registered on the old helper are no longer notified.
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    private DatabaseHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PERSON + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "serverId TEXT," +
                "conflictId TEXT," +
                "name TEXT," +
                "firstname TEXT," +
                "birthdate TEXT," +
                "sex TEXT," +
                "role TEXT," +
                "icon TEXT," +
                "favoriteGames TEXT," +
                "animator INTEGER DEFAULT 0" +
                ");");
        // personId stores person.id by value only, with no foreign key, so deleting a person
        // leaves its result rows in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RESULT + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "personId INTEGER," +
                "personServerId INTEGER DEFAULT 0," +
                "gameId INTEGER," +
                "level INTEGER," +
                "score1 INTEGER DEFAULT 0," +
                "score2 INTEGER DEFAULT 0," +
                "score3 INTEGER DEFAULT 0," +
                "score4 INTEGER DEFAULT 0," +
                "score5 INTEGER DEFAULT 0," +
                "score6 INTEGER DEFAULT 0," +
                "score7 INTEGER DEFAULT 0," +
                "points INTEGER DEFAULT -1," +
                "successRate REAL DEFAULT -1," +
                "duration INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "gameMode TEXT," +
                "extraData TEXT," +
                "versionName TEXT," +
                "versionCode INTEGER DEFAULT 0," +
                "scoreVersion TEXT," +
                "state INTEGER DEFAULT 0," +
                "date TEXT," +
                "status TEXT," +
                "serverId TEXT," +
                "onlineGameId INTEGER DEFAULT 0," +
                "context TEXT" +
                ");");
        // Speeds up queries filtering on personId, or on personId and gameId together; a filter on
        // gameId alone cannot use this index.
        db.execSQL("CREATE INDEX IF NOT EXISTS result_person_game ON " + TABLE_RESULT + " (personId, gameId);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GAME_PERSON_INFO + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "personId INTEGER," +
                "gameId INTEGER," +
                "level INTEGER," +
                "info1 TEXT," +
                "info2 TEXT," +
                "gameMode TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reuses onCreate instead of migrating: nothing is dropped or altered, so a changed column
        // definition would not reach existing databases.
        onCreate(db);
    }
}
