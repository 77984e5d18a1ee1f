/*
 * Sends an email, name, city and message to the server as one request off the main thread, and
 * reports only failures back to the requester through onError. doInBackground builds the URL and
 * fetches the raw reply. onPostExecute parses it and stores the parsed object and a return code in
 * fields that getReturnCode and getJsonResult expose afterwards. There is no success callback: a
 * reply without an error key just leaves returnCode at 0.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.SignUpOrConnectInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachToInstitutionTask extends AsyncTask<Void, Void, String> {
  private static final String TAG = "AttachToInstitutionTask";

  int               returnCode;
  JSONObject        jsonResult;
  SignUpOrConnectInterface requester;
  String email;
  String city;
  String name;
  String message;

  /**
   * The arguments come in the order email, name, city, message, which is also the order they are
   * passed to the URL builder.
   */
  public AttachToInstitutionTask(SignUpOrConnectInterface requester,
                                 String email,
                                 String name,
                                 String city,
                                 String message) {
    this.requester = requester;

    this.email = email;
    this.name = name;
    this.city = city;
    this.message = message;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(Void... params) {
    Log.d(TAG, "doInBackground()");

    String result = null;
    try {
      // Clears any earlier reply so getJsonResult returns null until onPostExecute parses a new
      // one.
      jsonResult = null;
      String url = ConnectionConstants.urlAttachToInstitution(email,name,city,message);
      Log.e(TAG, url);
      result = Http.queryServer(url);
    } catch (Exception ex) {
      // TODO handle server or parse error
    }
    // A null here, whether from an exception or from the query itself, makes onPostExecute report
    // code 18.
    return result;
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    Log.d(TAG, "onPostExecute()");
    if (result != null) {
      try {
        jsonResult = new JSONObject(result);
        returnCode = 0;
        // optString yields the empty string when the key is absent, so only a non-empty error
        // value counts as a failure; for example {"error":"x"} gives returnCode 99.
        if (!jsonResult.optString("error").equals(""))
        {
          returnCode = 99;
          requester.onError(99);
        }
        Log.d(TAG, result);
        Log.d(TAG, " returnCode : " + returnCode);
      } catch (JSONException e) {
        e.printStackTrace();
        returnCode = 99;
        requester.onError(99);
      }
    } else {
      // A missing reply leaves jsonResult null and returnCode at its previous value, 0 for a fresh
      // task.
      requester.onError(18);
    }
  }

  public int getReturnCode() {
    return returnCode;
  }

  public JSONObject getJsonResult() {
    return jsonResult;
  }
}
