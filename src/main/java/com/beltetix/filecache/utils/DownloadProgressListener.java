package com.beltetix.filecache.utils;

/**
 * Progress of one HttpDownloader transfer. onDownloadSize returns true to stop the transfer.
 */
public interface DownloadProgressListener {
    void onStart(int contentLength);

    /** Bytes received so far; true stops the transfer (onStopped follows). */
    boolean onDownloadSize(int size);

    void onFinish(String filePath);

    void onStopped(String url);

    void onDownError(Exception e);
}
