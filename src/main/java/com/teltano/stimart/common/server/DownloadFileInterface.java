package com.teltano.stimart.common.server;

/**
 * Follows a DownloadFile download.
 */
public interface DownloadFileInterface {
    /** total bytes read so far; length of the file, -1 when the server did not tell it. */
    void onDownloadProgress(long total, int length);

    void onDownloadSuccess();
}
