/*
 * Subscribes an email address on the server from a background thread and reports acceptance or an
 * error code to the requester. onPostExecute parses the reply and sends onSubscriptionAccepted
 * with 1 and the object when no error key is present. It sends onError(99) for an error key or bad
 * JSON, and onError(18) when no reply arrived. The parsed object and the return code are kept for
 * the getters.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.SubscriptionInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionTask extends AsyncTask<Void, Void, String> {
	private static final String LOG_TAG = "SubscriptionTask";

	private String email;

	private int returnCode;
	private JSONObject jsonResult;
	SubscriptionInterface requester;

	public SubscriptionTask(SubscriptionInterface requester, String email) {
		this.requester = requester;
		this.email = email;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {

		String result = null;
		try {
			String url = ConnectionConstants.urlSubscription(email);
			Log.e(LOG_TAG, url);
			result = Http.queryServer(url);
		} catch (Exception ex) {
			// The exception is printed and swallowed; result stays null, so the requester receives
			// 18.
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				jsonResult = new JSONObject(result);
				Log.e(LOG_TAG, " result : " + result);
				returnCode = 0;
				// An absent error key reads as the empty string, so only a non-empty value leads
				// to 99.
				if (!jsonResult.optString("error").equals("")) {
					returnCode = 99;
					requester.onError(99);
				} else {
					// The first argument is fixed at 1 on this path.
					requester.onSubscriptionAccepted(1, jsonResult);
				}
				Log.e(LOG_TAG, result);
				Log.e(LOG_TAG, " returnCode : " + returnCode);
			} catch (JSONException e) {
				e.printStackTrace();
				returnCode = 99;
				requester.onError(99);
			}
		} else {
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
