/*
 * Holds one play of a game by a person, with its Score, and converts it to and from the JSON
 * exchanged with the server. The JSON constructor accepts several alternative keys for the same
 * field and takes the game, and from it the default score type, from a mnemonic. toJSON writes the
 * keys that constructor checks first. Dates stay strings in DATE_FORMAT and are turned into a Date
 * only through parseDate.
 */
package com.teltano.games.legacy.common.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One play of a game by a person, as stored in the result table and exchanged with the server.
 * The date is "yyyy-MM-dd HH:mm:ss" (local time of the device).
 */
public class Result {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private int id;
    private int personId;
    /** Server id of the person; 0 when unknown. */
    private int personServerId;
    private int gameId;
    private int level;
    private Score score;
    private int onlineGameId;
    private String date;
    private String status;
    private String serverId;
    /** Break-time context of the play; null for the other games. */
    private String context;

    /**
     * Only the local person id is set; personServerId stays 0, and status and serverId stay null
     * until set, while the date is the moment of creation.
     */
    public Result(int personId, int gameNumber, int level, Score score, int onlineGameId) {
        this.personId = personId;
        this.gameId = gameNumber;
        this.level = level;
        this.score = score;
        this.onlineGameId = onlineGameId;
        this.date = formatDate(new Date());
    }

    /**
     * Level 0 and onlineGameId 0 stand for a play with no level and no online game.
     */
    public Result(int personId, int gameNumber, Score score) {
        this(personId, gameNumber, 0, score, 0);
    }

    /**
     * A result sent by the server (results synchronisation). The game is given by its mnemonic
     * ("game"); the date by "date" ("yyyy-MM-dd HH:mm:ss"). The person is the server person.
     */
    public Result(JSONObject json) {
        // When no game is found, the number comes from "gameNumber" and the score type below falls
        // back to 0.
        Game game = Game.getGameByMnemo(json.optString("game", null));
        this.gameId = game != null ? game.gameNumber : json.optInt("gameNumber", 0);
        this.serverId = firstNonEmpty(json, "resultId", "serverId", "id");
        // The nested optInt makes "personServerId" win over "personId", and 0 is used when both
        // are absent.
        this.personServerId = json.optInt("personServerId", json.optInt("personId", 0));
        this.level = json.optInt("level", 0);
        this.onlineGameId = json.optInt("onlineGameId", 0);
        String jsonDate = firstNonEmpty(json, "date");
        // A value with a 'T' between date and time is turned into the space form, then anything
        // past 19 characters (fractions, zone) is cut so it matches DATE_FORMAT.
        this.date = jsonDate != null ? jsonDate.replace('T', ' ') : formatDate(new Date());
        if (this.date.length() > 19) {
            this.date = this.date.substring(0, 19);
        }
        this.context = firstNonEmpty(json, "context");
        this.status = "sent";

        // A fresh Score keeps nbPoints and successRate at -1 unless the keys below are present, so
        // its getters then derive them from score1 and score2.
        score = new Score();
        for (int i = 1; i <= Score.NB_SCORES; i++) {
            score.setScore(i, json.optInt("score" + i, 0));
        }
        // "points" takes precedence over "score"; a non-numeric value yields -1, which means not
        // computed.
        if (json.has("points")) {
            score.setNbPoints(json.optInt("points", -1));
        } else if (json.has("score")) {
            score.setNbPoints(json.optInt("score", -1));
        }
        if (json.has("successRate")) {
            score.setSuccessRate((float) json.optDouble("successRate", -1));
        }
        score.setTime(json.optLong("duration", 0));
        score.setType(json.optInt("type", game != null ? game.scoreType : 0));
        score.setGameMode(firstNonEmpty(json, "gameMode", "mode"));
        score.setExtraData(firstNonEmpty(json, "extraData"));
        score.setVersionName(firstNonEmpty(json, "versionName"));
        score.setVersionCode(json.optInt("versionCode", 0));
        score.setScoreVersion(firstNonEmpty(json, "scoreVersion"));
        // The state may come as a word or as the Score constant in text, e.g. "3" for saved; any
        // other value, or none, counts as finished.
        String state = json.optString("state", "finished");
        if (state.equals("interrupted") || state.equals(String.valueOf(Score.STATE_INTERRUPTED))) {
            score.setGameInterrupted();
        } else if (state.equals("saved") || state.equals(String.valueOf(Score.STATE_SAVED))) {
            score.setGameSaved();
        } else {
            score.setGameFinished();
        }
    }

    /**
     * Returns the value of the first key that is present, not JSON null and not empty as text, or
     * null; a number is returned as its text, e.g. 42 gives "42".
     */
    private static String firstNonEmpty(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key) && !json.isNull(key)) {
                String value = json.optString(key, "");
                if (!value.isEmpty()) {
                    return value;
                }
            }
        }
        return null;
    }

    /** This result with the keys Result(JSONObject) reads. */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        Game game = Game.getGameByNumber(gameId);
        // An unknown game number is written as its text in place of a mnemonic.
        json.put("game", game != null ? game.mnemonic : String.valueOf(gameId));
        json.put("gameNumber", gameId);
        // putOpt leaves the key out when the value is null, so a result with no server id has no
        // "resultId".
        json.putOpt("resultId", serverId);
        json.put("personServerId", personServerId);
        json.put("level", level);
        json.put("date", date);
        json.put("onlineGameId", onlineGameId);
        json.putOpt("context", context);
        if (score != null) {
            for (int i = 1; i <= Score.NB_SCORES; i++) {
                json.put("score" + i, score.getScore(i));
            }
            // getNbPoints falls back to score1 when no points were computed.
            json.put("points", score.getNbPoints());
            // getSuccessRate derives the rate when none was computed, so the value written is
            // never negative.
            json.put("successRate", (double) score.getSuccessRate());
            json.put("duration", score.getDuration());
            json.put("type", score.getTypeOfScore());
            json.putOpt("gameMode", score.getGameMode());
            json.putOpt("extraData", score.getExtraData());
            json.putOpt("versionName", score.getVersionName());
            json.put("versionCode", score.getVersionCode());
            json.putOpt("scoreVersion", score.getScoreVersion());
            // Saved is checked before interrupted and finished; STATE_NONE is written as "none",
            // which the constructor reads back as finished.
            json.put("state", score.isGameSaved() ? "saved" : score.isGameInterrupted() ? "interrupted"
                    : score.isGameFinished() ? "finished" : "none");
        }
        return json;
    }

    public static String formatDate(Date date) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe; Locale.US keeps the digits and pattern independent of the device language.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Tries the full pattern, then the date alone (giving midnight), and returns null for null
     * input or when neither pattern parses.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getPersonServerId() {
        return personServerId;
    }

    public void setPersonServerId(int personServerId) {
        this.personServerId = personServerId;
    }

    /** The game number. */
    public int getGameId() {
        return gameId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Score getScore() {
        return score;
    }

    public void setScore(Score score) {
        this.score = score;
    }

    public int getOnlineGameId() {
        return onlineGameId;
    }

    public void setOnlineGameId(int onlineGameId) {
        this.onlineGameId = onlineGameId;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getCreationDate() {
        // Null when the stored date matches neither pattern of parseDate.
        return parseDate(date);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return "Result{id=" + id + ", personId=" + personId + ", personServerId=" + personServerId
                + ", game=" + gameId + ", level=" + level + ", date=" + date + ", status=" + status
                + ", serverId=" + serverId + ", onlineGameId=" + onlineGameId + ", context=" + context
                + ", score=" + score + "}";
    }
}
