package com.teltano.games.legacy.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameParameters;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.stimart.common.dao.DatabaseHelper;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data access of the games: the results of the plays and what a person keeps per game and level
 * (saved game, coins, ...), on top of the persons of Extractor.
 */
public class ExtractorGames extends Extractor {

    private static final String TAG = "ExtractorGames";
    private static final String RESULT = DatabaseHelper.TABLE_RESULT;
    private static final String GPI = DatabaseHelper.TABLE_GAME_PERSON_INFO;

    public ExtractorGames(Context context) {
        super(context);
    }

    /* ---------------- results ---------------- */

    private static ContentValues resultValues(Result result) {
        ContentValues values = new ContentValues();
        values.put("personId", result.getPersonId());
        values.put("personServerId", result.getPersonServerId());
        values.put("gameId", result.getGameId());
        values.put("level", result.getLevel());
        values.put("date", result.getDate());
        values.put("onlineGameId", result.getOnlineGameId());
        values.put("context", result.getContext());
        Score score = result.getScore();
        if (score != null) {
            for (int i = 1; i <= Score.NB_SCORES; i++) {
                values.put("score" + i, score.getScore(i));
            }
            values.put("points", score.getRawNbPoints());
            values.put("successRate", score.getRawSuccessRate());
            values.put("duration", score.getDuration());
            values.put("type", score.getTypeOfScore());
            values.put("gameMode", score.getGameMode());
            values.put("extraData", score.getExtraData());
            values.put("versionName", score.getVersionName());
            values.put("versionCode", score.getVersionCode());
            values.put("scoreVersion", score.getScoreVersion());
            values.put("state", score.getState());
        }
        return values;
    }

    private static Result cursorToResult(Cursor c) {
        Score score = new Score();
        for (int i = 1; i <= Score.NB_SCORES; i++) {
            score.setScore(i, c.getInt(c.getColumnIndexOrThrow("score" + i)));
        }
        score.setNbPoints(c.getInt(c.getColumnIndexOrThrow("points")));
        score.setSuccessRate(c.getFloat(c.getColumnIndexOrThrow("successRate")));
        score.setTime(c.getLong(c.getColumnIndexOrThrow("duration")));
        score.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        score.setGameMode(c.getString(c.getColumnIndexOrThrow("gameMode")));
        score.setExtraData(c.getString(c.getColumnIndexOrThrow("extraData")));
        score.setVersionName(c.getString(c.getColumnIndexOrThrow("versionName")));
        score.setVersionCode(c.getInt(c.getColumnIndexOrThrow("versionCode")));
        score.setScoreVersion(c.getString(c.getColumnIndexOrThrow("scoreVersion")));
        score.setState(c.getInt(c.getColumnIndexOrThrow("state")));

        Result result = new Result(c.getInt(c.getColumnIndexOrThrow("personId")),
                c.getInt(c.getColumnIndexOrThrow("gameId")), c.getInt(c.getColumnIndexOrThrow("level")),
                score, c.getInt(c.getColumnIndexOrThrow("onlineGameId")));
        result.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        result.setPersonServerId(c.getInt(c.getColumnIndexOrThrow("personServerId")));
        result.setDate(c.getString(c.getColumnIndexOrThrow("date")));
        result.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
        result.setServerId(c.getString(c.getColumnIndexOrThrow("serverId")));
        result.setContext(c.getString(c.getColumnIndexOrThrow("context")));
        return result;
    }

    private Result[] queryResults(String selection, String[] args, String orderBy) {
        return queryResults(selection, args, orderBy, null);
    }

    private Result[] queryResults(String selection, String[] args, String orderBy, String limit) {
        List<Result> results = new ArrayList<>();
        try (Cursor c = db().query(RESULT, null, selection, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                results.add(cursorToResult(c));
            }
        }
        return results.toArray(new Result[0]);
    }

    /** Stores a new result; returns its id (-1 on failure). */
    public long insertResult(Result result) {
        return insertResult(result, null);
    }

    /** Stores a new result with a status ("sent" for a result that came from the server). */
    public long insertResult(Result result, String status) {
        ContentValues values = resultValues(result);
        values.put("status", status);
        values.put("serverId", result.getServerId());
        long id = db().insert(RESULT, null, values);
        Log.d(TAG, "insertResult " + result + " -> " + id);
        if (id != -1) {
            result.setId((int) id);
            result.setStatus(status);
        }
        return id;
    }

    /** Replaces the stored result of that id; it is to be sent to the server again. */
    public void updateResult(int id, Result result) {
        ContentValues values = resultValues(result);
        values.putNull("status");
        db().update(RESULT, values, "id = ?", new String[]{String.valueOf(id)});
        result.setId(id);
        result.setStatus(null);
    }

    public Result getResult(int id) {
        Result[] results = queryResults("id = ?", new String[]{String.valueOf(id)}, null);
        return results.length > 0 ? results[0] : null;
    }

    /** Marks the play as interrupted; it is to be sent to the server again. */
    public void setResultInterrupted(int id) {
        ContentValues values = new ContentValues();
        values.put("state", Score.STATE_INTERRUPTED);
        values.putNull("status");
        db().update(RESULT, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void setStatus(Result result, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db().update(RESULT, values, "id = ?", new String[]{String.valueOf(result.getId())});
        result.setStatus(status);
    }

    public void setServerId(Result result, String serverId) {
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        db().update(RESULT, values, "id = ?", new String[]{String.valueOf(result.getId())});
        result.setServerId(serverId);
    }

    public void removeResult(Result result) {
        db().delete(RESULT, "id = ?", new String[]{String.valueOf(result.getId())});
    }

    public boolean existResultWithServerId(String serverId) {
        if (serverId == null || serverId.isEmpty()) {
            return false;
        }
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + RESULT + " WHERE serverId = ?", new String[]{serverId})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    /**
     * The results not yet sent to the server whose person is known to the server, with the server
     * id of their person.
     */
    public Result[] getResultsWithPersonServerId() {
        List<Result> results = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT r.*, p.serverId AS personServerIdText FROM " + RESULT + " r JOIN "
                + DatabaseHelper.TABLE_PERSON + " p ON r.personId = p.id"
                + " WHERE (r.status IS NULL OR r.status <> ?) AND p.serverId IS NOT NULL ORDER BY r.id ASC",
                new String[]{"sent"})) {
            while (c.moveToNext()) {
                Result result = cursorToResult(c);
                Integer personServerId = parseServerId(c.getString(c.getColumnIndexOrThrow("personServerIdText")));
                if (personServerId != null) {
                    result.setPersonServerId(personServerId);
                    results.add(result);
                }
            }
        }
        return results.toArray(new Result[0]);
    }

    /** "(?,?,...)" for the game ids, whose values are added to args. */
    private static String gameIdsIn(int[] gameIds, List<String> args) {
        StringBuilder in = new StringBuilder("(");
        for (int i = 0; i < gameIds.length; i++) {
            if (i > 0) in.append(',');
            in.append('?');
            args.add(String.valueOf(gameIds[i]));
        }
        return in.append(')').toString();
    }

    /**
     * Results of the games of gameIds (all games with null), of a person (all persons with a
     * negative id), finished only when onlyCompleted, since fromDate ("yyyy-MM-dd", null for no
     * limit); the newest first.
     */
    public Result[] getResults(int[] gameIds, int personId, boolean onlyCompleted, String fromDate) {
        return getResults(gameIds, null, personId, onlyCompleted, fromDate);
    }

    /**
     * As getResults, restricted to the break-time results of a context (category) when
     * breakTimeCategory is not null.
     */
    public Result[] getResults(int[] gameIds, String breakTimeCategory, int personId, boolean onlyCompleted, String fromDate) {
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<>();
        if (gameIds != null) {
            where.append(" AND gameId IN ").append(gameIdsIn(gameIds, args));
        }
        if (breakTimeCategory != null) {
            where.append(" AND LOWER(context) = LOWER(?)");
            args.add(breakTimeCategory);
        }
        if (personId >= 0) {
            where.append(" AND personId = ?");
            args.add(String.valueOf(personId));
        }
        if (onlyCompleted) {
            where.append(" AND state = ?");
            args.add(String.valueOf(Score.STATE_FINISHED));
        }
        if (fromDate != null) {
            where.append(" AND date >= ?");
            args.add(fromDate);
        }
        return queryResults(where.toString(), args.toArray(new String[0]), "date DESC, id DESC");
    }

    /** The last result of a person for a game (finished only when onlyCompleted); null when none. */
    public Result getLastResult(int gameNumber, int personId, boolean onlyCompleted) {
        String where = "gameId = ? AND personId = ?" + (onlyCompleted ? " AND state = ?" : "");
        String[] args = onlyCompleted
                ? new String[]{String.valueOf(gameNumber), String.valueOf(personId), String.valueOf(Score.STATE_FINISHED)}
                : new String[]{String.valueOf(gameNumber), String.valueOf(personId)};
        Result[] results = queryResults(where, args, "id DESC", "1");
        return results.length > 0 ? results[0] : null;
    }

    /**
     * The best performance of the person's earlier finished plays of this game, level and mode
     * (the duration for the games whose performance is a time, else score1, the right answers);
     * -1 when there is none. The play just recorded, the newest one when its performance equals
     * currentPerf, is not counted.
     */
    public int getBestPerformance(Person person, int gameNumber, int level, String gameMode, int currentPerf, boolean ascendant) {
        if (person == null) {
            return -1;
        }
        Game game = Game.getGameByNumber(gameNumber);
        StringBuilder where = new StringBuilder("personId = ? AND gameId = ? AND level = ? AND state = ?");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(person.getId()));
        args.add(String.valueOf(gameNumber));
        args.add(String.valueOf(level));
        args.add(String.valueOf(Score.STATE_FINISHED));
        if (gameMode != null) {
            where.append(" AND gameMode = ?");
            args.add(gameMode);
        }
        Result[] results = queryResults(where.toString(), args.toArray(new String[0]), "id DESC");
        int best = -1;
        for (int i = 0; i < results.length; i++) {
            Score score = results[i].getScore();
            int perf = performance(game, score);
            if (i == 0 && perf == currentPerf) {
                continue;
            }
            if (best == -1 || (ascendant ? perf > best : perf < best)) {
                best = perf;
            }
        }
        return best;
    }

    /**
     * A stored result's performance, as its game's calcPerformance gives it: the time, the points
     * (Panurge), Cars' own points (score5) or the right answers (score1).
     */
    private static int performance(Game game, Score score) {
        if (game != null && game.timeBasedPerformance) {
            return (int) score.getDuration();
        }
        if (game == Game.PANURGE) {
            return score.getNbPoints();
        }
        return game == Game.CARS ? score.getScore5() : score.getScore1();
    }

    /** The break-time context (category) of the person's last break-time play; null otherwise. */
    public String getConTextBreakTime(int personId, int gameNumber) {
        if (gameNumber != GameParameters.GAME_NUMBER_BREAK_TIME) {
            return null;
        }
        Game game = Game.BREAK_TIME;
        return game.mode;
    }

    private int count(String where, String[] args) {
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + RESULT + " WHERE " + where, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Number of plays of a game on this device. */
    public int getGameNbTries(int gameNumber) {
        return count("gameId = ?", new String[]{String.valueOf(gameNumber)});
    }

    /** Number of plays of all games on this device (the mood is not a game). */
    public int getTotalGamesNbTries() {
        return count("gameId <> ?", new String[]{String.valueOf(GameParameters.GAME_NUMBER_MOOD)});
    }

    /** Number of plays of all games on this device today. */
    public int getDailyNbTries() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return count("gameId <> ? AND date >= ?", new String[]{String.valueOf(GameParameters.GAME_NUMBER_MOOD), today});
    }

    /**
     * Plays per game of a person, the most played first: [0][i] the game number, [1][i] its number
     * of plays. At most limit games (all with a limit of 0 or less). The mood is not a game.
     */
    public int[][] getNbPlaysPerGames(int personId, int limit) {
        List<int[]> rows = new ArrayList<>();
        String sql = "SELECT gameId, COUNT(*) AS nb FROM " + RESULT + " WHERE personId = ? AND gameId <> ?"
                + " GROUP BY gameId ORDER BY nb DESC, gameId ASC" + (limit > 0 ? " LIMIT ?" : "");
        String[] args = limit > 0
                ? new String[]{String.valueOf(personId), String.valueOf(GameParameters.GAME_NUMBER_MOOD), String.valueOf(limit)}
                : new String[]{String.valueOf(personId), String.valueOf(GameParameters.GAME_NUMBER_MOOD)};
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                if (Game.getGameMnemoByNumber(c.getInt(0)) != null) {
                    rows.add(new int[]{c.getInt(0), c.getInt(1)});
                }
            }
        }
        int[][] nbPlays = new int[2][rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            nbPlays[0][i] = rows.get(i)[0];
            nbPlays[1][i] = rows.get(i)[1];
        }
        return nbPlays;
    }

    private static boolean inFilter(int gameNumber, ScoreFragmentTabs.FilterGames filter) {
        if (gameNumber == GameParameters.GAME_NUMBER_MOOD) {
            return false;
        }
        boolean move = gameNumber == GameParameters.GAME_NUMBER_BREAK_TIME;
        if (filter == ScoreFragmentTabs.FilterGames.THINKS) {
            return !move;
        } else if (filter == ScoreFragmentTabs.FilterGames.MOVES) {
            return move;
        }
        return true;
    }

    private static String lowerMnemonic(int gameNumber) {
        if (gameNumber == GameParameters.GAME_NUMBER_GEO_LOCAL_EU) return "geo_local_eu";
        if (gameNumber == GameParameters.GAME_NUMBER_GEO_LOCAL_US) return "geo_local_us";
        String mnemonic = Game.getGameMnemoByNumber(gameNumber);
        return mnemonic == null ? null : mnemonic.toLowerCase(Locale.US);
    }

    /**
     * Plays per game (lower-case mnemonic) of a person (all persons with a negative id) since
     * fromDate ("yyyy-MM-dd", null for no limit), for the games of the filter; the most played
     * first.
     */
    public ArrayList<Pair<String, Integer>> getNumberGamesByGames(int personId, String fromDate, ScoreFragmentTabs.FilterGames filter) {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<>();
        if (personId >= 0) {
            where.append(" AND personId = ?");
            args.add(String.valueOf(personId));
        }
        if (fromDate != null) {
            where.append(" AND date >= ?");
            args.add(fromDate);
        }
        String sql = "SELECT gameId, COUNT(*) AS nb FROM " + RESULT + " WHERE " + where
                + " GROUP BY gameId ORDER BY nb DESC, gameId ASC";
        try (Cursor c = db().rawQuery(sql, args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                int gameNumber = c.getInt(0);
                String mnemonic = lowerMnemonic(gameNumber);
                if (mnemonic != null && inFilter(gameNumber, filter)) {
                    list.add(new Pair<>(mnemonic, c.getInt(1)));
                }
            }
        }
        return list;
    }

    /** getNumberGamesByGames as a map (lower-case mnemonic to plays). */
    public HashMap<String, Integer> getNumberGamesByGamesMap(int personId, String fromDate, ScoreFragmentTabs.FilterGames filter) {
        HashMap<String, Integer> map = new LinkedHashMap<>();
        for (Pair<String, Integer> pair : getNumberGamesByGames(personId, fromDate, filter)) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /* ---------------- game person info ---------------- */

    private List<GamePersonInfo> queryGamePersonInfos(String selection, String[] args) {
        List<GamePersonInfo> list = new ArrayList<>();
        try (Cursor c = db().query(GPI, null, selection, args, null, null, "id DESC")) {
            while (c.moveToNext()) {
                list.add(new GamePersonInfo(c.getInt(c.getColumnIndexOrThrow("id")),
                        c.getInt(c.getColumnIndexOrThrow("personId")),
                        c.getInt(c.getColumnIndexOrThrow("gameId")),
                        c.getInt(c.getColumnIndexOrThrow("level")),
                        c.getString(c.getColumnIndexOrThrow("info1")),
                        c.getString(c.getColumnIndexOrThrow("info2")),
                        c.getString(c.getColumnIndexOrThrow("gameMode"))));
            }
        }
        return list;
    }

    /**
     * What the person keeps for a game, any level: the row last written (a saved game first, when
     * there is one); null when none.
     */
    public GamePersonInfo getGamePersonInfo(Person person, int gameNumber) {
        if (person == null) {
            return null;
        }
        List<GamePersonInfo> list = queryGamePersonInfos("personId = ? AND gameId = ?",
                new String[]{String.valueOf(person.getId()), String.valueOf(gameNumber)});
        for (GamePersonInfo info : list) {
            if (info.getInfo1() != null && info.getInfo2() != null) {
                return info;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    /** What the person keeps for a game at a level; null when none. */
    public GamePersonInfo getGamePersonInfo(Person person, int gameNumber, int level) {
        if (person == null) {
            return null;
        }
        List<GamePersonInfo> list = queryGamePersonInfos("personId = ? AND gameId = ? AND level = ?",
                new String[]{String.valueOf(person.getId()), String.valueOf(gameNumber), String.valueOf(level)});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<GamePersonInfo> getAllGamePersonInfo(Person person, int gameNumber) {
        if (person == null) {
            return new ArrayList<>();
        }
        return queryGamePersonInfos("personId = ? AND gameId = ?",
                new String[]{String.valueOf(person.getId()), String.valueOf(gameNumber)});
    }

    /**
     * Writes what the person keeps for a game and level: a new row with id -1, else the row of
     * that id.
     */
    public void setGamePersonInfo(int id, Person person, int gameNumber, int level, String info1, String info2) {
        setGamePersonInfo(id, person, gameNumber, level, info1, info2, null);
    }

    public void setGamePersonInfo(int id, Person person, int gameNumber, int level, String info1, String info2, String gameMode) {
        ContentValues values = new ContentValues();
        values.put("personId", person.getId());
        values.put("gameId", gameNumber);
        values.put("level", level);
        values.put("info1", info1);
        values.put("info2", info2);
        values.put("gameMode", gameMode);
        if (id == -1) {
            db().insert(GPI, null, values);
        } else {
            db().update(GPI, values, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /** Forgets the saved game of the person for the game and level (the row stays, emptied). */
    public void emptyGamePersonInfos(Person person, int gameNumber, int level, String gameMode) {
        if (person == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.putNull("info1");
        values.putNull("info2");
        db().update(GPI, values, "personId = ? AND gameId = ? AND level = ?",
                new String[]{String.valueOf(person.getId()), String.valueOf(gameNumber), String.valueOf(level)});
    }

    /** Forgets what every person keeps for a game. */
    public void deleteGamePersonInfo(int gameNumber) {
        db().delete(GPI, "gameId = ?", new String[]{String.valueOf(gameNumber)});
    }
}
