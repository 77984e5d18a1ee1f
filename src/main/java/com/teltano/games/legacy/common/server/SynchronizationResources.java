/*
 * Downloads every file in the server's getResources list, in list order, starting at the larger of
 * the launcher's step and the step given at construction. doSynchro fetches and parses the list,
 * then gives each file's absolute URL and target file to DownloadFile, which reports back through
 * this object's DownloadFileInterface callbacks. The download loop and those callbacks share
 * nbFiles and currentFile, so progress is a percentage of the whole list. result stays failed
 * until the last file is done, and getSynchronizationResult reads it afterwards.
 */
package com.teltano.games.legacy.common.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;
import com.teltano.stimart.common.activities.SynchronizationLauncher;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.server.DownloadFile;
import com.teltano.stimart.common.server.DownloadFileInterface;
import com.teltano.stimart.common.server.Synchronization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Resources synchronisation: downloads the content the games read (pictures, cards, audio, xml,
 * text resources and the resources database "resources.sqlite") into the folders of
 * AppResourcesManager.
 *
 * Request: BASE_URL + "&service=getResources&resourcesType=.." + the device parameters (lang,
 * versionName, ...) and "&userId=..". Reply: a JSON
 * object {"files": [{"path": "images/x.png", "url": "..."}, ...], "downloadLimitReached": false}
 * (or {"error": ...}). A path is relative to the content folder; "databases/<name>" goes to the
 * app's database folder. A url without a scheme is relative to STIMART_URL. The files are
 * downloaded in order; the number of files done is the step from which an interrupted download
 * resumes.
 */
public class SynchronizationResources extends Synchronization
        implements com.teltano.stimart.common.models.SynchronizationData, DownloadFileInterface,
        SynchronizationLauncher.ResultProvider {

    private static final String TAG = "SynchronizationRes";

    private final int startStep;
    private final SynchroFinishInterface progressListener;
    private int result = SynchronizationLauncher.RESULT_FAILED;
    private int nbFiles;
    private int currentFile;
    /**
     * Starts at -1 so the first publishProgress call is reported, even at 0 %.
     */
    private int lastProgress = -1;

    public SynchronizationResources(Context context, SharedPreferences sharedPreferences, int startStep,
                                    SynchroFinishInterface progressListener) {
        super(context, sharedPreferences, "resources");
        // A negative resume step is treated as 0.
        this.startStep = Math.max(startStep, 0);
        this.progressListener = progressListener;
    }

    /**
     * BASE_URL + "&service=getResources&resourcesType=.." + the device parameters and the user.
     */
    String urlResourcesList() {
        AppManager appManager = AppManager.getAppManager();
        String resourcesType = appManager != null ? appManager.getResourcesType() : null;
        return ConnectionConstants.service("getResources")
                + "&resourcesType=" + ConnectionConstants.encode(resourcesType)
                + ConnectionConstants.userParam(ConnectionConstants.currentAccount());
    }

    @Override
    public void doSynchro(int step) throws Exception {
        // The resume point is the later of the two steps. With step 3 and startStep 5, files 0 to
        // 4 are skipped and the download starts at file 5.
        int firstFile = Math.max(step, startStep);
        // Reset on each run, so a run that stops early never reports a done code left over from an
        // earlier run on this object.
        result = SynchronizationLauncher.RESULT_FAILED;
        AppResourcesManager resourcesManager = AppResourcesManager.getAppResourcesManager(context);

        String response = Http.queryServer(urlResourcesList());
        if (response == null) {
            Log.i(TAG, "NO INTERNET");
            internet = false;
            return;
        }
        internet = true;
        JSONObject reply;
        try {
            reply = new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, "resources list is not JSON : " + response);
            return;
        }
        // optString gives "" when there is no "error" key, so only a non-empty error aborts the
        // run, and the result stays failed.
        if (!reply.optString("error").equals("")) {
            Log.e(TAG, "resources list error : " + reply.optString("error"));
            return;
        }
        JSONArray files = reply.optJSONArray("files");
        // A reply without "files" makes nbFiles 0. The loop is then skipped and the run ends as
        // done at 100 %.
        nbFiles = files == null ? 0 : files.length();
        resourcesManager.createFolders();

        // currentFile is a field, not a local, so onDownloadProgress and onDownloadSuccess can
        // read which file is in progress.
        for (currentFile = firstFile; currentFile < nbFiles; currentFile++) {
            JSONObject file = files.getJSONObject(currentFile);
            String path = file.getString("path");
            // Without a "url", the path itself serves as the url.
            String url = file.optString("url", path);
            if (!url.contains("://")) {
                // Drops one slash where the two would meet. If STIMART_URL ends with "/" and url
                // is "/images/x.png", the result is STIMART_URL + "images/x.png".
                url = ConnectionConstants.STIMART_URL + (url.startsWith("/") && ConnectionConstants.STIMART_URL.endsWith("/") ? url.substring(1) : url);
            }
            File target = targetFile(resourcesManager, path);
            File folder = target.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            Log.d(TAG, "download " + url + " -> " + target);
            // An error reply or a broken connection throws and ends the synchronisation; the step
            // reached is kept to resume.
            new DownloadFile(this, folder.getAbsolutePath()).downloadFileByUrl(url, target.getName());
            if (progressListener != null) {
                // Reports the number of files finished. This is the step a later run passes back
                // to resume after the last completed file.
                progressListener.onStepFinish(currentFile + 1);
            }
        }
        publishProgress(100);
        result = reply.optBoolean("downloadLimitReached", false)
                ? SynchronizationLauncher.RESULT_RESOURCES_DONE_LIMIT_REACHED
                : SynchronizationLauncher.RESULT_RESOURCES_DONE;
    }

    /**
     * Maps a list path to a local file. Any path containing ".." is rejected.
     * "databases/resources.sqlite" becomes the app's database file "resources.sqlite".
     * "/images/x.png" becomes getPathRoot() + "images/x.png", joined with no separator added.
     */
    private File targetFile(AppResourcesManager resourcesManager, String path) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        if (relative.contains("..")) {
            throw new IllegalArgumentException("Bad resource path " + path);
        }
        if (relative.startsWith("databases/")) {
            return context.getDatabasePath(relative.substring("databases/".length()));
        }
        return new File(resourcesManager.getPathRoot() + relative);
    }

    private void publishProgress(int percent) {
        // Skips repeated percentages, so the listener is told only when the value changes.
        if (percent != lastProgress && progressListener != null) {
            lastProgress = percent;
            progressListener.setSynchroProgress(percent);
        }
    }

    @Override
    public void onDownloadProgress(long total, int length) {
        if (nbFiles <= 0) {
            return;
        }
        // The fraction of the current file, capped at 1; it is 0 when the length is unknown. With
        // 4 files, currentFile 1 and 500 of 1000 bytes, part is 0.5 and progress is 100 × 1.5 / 4
        // = 37 %.
        float part = length > 0 ? Math.min(1f, (float) total / length) : 0f;
        publishProgress((int) (100f * (currentFile + part) / nbFiles));
    }

    @Override
    public void onDownloadSuccess() {
        // Counts the current file as complete. max(nbFiles, 1) keeps the division away from zero.
        publishProgress((int) (100f * (currentFile + 1) / Math.max(nbFiles, 1)));
    }

    @Override
    public void onSynchroFailure() {
        result = SynchronizationLauncher.RESULT_FAILED;
    }

    @Override
    public void onError(int errorCode) {
        result = SynchronizationLauncher.RESULT_FAILED;
    }

    @Override
    public int getSynchronizationResult() {
        return result;
    }
}
