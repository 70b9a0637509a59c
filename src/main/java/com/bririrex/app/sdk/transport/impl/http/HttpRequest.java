/*
 * Each request wraps one HttpURLConnection that is set up with the verb and timeouts as soon as
 * get, post, put or delete is called. Writes go to an output stream that is opened lazily by the
 * first send or form. The first call to code(), which header(name), ok() and body() all make,
 * closes that stream and fetches the status. body() then reads the whole response, caches it and
 * disconnects, so it should come last. The listener list is static and shared by every request in
 * the process.
 */
package com.bririrex.app.sdk.transport.impl.http;

import com.bririrex.app.sdk.transport.listener.OnHttpRequestCreateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request to the cloud server, built step by step: create (get/post/put/delete), set
 * headers, send a body or a form, then read code(), header(name) and body(). I/O failures are
 * thrown as the unchecked HttpRequestException. Registered OnHttpRequestCreateListeners whose
 * prefixes match the URL are told when the request is created, when its code arrives and when
 * its body has been read.
 */
public class HttpRequest {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_PUT = 2;
    public static final int METHOD_DELETE = 3;
    /**
     * Indexed by the METHOD_ constants, so their order must match, e.g. METHOD_PUT is 2 and picks
     * "PUT".
     */
    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE"};
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * Guarded by synchronizing on the list itself; add, clean and listenersFor all lock it.
     */
    private static final List<OnHttpRequestCreateListener> createListeners = new ArrayList<OnHttpRequestCreateListener>();

    /** An I/O failure of a request. */
    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    private final int method;
    private final String url;
    private final HttpURLConnection connection;
    private OutputStream output;
    /**
     * -1 marks that the response has not been fetched yet; code() caches the status here so it can
     * be read again.
     */
    private int code = -1;
    /**
     * Stays null until body() has read the response; it is then cached, and is "" when there was
     * no stream to read.
     */
    private String body;

    private HttpRequest(int method, String url) {
        this.method = method;
        this.url = url;
        // Matching listeners hear of the request before the connection is opened, so they are told
        // even when openConnection then fails.
        for (OnHttpRequestCreateListener l : listenersFor(url)) {
            l.onRequestCreate(method, url, null);
        }
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(METHOD_NAMES[method]);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(METHOD_GET, url);
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(METHOD_POST, url);
    }

    public static HttpRequest put(String url) {
        return new HttpRequest(METHOD_PUT, url);
    }

    public static HttpRequest delete(String url) {
        return new HttpRequest(METHOD_DELETE, url);
    }

    public static void addOnHttpRequestCreateListener(OnHttpRequestCreateListener l) {
        synchronized (createListeners) {
            // Null and duplicate listeners are ignored, so a listener is never called twice for
            // one event.
            if (l != null && !createListeners.contains(l)) {
                createListeners.add(l);
            }
        }
    }

    public static void cleanOnHttpRequestCreateListener() {
        synchronized (createListeners) {
            createListeners.clear();
        }
    }

    /**
     * The matching listeners are copied while the lock is held, so their callbacks later run
     * without holding it.
     */
    private static List<OnHttpRequestCreateListener> listenersFor(String url) {
        List<OnHttpRequestCreateListener> rst = new ArrayList<OnHttpRequestCreateListener>();
        synchronized (createListeners) {
            for (OnHttpRequestCreateListener l : createListeners) {
                if (l.isMatch(url)) {
                    rst.add(l);
                }
            }
        }
        return rst;
    }

    public String url() {
        return url;
    }

    /** Sets a request header; a null value is left out. */
    public HttpRequest header(String name, String value) {
        if (value != null) {
            connection.setRequestProperty(name, value);
        }
        return this;
    }

    /** A header of the response (the request is completed first). */
    public String header(String name) {
        code();
        return connection.getHeaderField(name);
    }

    public HttpRequest contentType(String type) {
        return header("Content-Type", type);
    }

    /** Writes text to the request body (UTF-8); may be called more than once. */
    public HttpRequest send(String text) {
        try {
            openOutput().write((text == null ? "" : text).getBytes("UTF-8"));
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return this;
    }

    /** Writes the map as an url-encoded form body. */
    public HttpRequest form(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, and a null value becomes empty: {"a":
                // "x y", "b": null} gives "a=x+y&b=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        // The default is set here, before send opens the output stream, because HttpURLConnection
        // rejects header changes once it has connected; a Content-Type chosen by the caller is
        // kept.
        if (connection.getRequestProperty("Content-Type") == null) {
            contentType("application/x-www-form-urlencoded");
        }
        return send(sb.toString());
    }

    private OutputStream openOutput() throws IOException {
        // setDoOutput is set only on the first write, so later send calls append to the same body.
        if (output == null) {
            connection.setDoOutput(true);
            output = connection.getOutputStream();
        }
        return output;
    }

    /** The response code; the first call completes the request. */
    public int code() {
        // A cached code is returned without notifying listeners again, so onResponseCode fires
        // once per request.
        if (code != -1) {
            return code;
        }
        try {
            // Closing the output ends the body before the status is requested; getResponseCode is
            // what actually sends the request.
            if (output != null) {
                output.close();
            }
            code = connection.getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        for (OnHttpRequestCreateListener l : listenersFor(url)) {
            l.onResponseCode(method, url, null, code, connection);
        }
        return code;
    }

    public boolean ok() {
        return code() == HttpURLConnection.HTTP_OK;
    }

    /** The response body as text (the error body for codes of 400 and up). */
    public String body() {
        if (body != null) {
            return body;
        }
        int c = code();
        try {
            // For statuses of 400 and up getInputStream would throw, so the error stream is read
            // instead; it may be null, which yields "".
            InputStream in = c >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                body = "";
            } else {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    body = new String(out.toByteArray(), "UTF-8");
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new HttpRequestException(e);
        } finally {
            // Runs on success and failure alike, so the connection is released once body() returns
            // or throws.
            connection.disconnect();
        }
        for (OnHttpRequestCreateListener l : listenersFor(url)) {
            l.onResponseBody(method, url, null, body);
        }
        return body;
    }
}
