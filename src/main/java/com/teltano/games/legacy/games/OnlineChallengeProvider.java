package com.teltano.games.legacy.games;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads challenge questions for the current game and person from the server. It reports success or
 * failure to the hosting GameActivity on the UI thread.
 */
public class OnlineChallengeProvider implements ChallengeProvider {

    private static final String TAG = "OnlineChallengeProvider";

    protected Context context;
    protected String gameName;
    protected String gameLang;
    protected String gameMode;

    public OnlineChallengeProvider(Context context, String gameName, int gameLangIndex) {
        this.context = context;
        this.gameName = gameName;
        this.gameMode = null;
        // The language comes from the string array "<gameName>Languages" at gameLangIndex, which
        // must be within that array. Without such an array the app language is used.
        int gameLangArrayId = context.getResources().getIdentifier(this.gameName + "Languages", "array", this.context.getPackageName());
        if (gameLangArrayId != 0) {
            String[] listLang = context.getResources().getStringArray(gameLangArrayId);
            this.gameLang = listLang[gameLangIndex];
        }
        else {
            this.gameLang = AppManager.getAppManager().getLang();
        }
    }

    @Override
    public ChallengeQuestion[] getChallenges(int groupChallengeAmount, int groupQuestionAmount, boolean willAnswersBeCard) {
        String response = null;
        String request = null;
        try {
            //query server
            int userID = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(context)).getUserId();
            request = StimartConnectionConstants.urlStartOnlineGame(Game.currentGame, Person.currentPerson.getServerId(),
                    userID, groupQuestionAmount, gameMode, null);
            Log.d(TAG, "URL -> " + request);
            response = Http.queryServer(request);
            Log.d(TAG, response);
            Log.d(TAG, request);

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (response != null) {
            try {
                //build from JSON
                JSONObject json = new JSONObject(response);
                // optString gives "" for a missing key, so a reply with no "error" field counts as
                // success.
                if (json.optString("error").equals("")) {
                    // A game object without an id gives -1, which is reported with code 18. A
                    // reply with no "game" object throws and ends in the catch below, which
                    // reports code 18 and returns null.
                    Game.currentGame.onlineGameId = json.getJSONObject("game").optInt("id", -1);
                    if (Game.currentGame.onlineGameId != -1) {
                        // Extra data is read and the questions parsed before the activity is
                        // notified.
                        getAdditionalDatasWithJson(json);
                        JSONArray questionsJSON = json.getJSONArray("questions");
                        ChallengeQuestion[] challengeQuestions = jsonToChallenges(questionsJSON, groupQuestionAmount);
                        if (challengeQuestions == null) {
                            onError(18);
                            return null;
                        }
                        onSuccess(json);
                        challengeQuestions = ChallengeQuestion.randomizeAnswers(challengeQuestions);
                        return challengeQuestions;
                    }
                    onError(18);
                    return null;
                } else {
                    onError(99);
                    Log.d(TAG, response);
                    Log.d(TAG, " returnCode : " + 99);
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(18);
            }
            return null;
        }
        // No response, including a failed request, gets the same code 18 as a missing game id.
        onError(18);
        return null;
    }

    /**
     * Converts a JSONArray of questions into an array of ChallengeQuestion used in the game
     * If fewer than returnedQuestionAmount questions can be parsed, the return value is null
     * @param questionsJSON a JSONArray containing all the questions of the game in JSON
     * @param returnedQuestionAmount
     * @return an array of ChallengeQuestion used in the game
     */

    protected ChallengeQuestion[] jsonToChallenges(JSONArray questionsJSON, int returnedQuestionAmount) {
        // An entry that fails to parse is skipped and does not count toward the length check.
        // All parsed entries are returned, not only returnedQuestionAmount of them.
        ArrayList<ChallengeQuestion> challenges = new ArrayList<ChallengeQuestion>();
        for (int i = 0; i < questionsJSON.length(); i++) {
            try {
                challenges.add(new ChallengeQuestion(questionsJSON.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (challenges.size() < returnedQuestionAmount)
            return null;
        return challenges.toArray(new ChallengeQuestion[challenges.size()]);
    }

    /**
     * Gets additional datas from the JSON
     * TO BE OVERRIDDEN !
     * @param json
     * @throws JSONException
     */
    protected void getAdditionalDatasWithJson(JSONObject json) throws JSONException {

    }

    /**
     * context must be an Activity that is also a GameActivity. The callback is posted to the UI
     * thread whichever thread runs getChallenges.
     */
    protected void onSuccess(final JSONObject json) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GameActivity) context).onSuccess(json);
            }
        });
    }

    /**
     * Same requirement on context as onSuccess; the failure is also delivered on the UI thread.
     */
    protected void onError(final int errorCode) {
        Log.d(TAG, "errorCode : " + errorCode);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GameActivity) context).onFailure(null, errorCode);
            }
        });

    }
}
