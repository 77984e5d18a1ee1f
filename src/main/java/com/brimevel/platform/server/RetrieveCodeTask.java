package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.ErrorCodeInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send the code of an account to its e-mail address. Only failures are
 * reported: 21 unknown user, 18 no reply, 99 any other error.
 */
public class RetrieveCodeTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "RetrieveCodeTask";

    private final ErrorCodeInterface requester;
    private final String email;
    private final String pseudo;

    public RetrieveCodeTask(ErrorCodeInterface requester, String email, String pseudo) {
        this.requester = requester;
        this.email = email;
        this.pseudo = pseudo;
    }

    @Override
    protected String doInBackground(Void... params) {
        return Http.queryServer(ConnectionConstants.urlRetrieveCode(email, pseudo));
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            requester.onError(18);
            return;
        }
        try {
            String error = new JSONObject(result).optString("error");
            if (!error.isEmpty()) {
                requester.onError(error.equals("userNotFound") || error.equals("UNKNOWN_LOGIN") ? 21 : 99);
            }
        } catch (JSONException e) {
            Log.e(TAG, "answer is not JSON : " + result);
            requester.onError(99);
        }
    }
}
