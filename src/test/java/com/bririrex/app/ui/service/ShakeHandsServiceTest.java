/*
 * Robolectric test of ShakeHandsService, run against a CameraHome camera created in setUp;
 * tearDown destroys the service controller first and then stops the camera. The test gets a live
 * screen, finds the last ShakeHandsService intent the app asked to start, and creates and starts
 * the service with it. It then polls the camera's command log for a heartbeat and a control
 * client. After the camera expires its sessions, it polls again for a log-on followed by a
 * heartbeat, both logged after the expiry point. count and index scan the log for entries that
 * begin with a command name and a space.
 */
package com.bririrex.app.ui.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.hicar.activity.CameraHome;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The service that keeps the camera's session, started the way the app starts it on log-on. */
@RunWith(RobolectricTestRunner.class)
public class ShakeHandsServiceTest {
    private CameraHome home;
    private ServiceController<ShakeHandsService> service;

    @Before
    public void setUp() throws Exception {
        home = new CameraHome();
    }

    @After
    public void tearDown() {
        // The controller is still null when the test failed before building the service, so there
        // is nothing to destroy.
        if (service != null) {
            service.destroy();
        }
        home.stop();
    }

    @Test
    public void keepsTheSessionAndLogsOnAgainAfterTheCameraEndsIt() throws Exception {
        final Device dev = home.liveScreen().curConnectDev;
        // the system starts the service the app asked for when the camera connected
        Application app = RuntimeEnvironment.getApplication();
        Intent start = null;
        // Drains every started-service intent the app recorded and keeps the last one aimed at
        // ShakeHandsService; other services in the queue are skipped.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (ShakeHandsService.class.getName().equals(i.getComponent().getClassName())) {
                start = i;
            }
        }
        assertNotNull("the app did not start ShakeHandsService", start);
        // startCommand(0, 1) passes flags 0 and start id 1, as the system would for a first start.
        service = Robolectric.buildService(ShakeHandsService.class, start).create().startCommand(0, 1);

        CameraHome.waitFor("the heartbeat and the quick channel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("MAIL_CMD", 0) >= 1 && home.camera.getCtrlClientCount() >= 1;
            }
        });
        home.camera.expireSessions();
        // The log size at expiry is the index where the search for the new log-on begins, so
        // commands from the first session are not counted.
        final int expiredAt = home.camera.getCommands().size();
        CameraHome.waitFor("a log-on and a heartbeat after it", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> cmds = home.camera.getCommands();
                int auth = index(cmds, "DEV_LOGIN_AUTH", expiredAt);
                // The heartbeat search starts at the log-on's own index, whose entry is the
                // log-on, so a match must be a heartbeat logged after it.
                return auth > 0 && index(cmds, "MAIL_CMD", auth) > 0;
            }
        });
        assertTrue(dev.isConnected);
        assertTrue(ShakeHandsService.isALive);
    }

    private int count(String cmd, int from) {
        int n = 0;
        List<String> cmds = home.camera.getCommands();
        for (int i = from; i < cmds.size(); i++) {
            // Matching the name plus a space skips entries whose command only begins with the same
            // letters, such as a longer name sharing the prefix; an entry that is the bare name
            // without a space does not match either.
            if (cmds.get(i).startsWith(cmd + " ")) {
                n++;
            }
        }
        return n;
    }

    private static int index(List<String> cmds, String cmd, int from) {
        for (int i = from; i < cmds.size(); i++) {
            if (cmds.get(i).startsWith(cmd + " ")) {
                return i;
            }
        }
        // -1 when no entry from the given start matches, which fails the > 0 checks in the test.
        return -1;
    }
}
