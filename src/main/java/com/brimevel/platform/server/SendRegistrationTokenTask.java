/*
 * Sends a notification token to the server in the background and reports the reply to a generic
 * requester as onSuccess or onFailure. A reply with a non-empty error key fails with code 99 and
 * the parsed object. A missing or unparseable reply fails with a null object and code 18.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.GenericServerResponseInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRegistrationTokenTask extends AsyncTask<Void, Void, String> {

  GenericServerResponseInterface requester;
  String TAG = "SendRegistrationTokenTask";
  private String notificationToken;
  private boolean isUpdate;


  public SendRegistrationTokenTask(GenericServerResponseInterface requester, String notificationToken, boolean isUpdate) {
    super();
    this.requester = requester;
    this.notificationToken = notificationToken;
    this.isUpdate = isUpdate;
  }

  @Override
  protected String doInBackground(Void... params) {
    try {
      // Any exception while building the URL or querying falls through to return null, which
      // onPostExecute treats as failure 18.
      String path = ConnectionConstants.urlSendRegistrationToken(notificationToken);
      Log.i("path",path);

      String json = Http.queryServer(path);
      return json;

    } catch (Exception ex) {
      // TODO handle server or parse error
      ex.printStackTrace();
    }
    return null;

  }

  @Override
  protected void onPostExecute(String response) {
    super.onPostExecute(response);
    JSONObject jsonObject;
    // Logs a placeholder when the reply is null, so this line is written in both cases.
    Log.d("sendRegistrationToken", (response != null ? response : "result null"));
    if (response != null) {
      try {
        jsonObject = new JSONObject(response);
        int returnCode;

        Log.d("result:", ""+jsonObject);

        // Unlike the failure paths below, this one passes the parsed object, so the requester can
        // read the error value.
        if (!jsonObject.optString("error").equals("")) {
          // need to send back error
          returnCode = 99;
          requester.onFailure(jsonObject,returnCode );
        }
        else{
          // returnCode is a local variable and is only logged; no getter exposes it.
          returnCode = 0;
          requester.onSuccess(jsonObject);
        }

        Log.d("result", response);
        Log.d("returnCode", ""+returnCode);
      } catch (JSONException e) {
        e.printStackTrace();
        requester.onFailure(null,18);
      }
    } else {
      requester.onFailure(null,18);
    }
  }
}
