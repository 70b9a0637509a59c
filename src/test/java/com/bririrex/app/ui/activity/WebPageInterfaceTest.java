/*
 * Tests WebActivity's bridge between page script and app under Robolectric. Each test boots the
 * app through the splash and opens the screen on a local asset with the web_url and islocal
 * extras. The WebView is taken as the first child of parentLayout. The page side is driven by
 * calling onPageFinished and the registered DdpJavaScriptInterface directly, while the shadow
 * WebView records the scripts evaluated and the URLs loaded. The tests cover a posted message
 * shown as a toast, user info sent only to the coupon page, opening the shopping app, and a picked
 * file handed to the chooser callback without a reload.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.ui.util.DdpJavaScriptInterface;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Test;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A page in the web screen calls the app through the interface the screen registers. */
@RunWith(RobolectricTestRunner.class)
public class WebPageInterfaceTest {

    @After
    public void tearDown() {
        UiBoot.shutdown();
    }

    @Test
    public void pageCallReachesTheAppInterface() throws Exception {
        UiBoot.bootThroughSplash();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("web_url", "file:///android_asset/none.html");
        intent.putExtra("islocal", true);
        intent.putExtra("title", "Coupons");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The WebView is found by position, not by id, so this relies on it being the first child
        // of parentLayout.
        WebView page = (WebView) ((FrameLayout) web.findViewById(R.id.parentLayout)).getChildAt(0);

        // what the page's script ddpjs.postMessage("coupon", "-ready") reaches
        DdpJavaScriptInterface ddpjs = (DdpJavaScriptInterface) shadowOf(page).getJavascriptInterface("ddpjs");
        // The two arguments are joined with no separator, so the toast reads coupon-ready.
        ddpjs.postMessage("coupon", "-ready");
        assertEquals("coupon-ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponPageGetsTheUserAndOpensTheShoppingApp() throws Exception {
        User stored = new User();
        stored.loginName = "driver";
        // A user row is stored before boot so userMgr has a user to load; its fields are then
        // changed in memory only.
        new UserDao(RuntimeEnvironment.getApplication()).insert(stored);
        UiBoot.bootThroughSplash();
        User user = AppLib.getInstance().userMgr.getUser();
        user.isLogon = true;
        // The apostrophe checks that the name survives being placed inside the evaluated script
        // string.
        user.nickName = "O'Neil";
        String coupons = "file:///android_asset/coupon.html?ddpjs=input";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("web_url", coupons);
        intent.putExtra("islocal", true);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = (WebView) ((FrameLayout) web.findViewById(R.id.parentLayout)).getChildAt(0);

        // a page of another site, reached from the coupon page, is not told who the user is
        web.onPageFinished(page, "http://other.example/");
        // null means no script was evaluated for a URL other than the coupon page.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        // the coupon page is, in one string even with a quote in the name
        web.onPageFinished(page, coupons);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // Takes the text between the script's first comma and its last character. The comparison
        // with getUserInfo shows that the whole object arrived intact as that one argument.
        String arg = script.substring(script.indexOf(",") + 1, script.length() - 1);
        assertEquals(DdpJavaScriptInterface.getUserInfo(), new JSONTokener(arg).nextValue());

        // the page asks to open the coupon in the shopping app, which is installed
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.jingdong.app.mall";
        // Installing the package in the shadow package manager lets the call below see the
        // shopping app as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(shop);
        // head and params are JSON strings nested inside the call object, not nested objects.
        JSONObject call = new JSONObject().put("head", "{\"msgID\":\"ACTIVATE_THIRD_APP\"}")
                .put("params", "{\"appid\":1,\"type\":3,\"url\":\"http://coupon.example/1\"}");
        DdpJavaScriptInterface.getInstance(web).beltetixH5ToAppTransfer(call.toString());
        // The started activity is read from the application's shadow, and its data scheme
        // identifies the shopping app link.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("openapp.jdmobile", open.getData().getScheme());
    }

    @Test
    public void pickedImageReachesThePageWithoutAReload() throws Exception {
        UiBoot.bootThroughSplash();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("web_url", "file:///android_asset/feedback.html");
        intent.putExtra("islocal", true);
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity web = screen.get();
        WebView page = (WebView) ((FrameLayout) web.findViewById(R.id.parentLayout)).getChildAt(0);
        // The finished URL carries a fragment. The last check expects the last loaded URL to stay
        // the one without it, so handling the picked image must not load the page again.
        web.onPageFinished(page, "file:///android_asset/feedback.html#filled");

        // A one-slot holder, because the anonymous callback can only write through an effectively
        // final variable.
        final Uri[][] picked = new Uri[1][];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        // The activity the screen started for a result from onShowFileChooser; its intent is
        // needed to route the result back.
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The result is delivered between pause and resume, as when the user returns from the
        // picker.
        screen.pause();
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        screen.resume();
        assertArrayEquals(new Uri[]{image}, picked[0]);
        assertEquals("file:///android_asset/feedback.html", shadowOf(page).getLastLoadedUrl());
    }
}
