package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bririrex.app.ui.util.DdpJavaScriptInterface;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        WebView page = (WebView) ((FrameLayout) web.findViewById(R.id.parentLayout)).getChildAt(0);

        // what the page's script ddpjs.postMessage("coupon", "-ready") reaches
        DdpJavaScriptInterface ddpjs = (DdpJavaScriptInterface) shadowOf(page).getJavascriptInterface("ddpjs");
        ddpjs.postMessage("coupon", "-ready");
        assertEquals("coupon-ready", ShadowToast.getTextOfLatestToast());
    }
}
