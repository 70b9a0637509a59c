/*
 * Downloads one HTTP resource into a local file on the calling thread and reports to an optional
 * DownloadProgressListener. downloadFile opens the request through createConnection and rejects a
 * response without a positive content length. It then streams the body through transferData, whose
 * return code decides whether the listener gets onStopped, onFinish or onDownError. transferData
 * can throttle reads and reports progress at most once per check interval, and only when the
 * scaled progress value changes.
 */
package com.beltetix.filecache.utils;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    private static final String TAG = "HttpDownloader";

    public static final int NORMAL_MODE = 2;
    public static final int HIGHT_MODE = 1;
    public int bandwidthMode = NORMAL_MODE;

    public static final long DEFAULT_HTTP_READ_SHLEEP_TIME = 10;// ms
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30 * 1000;// ms
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 30 * 1000;// ms
    protected final int connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
    protected final int readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    /**
     * Minimum time in ms between two progress checks in transferData; it also spaces the throttle
     * sleeps.
     */
    private int checkInterval = 100;

    private int progressMax;

    private boolean skipThrottle;

    //已经下载的文件地址
    public String downedFile;

    public HttpDownloader(boolean skipThrottle, int progressMax) {
        this.skipThrottle = skipThrottle;
        // progress resolution is kept within [10, 500]
        this.progressMax = Math.min(progressMax, 500);
        this.progressMax = Math.max(this.progressMax, 10);
    }

    public HttpDownloader() {
        this(false, 100);
    }

    protected HttpURLConnection createConnection(String url) throws IOException {
        // The URL is percent-encoded except for the listed characters, so separators, query
        // delimiters and existing percent escapes pass through unchanged.
        String encoded = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        URL url1 = new URL(encoded);
        HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        //避免响应自动解压缩
        connection.setRequestProperty("Accept-Encoding", "");
        return connection;
    }

    /**
     * Reads the response code and then disconnects, ignoring any failure in either step, so this
     * cleanup never throws into its callers.
     */
    private static void closeConnection(HttpURLConnection connection) {
        try {
            connection.getResponseCode();
        } catch (Exception e) {
        }
        try {
            connection.disconnect();
        } catch (Exception e) {
        }
    }

    public void downloadFile(String src, File dest, DownloadProgressListener downProgressListener,
                             boolean isOpenBuffer) throws IOException {
        HttpURLConnection connection = null;
        BufferedOutputStream os = null;
        InputStream is = null;

        // Example: HIGHT_MODE with isOpenBuffer gives 100 * 8192 * 2 = 1638400 bytes, and the
        // normal mode with isOpenBuffer gives 16384. The same size is used for the input buffer,
        // the output buffer and the read array.
        int bufferSize = bandwidthMode == HIGHT_MODE ? 100 * 8192 : 8192;
        bufferSize = isOpenBuffer ? 2 * bufferSize : bufferSize;
        int errorCode = 0;
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        connection = createConnection(src);
        // getContentLength sends the request and returns -1 when the server gives no length, so
        // such responses, or ones with length zero, stop here before any file is opened.
        int contentLength = connection.getContentLength();
        Log.v(TAG, src + "::content Length--:" + contentLength);
        if (contentLength <= 0) {
            closeConnection(connection);
            if (null != downProgressListener) {
                downProgressListener.onDownError(new Exception(
                        "the content Length is null. contentLength:" + contentLength));
            }
            throw new IOException("the content Length is null" + contentLength);
        }
        try {
            is = new BufferedInputStream(connection.getInputStream(), bufferSize);
            if (null != downProgressListener) {
                downProgressListener.onStart(contentLength);
            }

            os = new BufferedOutputStream(new FileOutputStream(dest), bufferSize);
            errorCode = transferData(is, os, contentLength, bufferSize, downProgressListener);
            // Closing before the callbacks flushes the buffered output, so the file is complete
            // when onFinish reports its canonical path; the finally block repeats these closes for
            // the paths that throw.
            Utils.closeSilently(os);
            Utils.closeSilently(is);
            if (errorCode == 4100) {
                downProgressListener.onStopped(src);
            } else if (errorCode == 0) {
                if (downProgressListener != null) {
                    downProgressListener.onFinish(dest.getCanonicalPath());
                }
            } else {
                if (null != downProgressListener) {
                    downProgressListener.onDownError(new Exception(
                            "the download size is not equal contentLength:" + contentLength + " errorCode:" + errorCode));
                }
                throw new IOException(
                        "the download size is not equal contentLength:" + contentLength);
            }

        } finally {
            Utils.closeSilently(os);
            Utils.closeSilently(is);
            closeConnection(connection);
        }
    }

    /**
     * Copies the stream into os and returns 0 on success, 4100 when the listener's onDownloadSize
     * returns true, or 4097 when the stream ends short of contentLength. allCount holds the bytes
     * written before the current chunk, so allCount + count is the running total.
     */
    private int transferData(InputStream is, OutputStream os, int contentLength, int bufferSize,
                             DownloadProgressListener downProgressListener) throws IOException {
        byte[] buf = new byte[bufferSize];
        int count = 0;
        int allCount = 0;
        long startTime = System.currentTimeMillis();
        int lastPro = -1;
        int progress = 0;
        while (true) {
            // When throttling is on and a check interval has passed, this sleeps 10 ms before the
            // read. The check below resets startTime in the same iteration, which gives roughly
            // one sleep per interval.
            if (!skipThrottle && System.currentTimeMillis() - startTime >= checkInterval) {
                try {
                    Thread.sleep(DEFAULT_HTTP_READ_SHLEEP_TIME);
                } catch (Exception e) {
                }
            }
            count = is.read(buf, 0, bufferSize);
            if (count == -1)
                break;

            os.write(buf, 0, count);

            if (System.currentTimeMillis() - startTime >= checkInterval) {
                startTime = System.currentTimeMillis();
                if (downProgressListener != null) {
                    if (contentLength <= 0) {
                        progress = 0;
                    } else {
                        // Example: progressMax 100, contentLength 1000 and 250 bytes so far give
                        // progress 25. onDownloadSize receives the byte count, not this value.
                        progress = progressMax * (allCount + count) / contentLength;
                    }
                    if (progress != lastPro) {
                        boolean ret = downProgressListener.onDownloadSize(allCount + count);
                        if (ret) {
                            return 4100;
                        }
                        lastPro = progress;
                    }
                }
                Log.v(TAG,"contentLength:"+contentLength+ "allCount:" + (allCount + count) + " count:" + count);
            }

            allCount += count;

        }

        // One missing byte is tolerated: with contentLength 1000, a total of 999 returns 0 while
        // 998 returns 4097.
        if (allCount + 1 < contentLength) {
            Log.v(TAG,"contentLength:"+contentLength+ "allCount:" + (allCount));
            return 4097;
        }
        return 0;

    }

}
