package com.bririrex.app.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start of the SDK: firstInit builds, pre-inits and inits every service. */
@RunWith(RobolectricTestRunner.class)
public class AppLibTest {

    @After
    public void tearDown() {
        AppLib.getInstance().destroy();
    }

    @Test
    public void firstInitBuildsAndInitsEveryService() {
        AppLib lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = new Handler(Looper.getMainLooper());
        assertFalse(lib.isInit());

        lib.firstInit();

        assertTrue(lib.isInit());
        Object[] services = {lib.alarmMgr, lib.configMgr, lib.phoneMgr, lib.updateMgr, lib.devMgr,
                lib.liveMgr, lib.localResMgr, lib.userMgr, lib.gpsMgr, lib.videoMgr, lib.fcMgr,
                lib.statisticMgr};
        for (Object service : services) {
            assertNotNull(service);
        }
        // What preInit and init of the phone, album and device services leave behind.
        assertNotNull(lib.phoneMgr.netMgr.wifiHandler);
        assertNotNull(lib.phoneMgr.storeMgr);
        assertNotNull(lib.localResMgr.albumDao);
        assertNotNull(lib.localResMgr.thumbUtil);
        assertNotNull(lib.devMgr.getDevs());
        assertNotNull(lib.gpsMgr.bdLocMgr);
    }
}
