/*
 * Robolectric tests that drive the car main screen against the CameraHome camera, which is created
 * fresh in setUp and stopped in tearDown. Each test first asks CameraHome for a main screen
 * already showing live video. One test checks the connected device, the hidden connect views and
 * the camera's recorded command log. The other clicks the snapshot button and waits for the
 * success toast. It then checks that the camera's single stored file matches, byte for byte, the
 * one album entry saved under the device's storage path.
 */
package com.bririrex.app.ui.hicar.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.cam.ddpplugin.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The main car screen against the dash cam stand-in: a camera added earlier, the phone on its
 * Wi-Fi; the app is started from SplashActivity and HicarMainActivity does the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class HicarMainActivityCameraTest {
    /**
     * Holds the camera and the started app for one test; it is replaced before each test and
     * stopped after it, so no camera state carries between tests.
     */
    private CameraHome home;

    @Before
    public void setUp() throws Exception {
        home = new CameraHome();
    }

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void joinsTheCameraLogsOnAndShowsItsLiveVideo() throws Exception {
        HicarMainActivity screen = home.liveScreen();

        assertTrue(screen.curConnectDev.isConnected);
        assertEquals(home.camera.sn, screen.curConnectDev.sn);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.connect_layout).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.preview_unconnect_img).getVisibility());
        // logged on anew after the earlier session ended, then switched the camera to live view
        String cmds = home.camera.getCommands().toString();
        // Both searches below start at the last logout in the joined log, so a log-on or live
        // switch recorded only before that logout gives -1 and fails; if no logout was logged, the
        // start is -1, which indexOf treats as 0.
        int earlierEnd = cmds.lastIndexOf("DEV_LOGOUT");
        assertTrue(cmds, cmds.indexOf("DEV_LOGIN_AUTH", earlierEnd) > 0
                && cmds.indexOf("LIVE_PLAYBACK_SWITCH", earlierEnd) > 0);
    }

    @Test
    public void snapshotLandsInTheLocalAlbum() throws Exception {
        final HicarMainActivity screen = home.liveScreen();

        screen.findViewById(R.id.snapshot_btn).performClick();
        // Polls until the newest toast's text equals the snapshot_success string, so the file and
        // album checks below only run after the save has been reported.
        CameraHome.waitFor("the snapshot is saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getString(R.string.snapshot_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The camera folder must hold exactly one file, so taken[0] is the snapshot the click
        // produced and can be compared with the album copy.
        File[] taken = home.camera.getFolder().listFiles();
        assertEquals(1, taken.length);
        List<VImage> album = AppLib.getInstance().localResMgr.imageDao.queryAll();
        assertEquals(1, album.size());
        File saved = new File(album.get(0).localUrl);
        // The album entry's local path must lie under the trunk path StorageMgr gives for the
        // connected device with index 0.
        assertTrue(saved.getPath(), saved.getPath().startsWith(StorageMgr.getTrunkPath(screen.curConnectDev, 0)));
        assertArrayEquals(Files.readAllBytes(taken[0].toPath()), Files.readAllBytes(saved.toPath()));
    }
}
