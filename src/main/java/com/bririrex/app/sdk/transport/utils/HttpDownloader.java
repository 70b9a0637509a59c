/*
 * Wraps the file cache downloader so the caller's listener hears an outcome even when the base
 * fails silently. downloadFile hands the base a ReportTracker around the listener; the tracker
 * passes every call on and notes when finish, stop or error was told. If the base then throws with
 * nothing told, the error is told here before it is rethrown.
 */
package com.bririrex.app.sdk.transport.utils;

import java.io.File;
import java.io.IOException;

/**
 * The file cache's HttpDownloader, for the transport's listeners. Unlike the base, every failure
 * reaches the listener: one the base threw without telling (e.g. no connection) is told here.
 */
public class HttpDownloader extends com.beltetix.filecache.utils.HttpDownloader {

    public HttpDownloader(boolean skipThrottle, int progressMax) {
        super(skipThrottle, progressMax);
    }

    public HttpDownloader() {
        super();
    }

    @Override
    public void downloadFile(String src, File dest,
                             com.beltetix.filecache.utils.DownloadProgressListener listener,
                             boolean isOpenBuffer) throws IOException {
        // A null listener stays null, so the base runs without one and nothing is reported here.
        ReportTracker tracker = listener == null ? null : new ReportTracker(listener);
        try {
            super.downloadFile(src, dest, tracker, isOpenBuffer);
            downedFile = dest.getAbsolutePath();
        } catch (IOException e) {
            if (tracker != null && !tracker.reported) {
                // Told only when no outcome has reached the listener yet, so it never hears two
                // outcomes for one download.
                tracker.onDownError(e);
            }
            throw e;
        } catch (RuntimeException e) {
            if (tracker != null && !tracker.reported) {
                tracker.onDownError(e);
            }
            // Runtime failures are wrapped so callers only have to handle IOException.
            throw new IOException(e);
        }
    }

    /** Passes every call on and notes whether an outcome was told. */
    private static class ReportTracker implements com.beltetix.filecache.utils.DownloadProgressListener {
        private final com.beltetix.filecache.utils.DownloadProgressListener target;
        /**
         * Set by any of the three outcome calls; progress calls leave it false.
         */
        boolean reported;

        ReportTracker(com.beltetix.filecache.utils.DownloadProgressListener target) {
            this.target = target;
        }

        @Override
        public void onStart(int contentLength) {
            target.onStart(contentLength);
        }

        @Override
        public boolean onDownloadSize(int size) {
            return target.onDownloadSize(size);
        }

        @Override
        public void onFinish(String filePath) {
            reported = true;
            target.onFinish(filePath);
        }

        @Override
        public void onStopped(String url) {
            reported = true;
            target.onStopped(url);
        }

        @Override
        public void onDownError(Exception e) {
            reported = true;
            target.onDownError(e);
        }
    }
}
