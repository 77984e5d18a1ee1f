/*
 * Synchronizes local profiles, game results, trophies and messages with the server. doSynchro
 * sends new persons and fetches persons, then calls nextStepSynchro. That step runs doAddResult,
 * which can download server results and update trophies per player before uploading local results.
 * It then awards champion trophies once Trophy's semaphore is free, and finally exchanges messages
 * and pictures. One ExtractorGames instance is shared and is opened and closed around each block
 * of work; each server query sets the inherited internet flag.
 */
package com.teltano.games.legacy.common.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltano.family.utils.HTTPRequest;
import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.models.TrophyWithServer;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.common.server.Synchronization;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizationData extends Synchronization
        implements com.teltano.stimart.common.models.SynchronizationData {
    ExtractorGames extractor;

    public SynchronizationData(Context context, SharedPreferences sharedPreferences, String name) {
        super(context, sharedPreferences, name);
        extractor = new ExtractorGames(context);
    }

    /**
     * synchronise profiles with server and get the last results
     * @throws Exception
     */
    public void doSynchro(int synchroStep) throws Exception {

        sendNewPersons(context);
        getPersons();
        nextStepSynchro();


    } // doSynchro


    public void doAddResult(){

        // When it is true and the app is not in visit mode, server results are downloaded first.
        // It is then passed to addResults as the "keep" flag.
        boolean keepResultsLocally = Tools.isResourceTrue(context, R.string.keep_results_locally);
        Log.d("keep results locally", ""+keepResultsLocally);

        if(keepResultsLocally && !AppManager.getAppManager().isVisit()) {
            // Filled by getResults with the game ids downloaded for each local player id.
            Hashtable<Integer, HashSet<Integer>> getGamesIdForTrophy = new Hashtable<Integer, HashSet<Integer>>();
            // Maps each local player id to the earliest date string among the results downloaded
            // for that player.
            Hashtable<Integer, String> dates = getResults(getGamesIdForTrophy);
            Log.d("getResults()", "finished");

            if (Tools.isResourceTrue(context, R.string.app_has_trophies)) {
                if (dates != null) {
                    // With a ParsePosition, parse reads only the leading year-month-day and
                    // ignores the time that follows, so each date becomes midnight of that day;
                    // unparsable text gives null.
                    SimpleDateFormat dt0 = new SimpleDateFormat("yyyy-MM-dd");
                    for (Integer key : dates.keySet()) {
                        Log.d("begin", "updateTrophiesAfterSynchronization");
                        // getGamesIdForTrophy always has an entry for key, because getResults adds
                        // to both maps for the same player in the same branch.
                        Trophy.updateTrophiesAfterSynchronization(dt0.parse(dates.get(key), new ParsePosition(0)), context, getGamesIdForTrophy.get(key), key);
                        Log.d("end", "updateTrophiesAfterSynchronization");
                    }
                }
            }
        }
        // Upload runs whether or not the download branch ran; the flag only decides whether
        // uploaded results are kept locally.
        addResults(keepResultsLocally);
        Log.d("addResults()", "finished");
    } // doAddResult

    public void nextStepSynchro() throws Exception{
        doAddResult();

		/* check if trophies are awarded */
        if(Tools.isResourceTrue(context, R.string.app_has_trophies)) {
            // Acquiring and releasing straight away waits until Trophy.initTrophies has released
            // its permit, without keeping it.
            Trophy.initTrophySemaphore.acquireUninterruptibly();
            Trophy.initTrophySemaphore.release();
            getAllChampionTrophies();
        }

        /* send messages to and download messages from server */
        if(Tools.isResourceTrue(context, com.teltano.stimart.R.string.mail_services)) {
            // Pending and updated messages are sent before messages and users are fetched;
            // pictures are downloaded last.
            HTTPRequest.sendMessages(context);
            HTTPRequest.sendUpdatedMessages(context);
            HTTPRequest.getMessagesAndUsers(context);

            HTTPRequest dlPicRequest = new HTTPRequest();
            dlPicRequest.downloadPics();
        }

    }

    /**
     * this step sends local "Result" to the server database
     */
    public void addResults(boolean keepResultsLocally) {
        Log.i("TAG", "addResults()");


        extractor.open();
        Result[] results = extractor.getResultsWithPersonServerId();
        Log.d("results.length", ""+results.length);

        for (Result result : results) {
            try {
                String query = StimartConnectionConstants.urlAddResult(result);
                Log.d("path", ""+query);

                if (query != null) {
                    String response = Http.queryServer(query);
                    // The status is set only when a response arrived; an unparsable response
                    // still leaves the result marked "sent".
                    Log.d("serverResponse", ""+response);
                    if (response != null) {
                        extractor.setStatus(result, "sent"); // the result has reached the server
                        try {
                            // Stores the server id or deletes the local row, depending on
                            // keepResultsLocally and whether the game is saved.
                            manageServerResponseResult(new JSONObject(response), result, extractor, keepResultsLocally);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        extractor.close();
    } // method addResults


    /**
     * stores the server id of the result, or removes the result locally
     * if results are not kept and the game is not saved
     */
    public static void manageServerResponseResult(JSONObject result, Result r, ExtractorGames extractor, boolean keep) {
        String serverId = result.optString("resultId");
        Log.d("manageServerResponseRes", "set server id to "+ serverId);
        if(!serverId.isEmpty()) {
            if(keep || r.getScore().isGameSaved()) {
                extractor.setServerId(r, serverId);
            } else {
                extractor.removeResult(r);
                System.out.println("result deleted");
            }
        }
    } // manageServerResponseResult


    /**
     * Downloads server results and inserts those not yet stored locally. It skips results whose
     * game mnemo is unknown, whose server id already exists, or whose person has no local id. It
     * returns the earliest date per local player and fills games_played with game ids per player.
     */
    public Hashtable<Integer, String> getResults(Hashtable<Integer, HashSet<Integer>> games_played) {
        Log.d(TAG, "getResults()");
        String forceDownload = sharedPrefs.getString("forceDownloadResults", null);
        // A missing "forceDownloadResults" preference passes true; after the first fully parsed
        // response it is stored as "false", so later calls pass false.
        String path = StimartConnectionConstants.urlSynchroResults(forceDownload == null);
        Log.e(TAG, "getPathgetResults - " + path);

        String response =
                Http.queryServer(path);
        Log.e(TAG, "server response results - " + response);


        Hashtable<Integer, String> lastSynchroDate = new Hashtable<Integer, String>();
        if (response != null) {
            Log.i(TAG, "INTERNET OK");
            internet = true;
            try {
                extractor.open();
                Hashtable<Integer, Integer> persons = extractor.getPersonsServerId(null);
                JSONArray array = new JSONArray(response);
                Log.e(TAG, "JSON array: " + array.toString());
                int length = array.length();
                Log.e(TAG, "JSON array length = " + String.valueOf(length));

                JSONObject json;
                for (int i = 0; i < length; i++) {
                    Log.d("From for loop", "TOTO");
                    json = array.getJSONObject(i);
                    String stringDate = json.optString("date", null);
                    if (stringDate != null) {
                        // The T separator between date and time becomes a space before the Result
                        // is built from this object.
                        json.putOpt("date", stringDate.replace('T', ' '));
                    }
                    Log.e(TAG, "getResults: json" + json);
                    if (Game.getGameByMnemo(json.getString("game")) != null) {
                        Result resultToAdd = new Result(json);
                        if (!existResultWithServerId(resultToAdd)) {
                            Integer playerLocalId = persons.get(resultToAdd.getPersonServerId());
                            Log.d("playerLocalId", ""+playerLocalId);
                            if (playerLocalId != null) {
                                resultToAdd.setPersonId(playerLocalId);
                                Log.d("Result to add", resultToAdd.toString());
                                // Rows that came from the server are stored with status "sent".
                                extractor.insertResult(resultToAdd, "sent");
                                if (lastSynchroDate.containsKey(playerLocalId))
                                    Log.d("lastSynchroDate", lastSynchroDate.get(playerLocalId));
                                else Log.d("lastSynchroDate", "first loop");
                                Log.d("resultToAdd.getDate", resultToAdd.getDate());
                                // Plain string comparison: when the stored string sorts after the
                                // new one, the new one replaces it, so with one fixed-width format
                                // the earliest date is kept.
                                if (!lastSynchroDate.containsKey(playerLocalId)
                                        || lastSynchroDate.get(playerLocalId).compareTo(resultToAdd.getDate()) > 0) {
                                    Log.d("synchroDate", "changed");
                                    lastSynchroDate.put(playerLocalId, resultToAdd.getDate());
                                }
                                if (!games_played.containsKey(playerLocalId))
                                    games_played.put(playerLocalId, new HashSet<Integer>());
                                games_played.get(playerLocalId).add(resultToAdd.getGameId());
                            }
                        }
                    }
                }
                // Reached only if the whole array was read without a JSONException.
                sharedPrefs.edit().putString("forceDownloadResults", "false").apply();

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the store even when parsing fails partway, after
                // some rows may already have been inserted.
                this.extractor.close();
            }
        } else {
            Log.i(TAG, "NO INTERNET");
        }
        // internet reflects only whether a response arrived, even if it could not be parsed.
        internet = response != null;
        return lastSynchroDate;
    } // getResults

    public boolean existResultWithServerId(Result result) {
        Log.i(TAG, "existResultWithServerId() : " + result.getServerId());
        return extractor.existResultWithServerId(result.getServerId());

    } // existResultWithServerId


    /**************************************************************
     ******************* Trophy manipulation functions ************************
     ***************************************************************/

    /**
     * check if champion trophies should be awarded
     */
    public void getAllChampionTrophies() {
        extractor.open();
        getChampionTrophies();
        extractor.close();
    }

    public void getChampionTrophies() {
        String response;
        // getYear and getMonth return the year minus 1900 and a zero-based month, which is the
        // form this constructor takes, so the result is local midnight of day one of the current
        // month.
        Date fromDate = new Date(new Date().getYear(), new Date().getMonth(), 1); // the first day of month

        String path = StimartConnectionConstants.urlChampionTrophies();
        response = Http.queryServer(path);
        Log.d(TAG, path + "   " + response);

        if (response != null) {
            Log.d(TAG, "CHAMPION");

            Log.i(TAG, "INTERNET OK");
            internet = true;
            try {
                JSONObject server_result = new JSONObject(response);
                // The response must be an object holding a "trophies" array; a missing key or
                // non-object body raises JSONException, which is only logged.
                JSONArray results = server_result.getJSONArray("trophies");
                TrophyWithServer.awardChampionTrophies(results, extractor, fromDate);
            } catch (JSONException e) {
                Log.d(TAG, "json exception");
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "NO INTERNET");
        }
        // As in getResults, the flag records only whether the server answered.
        internet = response != null;
    } // getChampionTrophies

} // class SynchronizationData
