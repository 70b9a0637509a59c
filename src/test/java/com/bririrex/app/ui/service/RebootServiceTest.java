package com.bririrex.app.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bririrex.app.ui.activity.SplashActivity;
import com.bririrex.app.ui.activity.LocalAlbumActivity;
import com.bririrex.app.ui.common.ApplicationBootException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** Restarting the app when a screen comes back without the splash having set the app up. */
@RunWith(RobolectricTestRunner.class)
public class RebootServiceTest {

    @Test
    public void screenRestoredWithoutStartRestartsTheAppFromItsLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system brings back the album screen of a killed process: it refuses to run without
        // the start, and the exception reaches the app's uncaught-exception handler.
        Throwable crash = null;
        try {
            Robolectric.buildActivity(LocalAlbumActivity.class).create();
        } catch (Throwable t) {
            crash = t;
        }
        // (Anything else would make the handler end the test JVM.)
        Throwable boot = crash;
        while (boot != null && !(boot instanceof ApplicationBootException)) {
            boot = boot.getCause();
        }
        assertNotNull("not refused as un-started: " + crash, boot);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RebootService.class.getName(), started.getComponent().getClassName());
        ServiceController<RebootService> service = Robolectric.buildService(RebootService.class, started).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app was not launched again", launch);
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                launch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // It stops itself; its destroy ends its own process, not the one that runs the restarted app.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        String process = app.getPackageManager().getServiceInfo(started.getComponent(), 0).processName;
        assertNotEquals(app.getApplicationInfo().processName, process);
    }
}
