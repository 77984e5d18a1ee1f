/*
 * Downloads a URL into a file inside a directory given at construction, and reports progress and
 * completion to a DownloadFileInterface requester. The constructor creates that directory when
 * external storage is mounted. downloadFileByUrl writes the whole body to disk first. Only
 * afterwards does it inspect the content type: an XML body, or a JSON body with a non-empty error
 * field, becomes a thrown Exception instead of the success callback.
 */
package com.teltano.stimart.common.server;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class DownloadFile {

    private final static String TAG = "DownloadFile";
    private DownloadFileInterface requester;
    private String savePath;

    /**
     * Connect timeout of 5 seconds, while the read timeout below allows two minutes between reads
     * on a slow transfer.
     */
    private static final int TIME_OUT_CONNECTION = 5000;
    /** Timeout for socket connections in milliseconds. */
    private static final int TIME_OUT_SOCKET  = 2 * 60 * 1000;

    public DownloadFile(DownloadFileInterface requester, String savePath){
        Log.d(TAG, "DownloadFile");
        this.requester = requester;
        this.savePath = savePath;

        // Runs on every construction; when external storage is not mounted nothing is created, and
        // FileOutputStream then throws if the directory is missing.
        createSDCardDir();
    }

    /**
     * Function to download file.
     *
     * @param urlString
     * @param fileName
     *
     * @throws Exception
     *          Exception describing error message send
     */
    public void downloadFileByUrl( String urlString, String fileName ) throws Exception{
        Log.d(TAG, "downloadFileByUrl: " + urlString);
        int count;

        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIME_OUT_CONNECTION);
        connection.setReadTimeout(TIME_OUT_SOCKET);
        connection.connect();

        // this will be useful so that you can show a typical 0-100% progress bar
        String contentType = connection.getContentType();
        Log.d(TAG, String.format("downloadFileByUrl: content-type = %s", contentType));
        // getContentLength returns -1 when the server sends no length, and that -1 is passed
        // unchanged as the total in each progress callback.
        int lengthOfFile = connection.getContentLength();
        Log.d(TAG, String.format("downloadFileByUrl: lengthOfFile = %s", lengthOfFile));

        // download the file
        InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
        File file = new File(this.savePath + File.separator + fileName);
        FileOutputStream output = null;
        try {
        output = new FileOutputStream(file);

        // Each read fills at most 102400 bytes; if every read fills the buffer, a 250000-byte body
        // yields progress totals 102400, 204800 and 250000.
        byte data[] = new byte[1024 * 100]; // 100 ko

        long total = 0;

        while ((count = input.read(data)) != -1) {
            total += count;

            // publishing the progress....
            requester.onDownloadProgress(total, lengthOfFile);

            output.write(data, 0, count);
        }

        // flushing output
        output.flush();
        } finally {
            // closing streams
            try {
                if (output != null) {
                    output.close();
                }
            } finally {
                // The nested finally closes the input stream even when closing the output throws.
                input.close();
            }
        }

        // CHECK ANSWER RESPONSE
        // if the server returned text in it's answer
        if (contentType != null && (contentType.startsWith("text/xml") || contentType.startsWith("application/json"))) {
            // The server's error body is already saved under fileName, so it is read back from
            // disk.
            String serverResponse = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Log.d(TAG, String.format("downloadFileByUrl: message = %s", serverResponse));
            if(contentType.startsWith("text/xml")){
                throw new Exception(serverResponse);
            }

            // Parse response
            JSONObject json = new JSONObject(serverResponse);
            String errorMessage = json.optString("error");
            // optString returns an empty string when error is absent, so only a present, non-empty
            // error aborts; a body that is not JSON makes the JSONObject constructor throw
            // instead.
            if(!errorMessage.equals("")){
                throw new Exception(errorMessage);
            }
        }
        // Reached only when nothing above threw, which includes every content type other than
        // text/xml or application/json.
        requester.onDownloadSuccess();

    }

    /**
     * function on create directory on SD card
     */
    public void createSDCardDir() {
        Log.d(TAG, "createSDCardDir()");
        Log.d("createSDCardDir", savePath);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(savePath);
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    Log.i(TAG, "dir don't exist, make dir ok :" + savePath);
                } else {
                    Log.e(TAG, "dir don't exist, error - make dir");
                }
            }
        }
    }
}
