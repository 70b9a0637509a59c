/*
 * Drives DeviceSettingFMChannelActivity against a simulated camera from CamRig. The rig logs a
 * Device on, the activity starts with that device in its intent, and the test clicks views and
 * then watches the camera's stored params and received commands. Saves reach the camera after the
 * click returns, so each outcome is polled with CamRig.waitFor for up to 10000 ms.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The FM channel screen of a logged-on camera shows the channel read from the camera; a preset
 * and a 0.1 step are saved on the camera, and leaving the screen pauses the FM audio.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingFMChannelTest {
    private CamRig rig;

    @Before
    public void setUp() throws Exception {
        // A fresh rig for each test, stopped again in tearDown.
        rig = CamRig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void showsAndSavesTheCamerasChannel() throws Exception {
        Device dev = rig.logOn();
        ActivityController<DeviceSettingFMChannelActivity> ctl = Robolectric.buildActivity(
                DeviceSettingFMChannelActivity.class, rig.intentFor(DeviceSettingFMChannelActivity.class, dev)).setup();
        final DeviceSettingFMChannelActivity screen = ctl.get();
        // A finishing screen here would mean it refused the device.
        assertFalse(screen.isFinishing());
        final TextView channel = (TextView) screen.findViewById(R.id.tv_recommend_channel);
        assertEquals("88.5", channel.getText().toString());

        // the third preset (98.0) is saved in tenths
        screen.findViewById(R.id.rb_recommend_channel_3).performClick();
        assertNotNull("preset not saved", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                // The camera stores the channel in tenths, 98.0 as 980. The label must match too,
                // so both the save and the display are checked.
                return Integer.valueOf(980).equals(rig.camera.getParam("fm_channel"))
                        && "98.0".equals(channel.getText().toString());
            }
        }));

        // one step up
        screen.findViewById(R.id.iv_recommend_channel_right).performClick();
        assertNotNull("step not saved", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                // The right arrow adds 0.1: 98.0 becomes 98.1, stored as 981.
                return Integer.valueOf(981).equals(rig.camera.getParam("fm_channel"))
                        && "98.1".equals(channel.getText().toString());
            }
        }));

        // leaving pauses the FM audio on the camera
        ctl.pause().stop();
        assertNotNull("audio not paused", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                for (String c : rig.camera.getCommands()) {
                    // Searches every command the camera received for this one carrying "off".
                    if (c.startsWith("DEV_GET_EQUIPFMAUDIOLOOP") && c.contains("\"off\"")) {
                        return true;
                    }
                }
                return false;
            }
        }));
        // destroy comes after the checks, while the rig is still running, since tearDown stops it.
        ctl.destroy();
    }
}
