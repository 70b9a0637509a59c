/*
 * Checks that mail held by the camera server is fetched by one MAIL_CMD poll and routed to
 * observers registered with the alarm and device services. setUp starts the camera, points the
 * HTTP port at it and runs AppLib's first init with a main-looper handler. The test logs on,
 * queues three mails, polls, and idles the main looper before checking the order in which
 * observers heard them. A second poll then delivers nothing. tearDown destroys the AppLib
 * singleton before stopping the camera.
 */
package com.bririrex.app.sdk.api.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.standin.camera.DashCamStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The camera's push messages: the MAIL_CMD poll, routed by MailMsgHandler to the services. */
@RunWith(RobolectricTestRunner.class)
public class MailMsgHandlerTest {
    private DashCamStandIn camera;

    @Before
    public void setUp() throws Exception {
        camera = new DashCamStandIn(new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera-sd"))
                .start(0, 0, 0);
        NetworkContast.HTTP_PORT = camera.getHttpPort();
        // What the splash does once VApplication has started.
        AppLib lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = new Handler(Looper.getMainLooper());
        lib.firstInit();
    }

    @After
    public void tearDown() {
        // AppLib is a process-wide singleton, so it is destroyed after each test.
        AppLib.getInstance().destroy();
        camera.stop();
    }

    @Test
    public void cameraCardWarningReachesTheAlarmObserversAndRecordStateTheDeviceScreens() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // Logs each call as "code=value", showing an Alarm as "alarm" plus its state, and returns
        // false.
        IMsgObserver screen = new IMsgObserver() {
            @Override
            public boolean msgArrival(int what, Object obj) {
                heard.add(what + "=" + (obj instanceof Alarm ? "alarm" + ((Alarm) obj).state : obj));
                return false;
            }
        };
        // What the main car screen registers for.
        AlarmService alarms = AppLib.getInstance().alarmMgr;
        alarms.register(327937, screen);
        alarms.register(327936, screen);
        AppLib.getInstance().devMgr.register(264449, screen);

        Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
        assertEquals(0, RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_SESSION_REQ, null).faultNo);
        // Marked as recording, so the test can see the record-status mail turn it off.
        dev.recordInfo.isStarted = true;
        camera.pushMail("MSG_MMCWarning", new JSONObject());
        // A mail of an unknown kind. The expected list has no entry for it, so it must reach no
        // observer.
        camera.pushMail("MSG_NotKnownHere", new JSONObject());
        camera.pushMail("MSG_RecordStatusChanged", new JSONObject().put("record_status", "off"));

        // The session-keeping service's poll.
        assertEquals(0, RemoteOptor.synSendCtrlCmd(dev, AbsApi.MAIL_CMD, null).faultNo);
        // Idles the main looper so messages posted to globalHandler are delivered before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Three entries in the order the mails were pushed; the unknown mail adds none.
        assertEquals("[327937=alarm1, 327936=false, 264449=false]", heard.toString());
        assertTrue(alarms.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD));
        assertFalse(dev.recordInfo.isStarted);

        // The mailbox was emptied: the next poll brings nothing.
        heard.clear();
        assertEquals(0, RemoteOptor.synSendCtrlCmd(dev, AbsApi.MAIL_CMD, null).faultNo);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
    }
}
