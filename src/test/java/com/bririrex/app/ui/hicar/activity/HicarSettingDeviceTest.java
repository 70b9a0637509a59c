/*
 * Robolectric test of the car device-settings screen against a camera that CamRig logs on first.
 * The test writes two 1 KB files into the camera's folder and opens the screen with the intent
 * CamRig builds for the logged-on device. Each step then clicks a view and, where the camera
 * answers asynchronously, polls with CamRig.waitFor. The steps cover the G-sensor choice read from
 * the camera, a new value written back to it, the auto-connect flag, the format confirmation and
 * its result text, and the About screen's version. The controller is paused, stopped and destroyed
 * at the end, so the activity's teardown also runs.
 */
package com.bririrex.app.ui.hicar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The car screen's device settings with a logged-on camera: the general params are read from the
 * camera and a changed one is saved there, the SD card is formatted, the auto-connect switch is
 * stored, and About shows the camera's version.
 */
@RunWith(RobolectricTestRunner.class)
public class HicarSettingDeviceTest {
    /**
     * A new rig is started before and stopped after each test, so camera params and files start
     * from the rig's defaults.
     */
    private CamRig rig;

    @Before
    public void setUp() throws Exception {
        rig = CamRig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void readsSavesFormatsAndOpensAbout() throws Exception {
        Device dev = rig.logOn();
        // Two zero-filled 1024-byte files give the format something to delete, so the empty-folder
        // check after formatting shows that files were actually removed.
        for (String name : new String[]{"V_20240101_120000.mp4", "I_20240101_120100.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(rig.camera.getFolder(), name));
            out.write(new byte[1024]);
            out.close();
        }
        ActivityController<HicarSettingDeviceActivity> ctl = Robolectric.buildActivity(
                HicarSettingDeviceActivity.class, rig.intentFor(HicarSettingDeviceActivity.class, dev)).setup();
        final HicarSettingDeviceActivity screen = ctl.get();

        // the camera's gsensor_mode 1 shows as "middle"
        assertNotNull("params not shown", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return screen.findViewById(R.id.sensor_middle).isSelected();
            }
        }));
        // Reading the params must leave the settings screen open.
        assertFalse(screen.isFinishing());

        // "high" is saved on the camera
        screen.findViewById(R.id.sensor_hight).performClick();
        assertNotNull("param not saved", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                // Integer.valueOf(0).equals stays false while getParam returns null or another
                // value, so the poll never unboxes null; choosing "high" must store gsensor_mode 0
                // on the camera, just as 1 was shown as "middle".
                return Integer.valueOf(0).equals(rig.camera.getParam("gsensor_mode"));
            }
        }));
        assertTrue(screen.findViewById(R.id.sensor_hight).isSelected());

        // the auto-connect switch is stored and read back
        boolean auto = HicarServiceMgr.getInstance().getHicarConfig().isAutoConnect;
        screen.findViewById(R.id.hicar_auto_layout).performClick();
        assertEquals(!auto, HicarServiceMgr.getInstance().getHicarConfig().isAutoConnect);
        // Both the getter and the public hicarConfig field must show the toggled value.
        assertEquals(!auto, HicarServiceMgr.getInstance().hicarConfig.isAutoConnect);

        // format asks first, then empties the card and tells so
        screen.findViewById(R.id.format_layout).performClick();
        // Right after the format click, the latest dialog is the confirmation; after its confirm
        // click, the latest dialog is the one whose description text is polled for the success
        // string.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_simple_dialog_confirm).performClick();
        final TextView formatDes = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ui_file_operate_des);
        assertNotNull("format success not shown", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return formatDes.getText().toString().equals(
                        screen.getString(R.string.storage_msg_dev_sdcard_format_and_reset_ok_emmc));
            }
        }));
        // Both files written at the start must be gone once the success text shows.
        assertEquals(0, rig.camera.getFolder().list().length);

        // About shows the camera's version
        screen.findViewById(R.id.about_layout).performClick();
        // The shadow records the intent that the About click started, which is then used to build
        // the About screen.
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(HicarAboutActivity.class.getName(), about.getComponent().getClassName());
        HicarAboutActivity aboutScreen = Robolectric.buildActivity(HicarAboutActivity.class, about).setup().get();
        assertEquals(rig.camera.version,
                ((TextView) aboutScreen.findViewById(R.id.terminal_version_tv)).getText().toString());
        // The lifecycle is driven to destroy so the screen is torn down before the rig stops in
        // tearDown.
        ctl.pause().stop().destroy();
    }
}
