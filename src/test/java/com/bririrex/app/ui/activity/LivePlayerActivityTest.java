/*
 * Drives the live screen through a CameraHome. setUp writes five 64 KB files into the camera
 * folder, logs on, and makes the shadow media player report every source as one minute long. open
 * builds the activity from the rig's intent, gives the live texture view a surface, plants a
 * surface view in the file player by reflection, and waits until live video plays. playback moves
 * the time bar and toggles to file playback. lastSwitch reads the camera's command log to confirm
 * which mode the app last asked for. The tests cover live video, proxied playback, clip cutting,
 * event-tab downloads and the album link.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.player.IjkMediaPlayerLibTest;
import com.bririrex.app.sdk.player.TcpTextureViewMediaPlayer;
import com.bririrex.app.ui.fragment.UrgentEventFragment;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.bririrex.app.ui.hicar.activity.CameraHome;
import com.cam.ddpplugin.R;
import com.midevel.network.proxy.ProxyTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The live screen as the host starts it (its manifest entry, the logged-on camera's extras): live
 * video, playback at a time and back, a clip cut, the event tabs and their album link. The camera
 * has three recordings a minute apart, an event photo and an urgent video.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {
    private static final String REC1 = "V_20240101120000.mp4";
    private static final String REC2 = "V_20240101120100.mp4";
    private static final String PHOTO = "IMG_20240101120300.jpg";
    private static final String URGENT = "U_20240101120400.mp4";

    private CameraHome home;
    private Device dev;

    @Before
    public void setUp() throws Exception {
        home = new CameraHome();
        // Three recordings, the event photo and the urgent video. The third recording has no
        // constant because no test names it.
        for (String name : new String[]{REC1, REC2, "V_20240101120200.mp4", PHOTO, URGENT}) {
            byte[] data = new byte[64 * 1024];
            for (int i = 0; i < data.length; i++) {
                // Mixing the name's hash into each byte gives every file different content.
                // Reading the wrong recording through the proxy therefore fails the byte
                // comparison.
                data[i] = (byte) (i * 31 + name.hashCode());
            }
            FileOutputStream out = new FileOutputStream(new File(home.camera.getFolder(), name));
            out.write(data);
            out.close();
        }
        // the user downloads by hand
        AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi = false;
        AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi = false;
        dev = home.rig.logOn();
        // the phone's player knows every recording as a minute of video
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // isPlaybackUseProxy is a static flag that outlives the test, so it is reset here before
        // another test can run on the proxy.
        GlobalConfig.isPlaybackUseProxy = false;
        home.stop();
    }

    private LivePlayerActivity open() throws Exception {
        Intent intent = home.rig.intentFor(LivePlayerActivity.class, dev);
        LivePlayerActivity screen = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
        TextureView live = (TextureView) screen.findViewById(R.id.live_view);
        // The listener is called by hand with a 1280x720 surface, because nothing else makes the
        // view report one here.
        live.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        // and the file player's view has its surface (Robolectric's holder has none)
        Field view = AbsMediaPlayerLib.class.getDeclaredField("mSurfaceView");
        view.setAccessible(true);
        view.set(field(screen, "playbackLib"), IjkMediaPlayerLibTest.surfaceView());
        // Returning only once live plays makes every test begin in live mode, with the live switch
        // already in the command log.
        waitLive(screen);
        return screen;
    }

    private void waitLive(final LivePlayerActivity screen) throws Exception {
        final TcpTextureViewMediaPlayer player = (TcpTextureViewMediaPlayer) field(screen, "liveLib");
        CameraHome.waitFor("the live video plays", new Callable<Boolean>() {
            public Boolean call() {
                return player.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING;
            }
        });
        // Besides the player status, the last LIVE_PLAYBACK_SWITCH command sent to the camera must
        // name live.
        assertTrue(lastSwitch().contains("\"live\""));
    }

    /** Picks the time on the time bar and switches to playback; waits until the file plays. */
    private IjkMediaPlayerLib playback(LivePlayerActivity screen, int second) throws Exception {
        ((SeekBar) screen.findViewById(R.id.sb_playback_time)).setProgress(second);
        screen.findViewById(R.id.btn_playback).performClick();
        final IjkMediaPlayerLib player = (IjkMediaPlayerLib) field(screen, "playbackLib");
        CameraHome.waitFor("the recording plays", new Callable<Boolean>() {
            public Boolean call() {
                return player.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING;
            }
        });
        // The switch command is checked only after the player reaches PLAYER_PLAYING, so it
        // reflects the completed toggle.
        assertTrue(lastSwitch().contains("\"playback\""));
        return player;
    }

    /**
     * Scans the whole log and keeps the last match. After live, then playback, then live again, it
     * returns the latest switch. It returns an empty string if no switch was sent, which makes the
     * contains checks fail.
     */
    private String lastSwitch() {
        String rst = "";
        for (String cmd : home.camera.getCommands()) {
            rst = cmd.startsWith("LIVE_PLAYBACK_SWITCH") ? cmd : rst;
        }
        return rst;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only searches the object's exact class. An inherited field throws
        // NoSuchFieldException here.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void liveVideoPlays() throws Exception {
        LivePlayerActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_view).getVisibility());
        assertTrue(home.camera.getCommands().toString().contains("LIVE_PLAYBACK_SWITCH"));
    }

    @Test
    public void playbackPlaysTheRecordingAtThatTimeThroughTheProxyAndBackToLive() throws Exception {
        // Set before open so the screen builds its playback URL through the proxy from the start.
        GlobalConfig.isPlaybackUseProxy = true;
        LivePlayerActivity screen = open();
        // 90 s after the first recording's start: the second recording, 30 s in
        IjkMediaPlayerLib player = playback(screen, 90);
        String fileUrl = dev.getCurOprDev().getPlayBackFileUrl(REC2);
        // The player must be given the proxy URL registered for the camera's file URL, not the
        // file URL itself.
        assertEquals(ProxyTask.obtain(fileUrl).proxyUrl, player.videoPath);
        // The seek target is 30 s into the second recording, so the current time must be at least
        // 30000 ms.
        assertTrue(String.valueOf(player.getCurTime()), player.getCurTime() >= 30000);
        // what the player reads through the proxy is the camera's recording
        HttpURLConnection con = (HttpURLConnection) new URL(player.videoPath).openConnection();
        // Asks for bytes 1000 to 1999 inclusive, that is 1000 bytes. A 206 reply shows the proxy
        // served only that range.
        con.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, con.getResponseCode());
        InputStream in = con.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Reads single bytes until read returns -1 at the end of the response.
        for (int b = in.read(); b != -1; b = in.read()) {
            got.write(b);
        }
        in.close();
        byte[] onCamera = Files.readAllBytes(new File(home.camera.getFolder(), REC2).toPath());
        // copyOfRange excludes its end index 2000, matching the inclusive 1999 of the Range
        // header.
        assertArrayEquals(Arrays.copyOfRange(onCamera, 1000, 2000), got.toByteArray());

        // Pressing the same button again toggles back to live. waitLive then requires live playing
        // and a live switch command.
        screen.findViewById(R.id.btn_playback).performClick();
        waitLive(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.playback_view).getVisibility());
    }

    @Test
    public void cutSavesAClipIntoTheAlbum() throws Exception {
        LivePlayerActivity screen = open();
        playback(screen, 90);
        // Where the phone keeps its copy of the recording under trunk index 1. The shadow
        // extractor gets one avc track for that path, with its 60 s duration given in
        // microseconds.
        String recCopy = StorageMgr.getTrunkPath(dev, 1) + REC2;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, 60000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recCopy), format, new byte[4096]);

        screen.findViewById(R.id.btn_cut).performClick();
        // Advances the main looper clock 3 s between the two cut presses.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_cut).performClick();
        CameraHome.waitFor("the clip is saved", new Callable<Boolean>() {
            public Boolean call() {
                for (VVideo v : AppLib.getInstance().localResMgr.videoDao.queryAll()) {
                    // The name prefix ties the match to the clip cut here. A zero-length file
                    // means the save is not done yet.
                    if (v.name.startsWith("L_20240101120130_3") && new File(v.localUrl).length() > 0) {
                        return true;
                    }
                }
                return false;
            }
        });
        // the recording came through the progress dialog
        ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.ui_file_operate_progress);
        assertEquals(bar.getMax(), bar.getProgress());
    }

    /** The event tab's list view. */
    private static AlbumListDisplay tab(LivePlayerActivity screen, boolean urgent) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Comparing instanceof with urgent picks the urgent fragment when urgent is true, and
            // otherwise the first fragment that is not urgent. Its root view is the list display.
            if (f instanceof UrgentEventFragment == urgent) {
                return (AlbumListDisplay) f.getView();
            }
        }
        throw new AssertionError("no event tab");
    }

    private void pressDownload() {
        // Idling first lets the popup menu opened by the long click be shown before it is fetched
        // from the app.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home.rig.app).getLatestPopupWindow().getContentView().findViewById(R.id.file_down_btn_lay).performClick();
    }

    /** Selects the photo in the snapshot tab and downloads it; waits for its album row. */
    private VImage downloadPhoto(LivePlayerActivity screen) throws Exception {
        final AlbumListDisplay snapshots = tab(screen, false);
        CameraHome.waitFor("the event files are listed", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the photo and the first recording, so the snapshot grid has
                // finished listing before anything is selected.
                return CamRig.gridItem(snapshots, PHOTO) != null && CamRig.gridItem(snapshots, REC1) != null;
            }
        });
        // The long click enters select mode with this photo selected, so the download fetches just
        // this file.
        CamRig.gridItem(snapshots, PHOTO).performLongClick();
        pressDownload();
        final String local = StorageMgr.getTrunkPath(dev, 0) + PHOTO;
        CameraHome.waitFor("the photo is downloaded", new Callable<Boolean>() {
            public Boolean call() {
                VImage img = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(local, false);
                return img != null && img.isDownFinish;
            }
        });
        // Queried again after the wait, so the caller gets the row as it stands once isDownFinish
        // is set.
        return AppLib.getInstance().localResMgr.imageDao.queryByFilePath(local, false);
    }

    @Test
    public void eventTabsListAndDownloadTheCameraFiles() throws Exception {
        LivePlayerActivity screen = open();
        final AlbumListDisplay urgents = tab(screen, true);
        // Only the urgent file being listed is checked in the urgent tab.
        CameraHome.waitFor("the urgent files are listed", new Callable<Boolean>() {
            public Boolean call() {
                return CamRig.gridItem(urgents, URGENT) != null;
            }
        });
        byte[] onCamera = Files.readAllBytes(new File(home.camera.getFolder(), PHOTO).toPath());
        // nothing selected: the download fetches every listed file
        AlbumListDisplay snapshots = tab(screen, false);
        View photo = CamRig.gridItem(snapshots, PHOTO);
        // The long click selects the photo and the following click deselects it, leaving nothing
        // selected when download is pressed.
        photo.performLongClick();
        photo.performClick();
        pressDownload();
        final String local = StorageMgr.getTrunkPath(dev, 0) + PHOTO;
        CameraHome.waitFor("the listed files are downloaded", new Callable<Boolean>() {
            public Boolean call() {
                VImage img = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(local, false);
                return img != null && img.isDownFinish;
            }
        });
        // Leaving select mode lets downloadPhoto's long click start a fresh selection.
        snapshots.exitSelectMode();

        VImage saved = downloadPhoto(screen);
        // The file at the album row's path must equal the camera's photo byte for byte.
        assertArrayEquals(onCamera, Files.readAllBytes(new File(saved.localUrl).toPath()));
    }

    @Test
    public void albumLinkOpensTheLocalAlbumAndItsViewer() throws Exception {
        LivePlayerActivity screen = open();
        VImage saved = downloadPhoto(screen);
        tab(screen, false).findViewById(R.id.btn_into_album).performClick();
        // The album link only records an intent, so the test builds LocalAlbumActivity from it
        // itself.
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocalAlbumActivity.class.getName(), link.getComponent().getClassName());
        final LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, link).setup().get();
        // Switches the album to its photo tab before looking for the downloaded photo.
        album.findViewById(R.id.btn_album_image).performClick();
        final ViewGroup container = (ViewGroup) album.findViewById(R.id.fl_album_container);
        CameraHome.waitFor("the photo is in the album", new Callable<Boolean>() {
            public Boolean call() {
                return CamRig.gridItem((AlbumListDisplay) container.getChildAt(0), PHOTO) != null;
            }
        });
        CamRig.gridItem((AlbumListDisplay) container.getChildAt(0), PHOTO).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageAndVideoActivity.class.getName(), open.getComponent().getClassName());
        ImageAndVideoActivity viewer = Robolectric.buildActivity(ImageAndVideoActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.rv_download_image);
        // The viewer opened from the album holds a single page, the one downloaded photo.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(new File(saved.localUrl).exists());
    }
}
