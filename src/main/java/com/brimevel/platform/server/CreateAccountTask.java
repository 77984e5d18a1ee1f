/*
 * Creates an account on the server from an Account and SharedPreferences, sending them under a
 * service name. The name defaults to createAccount and can be replaced through the second
 * constructor. doInBackground builds the URL and fetches the reply. onPostExecute parses it, maps
 * the error string to a numeric return code and calls either onError or onCreateAccountSuccess.
 * The parsed object and return code stay in fields that getReturnCode and getJsonResult can read
 * once onPostExecute has run.
 */
package com.brimevel.platform.server;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.account.Account;
import com.brimevel.platform.SignUpOrConnectInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountTask extends AsyncTask<Void, Void, String> {
  private static final String TAG = "CreateAccountTask";

  protected Account account;
  int               returnCode;
  protected JSONObject        jsonResult;
  SignUpOrConnectInterface requester;
  protected SharedPreferences sp;
  /**
   * Passed to the URL builder; the four-argument constructor overwrites it after delegating.
   */
  protected String serviceName = "createAccount";

  public CreateAccountTask(SignUpOrConnectInterface requester,
                           Account someAccount, SharedPreferences sp) {
    this.requester = requester;
    this.account = someAccount;
    this.sp = sp;
  }

  public CreateAccountTask(SignUpOrConnectInterface requester,
                           Account someAccount, SharedPreferences sp, String serviceName)
  {
    this(requester, someAccount, sp);
    this.serviceName = serviceName;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(Void... params) {

    String result = null;
    try {
      jsonResult = null;
      String url = ConnectionConstants.urlCreateAccount(account, sp, serviceName);
      result = Http.queryServer(url);
    } catch (Exception ex) {
      // TODO handle server or parse error
    }
    // An exception leaves result null, and onPostExecute then reports code 18.
    return result;
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    if (result != null) {
      Log.d(TAG, "response : " + result);
      try {
        jsonResult = new JSONObject(result);
        returnCode = 0;
        // A missing error key reads as the empty string, which means success.
        String error = jsonResult.optString("error");
        if (!error.equals(""))
        {
          // need to send back error
          if (error.equals("duplicateUserEmail") || error.equals("duplicateEmail"))
          {
            returnCode = 11;
          }
          else if (error.equals("duplicateUserPseudo")  || error.equals("duplicatePseudo"))
          {
            returnCode = 12;
          }
          else if (error.equals("duplicatePhone"))
          {
            returnCode = 10;
          }
          else if (error.equals("invalidCode"))
          {
            returnCode = 13;
          }
          else if (error.equals("alreadyUsedCode"))
          {
            returnCode = 14;
          }
          else if (error.equals("duplicateDeviceSerialNumber"))
          {
            returnCode = 24;
          }
          else if (error.equals("nbMaxFamilyReached"))
          {
            returnCode = 26;
          }
          else if (error.equals("masterNotSet"))
          {
            returnCode = 27;
          }
          else if (error.equals("duplicateInstitutionName"))
          {
            returnCode = 34;
          }
          else
          {
            returnCode = 99;
          }

          requester.onError(returnCode);
        }
        else
        {
          // On success, 0 is passed as the first argument together with the parsed reply.
          requester.onCreateAccountSuccess(0, jsonResult);
        }
        Log.e(TAG, result);
        Log.e(TAG, " returnCode : " + returnCode);
      } catch (JSONException e) {
        e.printStackTrace();
        // When the reply does not parse, jsonResult keeps the null set in doInBackground.
        returnCode = 99;
        requester.onError(returnCode);
      }
    } else {
      // Unlike a parse failure, a null reply leaves returnCode at its previous value, which is 0
      // for a fresh task.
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
