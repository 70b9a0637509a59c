package com.bririrex.app.ui.hicar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.VYProvider;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.activity.SplashActivity;
import com.bririrex.standin.camera.DashCamStandIn;
import com.cam.ddpplugin.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Collections;

/**
 * The host's part for the camera jobs: the dash cam stand-in on free ports, the phone's Wi-Fi on
 * the camera's network, the app started through its splash. {@link #logOn()} adds and logs on the
 * camera the way the search screen does (discovery, then DeviceService's connectToDevWhenAdd).
 */
public final class CamRig {
    public static final String SSID = "vyou_cam01";
    public static final String BSSID = "00:11:22:33:44:55";
    public static final String PWD = "12345678";

    public final Application app;
    public final DashCamStandIn camera;

    public interface Cond {
        Object get() throws Exception;
    }

    private CamRig(Application app, DashCamStandIn camera) {
        this.app = app;
        this.camera = camera;
    }

    /**
     * Makes the app's database provider for this test's application, as Android does when the
     * process starts. Robolectric makes it on first use instead, so a thread left running by the
     * test before could make it for that test's application, and this test would read that
     * test's database.
     */
    public static void bindProvider() {
        Robolectric.setupContentProvider(VYProvider.class, VYDdpContract.CONTENT_AUTHORITY);
    }

    /** Starts the camera, joins the phone to its Wi-Fi and boots the app through its splash. */
    public static CamRig start() throws Exception {
        bindProvider();
        Application app = RuntimeEnvironment.getApplication();
        File sd = new File(app.getCacheDir(), "camera-sd");
        DashCamStandIn camera = new DashCamStandIn(sd).start(0, 0, 0);
        NetworkContast.HTTP_PORT = camera.getHttpPort();
        NetworkContast.ctrlPort = camera.getCtrlPort();
        NetworkContast.avPort = camera.getAvPort();
        CamRig rig = new CamRig(app, camera);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        rig.joinCameraWifi();
        VParams.init(app);
        VParams.putParam("app_privacy_policy_is_agree_tagboolean", true);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull("splash did not open a screen", waitFor(20000, new Cond() {
            public Object get() {
                return shadowOf(splash).getNextStartedActivity();
            }
        }));
        return rig;
    }

    /** The phone sees the camera's network in its scan and is joined to it. */
    public void joinCameraWifi() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult scan = new ScanResult();
        scan.SSID = SSID;
        scan.BSSID = BSSID;
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        scan.level = -40;
        scan.frequency = 2437;
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + SSID + "\"");
        shadowOf(info).setBSSID(BSSID);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Adds and logs on the camera as HicarSearchDeviceActivity's connect task does. */
    public Device logOn() {
        Device device = new Device();
        device.bssid = BSSID;
        device.macAddr = BSSID;
        device.wifiPwd = PWD;
        device.ssid = SSID;
        assertTrue("camera not found", DeviceRouterService.getInstance().deviceDiscovery(device));
        DeviceRouterService.getInstance().getDeviceRouter(device);
        DeviceRouterService.getInstance().connectToDevWhenAdd(device);
        assertEquals("log-on code", 0, device.uCode);
        Device stored = AppLib.getInstance().devMgr.getDevByBSSID(BSSID);
        assertNotNull(stored);
        assertTrue(stored.isConnected);
        return stored;
    }

    /** The intent HicarMainActivity's buttons send for a device. */
    public Intent intentFor(Class<?> cls, Device device) {
        Intent intent = new Intent(app, cls);
        intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
        intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
        return intent;
    }

    public void stop() {
        try {
            AppLib.getInstance().destroy();
        } finally {
            camera.stop();
        }
    }

    /** The item of the grid in root that shows the named file, or null; the grid is laid out so its items exist. */
    public static View gridItem(View root, String name) {
        AdapterView<?> grid = (AdapterView<?>) root.findViewById(R.id.gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (item instanceof VBaseFile && name.equals(((VBaseFile) item).name)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper until cond gives a non-null, non-false value, or the time is up. */
    public static Object waitFor(long ms, Cond cond) throws Exception {
        long deadline = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Object v = cond.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > deadline) {
                return null;
            }
            Thread.sleep(20);
        }
    }
}
