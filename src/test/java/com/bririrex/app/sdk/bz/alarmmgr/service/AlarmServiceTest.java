/*
 * Checks AlarmService on its own, without AppLib. A phone-storage message fed straight into
 * msgArrival must reach two registered observers and switch the phone SD-card mode key on, then
 * off. The observer logs Boolean payloads as they are and anything else as "alarm".
 */
package com.bririrex.app.sdk.bz.alarmmgr.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bririrex.app.sdk.framework.IMsgObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The phone SD-card alarm through AlarmService and the AbsService message centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmServiceTest {

    @Test
    public void phoneCardAlarmReachesItsObserversAndTheModeSummary() {
        AlarmService alarms = new AlarmService(RuntimeEnvironment.getApplication());
        final List<String> log = new ArrayList<String>();
        IMsgObserver screen = new IMsgObserver() {
            @Override
            public boolean msgArrival(int what, Object obj) {
                log.add(what + "=" + (obj instanceof Boolean ? obj : "alarm"));
                return false;
            }
        };
        alarms.register(328193, screen);
        alarms.register(328192, screen);

        // The Boolean passed in is echoed to the 328192 observer, and the mode key is set only
        // while that value is false.
        alarms.msgArrival(131331, false);     // phone storage low: the alarm is raised
        assertEquals("[328193=alarm, 328192=false]", log.toString());
        assertEquals(true, alarms.isContainWarnWithModeKey(AlarmService.MODE_KEY_PHONE_SDCARD));

        log.clear();
        alarms.msgArrival(131331, true);      // storage fine again: cleared, summary true
        assertEquals("[328193=alarm, 328192=true]", log.toString());
        assertEquals(false, alarms.isContainWarnWithModeKey(AlarmService.MODE_KEY_PHONE_SDCARD));
    }
}
