/*
 * Queries the server at a path supplied by the caller on a background thread and routes the JSON
 * reply to one of four callbacks on the requester. A reply that parses marks migration as done in
 * AppManager before any other check. ConnectionConstants.isDeviceValid then chooses between the
 * success or warning paths and onDeviceVerificationFailure. A missing or unparseable reply goes to
 * onFailure with a null object and code 18.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.CheckOrSetDeviceInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrSetDeviceTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "CheckOrSetDeviceTask";

    private final CheckOrSetDeviceInterface requester;
    private final String path;

    public CheckOrSetDeviceTask(CheckOrSetDeviceInterface requester, String path) {
        this.requester = requester;

        this.path = path;
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.d(TAG, "doInBackground()");


        String result = null;
        try{
            Log.i(TAG, "path = " + path);
            // Any exception is printed and leaves result null, which onPostExecute treats as a
            // connection failure.
            result = Http.queryServer(path);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        JSONObject jsonResult;
        Log.d(TAG, "onPostExecute()");


        if (result != null) {
            try {


                Log.d(TAG, "result is: " + result);

                jsonResult = new JSONObject(result);

                // set migration checked
                AppManager.getAppManager().setMigrationDone();


                if (ConnectionConstants.isDeviceValid(jsonResult)) {


                    // A valid device whose error is unknownCode is reported as a warning. Any
                    // other error text, or none at all, goes to onDeviceVerificationSuccess with
                    // true.
                    if( jsonResult.optString("error").equals("unknownCode") ){

                        requester.onDeviceVerificationWarning(jsonResult);

                    }else{

                        requester.onDeviceVerificationSuccess(jsonResult, true);
                    }

                } else {

                    Log.d(TAG, "Not an InvalidDevice Error");
                    requester.onDeviceVerificationFailure(jsonResult);
                }

            } catch (JSONException e) {
                Log.e(TAG, "Failed to instantiate JSON object");
                requester.onFailure(null, 18);
            }

        } else {

            // Connection failed somehow..
            requester.onFailure(null, 18);
        }
    }
}
