/*
 * Checks, under Robolectric, that statistics the app counts reach the cloud endpoint started for
 * each test. The test starts the app through CamRig and waits for the app count and app status
 * bodies. It then connects a camera and opens its settings screen, so a connect count and a status
 * row for that camera are queued in the statistic DAOs. A restart through UiBoot must upload both,
 * and the device status body is parsed to check the camera's uuid and one config value. tearDown
 * stops the rig before the cloud and restores the base URL from the system property or the
 * default.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.bz.statistic.service.StatisticService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.bririrex.app.ui.hicar.activity.HicarSettingDeviceActivity;
import com.bririrex.standin.cloud.CloudStandIn;
import com.cam.ddpplugin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * What the app and its screens count is uploaded by StatisticService when the app starts: the
 * app's own count and settings at once, the camera connection and the camera's settings (read by
 * the settings screen) at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticUploadTest {
    /**
     * Started afresh for each test; the request bodies it records, grouped by kind, are what the
     * assertions read.
     */
    private CloudStandIn cloud;
    /**
     * Set only once the test starts the rig, so tearDown checks for null and a failure before that
     * still stops the cloud.
     */
    private CamRig rig;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        ServerApiPre.setBaseUrl(cloud.baseUrl());
    }

    @After
    public void tearDown() {
        // The finally makes the cloud stop and the base URL reset run even when rig.stop throws.
        try {
            if (rig != null) {
                rig.stop();
            }
        } finally {
            cloud.stop();
            ServerApiPre.setBaseUrl(System.getProperty(ServerApiPre.PROP_CLOUD_URL, ServerApiPre.DFT_CLOUD_URL));
        }
    }

    /**
     * True when any body recorded for the kind contains the text, and false when none was
     * received. It is a plain substring match, so callers pass quoted JSON keys such as
     * "\"setupTime\"" to match a key rather than a value.
     */
    private boolean received(String kind, String part) {
        for (String body : cloud.getStatistics(kind)) {
            if (body.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void countedStatisticsReachTheCloud() throws Exception {
        rig = CamRig.start();
        // the start sends the app's count and settings
        assertNotNull("app statistics not sent", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return received("app/count", "\"setupTime\"") && received("app/status", "\"travelDataStorage\"");
            }
        }));
        // get(0) is safe here because the wait above only passes once at least one app status body
        // exists.
        JSONObject appStatus = new JSONObject(cloud.getStatistics("app/status").get(0));
        assertTrue(appStatus.has("imei"));

        // a camera is connected and its settings screen reads its settings
        final Device dev = rig.logOn();
        final String uuid = dev.getCurConnectDev().devUuid;
        ActivityController<HicarSettingDeviceActivity> ctl = Robolectric.buildActivity(
                HicarSettingDeviceActivity.class, rig.intentFor(HicarSettingDeviceActivity.class, dev)).setup();
        final HicarSettingDeviceActivity screen = ctl.get();
        // The selected state of sensor_middle is taken as the sign that the screen has applied the
        // settings it read from the camera.
        assertNotNull("settings not read", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return screen.findViewById(R.id.sensor_middle).isSelected();
            }
        }));
        // The check reads only the rows still waiting for upload, so it passes once a
        // cameraConnectCount row and a status row for this camera's uuid are queued locally,
        // before any upload.
        final StatisticService stats = AppLib.getInstance().statisticMgr;
        assertNotNull("not counted", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                boolean connect = false;
                boolean setting = false;
                for (StatisticCountInfo c : stats.countDao.queryAllNeedUpdate()) {
                    connect |= c.name.startsWith("cameraConnectCount");
                }
                for (StatisticStatusInfo s : stats.statusDao.queryAllNeedUpdate()) {
                    setting |= uuid.equals(s.uuid);
                }
                return connect && setting;
            }
        }));
        // Ends the screen's lifecycle before the app is shut down and booted again.
        ctl.pause().stop().destroy();

        // the next start sends them
        UiBoot.shutdown();
        // The queued rows are expected to be sent on this boot, not the first one.
        UiBoot.bootThroughSplash();
        assertNotNull("counts not sent", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return received("app/count", "\"cameraConnectCount_") && received("dev/status", uuid);
            }
        }));
        // If several device status bodies mention the uuid, the last one is kept; data stays null
        // only when none does, which the wait above rules out.
        JSONArray data = null;
        for (String body : cloud.getStatistics("dev/status")) {
            if (body.contains(uuid)) {
                data = new JSONObject(body).getJSONArray("data");
            }
        }
        assertEquals(uuid, data.getJSONObject(0).getString("uuid"));
        // osd_switch "on" on the camera: the time watermark (2105) is on ("1")
        JSONArray config = data.getJSONObject(0).getJSONArray("config");
        String watermark = null;
        // Scans the config array for the entry with code 2105; if it is missing, watermark stays
        // null and the assertion below fails.
        for (int i = 0; i < config.length(); i++) {
            if (config.getJSONObject(i).getInt("code") == 2105) {
                watermark = config.getJSONObject(i).getString("configValue");
            }
        }
        assertEquals("1", watermark);
    }
}
