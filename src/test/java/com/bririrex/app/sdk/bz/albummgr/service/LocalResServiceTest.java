/*
 * Exercises LocalResService without AppLib's full init. setUp points StorageMgr at the app's files
 * folder, builds the service, registers it in AppLib, runs preInit then init, and makes a Device
 * with a bssid. One test saves a 2 KB file from the temp cache, checks that it moved into the
 * device's album folder with a finished image row, then deletes it and checks the file, the row
 * and the progress callback. The other test checks that a missing file yields null.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.common.VCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A downloaded picture goes into the camera's album, and deleting it removes file and record. */
@RunWith(RobolectricTestRunner.class)
public class LocalResServiceTest {
    private LocalResService resMgr;
    private Device dev;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppLib.getInstance().appContext = ctx;
        StorageMgr.setRootPath(ctx.getFilesDir().getAbsolutePath() + "/ddp/");
        resMgr = new LocalResService(ctx);
        AppLib.getInstance().localResMgr = resMgr;
        resMgr.preInit();
        resMgr.init();
        dev = new Device();
        dev.bssid = "aa:bb:cc:00:11:22";
    }

    @After
    public void tearDown() {
        AppLib.getInstance().destroy();
    }

    @Test
    public void savesDownloadIntoAlbumThenDeletes() throws Exception {
        File download = new File(StorageMgr.CACHE_PATH_TEMP, "A_20240101120000.jpg");
        download.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(download);
        out.write(new byte[2048]);
        out.close();

        // Given false and a .jpg name, the result is a VImage with type 1, as the asserts below
        // check.
        VBaseFile saved = resMgr.saveDownFile(download, false, dev);

        // Album folder 0 of this device; the file keeps its name when moved there.
        File inAlbum = new File(StorageMgr.getTrunkPath(dev, 0), download.getName());
        assertTrue(saved instanceof VImage);
        assertEquals(inAlbum.getAbsolutePath(), saved.localUrl);
        assertTrue(inAlbum.exists());
        // The save moves the file, so the temp copy is gone afterwards.
        assertFalse(download.exists());
        // Looked up by the album path returned in localUrl.
        VImage stored = resMgr.imageDao.queryByFilePath(saved.localUrl, false);
        assertNotNull(stored);
        assertEquals(1, stored.type);
        assertTrue(stored.isDownFinish);

        final List<Object> progress = new ArrayList<Object>();
        // Checked right after the call, so deletion and the single callback with 1 have both
        // happened before deleteFiles returns.
        resMgr.deleteFiles(Collections.<VBaseFile>singletonList(stored), new VCallBack() {
            @Override
            public Object callBack(Object obj) {
                progress.add(obj);
                return null;
            }
        });

        assertFalse(inAlbum.exists());
        assertNull(resMgr.imageDao.queryByFilePath(saved.localUrl, false));
        assertEquals(Collections.<Object>singletonList(1), progress);
    }

    @Test
    public void missingFileIsNotSaved() {
        assertNull(resMgr.saveDownFile(new File(StorageMgr.CACHE_PATH_TEMP, "none.jpg"), false, dev));
    }
}
