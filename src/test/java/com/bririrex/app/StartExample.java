/*
 * Drives the whole app from its splash screen under Robolectric. It starts a local camera server
 * and cloud server, points the NetworkContast ports and ServerApiPre's base URL at them, grants
 * permissions and reports a connected Wi-Fi whose BSSID is the camera's uuid, then builds
 * SplashActivity. A loop of up to 200 rounds idles the main looper, clicks the confirm button of
 * each newly shown dialog, and builds whatever activity the current screen started, printing the
 * visible texts of every screen. Both servers are stopped in finally, so a failing step still
 * stops them.
 */
package com.bririrex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.activity.SplashActivity;
import com.bririrex.standin.camera.DashCamStandIn;
import com.bririrex.standin.cloud.CloudStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: Robolectric is the program's host here. This example does the host's part and no more
 * (the camera and cloud stand-ins on this machine, the phone's Wi-Fi joined to the camera, the user
 * granting permissions and agreeing to the privacy policy), launches SplashActivity with VApplication
 * as the application, and lets the real flow run, printing each screen it reaches.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File camFolder = new File(app.getCacheDir(), "camera-sd");
        DashCamStandIn camera = new DashCamStandIn(camFolder).start(0, 0, 0);
        // The static ports are set before any activity exists, so requests the app builds from
        // NetworkContast go to this camera.
        NetworkContast.HTTP_PORT = camera.getHttpPort();
        NetworkContast.ctrlPort = camera.getCtrlPort();
        NetworkContast.avPort = camera.getAvPort();
        CloudStandIn cloud = CloudStandIn.start(0);
        ServerApiPre.setBaseUrl(cloud.baseUrl());
        try {
            // Granted up front so the app's permission checks pass without a system prompt that
            // nothing here could answer.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("vyou_cam01");
            // The BSSID is the camera's uuid, so the phone appears joined to this particular
            // camera's Wi-Fi.
            shadowOf(info).setBSSID(camera.uuid);
            shadowOf(wifi).setConnectionInfo(info);
            // Registered both as the Wi-Fi entry by type and as the active network, so both kinds
            // of lookup report a connected Wi-Fi.
            NetworkInfo wifiNet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNet);
            shadowOf(cm).setActiveNetworkInfo(wifiNet);

            // setup() takes the activity through create, start, resume and makes it visible before
            // the loop begins.
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(screen);
            // Remembers the last dialog handled, so a dialog that stays showing is not clicked
            // again on later rounds.
            Dialog shownDialog = null;
            // 200 rounds with a 50 ms sleep each give background threads about 10 seconds of wall
            // time, plus main-looper work, to move the flow on.
            for (int step = 0; step < 200; step++) {
                // Runs every queued main-thread task, including those posted by background threads
                // since the last round.
                shadowOf(Looper.getMainLooper()).idle();
                Dialog dlg = ShadowDialog.getLatestDialog();
                if (dlg != null && dlg.isShowing() && dlg != shownDialog) {
                    shownDialog = dlg;
                    // A dialog without this confirm button is only printed, not clicked.
                    View agree = dlg.findViewById(com.cam.ddpplugin.R.id.btn_simple_dialog_confirm);
                    System.out.println("  dialog: " + texts(dlg.getWindow().getDecorView()));
                    if (agree != null) {
                        agree.performClick();
                    }
                }
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is built only once.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // The class is loaded by name and built with the original intent, so its
                    // extras reach the new activity.
                    Class<?> cls = Class.forName(next.getComponent().getClassName());
                    @SuppressWarnings("unchecked")
                    Activity a = Robolectric.buildActivity((Class<Activity>) cls, next).setup().get();
                    // The new activity becomes the screen polled in the next round; the previous
                    // one is neither finished nor destroyed here.
                    screen = a;
                    print(screen);
                }
                Thread.sleep(50);
            }
            // Prints the screen the flow ended on after all rounds.
            print(screen);
        } finally {
            camera.stop();
            cloud.stop();
        }
    }

    /**
     * One line per screen: the activity class name followed by the visible texts of its window.
     */
    private static void print(Activity a) {
        System.out.println("screen: " + a.getClass().getName() + " " + texts(a.getWindow().getDecorView()));
    }

    /**
     * Depth-first walk of the view tree in child order, collecting the text of every visible,
     * non-empty TextView (buttons included). Only each view's own visibility is checked, so
     * children of a hidden group are still walked and collected.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
