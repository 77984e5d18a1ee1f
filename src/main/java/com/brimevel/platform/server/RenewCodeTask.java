package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.SubscriptionInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renews the subscription held by a code. The answer (account keys with the new endSubscription)
 * goes to onSubscriptionAccepted(3, answer); errors go to onError: 13 invalid code, 14 code already
 * used, 16 the subscription cannot be renewed any more, 18 no reply, 99 any other error.
 */
public class RenewCodeTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "RenewCodeTask";

    private final SubscriptionInterface requester;
    private final String code;

    public RenewCodeTask(SubscriptionInterface requester, String code) {
        this.requester = requester;
        this.code = code;
    }

    @Override
    protected String doInBackground(Void... params) {
        return Http.queryServer(ConnectionConstants.urlRenewCode(code));
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            requester.onError(18);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            String error = json.optString("error");
            if (error.isEmpty()) {
                requester.onSubscriptionAccepted(3, json);
                return;
            }
            int errorCode;
            switch (error) {
                case "invalidCode":
                    errorCode = 13;
                    break;
                case "alreadyUsedCode":
                    errorCode = 14;
                    break;
                case "subscriptionTerminal":
                case "terminal":
                    errorCode = 16;
                    break;
                default:
                    errorCode = 99;
                    break;
            }
            requester.onError(errorCode);
        } catch (JSONException e) {
            Log.e(TAG, "answer is not JSON : " + result);
            requester.onError(99);
        }
    }
}
