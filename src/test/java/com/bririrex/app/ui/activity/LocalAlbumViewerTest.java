/*
 * Tests the phone's local album and viewer without a camera, on files saved straight into the
 * album. setUp registers an installed app with a send filter for images and videos, boots the UI,
 * and saves two photos and a video as finished downloads whose modification times come from their
 * names. Helpers lay out the grid so item views exist, read which files the adapter lists, and
 * find the child view showing a file. waitFor idles the main looper between checks. The tests
 * cover select, share and delete in the album, swiping and deleting in the viewer, and sharing
 * through the share panel.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The phone's local album (LocalAlbumActivity): its tabs list the downloaded files, files are
 * selected and deleted; a tapped file opens the viewer (ImageAndVideoActivity), which swipes
 * between files and deletes. Shares go to an installed app picked in the share panel.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumViewerTest {
    /**
     * The app registered in setUp. pickMessenger requires every share to be started for this
     * component.
     */
    private static final ComponentName MESSENGER = new ComponentName("org.example.messenger", "org.example.messenger.Send");
    private Application app;
    private VBaseFile photoA;
    private VBaseFile photoB;
    private VBaseFile video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // an installed app that takes shared photos and videos
        IntentFilter takes = new IntentFilter(Intent.ACTION_SEND);
        takes.addAction(Intent.ACTION_SEND_MULTIPLE);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        takes.addDataType("image/*");
        takes.addDataType("video/*");
        // Registers the activity under the label Messenger, which is the text pickMessenger looks
        // for in the share panel's rows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(MESSENGER).nonLocalizedLabel = "Messenger";
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(MESSENGER, takes);
        // Booting comes before the downloads, which are saved through AppLib's local resource
        // manager.
        UiBoot.bootThroughSplash();
        Device dev = new Device();
        dev.bssid = "00:11:22:33:44:55";
        photoA = download(dev, "20240101120000_0001.jpg", false);
        photoB = download(dev, "20240101130000_0002.jpg", false);
        video = download(dev, "20240101140000_0003.mp4", true);
    }

    @After
    public void tearDown() {
        UiBoot.shutdown();
    }

    /** A file the camera gave, saved into the album the way a finished download is. */
    private static VBaseFile download(Device dev, String name, boolean isVideo) throws Exception {
        // Each file is 4096 zero bytes written into the temp cache folder, the way a download
        // arrives before it is saved.
        File tmp = new File(StorageMgr.CACHE_PATH_TEMP, name);
        tmp.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(tmp);
        out.write(new byte[4096]);
        out.close();
        // The first 14 characters are parsed as yyyyMMddHHmmss and set as the modification time,
        // an hour apart per file. The tests rely on this order: photoB, the later one, comes
        // before photoA.
        tmp.setLastModified(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(name.substring(0, 14)).getTime());
        return AppLib.getInstance().localResMgr.saveDownFile(tmp, isVideo, dev);
    }

    private interface Cond {
        boolean ok();
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper so posted work runs, and returns on
     * the first success. Past the deadline it fails with the timeout message. The 20 ms sleep
     * gives background threads time between rounds.
     */
    private static void waitFor(String what, Cond cond) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.ok()) {
                return;
            }
            assertTrue("timed out: " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** The album view the screen shows, its grid laid out so its items exist. */
    private static AlbumListDisplay shown(Activity a) {
        ViewGroup container = (ViewGroup) a.findViewById(R.id.fl_album_container);
        AlbumListDisplay view = (AlbumListDisplay) container.getChildAt(0);
        View grid = view.findViewById(R.id.gridview);
        // Measures and lays out the grid at exactly 1080x1920 so its item views are created as
        // children. itemOf reads those children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return view;
    }

    private static List<String> listed(AlbumListDisplay view) {
        List<String> rst = new ArrayList<String>();
        Adapter grid = ((AdapterView<?>) view.findViewById(R.id.gridview)).getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            // Only VBaseFile items are collected; adapter items of other types are skipped.
            if (grid.getItem(i) instanceof VBaseFile) {
                rst.add(((VBaseFile) grid.getItem(i)).localUrl);
            }
        }
        return rst;
    }

    /** The grid item showing the file. */
    private static View itemOf(AlbumListDisplay view, String localUrl) {
        AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child i shows adapter position firstVisible plus i, which maps each child back to
            // its file. A file not on screen throws.
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (item instanceof VBaseFile && localUrl.equals(((VBaseFile) item).localUrl)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no item shows " + localUrl);
    }

    private LocalAlbumActivity openAlbum() throws Exception {
        // the extras an event list's "into album" button sends
        Intent intent = new Intent(app, LocalAlbumActivity.class);
        intent.putExtra("index_urgent", false);
        intent.putExtra("is_from_event", true);
        final LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, intent).setup().get();
        // The album first shows the video list, so the test waits for the video before switching
        // tabs.
        waitFor("videos listed", new Cond() {
            public boolean ok() {
                return listed(shown(album)).contains(video.localUrl);
            }
        });
        return album;
    }

    private LocalAlbumActivity openPhotoTab() throws Exception {
        final LocalAlbumActivity album = openAlbum();
        album.findViewById(R.id.btn_album_image).performClick();
        waitFor("photos listed", new Cond() {
            public boolean ok() {
                // Exactly two rows means both photos are listed and the video is not.
                return listed(shown(album)).size() == 2;
            }
        });
        return album;
    }

    /** Picks the installed app in the share panel; returns what was started for it. */
    private Intent pickMessenger() {
        shadowOf(Looper.getMainLooper()).idle();
        ListView panel = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < panel.getCount(); i++) {
            // Clicks every row labelled Messenger. The next started activity must then be the send
            // intent aimed at that component.
            if ("Messenger".equals(panel.getItemAtPosition(i))) {
                shadowOf(panel).performItemClick(i);
            }
        }
        Intent send = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing shared", send);
        assertEquals(MESSENGER, send.getComponent());
        return send;
    }

    @Test
    public void albumTabsSelectAndDelete() throws Exception {
        final LocalAlbumActivity album = openPhotoTab();
        assertTrue(listed(shown(album)).contains(photoA.localUrl));
        assertFalse(listed(shown(album)).contains(video.localUrl));

        // select one photo and share it
        album.findViewById(R.id.btn_album_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlbumListDisplay photos = shown(album);
        assertTrue(photos.isSelectMode());
        itemOf(photos, photoA.localUrl).performClick();
        // The title shows how many files are selected, here one.
        assertTrue(((TextView) album.findViewById(R.id.tv_album_title)).getText().toString().contains("1"));
        // Select mode shows a popup menu, which the delete and share steps press.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());

        // select both photos and delete them
        album.findViewById(R.id.btn_album_back).performClick(); // "select all" in select mode
        shadowOf(Looper.getMainLooper()).idle();
        // Delete from the select-mode menu, then confirm in the dialog.
        menu.getContentView().findViewById(R.id.file_delete_btn_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm).performClick();
        final AlbumListDisplay list = photos;
        waitFor("photos deleted", new Cond() {
            public boolean ok() {
                return listed(list).isEmpty();
            }
        });
        // Both photos must be gone from disk and from the image DAO, while the video stays
        // untouched.
        for (VBaseFile f : new VBaseFile[]{photoA, photoB}) {
            assertFalse(new File(f.localUrl).exists());
            assertNull(AppLib.getInstance().localResMgr.imageDao.queryByFilePath(f.localUrl, false));
        }
        assertTrue(new File(video.localUrl).exists());
    }

    @Test
    public void viewerSwipesAndDeletes() throws Exception {
        final LocalAlbumActivity album = openPhotoTab();
        // the newest photo is first; tapping the other one opens the viewer on it
        itemOf(shown(album), photoA.localUrl).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageAndVideoActivity.class.getName(), open.getComponent().getClassName());
        final ImageAndVideoActivity viewer = Robolectric.buildActivity(ImageAndVideoActivity.class, open)
                .setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.rv_download_image);
        assertEquals(2, pager.getAdapter().getCount());
        // photoA opens at index 1 because photoB, the newer one, is at index 0.
        assertEquals(1, pager.getCurrentItem());
        TextView title = (TextView) viewer.findViewById(R.id.tv_title);
        String titleA = title.getText().toString();

        // swipe back to the newer photo
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Swiping must change the title, showing that it follows the current page.
        assertFalse(titleA.equals(title.getText().toString()));

        // delete it: the viewer stays on the remaining photo
        viewer.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page shown when delete was pressed, photoB, is the one removed.
        assertFalse(new File(photoB.localUrl).exists());
        assertNull(AppLib.getInstance().localResMgr.imageDao.queryByFilePath(photoB.localUrl, false));
        assertEquals(1, pager.getAdapter().getCount());
        // With photoB gone, the single remaining page is photoA, so the title reverts to titleA.
        assertEquals(titleA, title.getText().toString());
        assertTrue(new File(photoA.localUrl).exists());
    }

    @Test
    public void sharesGoToThePickedApp() throws Exception {
        final LocalAlbumActivity album = openPhotoTab();
        // share with nothing selected
        album.findViewById(R.id.btn_album_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View share = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.file_share_btn_lay);
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing selected, share only shows the select-zero toast and starts no activity.
        assertEquals(album.getString(R.string.album_msg_select_zero), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // both photos
        album.findViewById(R.id.btn_album_back).performClick(); // "select all" in select mode
        share.performClick();
        Intent photos = pickMessenger();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, photos.getAction());
        // Several files are sent as ACTION_SEND_MULTIPLE. The streams follow the album's
        // newest-first order: photoB, then photoA.
        assertEquals(Arrays.asList(Uri.fromFile(new File(photoB.localUrl)), Uri.fromFile(new File(photoA.localUrl))),
                photos.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // a video from the viewer
        album.findViewById(R.id.btn_album_video).performClick();
        itemOf(shown(album), video.localUrl).performClick();
        ImageAndVideoActivity player = Robolectric.buildActivity(ImageAndVideoActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.btn_share_image).performClick();
        Intent send = pickMessenger();
        // A single file from the viewer is sent as ACTION_SEND with one stream Uri.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(video.localUrl)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
