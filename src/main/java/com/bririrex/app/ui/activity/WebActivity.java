/*
 * Shows a web page inside the app, with a custom title bar that has exit and refresh buttons, and
 * exposes a JavaScript bridge named "ddpjs" to the page. onCreate reads the launch extras,
 * normalises the URL, parses its query into urlValues, records the starting host and configures
 * the WebView. onResume loads the page once, first activating the network when the privacy policy
 * has been accepted. VWebViewClient reports page start and finish back here, which updates curUrl,
 * may push user info into the page, and forwards the event to the static pageListener. finish is
 * overridden so that every exit path can route to another activity first.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.util.DdpJavaScriptInterface;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VWebChromeViewClient;
import com.bririrex.app.ui.widget.VWebViewClient;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 网页界面
 *
 */
public class WebActivity extends AppCompatActivity implements View.OnClickListener, VWebViewClient.WebViewPageListener {
    /*默认以http开头*/
    private static final String HTTP_HEAD = "http";
    private static final String TAG = "WebActivity";
    private WebView webView;
    private FrameLayout frameLayout;
    private VWebChromeViewClient webViewChromeClient;
    /**
     * The URL being shown: the launch URL at first, then replaced on every page start and finish,
     * so refresh reloads the latest page rather than the launch URL.
     */
    private String curUrl = "";
    /** 首个页面的主机：用户信息只交给这个主机的页面 */
    private String startHost;
    /**
     * Defaults to true and is overridden by the "hasRefeshBtn" extra in onCreate.
     */
    private boolean hasRefeshBtn = true;

    /**
     * 是否允许网页内返回
     */
    private boolean isCanGoBack = true;
    /**
     * 是否要跳到首页
     */
    private boolean isJumpMainActivity;
    /**
     * Handed unchanged to every pageListener callback so the listener can show its own views over
     * the page.
     */
    private RelativeLayout dlgLayout;
    /**
     * 是否已加载过一次
     */
    private boolean isOnceLoad = false;
    /**
     * 是否是加载本地页面
     */
    private boolean isLocal = false;
    /**
     * 是否从推送消息启动
     */
    private boolean isStartFromPushMsg = false;

    private RelativeLayout rootView;
    private ProgressBar waitView;

    /**
     * Intent extra key; when it is true, finish calls gotoSplashActivityStep unless the jump to
     * the main activity takes precedence.
     */
    public static final String IS_FROM_SPLASHACTIVTTY_AD = "is_from_splashactivity_ad";
    /**
     * 是 点击过SplashActivity广告栏启动该界面的
     */
    private boolean isFromSplashActivityAd = false;

    /**
     * Callbacks fired from onPageStarted, onPageFinished and onDestroy of the current instance.
     */
    public interface OnWebviewPageListener {
        void onPageStarted(WebActivity webAct, WebView view, RelativeLayout dlg_layout, String url);

        void onPageFinished(WebActivity webAct, WebView view, RelativeLayout dlg_layout, String url);

        void onPageDestroy();
    }

    /**
     * Static, so it is shared by every instance; onDestroy notifies it and then clears it, so it
     * must be set again before each launch that needs it.
     */
    public static OnWebviewPageListener pageListener;

    /**
     * Query parameters of the launch URL, filled once by parseUrl in onCreate and read by
     * isFromCoponPage.
     */
    private HashMap<String, String> urlValues = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*允许硬件加速*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.web_activity_layout);
        this.curUrl = getIntent().getStringExtra("web_url");
        isLocal = getIntent().getBooleanExtra("islocal", false);
        parseUrl(curUrl);
        VLog.v(TAG, "curUrl=" + curUrl);
        /*不支持该协议默认以http开头*/
        if (curUrl != null && !curUrl.startsWith(HTTP_HEAD) && !isLocal) {
            curUrl = curUrl.trim();
            curUrl = HTTP_HEAD + "://" + curUrl;
        }
        // Taken after prefixing, because a URL with no scheme does not give Uri a host; it stays
        // null when no URL was passed.
        startHost = curUrl == null ? null : Uri.parse(curUrl).getHost();
        String title = getIntent().getStringExtra("title");
        hasRefeshBtn = getIntent().getBooleanExtra("hasRefeshBtn", hasRefeshBtn);
        isCanGoBack = getIntent().getBooleanExtra("isCanGoBack", isCanGoBack);
        isJumpMainActivity = getIntent().getBooleanExtra("extra_jumpInto_main", false);
        isFromSplashActivityAd = getIntent().getBooleanExtra(IS_FROM_SPLASHACTIVTTY_AD, false);
        // The push flag is set only when the extra equals exactly 1.
        isStartFromPushMsg = getIntent().getIntExtra("extra_start_from_flag", 0) == 1;

        View titleView = View.inflate(this, R.layout.web_browser_custom_layout, null);
        titleView.findViewById(R.id.exit_btn).setOnClickListener(this);
        titleView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
        titleView.findViewById(R.id.refresh_btn).setVisibility(hasRefeshBtn ? View.VISIBLE : View.INVISIBLE);
        ((TextView) titleView.findViewById(R.id.title_text)).setText(title == null ? "" : title);

        ActionBar appBarAction = getSupportActionBar();
        appBarAction.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        appBarAction.setCustomView(titleView, new ActionBar.LayoutParams(-1, -1));
        // Once the action bar adopts the custom view its parent is the Toolbar, whose padding and
        // insets are zeroed so the view spans the full width.
        ViewParent vp = titleView.getParent();
        if (vp instanceof Toolbar) {
            Toolbar tb = (Toolbar) vp;
            tb.setPadding(0, 0, 0, 0);
            tb.setContentInsetsAbsolute(0, 0);
        }

        // Built in code with the application context and added to parentLayout; onDestroy removes
        // and destroys it.
        webView = new WebView(getApplicationContext());
        frameLayout = (FrameLayout) this.findViewById(R.id.parentLayout);
        frameLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = (RelativeLayout) this.findViewById(R.id.rlyt_root);
        waitView = (ProgressBar) this.findViewById(R.id.wait_progress);
        webView.setWebViewClient(new VWebViewClient(this));
        webViewChromeClient = new VWebChromeViewClient(this);
        webView.setWebChromeClient(webViewChromeClient);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setDomStorageEnabled(true);// 启用本地DOM存储API
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);/*不用缓存*/
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(true);//显示放大缩小
        setting.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        setting.setGeolocationEnabled(true);//启用地理定位
        setting.setDatabaseEnabled(true);// 启用数据库存储API
        setting.setUseWideViewPort(true);/*可以自适应屏幕*/
        setting.setSupportZoom(true);/*可以手动放大缩小*/
        setting.setPluginState(WebSettings.PluginState.ON);
        // The bridge's JavaScript name matches the "ddpjs" query key that isFromCoponPage checks.
        webView.addJavascriptInterface(DdpJavaScriptInterface.getInstance(this), "ddpjs");

        if (Build.VERSION.SDK_INT >= 21) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Clears history, form data and cache before the first load, so no earlier session carries
        // over.
        webView.clearHistory();//清除历史记录
        webView.clearFormData();//清除表单数据
        webView.clearCache(true);//清除缓存文件

        dlgLayout = (RelativeLayout) this.findViewById(R.id.dlg_layout);
    }

    /**
     * True only when the launch URL's query contained ddpjs=input.
     */
    private boolean isFromCoponPage() {
        if (urlValues != null && urlValues.size() > 0) {
            String ddpjs = urlValues.get("ddpjs");
            if (ddpjs != null && ddpjs.equals("input"))
                return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground; the flag limits loading to the first
        // call, and later refreshes come only from the refresh button.
        if (isOnceLoad) {
            return;
        }

        isOnceLoad = true;
        if (isLocal) {
            loadUrl(curUrl);
        } else {
            // With the policy accepted, loading waits for the network activation result; otherwise
            // the page loads at once.
            if ((Boolean) VParams.getParam("app_privacy_policy_is_agree_tagboolean", false)) {
                NetworkUtils.doInternetActivate(new NetworkConnectListener() {
                    @Override
                    public boolean onPreConn(boolean restartFly, boolean hasWifi) {
                        // A false restartFly closes the page with a toast; the returned value is
                        // passed back to the caller.
                        if (!restartFly) {
                            finish();
                            VToast.makeShort(R.string.comm_msg_net_connected_fail);
                        } else {
                            loadUrl(curUrl);
                        }
                        return restartFly;
                    }

                    @Override
                    public void onException(int stage) {
                    }

                    @Override
                    public void onConnectResult(boolean restartFly, boolean hasWifi) {
                        if (!restartFly) {
                            finish();
                            VToast.makeShort(R.string.comm_msg_net_connected_fail);
                        } else {
                            loadUrl(curUrl);
                        }
                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }
                });
            } else
                loadUrl(curUrl);
        }
    }

    protected void doRefresh() {
        VLog.d(TAG, "doRefresh() curUrl:" + curUrl);
        loadUrl(curUrl);
    }

    /**
     * Ignores calls before the WebView exists or when no URL was given; an exception during
     * loading closes the activity through the overridden finish.
     */
    private void loadUrl(String url) {
        if (webView == null || url == null) {
            return;
        }
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            VLog.i(TAG, "loading url:" + url);
            finish();
            VLog.e(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back inside the page only when that is allowed and there is history. At history
        // index 1 the activity closes instead: with history [A, B] and B current, back leaves the
        // screen rather than showing A.
        if (isCanGoBack && webView.canGoBack()) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();

            int nIndex = webBackForwardList.getCurrentIndex();
            if ((1 == nIndex)) {
                super.onBackPressed();
            } else {
                webView.goBack();// 返回前一个页面
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is notified once and then dropped, so a later instance does not call a
        // listener it did not set.
        if (pageListener != null) {
            pageListener.onPageDestroy();
            pageListener = null;
        }

        webView.clearCache(true);/*退出时清除网页缓存*/
        webView.clearHistory();
        // The WebView is detached from its parent before destroy is called.
        frameLayout.removeAllViews();
        try {
            webView.destroy();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 获取手机IMEI码
     */
    public static String getIMEI(Context context) {
        // Returns the IMEI held by the shared AppLib phone manager.
        return AppLib.getInstance().phoneMgr.getImei();
    }

    // 页面加载成功
    @Override
    public void onPageFinished(WebView view, String url) {
        // Logs the previous URL, before it is overwritten on the next line.
        VLog.d(TAG, "onPageFinished curUrl:" + curUrl);
        curUrl = url == null ? "" : url;
        waitView.setVisibility(View.GONE);
        // User info goes only to a page opened with ddpjs=input whose host equals the starting
        // host, for example a redirect from a.com to b.com gets nothing.
        if (isFromCoponPage() && TextUtils.equals(Uri.parse(curUrl).getHost(), startHost)) {
            try {
                DdpJavaScriptInterface.getInstance(this);
                String param = DdpJavaScriptInterface.getUserInfo();
                // JSONObject.quote turns the text into a quoted and escaped JavaScript string
                // literal, so a value like a"b reaches the script as "a\"b".
                String script = "javascript:beltetixAppToH5Transfer(null," + JSONObject.quote(param) + ")";

                VLog.v(TAG, "param:" + param);
                webView.evaluateJavascript(script,
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                VLog.v(TAG, "evaluateJavascript;beltetixAppToH5Transfer()" + value);
                            }
                        });
            } catch (Exception e) {
                VLog.e(TAG, e.getMessage());
            }
        }

        // Reports the normalised URL, which is never null.
        if (pageListener != null)
            pageListener.onPageFinished(this, view, dlgLayout, curUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        VLog.d(TAG, "onPageStarted curUrl:" + curUrl);
        this.curUrl = url == null ? "" : url;
        if (pageListener != null)
            pageListener.onPageStarted(this, view, dlgLayout, curUrl);
    }

    private void parseUrl(String url) {
        if(TextUtils.isEmpty(url))
            return;

        try{
            int last = url.lastIndexOf("?");
            String substr = url.substring(last + 1);
            String[] kv = substr.split("&");
            for(String s : kv){
                String[] pair = s.split("=");
                if(pair.length==2)
                    urlValues.put(pair[0], pair[1]);
            }
        }catch (Exception e){
            VLog.v(TAG, e.getMessage());
        }
    }

    /**
     * Passes the chosen image to the chrome client, which owns the pending file request.
     */
    public void imgSelected(Uri uri) {
        webViewChromeClient.onImgeSelected(uri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VWebChromeViewClient.REQUEST_CODE_SELECT_IMAGE) {
            // Passes null when the user cancels or no data comes back.
            imgSelected(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares ids with if/else instead of switch, so the R ids need not be compile-time
        // constants.
        int id = v.getId();
        if (id == R.id.exit_btn) {
            finish();
        } else if (id == R.id.refresh_btn) {
            doRefresh();
        }
    }

    @Override
    public void finish() {
        if (isJumpMainActivity) {
            Intent intent = new Intent(this, HicarMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (isFromSplashActivityAd) {
            gotoSplashActivityStep();
        }

        super.finish();
    }

    private void gotoSplashActivityStep() {
    }
}
