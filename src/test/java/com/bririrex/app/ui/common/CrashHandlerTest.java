/*
 * Tests CrashHandler.uncaughtException with a callback that records, in order, what it is asked to
 * do. An ordinary crash is sent with its text and then followed by exit. A crash caused by
 * ApplicationBootException starts RebootService instead and calls neither. The plain Application
 * config keeps the app's own application class out of these tests.
 */
package com.bririrex.app.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bririrex.app.ui.service.RebootService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    /**
     * An ordered record of callback calls; each test instance gets its own list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Called with a fresh callback in each test; the assertions rely on the returned handler using
     * this callback.
     */
    private CrashHandler handler() {
        return CrashHandler.getInstance(RuntimeEnvironment.getApplication(), new CrashHandler.CrashHandleAble() {
            @Override
            public void sendErrorToServer(String errInfo) {
                calls.add("send:" + errInfo);
            }

            @Override
            public void exit() {
                calls.add("exit");
            }
        });
    }

    @Test
    public void crashIsReportedWithItsStackThenTheAppExits() {
        handler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).contains("IllegalStateException: boom"));
        assertEquals("exit", calls.get(1));
    }

    @Test
    public void screenOpenedWithoutSplashRestartsTheAppInsteadOfReporting() {
        // The boot exception is the cause, not the thrown exception, so the handler has to look
        // through the wrapper to choose the restart.
        handler().uncaughtException(Thread.currentThread(),
                new RuntimeException(new ApplicationBootException("not booted")));
        assertTrue(calls.isEmpty());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RebootService.class.getName(), started.getComponent().getClassName());
    }
}
