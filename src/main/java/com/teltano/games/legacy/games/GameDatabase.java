package com.teltano.games.legacy.games;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a parent class for each game database
 * It contains every common method and variables to every game
 */

public  abstract class GameDatabase extends SQLiteOpenHelper {
    /**
     * Variables
     */
    protected String DB_NAME;

    protected Context context;
    public SQLiteDatabase myDataBase;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public GameDatabase(Context context, String DB_NAME, int DB_VERSION) {

        // onCreate and onUpgrade do nothing, because the schema and data come from the copied
        // asset, not from SQL.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        this.DB_NAME = DB_NAME;
        try {
            // createDataBase copies the asset every time, so each construction overwrites any
            // local changes to the database file.
            createDataBase();
            Log.d("database opened", "YES");
            openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates an empty database on the system and rewrites it with your own database.
     * */
    public  void createDataBase() throws IOException{

        // Opening and closing once makes the helper create the database file and its folder, so
        // the FileOutputStream target exists.
        this.getReadableDatabase();
        this.close();
        try {

            copyDataBase();

        } catch (IOException e) {

            Log.e("error" , e.toString());
            // A failed copy is turned into an Error, which the IOException catch in the
            // constructor doesn't catch.
            throw new Error("Error copying database");

        }
        catch(SQLiteException s)
        {
            copyDataBase();
        }

    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    protected void copyDataBase() throws IOException{
        Log.i("database",""+context.getDatabasePath(DB_NAME));
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = context.getDatabasePath(DB_NAME).toString();

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Opens the new database
     * @throws SQLException
     */
    public void openDataBase() throws SQLException{

        String myPath = context.getDatabasePath(DB_NAME).toString();
        Log.i("game base",myPath);
        // NO_LOCALIZED_COLLATORS lets the copied file open without an android_metadata locale
        // table.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Log.i("game base",myDataBase.toString());
    }

    public void closeDataBase() throws SQLException
    {
        myDataBase.close();
    }

}
