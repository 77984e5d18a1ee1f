package com.teltano.games.legacy.common.dao;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;

/**
 * Saves the game being played for the current person, game and level (description of the game in
 * info1, elapsed time in info2, with the game mode), in place of an earlier save of that level;
 * then runs onDone on the main thread.
 */
public class SaveCurrentGameTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SaveCurrentGameTask";

    private final Context context;
    private final String description;
    private final String time;
    private final Runnable onDone;
    private final Person person;
    private final Game game;
    private final int level;
    private final String mode;

    public SaveCurrentGameTask(Activity activity, String description, String time, Runnable onDone) {
        this.context = activity.getApplicationContext();
        this.description = description;
        this.time = time;
        this.onDone = onDone;
        // read now: the activity may be gone when the task runs
        this.person = Person.currentPerson;
        this.game = Game.currentGame;
        this.level = game != null ? game.level : 0;
        this.mode = game != null ? game.mode : null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (person == null || game == null) {
            Log.e(TAG, "no person or no game to save");
            return null;
        }
        ExtractorGames extractor = new ExtractorGames(context);
        extractor.open();
        GamePersonInfo existing = extractor.getGamePersonInfo(person, game.gameNumber, level);
        extractor.setGamePersonInfo(existing != null ? existing.getId() : -1, person, game.gameNumber, level,
                description, time, mode);
        extractor.close();
        Log.d(TAG, "saved " + game.mnemonic + " level " + level + " : " + description);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
