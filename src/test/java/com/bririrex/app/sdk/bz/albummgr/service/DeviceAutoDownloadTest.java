/*
 * Runs the automatic download end to end with CamRig. Two event files are written into the
 * camera's folder and the rig logs on. The test then polls the local image and video tables for
 * this device's album until both files are recorded as finished with a non-empty local copy.
 * Finally it waits for both files to vanish from the camera's folder. Disk sizes are registered
 * with ShadowStatFs before the rig starts, and the rig is stopped after each test.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.hicar.activity.CamRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Auto-download (the user config's default): after log-on the camera's event files are fetched
 * by DeviceDownloadMgr/DownloadHandler on their own into the local album (files and DB rows),
 * then removed from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAutoDownloadTest {
    private static final String PHOTO = "I_20240101120100.jpg";
    private static final String VIDEO = "V_20240101120300.mp4";

    private CamRig rig;

    @Before
    public void setUp() throws Exception {
        // the phone's disk (the host's part): 4 GB free, above the app's 100 MB minimum
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        rig = CamRig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void newEventFilesAreDownloadedAfterLogOn() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(rig.camera.getFolder(), PHOTO));
        int[] pixels = new int[320 * 180];
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel is built from its index, with the top byte forced to 0xff so every pixel
            // is opaque; e.g. i = 1 gives 0xff001eef.
            pixels[i] = 0xff000000 | (i * 7919);
        }
        // Compressed as JPEG at quality 90, so the camera holds a real decodable picture rather
        // than empty bytes.
        Bitmap.createBitmap(pixels, 320, 180, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        out = new FileOutputStream(new File(rig.camera.getFolder(), VIDEO));
        // 8 KB of zero bytes, enough for the downloaded copy to have a length above 0.
        out.write(new byte[8192]);
        out.close();
        // The test relies on both default switches being on rather than setting them itself.
        assertTrue(AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi);
        assertTrue(AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi);

        Device dev = rig.logOn();
        // The album id is derived from the logged-on device, and both tables are queried by it.
        final int albumId = VAlbum.getIdByDevice(dev);
        final LocalResService res = AppLib.getInstance().localResMgr;
        // Polls for up to 15 s. The assert below treats a null from waitFor as failure and prints
        // the current rows.
        Object done = CamRig.waitFor(15000, new CamRig.Cond() {
            public Object get() {
                List<VBaseFile> rows = new ArrayList<VBaseFile>();
                rows.addAll(res.imageDao.queryAllByAlbumId(albumId));
                rows.addAll(res.videoDao.queryAllByAlbumId(albumId));
                int ok = 0;
                for (VBaseFile f : rows) {
                    // A row counts only if it names one of the two files, is marked finished, and
                    // its local file exists with bytes; ok == 2 needs both.
                    if ((PHOTO.equals(f.name) || VIDEO.equals(f.name)) && f.isDownFinish
                            && f.localUrl != null && new File(f.localUrl).length() > 0) {
                        ok++;
                    }
                }
                return ok == 2;
            }
        });
        assertNotNull("event files not auto-downloaded: " + res.imageDao.queryAllByAlbumId(albumId)
                + " " + res.videoDao.queryAllByAlbumId(albumId), done);
        // the downloaded event files are then removed from the camera
        assertNotNull("camera copies not removed", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                // True only when both files are gone from the camera folder.
                return !new File(rig.camera.getFolder(), PHOTO).exists()
                        && !new File(rig.camera.getFolder(), VIDEO).exists();
            }
        }));
    }
}
