package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.standin.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The version check of a screen finds the newer app the cloud offers and asks to update. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    private CloudStandIn cloud;
    private UpdateCheckHandler check;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        cloud.setUpdateInfo("[{\"type\":0,\"version\":\"v99.1\",\"des\":\"Faster live view\"}]");
        ServerApiPre.setBaseUrl(cloud.baseUrl());
    }

    @After
    public void tearDown() {
        try {
            if (check != null) {
                check.onDestroy();
            }
            UiBoot.shutdown();
        } finally {
            cloud.stop();
            ServerApiPre.setBaseUrl(System.getProperty(ServerApiPre.PROP_CLOUD_URL, ServerApiPre.DFT_CLOUD_URL));
        }
    }

    @Test
    public void versionCheckPromptsForTheNewerApp() throws Exception {
        HicarMainActivity main = Robolectric.buildActivity(HicarMainActivity.class, UiBoot.bootThroughSplash())
                .setup().get();
        View entry = new View(main);
        check = new UpdateCheckHandler(main, entry);

        entry.performClick();

        long deadline = System.currentTimeMillis() + 10000;
        while (!check.isShowUpdateDlg() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no update prompt", check.isShowUpdateDlg());
        String des = check.updateInfo.getSimpleDes().getText().toString();
        assertTrue(des, des.contains("v99.1") && des.contains("Faster live view"));
    }
}
