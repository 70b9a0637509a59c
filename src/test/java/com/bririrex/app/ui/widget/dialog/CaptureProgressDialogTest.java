package com.bririrex.app.ui.widget.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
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
import java.util.ArrayList;
import java.util.List;

/**
 * A camera file downloaded through CaptureProgressDialog: the dialog shows the percentage, the
 * file lands in the camera's album (file and record) and the listener hears of it.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureProgressDialogTest {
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
    public void downloadsACameraFileWithProgressIntoTheAlbum() throws Exception {
        byte[] content = new byte[512 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        File onCamera = new File(rig.camera.getFolder(), "IMG_20240101120000.jpg");
        FileOutputStream out = new FileOutputStream(onCamera);
        out.write(content);
        out.close();
        Device dev = rig.logOn();
        // over the camera's Wi-Fi the file takes about a second
        rig.camera.fileBytesPerSecond = 512 * 1024;

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final CaptureProgressDialog dlg = new CaptureProgressDialog(screen);
        final List<String> downloaded = new ArrayList<String>();
        dlg.setOnFileDownloadedListener(new CaptureProgressDialog.OnFileDownloadedListener() {
            @Override
            public void onDownloaded(String filePath) {
                downloaded.add(filePath);
            }
        });
        final File local = new File(StorageMgr.getTrunkPath(dev, 0), onCamera.getName());
        dlg.startDownload(dev.getCurOprDev().getPlayBackFileUrl(onCamera.getName()), local.getAbsolutePath(),
                false, dev);
        assertTrue(dlg.isShowing());

        final ProgressBar bar = (ProgressBar) dlg.findViewById(R.id.ui_file_operate_progress);
        final List<Integer> shown = new ArrayList<Integer>();
        assertNotNull("not downloaded", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                if (downloaded.isEmpty()) {
                    shown.add(bar.getProgress());
                }
                return !downloaded.isEmpty();
            }
        }));
        boolean partway = false;
        for (int p : shown) {
            partway |= p > 0 && p < 100;
        }
        assertTrue("no progress shown: " + shown, partway);
        assertEquals(local.getCanonicalPath(), new File(downloaded.get(0)).getCanonicalPath());
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(screen.getString(R.string.dialog_save_to_local_album_des),
                ((TextView) dlg.findViewById(R.id.ui_file_operate_des)).getText().toString());
        VImage saved = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(local.getAbsolutePath(), false);
        assertNotNull(saved);
        assertTrue(saved.isDownFinish);
        // the dialog closes by itself once it has shown the result
        assertNotNull(CamRig.waitFor(3000, new CamRig.Cond() {
            public Object get() {
                return !dlg.isShowing();
            }
        }));
        assertFalse(dlg.isShowing());
    }
}
