package com.bririrex.app.sdk.transport.listener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Told about every HttpRequest whose URL starts with one of the given prefixes: once when the
 * request is created, once when its response code arrives and once when its response body has
 * been read. t is the request method (HttpRequest.METHOD_*).
 */
public abstract class OnHttpRequestCreateListener {
    private final List<String> urlPres = new ArrayList<String>();

    public OnHttpRequestCreateListener(List<String> urlPres) {
        if (urlPres != null) {
            this.urlPres.addAll(urlPres);
        }
    }

    /** True when the URL starts with one of the prefixes, or when no prefix was given. */
    public boolean isMatch(String url) {
        if (urlPres.isEmpty()) {
            return true;
        }
        if (url == null) {
            return false;
        }
        for (String pre : urlPres) {
            if (pre != null && url.startsWith(pre)) {
                return true;
            }
        }
        return false;
    }

    public abstract void onRequestCreate(int method, String url, String userAgent);

    public abstract void onResponseCode(int method, String url, String userAgent, int code, HttpURLConnection conn);

    /** The response body as text (the error body for codes of 400 and up), read the first time. */
    public abstract void onResponseBody(int method, String url, String userAgent, String responseBody);
}
