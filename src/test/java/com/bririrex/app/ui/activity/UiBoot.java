package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.cam.ddpplugin.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way a user does: the launcher's SplashActivity, the privacy policy agreed in
 * its dialog and the permissions granted, until it opens its home screen.
 */
final class UiBoot {

    private UiBoot() {
    }

    /**
     * @return the intent the splash started its home screen with
     */
    static Intent bootThroughSplash() throws InterruptedException {
        CamRig.bindProvider();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        VParams.init(app);
        // a first start: the policy is not agreed yet, so the splash asks
        VParams.putParam("app_privacy_policy_is_agree_tagboolean", false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm).performClick();
        // Init runs on background threads and posts back to the main thread, so the main looper
        // is run until the splash has started the next screen.
        long deadline = System.currentTimeMillis() + 30000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("splash did not open a screen", next);
        return next;
    }

    /**
     * Drops the started services so the next test boots afresh.
     */
    static void shutdown() {
        AppLib.getInstance().destroy();
    }
}
