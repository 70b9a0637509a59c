/*
 * Decides where each link a page follows is opened, and passes page start and finish to an
 * optional listener after the base class runs. Links whose lower-cased form starts with http, file
 * or javascript load in the same WebView. Anything else goes to the system as an ACTION_VIEW
 * intent. Only a null url is left to WebView's default handling.
 */
package com.bririrex.app.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 网页加载回调：http(s)/file 页面留在 WebView 中打开，其他协议（电话、应用链接等）交给系统；
 * 页面开始、结束时通知监听者
 */
public class VWebViewClient extends WebViewClient {
    private static final String TAG = "VWebViewClient";

    private WebViewPageListener pageListener;

    public interface WebViewPageListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    public VWebViewClient(WebViewPageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        // The "http" prefix matches https as well, and lower-casing lets upper-case schemes match.
        if (lower.startsWith("http") || lower.startsWith("file") || lower.startsWith("javascript")) {
            view.loadUrl(url);
            return true;
        }
        Context context = view.getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the view's context start the activity even when that context is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            VLog.e(TAG, "no app for url " + url);
        }
        // The url is consumed even when no app can open it, so WebView never tries to load the
        // unsupported scheme itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (pageListener != null) {
            pageListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
    }
}
