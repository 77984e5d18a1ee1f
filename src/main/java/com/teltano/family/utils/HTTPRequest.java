package com.teltano.family.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Family messages between the app and the server (only when the build switch mail_services is
 * on). The messages written on the device wait in the preferences "family" (key "outbox", a JSON
 * array; "updated": messages changed, e.g. read); they are sent, then the messages and users of the
 * family are received and kept there ("messages", "users"), and the pictures they name are
 * downloaded into the app's folder family/content/img.
 */
public class HTTPRequest {

    private static final String TAG = "HTTPRequest";
    private static final String PREFS = "family";
    private static final String PICTURES_FOLDER = "family/content/img";

    private static Context appContext;

    public HTTPRequest() {
    }

    private static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Sends the messages written on the device; they leave the outbox once the server has them. */
    public static void sendMessages(Context context) {
        sendList(context, "outbox", "sendMessages");
    }

    /** Sends the changes made to received messages. */
    public static void sendUpdatedMessages(Context context) {
        sendList(context, "updated", "sendUpdatedMessages");
    }

    private static void sendList(Context context, String key, String service) {
        SharedPreferences prefs = prefs(context);
        String pending = prefs.getString(key, "[]");
        if (pending.equals("[]")) {
            return;
        }
        String url = ConnectionConstants.service(service) + "&messages=" + ConnectionConstants.encode(pending)
                + ConnectionConstants.userParam(ConnectionConstants.currentAccount());
        String response = Http.queryServer(url);
        if (response != null && !response.contains("\"error\"")) {
            prefs.edit().putString(key, remaining(prefs.getString(key, "[]"), pending)).apply();
        }
    }

    private static String remaining(String current, String sent) {
        try {
            JSONArray now = new JSONArray(current);
            JSONArray done = new JSONArray(sent);
            boolean[] used = new boolean[done.length()];
            JSONArray left = new JSONArray();
            for (int i = 0; i < now.length(); i++) {
                boolean found = false;
                for (int j = 0; j < done.length() && !found; j++) {
                    if (!used[j] && String.valueOf(now.get(i)).equals(String.valueOf(done.get(j)))) {
                        used[j] = true;
                        found = true;
                    }
                }
                if (!found) {
                    left.put(now.get(i));
                }
            }
            return left.toString();
        } catch (JSONException e) {
            return current.equals(sent) ? "[]" : current;
        }
    }

    /** Receives the messages and users of the family. */
    public static void getMessagesAndUsers(Context context) {
        SharedPreferences prefs = prefs(context);
        String response = Http.queryServer(ConnectionConstants.service("getMessagesAndUsers")
                + ConnectionConstants.userParam(ConnectionConstants.currentAccount()));
        if (response == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optString("error").isEmpty()) {
                return;
            }
            JSONArray messages = json.optJSONArray("messages");
            JSONArray users = json.optJSONArray("users");
            prefs.edit()
                    .putString("messages", messages != null ? messages.toString() : "[]")
                    .putString("users", users != null ? users.toString() : "[]")
                    .apply();
        } catch (JSONException e) {
            Log.e(TAG, "messages answer is not JSON", e);
        }
    }

    /** Downloads the pictures ("picture" url of the messages) not yet on the device. */
    public void downloadPics() {
        if (appContext == null) {
            return;
        }
        File folder = new File(appContext.getFilesDir(), PICTURES_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        try {
            JSONArray messages = new JSONArray(appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("messages", "[]"));
            for (int i = 0; i < messages.length(); i++) {
                String picture = messages.getJSONObject(i).optString("picture");
                if (picture.isEmpty()) {
                    continue;
                }
                String url = picture.contains("://") ? picture : ConnectionConstants.STIMART_URL + picture;
                File target = new File(folder, new File(picture).getName());
                if (!target.exists()) {
                    download(url, target);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "messages not readable", e);
        }
    }

    private static void download(String url, File target) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "picture not downloaded : " + url);
            target.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
