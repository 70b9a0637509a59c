/*
 * Robolectric test of adding a camera from the car search screen, with a CamRig started before the
 * test and stopped after it. The test polls with CamRig.waitFor until the scan lists a single
 * Wi-Fi row. It types the password into that row and sets acceptLogin so the camera refuses the
 * log-on, then follows the error dialog's confirm button to the help screen. Next it allows log-on
 * and connects again until the search activity finishes. Finally it reads the stored device back
 * by BSSID, both from the device DAO and from the device manager.
 */
package com.bririrex.app.ui.hicar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a camera on the car screen: the search lists the camera's Wi-Fi from the scan; a connect
 * the camera refuses offers the help screen; connecting again logs on and stores the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class HicarSearchDeviceTest {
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
    public void findsTheCameraOffersHelpThenAddsIt() throws Exception {
        final HicarSearchDeviceActivity search = Robolectric.buildActivity(HicarSearchDeviceActivity.class,
                new Intent(rig.app, HicarSearchDeviceActivity.class)).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.lv_device_wifi);
        // The condition needs one adapter row and no showing waiting dialog at the same time, so
        // the row is only read once the scan has finished.
        assertNotNull("camera not found", CamRig.waitFor(20000, new CamRig.Cond() {
            public Object get() {
                // the search's waiting dialog closes when the scan is done
                Dialog waiting = ShadowDialog.getLatestDialog();
                return list.getAdapter().getCount() == 1 && (waiting == null || !waiting.isShowing());
            }
        }));
        // The row view is built straight from the adapter without a recycled view; the same row
        // object is clicked for both connect attempts, so both attempts use the password typed
        // into it here.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(CamRig.SSID, ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        ((EditText) row.findViewById(R.id.et_device_pwd)).setText(CamRig.PWD);

        // the camera refuses the log-on: the error dialog leads to the help screen
        rig.camera.acceptLogin = false;
        row.findViewById(R.id.btn_connect_device).performClick();
        // A one-element array lets the anonymous condition keep the dialog it found; once set,
        // later polls return it even if a different dialog becomes the latest.
        final Dialog[] error = new Dialog[1];
        assertNotNull("no error dialog", CamRig.waitFor(20000, new CamRig.Cond() {
            public Object get() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Only a showing dialog that has the simple-dialog confirm button is taken, which
                // separates the error dialog from any other dialog shown meanwhile.
                if (d != null && d.isShowing() && d.findViewById(R.id.btn_simple_dialog_confirm) != null) {
                    error[0] = d;
                }
                return error[0];
            }
        }));
        error[0].findViewById(R.id.btn_simple_dialog_confirm).performClick();
        // The shadow returns the intent that the confirm click started, so the next line can check
        // that it targets the help screen.
        Intent help = shadowOf(search).getNextStartedActivity();
        assertEquals(HicarHelpActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is built from that same intent and run through setup, so its create path
        // runs as it would when the app opens it.
        Robolectric.buildActivity(HicarHelpActivity.class, help).setup();

        // connecting again logs on, stores the camera and closes the search
        rig.camera.acceptLogin = true;
        row.findViewById(R.id.btn_connect_device).performClick();
        // Finishing the search activity is the sign that the second connect succeeded, so the
        // device checks below only run after it.
        assertNotNull("camera not added", CamRig.waitFor(20000, new CamRig.Cond() {
            public Object get() {
                return search.isFinishing();
            }
        }));
        // The DAO query checks the stored row, while the manager lookup below checks the in-memory
        // device's connected flag; both are looked up by the same BSSID.
        Device stored = AppLib.getInstance().devMgr.devDao.queryDeviceByBSSID(CamRig.BSSID);
        assertNotNull(stored);
        assertEquals(rig.camera.uuid, stored.devUuid);
        assertTrue(AppLib.getInstance().devMgr.getDevByBSSID(CamRig.BSSID).isConnected);
    }
}
