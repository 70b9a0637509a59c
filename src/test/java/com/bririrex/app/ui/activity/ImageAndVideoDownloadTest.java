/*
 * Runs the photo viewer against the rig's camera. A 200 KB photo is written into the camera's
 * folder, the app logs on and lists it, and the viewer is started with the extras for a photo not
 * yet on the phone. The test presses download and polls until the share panel replaces the
 * download panel. It then compares the saved bytes with the camera's, and checks the album row and
 * the camera's command log.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The viewer opened on a photo the camera still holds (as its event list opens it) downloads the
 * original from the camera when its download button is pressed, and then offers share instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageAndVideoDownloadTest {
    private CamRig rig;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own rig and tearDown stops it, so no camera or app state carries
        // over between tests.
        rig = CamRig.start();
        // the user's setting: files are not downloaded by themselves
        VConfig config = AppLib.getInstance().configMgr.config;
        // All three auto-download flags are off, so the photo can only reach the phone through the
        // viewer's download button.
        config.isAutoDownFileOnWifi = false;
        config.isAutoDownImageOnWifi = false;
        config.isAutoDownVideoOnWifi = false;
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void downloadsTheOriginalOfACameraPhoto() throws Exception {
        // Each byte is i*13 wrapped to a byte, so the pattern repeats only every 256 bytes. A
        // shifted, truncated or zero-filled download then fails assertArrayEquals.
        byte[] content = new byte[200 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 13);
        }
        String name = "IMG_20240101120000.jpg";
        FileOutputStream out = new FileOutputStream(new File(rig.camera.getFolder(), name));
        out.write(content);
        out.close();
        Device dev = rig.logOn();
        // The photo keeps this path before and after download: the viewer receives it as an extra,
        // and both the DAO row and the saved file are looked up by it.
        final String localUrl = StorageMgr.getTrunkPath(dev, 0) + name;
        // Waits up to 5 s for the camera listing to create the image row, so the viewer does not
        // open on a photo the app has not listed yet.
        assertNotNull("camera file not listed", CamRig.waitFor(5000, new CamRig.Cond() {
            public Object get() {
                return AppLib.getInstance().localResMgr.imageDao.queryByFilePath(localUrl, false);
            }
        }));

        // the extras the event list sends for a tapped camera photo
        Intent intent = new Intent(rig.app, ImageAndVideoActivity.class);
        intent.putExtra("key_download_images", new String[]{localUrl});
        intent.putExtra("play_back_list", false);
        intent.putExtra("key_download_image_position", 0);
        intent.putExtra("key_is_from_local_album", false);
        intent.putExtra("extra_bssid", dev.bssid);
        intent.putExtra("extra_uuid", dev.devUuid);
        final ImageAndVideoActivity viewer = Robolectric.buildActivity(ImageAndVideoActivity.class, intent)
                .setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.fl_download_image).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.fl_share_image).getVisibility());
        // Nothing is on disk yet, so the later byte comparison can only pass if the button did the
        // download.
        assertFalse(new File(localUrl).exists());
        viewer.findViewById(R.id.btn_download_image).performClick();
        // Waits up to 10 s for the share panel to turn visible, which the viewer does once the
        // download finishes.
        assertNotNull("not downloaded", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return viewer.findViewById(R.id.fl_share_image).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(View.GONE, viewer.findViewById(R.id.fl_download_image).getVisibility());
        assertArrayEquals(content, Files.readAllBytes(new File(localUrl).toPath()));
        // The album row for the same path must be marked finished, not only the file written.
        VImage saved = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(localUrl, false);
        assertTrue(saved.isDownFinish);
        // The camera's command log must contain a RES_EVENT_QUERY command sent during this flow.
        assertTrue(rig.camera.getCommands().toString().contains("RES_EVENT_QUERY"));
    }
}
