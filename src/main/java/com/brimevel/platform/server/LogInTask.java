/*
 * Logs a user in with a pseudo or email and a password, optionally with a token and a notification
 * token, and reports the outcome to the requester. doInBackground picks one of two URL builders
 * depending on whether either token is set, then fetches the reply. onPostExecute parses it, maps
 * the error string to a return code and calls onError or onLoginSuccess. The parsed reply and the
 * code can still be read through the getters afterwards.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.SignUpOrConnectInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInTask extends AsyncTask<Void, Void, String> {
	private static final String LOG_TAG = "AsyncLogIn";

	String somePseudoOrEmail;
	String somePassword;
	String someToken;
	String someNotificationToken;

	int returnCode;
	JSONObject jsonResult;
	SignUpOrConnectInterface requester;

	public LogInTask(SignUpOrConnectInterface requester,
					 String somePseudoOrEmail, String somePassword,
					 String someToken, String someNotificationToken) {
		// Chains to the three-argument form, then sets the tokens; if both are null, the task
		// behaves like that form.
		this(requester, somePseudoOrEmail, somePassword);
		this.someToken = someToken;
		this.someNotificationToken = someNotificationToken;
	}

	public LogInTask(SignUpOrConnectInterface requester,
					 String somePseudoOrEmail, String somePassword) {
		this.requester = requester;
		this.somePseudoOrEmail = somePseudoOrEmail;
		this.somePassword = somePassword;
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
			String url;

			// The plain login URL is used only when both tokens are null. A single set token is
			// enough for the app-user form, which then receives the other token as null.
			if( someToken == null && someNotificationToken == null ){
				url = ConnectionConstants.urlLogIn(somePseudoOrEmail, somePassword);
			}else{
				url = ConnectionConstants.urlLogInForAppUser(
						somePseudoOrEmail, somePassword, someToken, someNotificationToken
				);
			}

			result = Http.queryServer(url);
		} catch (Exception ex) {
			// TODO handle server or parse error
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				jsonResult = new JSONObject(result);
				returnCode = 0;
				// optString gives an empty string when the error key is missing, so that case
				// counts as a successful login.
				String error = jsonResult.optString("error");

				if (!error.equals("")) {

					// need to send back error

					if (error.equals("UNKNOWN_LOGIN") || error.equals("userNotFound")) {
						returnCode = 21;
					} else if (error.equals("WRONG_PASSWORD")) {
						returnCode = 22;
					} else if (error.equals("NOT_STIMART_ACCOUNT")) {
						returnCode = 23;
					} else if (error.equals("alreadyUsedCodeByMe")) {
						returnCode = 15;
					} else {
						returnCode = 99;
					}
					requester.onError(returnCode);

				} else {
					requester.onLoginSuccess(jsonResult);
				}
				Log.e(LOG_TAG, result);
				Log.e(LOG_TAG, " returnCode : " + returnCode);
			} catch (JSONException e) {
				// Logs the parser message together with the raw reply before reporting 99.
				Log.d("LogInTask", String.format("onPostExecute: error reading json: %s\n result = %s", e.getMessage(), result));
				e.printStackTrace();
				returnCode = 99;
				requester.onError(returnCode);
			}
		} else {
			// A null reply is reported as 18 and returnCode is left unchanged.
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
