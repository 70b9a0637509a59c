/*
 * Answers a page's file-input request by launching the system content picker for images, holding
 * the WebView's callback until onImgeSelected delivers the pick. Only one request is held at a
 * time. The activity has to pass its REQUEST_CODE_SELECT_IMAGE result into onImgeSelected, or the
 * page never gets an answer.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 网页的文件选择：页面请求选择文件时打开系统图片选择，选中结果由 onImgeSelected 交回页面
 */
public class VWebChromeViewClient extends WebChromeClient {
    private static final String TAG = "VWebChromeViewClient";
    public static final int REQUEST_CODE_SELECT_IMAGE = 0x1001;

    private Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public VWebChromeViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser still open is answered with nothing before the new one takes its place.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_SELECT_IMAGE);
        } catch (ActivityNotFoundException e) {
            VLog.e(TAG, e);
            // Returning false tells WebView the callback will not be used, so it is dropped here
            // to keep a later call from answering it.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * 交回选中的图片；uri 为 null 表示取消
     */
    public void onImgeSelected(Uri uri) {
        if (filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a repeated or late result does nothing.
        filePathCallback = null;
    }
}
