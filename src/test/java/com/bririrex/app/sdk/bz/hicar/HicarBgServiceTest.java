/*
 * Brings up HicarConnectService as HiCar's start would, checks that it starts HicarBgService, and
 * builds that service with Robolectric. Shared state lives in singletons, so setUp resets the
 * Wi-Fi and ADAS fields and drops any card binding. tearDown stops HiCar, destroys the service,
 * stops the camera and disconnects again. Binding to the card service is answered by
 * HiCarHostStandIn's binder. One test expects a card and a control-port client for a known camera,
 * then a pushed ADAS state on the card; the other expects nothing when auto-connect is off.
 */
package com.bririrex.app.sdk.bz.hicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.model.HicarConfig;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.hicar.HicarCardMgr;
import com.bririrex.app.ui.hicar.HicarConnectService;
import com.bririrex.standin.camera.DashCamStandIn;
import com.bririrex.standin.hicar.HiCarHostStandIn;
import com.cam.ddpplugin.R;
import com.huawei.hicarsdk.builder.CardBuilder;
import com.huawei.hicarsdk.builder.CardMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

/**
 * The car side's background service as HiCar's start brings it up: it joins a known camera's
 * Wi-Fi, opens the ADAS channel to the camera's control port, and an ADAS state the camera pushes
 * reaches the card on the car host.
 */
@RunWith(RobolectricTestRunner.class)
public class HicarBgServiceTest {
    private static final String SSID = "vyou_cam01";
    private static final String BSSID = "00:11:22:33:44:55";

    private Application app;
    private DashCamStandIn camera;
    private HiCarHostStandIn host;
    private HicarConnectService connectService;
    private ServiceController<HicarBgService> bgService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The camera's ports are read back after start and written to NetworkContast, so the app's
        // HTTP, control and AV connections reach it.
        camera = new DashCamStandIn(new File(app.getCacheDir(), "camera-sd")).start(0, 0, 0);
        NetworkContast.HTTP_PORT = camera.getHttpPort();
        NetworkContast.ctrlPort = camera.getCtrlPort();
        NetworkContast.avPort = camera.getAvPort();
        host = new HiCarHostStandIn(app);
        CardMgr.disconnect(); // a card-service binding left by an earlier test
        // Robolectric answers bindService for the card-service intent with this component and the
        // host's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(HiCarHostStandIn.cardServiceIntent(),
                HiCarHostStandIn.CARD_SERVICE_COMPONENT, host.getCardServiceBinder());
        host.setRunning(true);
        // Clears singleton state an earlier test may have left: no current Wi-Fi, ADAS function 0
        // and camera status -1. This lets the ADAS wait tell a newly pushed state 2 from a
        // leftover value.
        HicarServiceMgr.getInstance().curHicarWifiInfo = null;
        HicarAdasMgr.getInstance().adasFunction = 0;
        HicarAdasMgr.getInstance().adasCameraStatus = -1;
    }

    @After
    public void tearDown() {
        if (connectService != null) {
            // Null checks cover a test that failed before starting either service.
            connectService.hiCarStopped(new Bundle());
        }
        if (bgService != null) {
            bgService.destroy();
        }
        camera.stop();
        CardMgr.disconnect();
    }

    /** The phone is on the camera's Wi-Fi (the host's part). */
    private void phoneOnCameraWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(BSSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Only the Wi-Fi entry by type is set here; the active network is not.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Idles the main looper and checks cond every 50 ms until cond is true or ms runs out, then
     * returns false. e.g. waitFor(1500, () -> false) just lets about 1.5 s of work pass.
     */
    private boolean waitFor(long ms, java.util.concurrent.Callable<Boolean> cond) throws Exception {
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Mirrors HiCar's start: create the connect service, let hiCarStarted start HicarBgService,
     * then build that service from the same intent with flags 0 and start id 1.
     */
    private void startAsHiCarDoes() {
        connectService = Robolectric.buildService(HicarConnectService.class).create().get();
        // Earlier starts are dropped, so getNextStartedService returns the one that hiCarStarted
        // issues.
        shadowOf(app).clearStartedServices();
        connectService.hiCarStarted(new Bundle());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HicarBgService.class.getName(), started.getComponent().getClassName());
        bgService = Robolectric.buildService(HicarBgService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void joinsKnownCameraAndAdasStatePushedByItReachesTheCard() throws Exception {
        // The camera was added earlier: its Wi-Fi is saved, and auto-connect is on.
        Device known = new Device(NetworkContast.VYOU_DFT_IPADDR);
        known.ssid = SSID;
        known.bssid = BSSID;
        known.wifiPwd = "12345678";
        HicarWifiMgr.getInstance().insertWifiInfo(known);
        // A default HicarConfig is saved; the other test shows that isAutoConnect false is what
        // stops the joining.
        HicarServiceMgr.getInstance().updateHicarConfig(new HicarConfig());
        phoneOnCameraWifi();

        startAsHiCarDoes();

        // All three must hold together: a card on the host, the card manager knowing a card, and
        // at least one client on the camera's control port.
        assertTrue("no card / no ADAS channel", waitFor(10000, () -> !host.getCardIds().isEmpty()
                && !HicarCardMgr.getInstance().isNoHasCard() && camera.getCtrlClientCount() > 0));
        assertTrue(HicarServiceMgr.getInstance().curHicarWifiInfo.isConnected);
        assertEquals(5, HicarAdasMgr.getInstance().adasConnectStatus);
        // The first card id on the host; the ADAS text is read from this card.
        final int cardId = host.getCardIds().get(0);
        final String carNear = app.getString(R.string.hicar_car_status_str_car_near);

        // The camera sees a car close ahead and pushes its ADAS state on the control port.
        final JSONObject state = new JSONObject().put("adasstate", 2);
        // The state is pushed again each round until the manager reports status 2, so a push sent
        // before the channel was listening is not lost. After that the loop only waits for the
        // card's main text to equal the car-near string.
        assertTrue("ADAS state did not reach the card", waitFor(10000, () -> {
            if (HicarAdasMgr.getInstance().adasCameraStatus != 2) {
                camera.pushQuick("MSG_AdasState", state);
                Thread.sleep(200);
            }
            return carNear.equals(host.getCard(cardId).getString(CardBuilder.KEY_MAIN_TEXT));
        }));
    }

    @Test
    public void autoConnectSwitchedOffLeavesTheCameraAlone() throws Exception {
        Device known = new Device(NetworkContast.VYOU_DFT_IPADDR);
        known.ssid = SSID;
        known.bssid = BSSID;
        HicarWifiMgr.getInstance().insertWifiInfo(known);
        // The user turns auto-connect off in the car settings, then HiCar starts.
        HicarConfig config = HicarServiceMgr.getInstance().getHicarConfig();
        config.isAutoConnect = false;
        HicarServiceMgr.getInstance().updateHicarConfig(config);
        phoneOnCameraWifi();

        startAsHiCarDoes();

        // Nothing is expected to happen, so the test lets 1.5 s pass with the looper idled. It
        // then checks that no Wi-Fi was joined, no card was made, and the camera never received
        // DEV_GET_ADAS_STATE.
        waitFor(1500, () -> false);
        assertEquals(null, HicarServiceMgr.getInstance().curHicarWifiInfo);
        assertTrue(host.getCardIds().isEmpty());
        assertFalse(camera.getCommands().toString().contains("DEV_GET_ADAS_STATE"));
    }
}
