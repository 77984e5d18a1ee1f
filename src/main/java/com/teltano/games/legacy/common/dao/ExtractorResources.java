package com.teltano.games.legacy.common.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.music.models.AudioChallenge;
import com.teltano.stimart.common.models.AppResourcesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access of the downloaded resources database ("resources.sqlite", see
 * DatabaseHelperResources): the question tables, the cards, the audio descriptions and files.
 */
public class ExtractorResources {

    private static final String TAG = "ExtractorResources";

    public static final String ALTER_TABLE_AUDIO_DESCRIPTION = "ALTER TABLE audioDescription ADD COLUMN title_extra_lang VARCHAR(80);";
    public static final String ALTER_TABLE_IMAGE_FILENAME = "ALTER TABLE audioDescription ADD COLUMN imageFileName VARCHAR(80);";

    private final Context context;
    private DatabaseHelperResources databaseHelper;
    private SQLiteDatabase database;

    public ExtractorResources(Context context) {
        this.context = context;
    }

    public void open() {
        databaseHelper = new DatabaseHelperResources(context);
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        databaseHelper = null;
        database = null;
    }

    /**
     * Creation of a question table. The last three columns are those the upgrades of older tables
     * add (DatabaseHelperResources), in the same order, so that rows copy by position.
     */
    public static String getCreationScript(String table) {
        return "CREATE TABLE IF NOT EXISTS " + table + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "serverId INTEGER UNIQUE," +
                "question TEXT," +
                "answer TEXT," +
                "option1 TEXT," +
                "option2 TEXT," +
                "option3 TEXT," +
                "level INTEGER," +
                "category VARCHAR(20)," +
                "date INTEGER," +
                "audioFileName VARCHAR(80)," +
                "imageFileName VARCHAR(80)," +
                "explanation TEXT" +
                ");";
    }

    public static String getAlterScript(String table, String suffix) {
        return "ALTER TABLE " + table + suffix;
    }

    private static String unquote(String value) {
        String v = value.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            v = v.substring(1, v.length() - 1);
        }
        return v;
    }

    private String audioPath(String fileName) {
        if (fileName == null || fileName.isEmpty() || fileName.startsWith(File.separator)) {
            return fileName;
        }
        AppResourcesManager manager = AppResourcesManager.getAppResourcesManager(context);
        return manager.getPathAudios() + fileName;
    }

    /**
     * Sound questions of the music games: n sounds of the category of the filter ('COMMON',
     * 'ANIMAL', 'INSTRUMENT', 'QUIZZ_MUSICAL'; every category with null), each with its title as
     * the answer and the titles of three other sounds of the category as the other options. For
     * the songs (isSong) the options name the song and its author. The level is not used by the
     * audio descriptions. bilingual keeps the titles of the extra language too. The array is an
     * AudioChallenge[]; empty when the database holds fewer than four sounds of the category.
     */
    public ChallengeQuestion[] getChallenges(int level, int n, String filter, boolean isSong, String extra, boolean bilingual) {
        if (database == null) {
            open();
        }
        List<String[]> rows = new ArrayList<>();
        String sql = "SELECT d.title, d.title_extra_lang, d.author, d.imageFileName, f.fileName FROM audioDescription d"
                + " JOIN audioFile f ON f.serverId = d.serverId"
                + (filter != null ? " WHERE d.category = ?" : "");
        String[] args = filter != null ? new String[]{unquote(filter)} : null;
        try (Cursor c = database.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String title = c.getString(0);
                String author = c.getString(2);
                if (title == null) {
                    continue;
                }
                String option = isSong && author != null && !author.isEmpty() ? title + " - " + author : title;
                String extraLang = c.getString(1);
                rows.add(new String[]{option, extraLang != null ? extraLang : title, c.getString(3), c.getString(4)});
            }
        } catch (Exception e) {
            Log.e(TAG, "getChallenges", e);
        }
        Log.d(TAG, "getChallenges : " + rows.size() + " sounds for " + filter);
        if (rows.size() < ChallengeQuestion.NB_OPTIONS) {
            return new AudioChallenge[0];
        }
        Collections.shuffle(rows);
        int count = Math.min(n, rows.size());
        AudioChallenge[] challenges = new AudioChallenge[count];
        for (int i = 0; i < count; i++) {
            String[] answer = rows.get(i);
            List<String[]> others = new ArrayList<>(rows);
            others.remove(i);
            Collections.shuffle(others);
            String[] options = new String[ChallengeQuestion.NB_OPTIONS];
            String[] optionsExtra = new String[ChallengeQuestion.NB_OPTIONS];
            options[0] = answer[0];
            optionsExtra[0] = answer[1];
            int k = 1;
            for (String[] other : others) {
                if (k >= ChallengeQuestion.NB_OPTIONS) {
                    break;
                }
                boolean duplicate = false;
                for (int j = 0; j < k; j++) {
                    duplicate |= options[j].equals(other[0]);
                }
                if (!duplicate) {
                    options[k] = other[0];
                    optionsExtra[k] = other[1];
                    k++;
                }
            }
            // fewer distinct titles than options: the remaining options repeat other sounds
            for (int j = 0; k < ChallengeQuestion.NB_OPTIONS; j++, k++) {
                options[k] = others.get(j % others.size())[0];
                optionsExtra[k] = others.get(j % others.size())[1];
            }
            challenges[i] = new AudioChallenge("", options, 0, audioPath(answer[3]), answer[2], optionsExtra);
        }
        return challenges;
    }
}
