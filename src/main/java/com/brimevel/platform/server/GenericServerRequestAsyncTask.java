/*
 * Fetches a given URL on a background thread and hands the parsed JSON object back to the
 * requester. The object is tagged with a task type string, so one requester can tell several
 * requests apart. An error key in the reply is forwarded as its raw string to onError. A missing
 * or unparseable reply goes to onError with the number 18.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This generic class handle server requests which will be parsed into a JSON Object
 */
public class GenericServerRequestAsyncTask extends AsyncTask<Void,Void,String>{

    /**
     * These are task type values a caller can pass as someTaskType; onAsyncTaskSuccess receives
     * the same string back.
     */
    public static final String TASK_INAPP_PAYMENT_CONFIRMATION = "inAppPaymentConfirmation";
    public static final String TASK_GET_INAPP_PROMO = "getInAppPromo";
    protected static final String TAG = "GenericSerReqAsyncT";

    // Requester
    protected GenericServerRequestAsyncTaskInterface requester;

    // Url to be queried
    protected String url;

    // Use this variable to differentiate requests
    protected String taskType;

    /**
     * dummy constructor
     */
    public GenericServerRequestAsyncTask(){
        super();
    }

    public GenericServerRequestAsyncTask(GenericServerRequestAsyncTaskInterface someRequester, String someTaskType, String someUrl){
        super();
        requester = someRequester;
        url = someUrl;
        taskType = someTaskType;
    }


    @Override
    protected String doInBackground(Void... params) {
        String returnedJson = null;
        try {
            Log.d(TAG, url);
            // Any exception is printed and leaves returnedJson null, which onPostExecute reports
            // as 18.
            returnedJson = Http.queryServer(url);
        } catch (Exception e) {
            // TODO Handle server or parse error;
            e.printStackTrace();
        }
        return returnedJson;
    }

    @Override
    protected void onPostExecute(String resultJson)
    {
        super.onPostExecute(resultJson);

        if (resultJson != null) {
            JSONObject jsonResult = null;
            try {
                jsonResult = new JSONObject(resultJson);
                Log.d(TAG,"onPostExecute ; jsonResult = " + jsonResult);
                String error = jsonResult.optString("error");
                if (!error.equals(""))
                {
                    // Two onError overloads are used: this one receives the server's error string
                    // unchanged, and the others receive the numeric code 18.
                    requester.onError(error);
                }
                else{
                    requester.onAsyncTaskSuccess(taskType, jsonResult);
                }
                Log.d(TAG, resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
                requester.onError(18);
            }
        } else {
            requester.onError(18);
        }
    }
}
