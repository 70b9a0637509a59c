/*
 * Performs one HTTP request against the real URL from its constructor, in one of two modes.
 * Without a callback it acts as a probe: a plain GET whose response fills the ProxyPart with total
 * length, content type, modification time and ETag, after which the connection is closed. With a
 * callback it requests the part's remaining byte range. On status 200 or 206 it hands the open
 * connection to DownloadReadDataTask on the proxy's shared executor, which streams it to the
 * callback in 8 KB chunks. The constructor blocks until the response code is known.
 */
package com.midevel.network.proxy;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

class HttpProxyThread {
    private final static String TAG = "HttpProxyThread";

    HttpProxyThread(String realurl, ProxyPart proxyPart, ProxyFile.DownCallback callback) {
        // Stays at this initial value in the error log when the failure happens before a response
        // code is read.
        int responseCode = -9998;
        HttpURLConnection con = null;
        try {
            URL url = new URL(realurl);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(60 * 1000);
            con.setReadTimeout(60 * 1000);
            con.setRequestMethod("GET");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Connection", callback == null ? "Close" : "Keep-Alive");
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("User-Agent","lavf/57.83.100");
            if (callback != null) {
                // Resumes after the bytes already stored: start 1000, downSize 200 and end 1999
                // give 'bytes=1200-1999'.
                con.setRequestProperty("Range", "bytes=" + (proxyPart.start + proxyPart.downSize) + "-" + proxyPart.end);
            }
            con.connect();
            responseCode = con.getResponseCode();

            Map<String, List<String>> rphs = con.getHeaderFields();
            StringBuilder sb = new StringBuilder("request:responseCode" + responseCode + " " + proxyPart + "\n");
            String rpheader;
            // Multiple values of one header are joined with ' , ' for the log line.
            for (Map.Entry<String, List<String>> entry : rphs.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    rpheader = null;
                    for (String s : entry.getValue()) {
                        if (rpheader == null) {
                            rpheader = s;
                        } else {
                            rpheader += " , " + s;
                        }
                    }
                    sb.append(entry.getKey()).append(" == ").append(rpheader).append("\n");
                }
            }
            VLog.v(TAG, sb.toString());

            if (callback != null) {
                if (responseCode == 200 || responseCode == 206) {
                    proxyPart.loading = true;
                    callback.onStart(proxyPart);
                    HttpProxyServer.executor.execute(new DownloadReadDataTask(con, proxyPart, callback));
                } else {
                    // Other status codes close the connection without calling the callback.
                    con.disconnect();
                }
            } else {
                // A 206 response is taken as the full length only while total is still unknown.
                if (responseCode == 200 || (responseCode == 206 && proxyPart.total <= 0)) {
                    proxyPart.total = con.getContentLength();
                    proxyPart.start = 0;
                    // Example: total 500 and end 999 clamp end to 499, the last valid offset.
                    if (proxyPart.total > 0 && proxyPart.end >= proxyPart.total) {
                        proxyPart.end = proxyPart.total - 1;
                    }
                    proxyPart.contentType = con.getContentType();
                    proxyPart.createdTimeMs = con.getLastModified();
                    proxyPart.remark = con.getHeaderField("ETag");
                }
                con.disconnect();
            }
        } catch (Exception e) {
            VLog.e(TAG, "responseCode:" + responseCode, e);
            if (con != null) {
                con.disconnect();
            }
            if (callback != null) {
                proxyPart.loading = false;
                callback.onError(proxyPart, e);
            }
        }
    }

    private static class DownloadReadDataTask implements Runnable {
        InputStream inputStream;
        HttpURLConnection connection;
        ProxyPart part;
        ProxyFile.DownCallback callback;

        private DownloadReadDataTask(HttpURLConnection con, ProxyPart proxyPart, ProxyFile.DownCallback callback) {
            this.connection = con;
            this.part = proxyPart;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[8192];
                int len;
                while (true) {
                    // isStop is checked before every read, so a stop takes effect before the next
                    // chunk is fetched.
                    if (callback.isStop(part)) {
                        break;
                    }
                    len = inputStream.read(buffer, 0, buffer.length);
                    if (len == -1) {
                        break;
                    }
                    callback.onDown(part, buffer, len);
                }
                // loading is cleared before onEnd or onError, so the callback sees the part as
                // idle.
                part.loading = false;
                callback.onEnd(part);
            } catch (Throwable e) {
                part.loading = false;
                callback.onError(part, e);
            } finally {
                // The fields are cleared so the finished task holds no references to the part or
                // the callback.
                connection.disconnect();
                IoUtils.closeSilently(inputStream);
                part = null;
                inputStream = null;
                callback = null;
            }
        }

    }

}
