package com.bririrex.app.sdk.bz.update.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.standin.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Whether the app or a camera needs an update, decided from the stored update information. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateMgrTest {
    private UpdateMgr updateMgr;

    @Before
    public void setUp() {
        AppLib.getInstance().appContext = RuntimeEnvironment.getApplication();
        AppLib.getInstance().appVer = "v2.3.1";
        updateMgr = new UpdateMgr(RuntimeEnvironment.getApplication());
        updateMgr.preInit();
    }

    @After
    public void tearDown() {
        AppLib.getInstance().destroy();
    }

    private void store(int type, String model, String version) {
        UpdateInfo info = new UpdateInfo();
        info.updateType = type;
        info.model = model;
        info.version = version;
        updateMgr.updateDao.insert(info);
    }

    @Test
    public void appNeedsUpdateOnlyForNewerStoredVersion() {
        assertFalse(updateMgr.appNeedUpdate());
        store(UpdateMgr.UPDATE_TYPE_APP, "app", "v2.3.0.9");
        assertFalse(updateMgr.appNeedUpdate());
        updateMgr.updateDao.deleteByModel("app");
        store(UpdateMgr.UPDATE_TYPE_APP, "app", "v2.10");
        assertTrue(updateMgr.appNeedUpdate());
    }

    @Test
    public void cameraNeedsUpdateWhenItsModelHasNewerFirmware() {
        store(UpdateMgr.UPDATE_TYPE_DEV, "M6", "v3.1.5.1");
        Device dev = new Device();
        dev.model = "M6";
        dev.version = "v3.1.4";
        assertTrue(updateMgr.isDevNedUpdate(dev));
        assertEquals("v3.1.5.1", updateMgr.getDevUpdateInfo(dev).version);
        dev.version = "v3.1.5.1";
        assertFalse(updateMgr.isDevNedUpdate(dev));
        dev.model = "X9";
        assertFalse(updateMgr.isDevNedUpdate(dev));
    }

    @Test
    public void newerAppFromCloudIsStoredAndNeedsUpdate() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(0);
        try {
            cloud.setUpdateInfo("[{\"type\":0,\"version\":\"v2.4.0\",\"des\":\"fixes\"},"
                    + "{\"type\":1,\"model\":\"M6\",\"version\":\"v3.2\"}]");
            ServerApiPre.setBaseUrl(cloud.baseUrl());

            assertTrue(updateMgr.updateAllUpdateVerInfo());

            assertTrue(updateMgr.appNeedUpdate());
            assertEquals(1, updateMgr.allNeedDownInfos.size());
            assertTrue(updateMgr.getUpdateShowInfo("-", null).contains("v2.4.0"));
        } finally {
            cloud.stop();
            ServerApiPre.setBaseUrl(System.getProperty(ServerApiPre.PROP_CLOUD_URL, ServerApiPre.DFT_CLOUD_URL));
        }
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(UpdateMgr.isLower("v3.0.6", "v3.0.6.3"));
        assertTrue(UpdateMgr.isLower("", "v1"));
        assertFalse(UpdateMgr.isLower("V3.1", "v3.0.9"));
        assertFalse(UpdateMgr.isLower("v1", ""));
    }
}
