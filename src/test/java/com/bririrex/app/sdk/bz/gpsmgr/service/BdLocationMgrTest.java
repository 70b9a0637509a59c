/*
 * Checks BdLocationMgr against Robolectric's location manager. The first test enables GPS, runs
 * init, and idles the main looper until a GPS listener appears. It then feeds one location, waits
 * until the listener is removed, and reads the stored position. The second test stores a last
 * location in VParams, runs init with no provider enabled, and expects getLocation to return the
 * stored place. Both tests set up VParams and AppLib's globalHandler first, and AppLib is
 * destroyed after each test.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** The phone's position: init's first request is answered by the location manager's fix. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BdLocationMgrTest {

    @After
    public void tearDown() {
        AppLib.getInstance().destroy();
    }

    @Test
    public void firstRequestGetsTheFixAndStopsListening() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        VParams.init(app);
        AppLib.getInstance().globalHandler = new Handler(Looper.getMainLooper());
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        // GPS is enabled so the manager's first request can register a GPS listener.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        BdLocationMgr mgr = new BdLocationMgr(app);
        mgr.init();
        // The client is made on globalHandler; init's own request starts it 2 s later.
        long deadline = System.currentTimeMillis() + 8000;
        while (lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one listener, from the single request.
        assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        lm.simulateLocation(fix);
        // Once no request waits any more, the client stops listening.
        deadline = System.currentTimeMillis() + 5000;
        while (!lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        VLocationInfo last = mgr.getLocation(0);
        assertEquals(31.2304, last.latitude, 1e-9);
        assertEquals(121.4737, last.longitude, 1e-9);
        // gpsType must read 2 for this GPS-provider location.
        assertEquals(2, last.gpsType);
    }

    @Test
    public void requestWithNoFixGetsTheLastKnownPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VParams.init(app);
        AppLib.getInstance().globalHandler = new Handler(Looper.getMainLooper());
        // A place kept from an earlier use; no provider gives a fix now.
        VLocationInfo kept = new VLocationInfo();
        kept.latitude = 31.2304;
        kept.longitude = 121.4737;
        // Written as JSON with the app's own ObjectMapper, under the key from which the manager
        // reads the last place.
        VParams.putParam("app_last_location_tagstring", JsonUtils.getObjectMapper().writeValueAsString(kept));

        BdLocationMgr mgr = new BdLocationMgr(app);
        mgr.init();
        // One idle runs the work that init posted to globalHandler before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        VLocationInfo loc = mgr.getLocation(1);
        assertEquals(31.2304, loc.latitude, 1e-9);
        assertEquals(121.4737, loc.longitude, 1e-9);
    }
}
