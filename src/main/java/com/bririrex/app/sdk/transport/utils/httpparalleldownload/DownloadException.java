package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

/**
 * A parallel download failed; the parts fetched so far stay for a later resume.
 */
public class DownloadException extends Exception {
    public DownloadException(String msg) {
        super(msg);
    }

    public DownloadException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
