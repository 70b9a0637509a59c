package com.bririrex.app.ui.hicar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.hicar.handle.HicarAlbumListDisplay;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The car screen's camera album: from the album chooser's camera button, HicarAlbumListActivity
 * in device mode lists the recorded videos and the camera's event files, downloads a photo into
 * the local album (the camera's copy is then removed, as the plug-in build syncs), and deletes
 * the downloaded photo; a recording downloaded from the player then plays from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class HicarAlbumListDeviceTest {
    private static final String VIDEO = "V_20240101120000.mp4";
    private static final String PHOTO = "I_20240101120100.jpg";
    /**
     * PHOTO2 is a second photo that the test never taps, so its presence afterwards shows whether
     * only the downloaded photo left the camera.
     */
    private static final String PHOTO2 = "I_20240101120200.jpg";

    private CamRig rig;

    @Before
    public void setUp() throws Exception {
        // start returns only after the splash has opened a next screen, so AppLib is up before a
        // test sets its config flags.
        rig = CamRig.start();
    }

    @After
    public void tearDown() {
        // stop destroys AppLib and then stops the camera, and the camera stop runs even if destroy
        // throws.
        rig.stop();
    }

    private void cameraFile(String name, boolean jpeg) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(rig.camera.getFolder(), name));
        if (jpeg) {
            // a real photo's size: the app takes pictures under 1000 bytes as broken
            int[] pixels = new int[320 * 180];
            for (int i = 0; i < pixels.length; i++) {
                // The 0xff alpha byte keeps every pixel opaque. Multiplying by the index makes
                // neighbouring pixels differ, so the JPEG does not shrink to the tiny size a flat
                // picture would.
                pixels[i] = 0xff000000 | (i * 7919);
            }
            Bitmap.createBitmap(pixels, 320, 180, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        } else {
            // A recording only needs a nonzero size here, so it is 4096 zero bytes.
            out.write(new byte[4096]);
        }
        out.close();
    }

    private static HicarAlbumListDisplay shownList(HicarAlbumListActivity a) {
        // The container's first child is the mode view shown at that moment. Call this again after
        // each tab click rather than reusing an earlier view.
        return (HicarAlbumListDisplay) ((ViewGroup) a.findViewById(R.id.fl_album_container)).getChildAt(0);
    }

    private static VBaseFile listed(HicarAlbumListDisplay view, String name) {
        // Matches on the file name and returns null when the file is absent. CamRig.waitFor treats
        // null as "not yet", so a Cond can return the result directly.
        for (VBaseFile f : view.fileList) {
            if (name.equals(f.name)) {
                return f;
            }
        }
        return null;
    }

    /** Taps the grid items until the file's title (its time) shows. */
    private static void tap(HicarAlbumListActivity album, HicarAlbumListDisplay list, String time) {
        // Exact measure and layout make the adapter create its child views. Without them
        // getChildCount is 0 and tap always throws.
        ViewGroup grid = (ViewGroup) list.findViewById(R.id.gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        TextView title = (TextView) album.findViewById(R.id.file_title);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children without a Holder tag are not file items and are never clicked.
            if (grid.getChildAt(i).getTag() instanceof HicarAlbumListDisplay.Holder) {
                grid.getChildAt(i).performClick();
                // Each click changes the selection, and the loop stops at the first item whose
                // click puts time into the title. Items before it get clicked on the way, and the
                // last click is the one that stays.
                if (title.getText().toString().contains(time)) {
                    return;
                }
            }
        }
        // Reached when every Holder item was clicked and none showed time in the title.
        throw new AssertionError("no grid item for " + time);
    }

    @Test
    public void downloadedRecordingPlaysFromThePhone() throws Exception {
        cameraFile(VIDEO, false);
        // With both flags off, the only download is the one the down button starts.
        AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi = false;
        AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi = false;
        Device dev = rig.logOn();
        // The album is opened straight from CamRig's intent with ISFROM_LIVE set, instead of going
        // through HicarAlbumIntoActivity.
        Intent intent = rig.intentFor(HicarAlbumListActivity.class, dev).putExtra(HicarAlbumListActivity.ISFROM_LIVE, true);
        final HicarAlbumListActivity album = Robolectric.buildActivity(HicarAlbumListActivity.class, intent)
                .setup().get();
        final HicarAlbumListDisplay videos = shownList(album);
        assertNotNull("video not listed", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return listed(videos, VIDEO);
            }
        }));
        // Selecting the video first makes the down button act on it.
        tap(album, videos, "12:00:00");
        album.findViewById(R.id.hicar_car_album_btn_down).performClick();
        // localUrl is read after the download button click.
        final String localUrl = listed(videos, VIDEO).localUrl;
        final PlaySurfaceView player = (PlaySurfaceView) album.findViewById(R.id.play_surface_view);
        assertNotNull("downloaded recording not played from the phone", CamRig.waitFor(15000, new CamRig.Cond() {
            public Object get() {
                // Both parts must hold. The player must be on the local path and the file must
                // have content, so playing before any bytes arrive does not count. False keeps the
                // poll going, and a timeout gives null, which fails assertNotNull.
                return localUrl.equals(player.getPlayingUrl()) && new File(localUrl).length() > 0;
            }
        }));
    }

    @Test
    public void listsDownloadsAndDeletesCameraFiles() throws Exception {
        cameraFile(VIDEO, false);
        cameraFile(PHOTO, true);
        cameraFile(PHOTO2, true);
        // the user has switched automatic downloads off, so only the tapped file is fetched
        AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi = false;
        // The image flag is off too, since this test downloads a photo by hand.
        AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi = false;
        AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi = false;
        // logOn returns the stored, connected device, and intentFor takes its current connection's
        // uuid and bssid from it.
        Device dev = rig.logOn();

        HicarAlbumIntoActivity into = Robolectric.buildActivity(HicarAlbumIntoActivity.class,
                rig.intentFor(HicarAlbumIntoActivity.class, dev)).setup().get();
        into.findViewById(R.id.camera_album_layout).performClick();
        // Robolectric only records the intent that the camera button starts, so the test builds
        // the next activity from it by hand.
        Intent next = shadowOf(into).getNextStartedActivity();
        assertEquals(HicarAlbumListActivity.class.getName(), next.getComponent().getClassName());
        final HicarAlbumListActivity album = Robolectric.buildActivity(HicarAlbumListActivity.class, next)
                .setup().get();
        // The album stays open after setup with the device extras.
        assertFalse(album.isFinishing());

        // recorded videos: the camera's playback list
        final HicarAlbumListDisplay videos = shownList(album);
        assertNotNull("video not listed", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return listed(videos, VIDEO);
            }
        }));

        // event files: the camera's file list, stored in the album DB
        album.findViewById(R.id.layout_album_image).performClick();
        // Read again after the tab click, because the container now shows the event view.
        final HicarAlbumListDisplay events = shownList(album);
        assertNotNull("photos not listed", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                // The test waits for both photos so that the later check on PHOTO2 is about a file
                // that really was listed.
                return listed(events, PHOTO) != null && listed(events, PHOTO2) != null;
            }
        }));

        // download the tapped photo
        tap(album, events, "12:01:00");
        // The down button must show for the tapped camera file before it is clicked.
        assertEquals(View.VISIBLE, album.findViewById(R.id.hicar_car_album_btn_down).getVisibility());
        album.findViewById(R.id.hicar_car_album_btn_down).performClick();
        final String localUrl = listed(events, PHOTO).localUrl;
        assertNotNull("photo not downloaded", CamRig.waitFor(15000, new CamRig.Cond() {
            public Object get() {
                VImage img = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(localUrl, false);
                return img != null && img.isDownFinish && new File(localUrl).length() > 0;
            }
        }));
        // Removal is awaited on its own, since it can finish only after the download has.
        assertNotNull("camera copy not removed", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return !new File(rig.camera.getFolder(), PHOTO).exists();
            }
        }));
        // PHOTO2 is still on the camera, so the removal touched only the downloaded photo.
        assertTrue(new File(rig.camera.getFolder(), PHOTO2).exists());

        // the downloaded photo can be deleted
        assertNotNull("delete not offered", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                // The delete button can appear later than the download finishes, so it is polled
                // instead of checked once.
                return album.findViewById(R.id.hicar_car_album_btn_delete).getVisibility() == View.VISIBLE;
            }
        }));
        album.findViewById(R.id.hicar_car_album_btn_delete).performClick();
        // The latest dialog is the confirmation that the delete click opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_simple_dialog_confirm).performClick();
        assertNotNull("photo not deleted", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                VImage img = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(localUrl, false);
                // The photo counts as deleted when its file is gone and its DB row is either gone
                // or marked deleted.
                return !new File(localUrl).exists() && (img == null || img.isDeleted);
            }
        }));
    }
}
