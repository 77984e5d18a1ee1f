/*
 * Uploads a profile picture off the main thread and reports the outcome to a SendPictureInterface.
 * doInBackground returns whatever sendPictureToServer gives back. onPostExecute then sends exactly
 * "OK" to onSuccess and any other string to onError.
 */
package com.teltano.games.legacy.common.server;

import android.os.AsyncTask;
import android.util.Log;

import com.teltano.games.legacy.common.models.ProfilePicture;

public class SendPictureAsyncTask extends AsyncTask<Void, Void, String> {
    private SendPictureInterface requester;

    private ProfilePicture profilePicture;

    public SendPictureAsyncTask(SendPictureInterface sendPictureinterface, ProfilePicture profilePicture) {
        this.requester = sendPictureinterface;
        this.profilePicture = profilePicture;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {

        return profilePicture.sendPictureToServer();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d("SendPictureAsyncTask", "result : " + s);
        try {
            // A null result makes equals throw, and the catch below reports it as
            // onError("exception").
            if (s.equals("OK"))  this.requester.onSuccess(s);
            else this.requester.onError(s);
        } catch (Exception e) {
            e.printStackTrace();
            this.requester.onError("exception");
        }
    }
}
