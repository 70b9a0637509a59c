package com.bririrex.app.sdk.transport.listener;

import com.bririrex.app.sdk.transport.exception.TransportException;

/**
 * Progress of one file download. isInterrupt is polled while data arrives; true stops the
 * transfer and onStopped follows. It is also a filecache listener, so the one HttpDownloader
 * (com.beltetix.filecache.utils) serves both: the filecache calls are passed on to the calls
 * below.
 */
public interface DownloadProgressListener extends com.beltetix.filecache.utils.DownloadProgressListener {
    void onStart(long totalSize);

    void onDownloadSize(long size);

    void onFinish(String filePath);

    boolean isInterrupt();

    void onStopped(String path);

    void onDownError(TransportException e);

    @Override
    default void onStart(int contentLength) {
        onStart((long) contentLength);
    }

    @Override
    default boolean onDownloadSize(int size) {
        onDownloadSize((long) size);
        return isInterrupt();
    }

    @Override
    default void onDownError(Exception e) {
        onDownError(e instanceof TransportException ? (TransportException) e : new TransportException(e));
    }
}
