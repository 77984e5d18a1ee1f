/*
 * Sends a code and a user id to the server, with or without a password, and turns the server's
 * error string into a numeric code for the requester. getURL picks the URL form from whether a
 * password was given. doInBackground fetches the reply, and onPostExecute parses it on the main
 * thread. An empty or absent error key leads to onConsumeCodeSuccess with the parsed object;
 * anything else reaches onError with a mapped code.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.ConsumeCodeInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous task used to consume a code on the server.
 */
public class ConsumeCodeTask extends AsyncTask<Void, Void, String> {
    public static final String TAG = "ConsumeCodeTask";

    protected ConsumeCodeInterface requester;
    protected String code;
    /**
     * Null unless the four-argument constructor is used; getURL checks it to choose the URL form.
     */
    private String password;
    private final int userId;

    public ConsumeCodeTask(ConsumeCodeInterface requester, String code, String password, int userId) {
        // Delegates first so requester, code and the final userId are set in one place, then adds
        // the password.
        this(requester, code, userId);
        this.password = password;
    }


    // use this constructor when no password is required
    public ConsumeCodeTask(ConsumeCodeInterface requester, String code, int userId) {
        this.requester = requester;
        this.code = code;
        this.userId = userId;
    }


    @Override
    protected String doInBackground(Void... params) {
        Log.d(TAG, "doInBackground()");

        String path = getURL();
        return Http.queryServer(path);

    }

    private String getURL()
    {
        try{
            // An empty string still counts as a password here; only null selects the URL without a
            // password.
            if (password != null) {
                return ConnectionConstants.urlConsumeCode(code, password, userId);
            }
            else{
                return ConnectionConstants.urlConsumeCode(code, userId);
            }
        }
        catch (Exception ex)
        {
            // A failure while building the URL is printed and yields null instead of propagating.
            ex.printStackTrace();
            return null;
        }
    }


    @Override
    protected void onPostExecute(String result) {
        JSONObject jsonResult;
        Log.d(TAG, "onPostExecute()");
        if (result != null) {
            try {
                Log.d(TAG, "result is : " + result);

                jsonResult = new JSONObject(result);
                // optString returns an empty string for a missing key, so a reply without an error
                // key is treated as success.
                String error = jsonResult.optString("error");
                if (!error.equals(""))
                {
                    int errorCode;
                    // Maps each known error string to its code. For example, alreadyUsedCode gives
                    // 14, and an unlisted string such as expired falls to 99. serverDown shares
                    // code 18 with a null reply.
                    switch (error)
                    {
                        case "serverDown" :
                            errorCode = 18;
                            break;
                        case "invalidCode" :
                            errorCode = 13;
                            break;
                        case "alreadyUsedCode" :
                            errorCode = 14;
                            break;
                        case "alreadyUsedCodeByMe" :
                            errorCode = 15;
                            break;
                        case "duplicateUserEmail":
                            errorCode = 11;
                            break;
                        case "duplicateUserPseudo":
                            errorCode = 12;
                            break;
                        case "createAccountFailed":
                            errorCode = 17;
                            break;
                        default:
                            errorCode = 99;
                            break;

                    }
                    requester.onError(errorCode);
                }
                else{
                    requester.onConsumeCodeSuccess(jsonResult);
                }



            } catch (JSONException e) {
                // A reply that is not a JSON object is reported as 99, not 18.
                Log.e(TAG, "instanciate json exception");
                requester.onError(99);

            }
        } else {
            // Connection failed somehow..
            requester.onError(18);
        }
    }
}
