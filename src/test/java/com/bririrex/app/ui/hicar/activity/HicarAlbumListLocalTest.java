package com.bririrex.app.ui.hicar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.activity.SplashActivity;
import com.bririrex.app.ui.hicar.handle.HicarAlbumListDisplay;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The car screen's local album: the album chooser's local button opens HicarAlbumListActivity,
 * whose three mode views list the downloaded videos, photos and urgent files from the album DB;
 * a video plays, and files selected there are deleted from disk and DB.
 */
@RunWith(RobolectricTestRunner.class)
public class HicarAlbumListLocalTest {
    /**
     * The test application, used by the tests for building intents and by the date-format init.
     */
    private Application app;

    @Before
    public void boot() throws Exception {
        // The provider is bound before anything touches the album DB, so the DB belongs to this
        // test's application.
        CamRig.bindProvider();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        VParams.init(app);
        // This is the same privacy flag that CamRig.start stores before building the splash.
        VParams.putParam("app_privacy_policy_is_agree_tagboolean", true);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Boot is treated as done once the splash has started a next screen. If none starts within
        // 10 s, the test fails here.
        assertNotNull(waitFor(new CamRig.Cond() {
            public Object get() {
                return shadowOf(splash).getNextStartedActivity();
            }
        }));
    }

    @After
    public void shutdown() {
        AppLib.getInstance().destroy();
    }

    private static Object waitFor(CamRig.Cond cond) throws Exception {
        // Every wait in this class shares the same 10 s limit.
        return CamRig.waitFor(10000, cond);
    }

    /** A file the camera gave, saved into the album the way a finished download is. */
    private VBaseFile download(Device dev, String name, boolean video, boolean urgent) throws Exception {
        File tmp = new File(StorageMgr.CACHE_PATH_TEMP, name);
        // mkdirs creates the temp folder when it is missing, so the FileOutputStream does not
        // fail.
        tmp.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(tmp);
        out.write(new byte[4096]);
        out.close();
        // An urgent file is saved through saveDownload2UrgentFile and any other file through
        // saveDownFile. The returned VBaseFile's localUrl is the path the tests then look for in
        // the lists.
        return urgent ? AppLib.getInstance().localResMgr.saveDownload2UrgentFile(tmp, video, dev, true)
                : AppLib.getInstance().localResMgr.saveDownFile(tmp, video, dev);
    }

    /** A downloaded photo whose file time is the given one. */
    private VBaseFile photoAt(Device dev, String name, long time) throws Exception {
        File tmp = new File(StorageMgr.CACHE_PATH_TEMP, name);
        tmp.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(tmp);
        out.write(new byte[4096]);
        out.close();
        // The modification time is set before the save, so the save sees the given time and not
        // the time of the write.
        tmp.setLastModified(time);
        return AppLib.getInstance().localResMgr.saveDownFile(tmp, false, dev);
    }

    /**
     * Matches on localUrl, which is the path the save returned. It returns a boolean for the
     * asserts.
     */
    private static boolean listed(HicarAlbumListDisplay view, String localUrl) {
        for (VBaseFile f : view.fileList) {
            if (localUrl.equals(f.localUrl)) {
                return true;
            }
        }
        return false;
    }

    private static HicarAlbumListDisplay shownList(Activity a) {
        ViewGroup container = (ViewGroup) a.findViewById(R.id.fl_album_container);
        return (HicarAlbumListDisplay) container.getChildAt(0);
    }

    @Test
    public void localAlbumListsPlaysAndDeletesDownloadedFiles() throws Exception {
        // This device has only a bssid and is never logged on, yet the local album still lists its
        // files.
        Device dev = new Device();
        dev.bssid = "00:11:22:33:44:55";
        final VBaseFile video = download(dev, "V_20240101_120000.mp4", true, false);
        VBaseFile photo = download(dev, "I_20240101_120100.jpg", false, false);
        VBaseFile urgent = download(dev, "U_20240101_120200.mp4", true, true);

        // The intent carries no device extras.
        HicarAlbumIntoActivity into = Robolectric.buildActivity(HicarAlbumIntoActivity.class,
                new Intent(app, HicarAlbumIntoActivity.class)).setup().get();
        into.findViewById(R.id.local_album_layout).performClick();
        Intent next = shadowOf(into).getNextStartedActivity();
        assertEquals(HicarAlbumListActivity.class.getName(), next.getComponent().getClassName());
        final HicarAlbumListActivity album = Robolectric.buildActivity(HicarAlbumListActivity.class, next)
                .setup().get();

        // the video tab lists the downloaded video and plays it from its local file
        final PlaySurfaceView player = (PlaySurfaceView) album.findViewById(R.id.play_surface_view);
        assertNotNull(waitFor(new CamRig.Cond() {
            public Object get() {
                // The video tab opens first, and its player starts the downloaded video's local
                // file without any tap.
                return video.localUrl.equals(player.getPlayingUrl());
            }
        }));
        HicarAlbumListDisplay videos = shownList(album);
        assertTrue(listed(videos, video.localUrl));
        // The urgent file is a video, yet the video tab leaves it out.
        assertFalse(listed(videos, urgent.localUrl));

        album.findViewById(R.id.layout_album_image).performClick();
        final HicarAlbumListDisplay photos = shownList(album);
        assertNotNull(waitFor(new CamRig.Cond() {
            public Object get() {
                // Waiting for exactly one entry also shows that neither video appears in the photo
                // tab.
                return photos.fileList.size() == 1;
            }
        }));
        assertTrue(listed(photos, photo.localUrl));

        album.findViewById(R.id.layout_album_urgent).performClick();
        final HicarAlbumListDisplay urgents = shownList(album);
        assertNotNull(waitFor(new CamRig.Cond() {
            public Object get() {
                return urgents.fileList.size() == 1;
            }
        }));
        assertTrue(listed(urgents, urgent.localUrl));

        // back on the video tab: long press selects the video, delete asks, confirm deletes
        album.findViewById(R.id.layout_album_video).performClick();
        // The container is read again after switching back, because the tab click replaced its
        // view.
        HicarAlbumListDisplay list = shownList(album);
        ViewGroup grid = (ViewGroup) list.findViewById(R.id.gridview);
        // Measure and layout create the grid's children, so the loop below can find an item.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        View item = null;
        // The loop stops at the first child tagged with a Holder.
        for (int i = 0; i < grid.getChildCount() && item == null; i++) {
            if (grid.getChildAt(i).getTag() instanceof HicarAlbumListDisplay.Holder) {
                item = grid.getChildAt(i);
            }
        }
        assertNotNull("no grid item shown", item);
        // A long press enters select mode and shows the control bar with the delete button.
        item.performLongClick();
        assertTrue(list.isSelectMode());
        assertEquals(View.VISIBLE, album.findViewById(R.id.ll_ctrl_layout).getVisibility());
        album.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_simple_dialog_confirm).performClick();
        final HicarAlbumListDisplay videoList = list;
        // The test waits until the video tab's list is empty, and only then checks the disk and
        // the DB.
        assertNotNull(waitFor(new CamRig.Cond() {
            public Object get() {
                return videoList.fileList.isEmpty();
            }
        }));
        assertFalse(new File(video.localUrl).exists());
        assertNull(AppLib.getInstance().localResMgr.videoDao.queryByFilePath(video.localUrl, false));
        // The urgent file survives, so the delete removed only the selected file in this tab.
        assertTrue(new File(urgent.localUrl).exists());
        // Select mode ends once the delete has finished.
        assertFalse(list.isSelectMode());
    }

    @Test
    public void photosListNewestDayFirstUnderADayFirstDateFormat() throws Exception {
        // The format is stored before VTimeFormat.init, which reads it then; setting it after the
        // init would leave the old format in use.
        VParams.putParam(VParams.TIME_FORMAT_CURRENT, "dd/MM/yyyy HH:mm:ss");
        VTimeFormat.init(app);
        Device dev = new Device();
        dev.bssid = "00:11:22:33:44:55";
        // The older photo is saved first, so a list kept in save order would put it at index 0 and
        // fail the check.
        photoAt(dev, "I_20231220_120000.jpg", 1703073600000L);
        // This timestamp is the larger of the two, which makes it the newer photo.
        VBaseFile newer = photoAt(dev, "I_20240215_120000.jpg", 1707998400000L);

        HicarAlbumIntoActivity into = Robolectric.buildActivity(HicarAlbumIntoActivity.class,
                new Intent(app, HicarAlbumIntoActivity.class)).setup().get();
        into.findViewById(R.id.local_album_layout).performClick();
        HicarAlbumListActivity album = Robolectric.buildActivity(HicarAlbumListActivity.class,
                shadowOf(into).getNextStartedActivity()).setup().get();
        album.findViewById(R.id.layout_album_image).performClick();
        final HicarAlbumListDisplay photos = shownList(album);
        assertNotNull(waitFor(new CamRig.Cond() {
            public Object get() {
                // Both photos must be listed before the order is checked.
                return photos.fileList.size() == 2;
            }
        }));
        // 15/02/2024 is the newer day, though "20/12/2023" sorts after it as text
        assertEquals(newer.localUrl, photos.fileList.get(0).localUrl);
    }
}
