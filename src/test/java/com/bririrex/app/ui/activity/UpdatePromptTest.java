/*
 * Tests the app update prompt against the cloud started for each test. Each test calls
 * setUpdateInfo before or after boot to choose whether a check finds a newer version. assertPrompt
 * waits for the latest dialog to show the version and description joined by a newline. The last
 * test calls UpdateMgr directly to check that an e-dog is compared with the e-dog's own version,
 * not the camera firmware's. tearDown shuts the app down before stopping the cloud and restores
 * the base URL.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.bririrex.app.ui.hicar.activity.HicarAboutActivity;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.standin.cloud.CloudStandIn;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The update check finds the newer app the cloud offers and asks to update: on entering the app
 * (the check the app runs at start), and on a tap of the About screen's version row.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    /**
     * One app entry (type 0) at v99.1; assertPrompt looks for its version and des, joined by a
     * newline.
     */
    private static final String NEWER = "[{\"type\":0,\"version\":\"v99.1\",\"des\":\"Faster live view\"}]";
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        ServerApiPre.setBaseUrl(cloud.baseUrl());
    }

    @After
    public void tearDown() {
        try {
            UiBoot.shutdown();
        } finally {
            cloud.stop();
            ServerApiPre.setBaseUrl(System.getProperty(ServerApiPre.PROP_CLOUD_URL, ServerApiPre.DFT_CLOUD_URL));
        }
    }

    /**
     * Polls for up to 10 seconds; early on the latest dialog may be null or not yet showing, so
     * the dialog, its showing state and the description view are checked before the text.
     */
    private static void assertPrompt() throws Exception {
        assertNotNull("no update prompt", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                Dialog dlg = ShadowDialog.getLatestDialog();
                TextView des = dlg == null ? null : (TextView) dlg.findViewById(R.id.tv_simple_dialog_des);
                return dlg != null && dlg.isShowing() && des != null
                        && des.getText().toString().contains("v99.1\nFaster live view");
            }
        }));
    }

    @Test
    public void enteringTheAppPromptsForTheNewerApp() throws Exception {
        cloud.setUpdateInfo(NEWER);
        // The intent the splash started with is passed on, so the main screen opens as it would
        // after boot and the prompt comes from the check run at start.
        Robolectric.buildActivity(HicarMainActivity.class, UiBoot.bootThroughSplash()).setup();
        assertPrompt();
    }

    @Test
    public void versionRowChecksAndMarksTheNewerApp() throws Exception {
        UiBoot.bootThroughSplash();
        // the check at start finds nothing; the newer app comes out later
        final AtomicBoolean startCheck = new AtomicBoolean();
        // The listener registered under 459266 records that the start check has reported, and it
        // returns false each time.
        AppLib.getInstance().updateMgr.register(459266, (id, ok) -> {
            startCheck.set(true);
            return false;
        });
        HicarAboutActivity about = Robolectric.buildActivity(HicarAboutActivity.class).setup().get();
        // Waiting for that report ensures the start check ran while the cloud offered nothing, so
        // the new-version mark must still be hidden.
        assertNotNull("no check at start", CamRig.waitFor(10000, startCheck::get));
        assertEquals(View.GONE, about.findViewById(R.id.personal_ver_new).getVisibility());
        cloud.setUpdateInfo(NEWER);

        // The tap runs a fresh check against the newer offer, which shows the prompt and makes the
        // mark visible.
        about.findViewById(R.id.appver_layout).performClick();
        assertPrompt();
        assertEquals(View.VISIBLE, about.findViewById(R.id.personal_ver_new).getVisibility());
    }

    @Test
    public void eDogUpdateIsJudgedByTheEDogVersion() throws Exception {
        UiBoot.bootThroughSplash();
        final AtomicBoolean startCheck = new AtomicBoolean();
        AppLib.getInstance().updateMgr.register(459266, (id, ok) -> {
            startCheck.set(true);
            return false;
        });
        // The start check must finish first, so the device added next is judged only by the direct
        // call below.
        assertNotNull("no check at start", CamRig.waitFor(10000, startCheck::get));
        // the camera's firmware is older than its offer, its e-dog's is newer than the e-dog offer
        Device dev = new Device();
        dev.model = "X2";
        dev.version = "1.0";
        dev.eDogModel = "E1";
        dev.eDogVersion = "2.0";
        AppLib.getInstance().devMgr.getDevs().add(dev);
        // X2 is offered 1.5 against the camera's 1.0, so it needs an update. E1 is offered 1.0
        // against the e-dog's 2.0, so it does not. Exactly one entry, for X2, is therefore
        // expected.
        cloud.setUpdateInfo("[{\"type\":1,\"model\":\"X2\",\"version\":\"1.5\"},"
                + "{\"type\":1,\"model\":\"E1\",\"version\":\"1.0\"}]");

        UpdateMgr updateMgr = AppLib.getInstance().updateMgr;
        assertTrue(updateMgr.updateAllUpdateVerInfo());
        assertEquals(1, updateMgr.allNeedDownInfos.size());
        assertEquals("X2", updateMgr.allNeedDownInfos.get(0).model);
    }
}
