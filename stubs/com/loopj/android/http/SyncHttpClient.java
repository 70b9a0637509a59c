/*
 * Stand-in for com.loopj.android.http.SyncHttpClient (android-async-http). The project's
 * XmlSyncHttpClient was written against an older form of it, with a protected `result` and
 * `responseHandler`, getResponseCode() and onRequestFailed(), that no served version has; this
 * small replacement gives that form over java.net.HttpURLConnection.
 */
package com.loopj.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking HTTP client: get(...) returns when the answer is in; the body is then in result and
 * the status in getResponseCode(). On failure result is what onRequestFailed returns.
 */
public abstract class SyncHttpClient {
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /** Receives the outcome of a request and stores it in the client. */
    public class ResponseHandler {
        public void onSuccess(int statusCode, String content) {
            responseCode = statusCode;
            result = content;
        }

        public void onFailure(int statusCode, Throwable error, String content) {
            responseCode = statusCode;
            result = onRequestFailed(error, content);
        }
    }

    protected String result;
    protected ResponseHandler responseHandler = new ResponseHandler();
    private int responseCode = -1;

    public SyncHttpClient() {
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** What result becomes when a request fails (error may be null for an HTTP error status). */
    public abstract String onRequestFailed(Throwable error, String content);

    /** Runs a GET of url; the outcome goes to handler (the client's own one when null). */
    public void get(Context context, String url, ResponseHandler handler) {
        ResponseHandler h = handler != null ? handler : responseHandler;
        result = null;
        responseCode = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            if (code >= 200 && code < 300) {
                h.onSuccess(code, body);
            } else {
                h.onFailure(code, null, body);
            }
        } catch (Exception e) {
            h.onFailure(-1, e, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
