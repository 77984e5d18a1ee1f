package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Asks the server for the subscription state of the stored account (urlActivateSubscription).
 * The result is the raw answer (subscriptionState plus account keys), or null without a reply;
 * the caller reads it through get() and stores it.
 */
public class ActivateSubscriptionTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "ActivateSubscription";

    public ActivateSubscriptionTask() {
        super();
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = ConnectionConstants.urlActivateSubscription();
        Log.d(TAG, "url = " + url);
        return Http.queryServer(url);
    }
}
