/*
 * Runs one server request on a background thread through Http.queryServer and returns the raw
 * response text, or null when the call throws. For the synchronization-result and update-result
 * task types it also marks the supplied Result as "sent" in the local store, so those two types
 * need the constructor that takes an ExtractorGames and a Result. The shorter constructor leaves
 * both null, so it fits only the other task types.
 */
package com.teltano.games.legacy.common.server;

import android.util.Log;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;

public class GenericServerRequestAsyncTask extends com.brimevel.platform.server.GenericServerRequestAsyncTask {
    /**
     * Task type names compared against taskType in doInBackground; only TASK_SYNCHRO_RESULT and
     * TASK_UPDATE_RESULT lead to a local status change.
     */
    public static final String TASK_SYNCHRO_RESULT = "synchroResult";
    public static final String TASK_UPDATE_RESULT = "updateResult";
    public static final String TASK_PLAYED_GAMES = "playedGames";
    public static final String TASK_WAITING_GAMES = "waitingGames";
    public static final String TASK_RECENT_OPPONENT = "recentOpponent";
    public static final String TASK_PLAYER_SCORE = "playerScore";
    public static final String TASK_GET_PLAYER = "getPlayer";
    public static final String TASK_GET_INSTITUTIONS_IN_COMMUNITY = "getInstitutionsInCommunity";

    private com.teltano.games.legacy.common.models.Result result;
    private ExtractorGames extractor;

    public GenericServerRequestAsyncTask(GenericServerRequestAsyncTaskInterface genericServerRequestAsyncTaskInterface, String url, String type) {
        super(genericServerRequestAsyncTaskInterface, url, type);
    }

    /**
     * Use this constructor for the two result task types, because doInBackground calls the
     * extractor and passes the result to setStatus.
     */
    public GenericServerRequestAsyncTask(GenericServerRequestAsyncTaskInterface genericServerRequestAsyncTaskInterface, String url, String type,
                                         ExtractorGames extractor, com.teltano.games.legacy.common.models.Result result) {

        super(genericServerRequestAsyncTaskInterface, url, type);
        this.extractor = extractor;
        this.result = result;

    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            String response;
            Log.d("GenericSerReqAsyncT", url);

            response = Http.queryServer(url);
            // The status becomes "sent" only when queryServer returns a non-null response
            // without throwing.
            if(response != null && (taskType.equals(TASK_SYNCHRO_RESULT) || taskType.equals(TASK_UPDATE_RESULT))) {
                // The extractor is opened just for this one status write and closed right after
                // it.
                extractor.open();
                extractor.setStatus(result, "sent");
                extractor.close();
            }

            return response;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
