package com.bririrex.app.ui.handlerbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.player.IjkMediaPlayerLibTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Cutting a clip while a recorded file plays, and saving it into the album. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCropHandlerTest {

    @After
    public void tearDown() {
        AppLib.getInstance().destroy();
    }

    @Test
    public void userCutOfThePlayingFileIsSavedIntoTheAlbum() throws Exception {
        AppLib lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = new Handler(Looper.getMainLooper());
        lib.firstInit();
        Device dev = new Device();
        dev.bssid = "00:11:22:33:44:55";

        // a 10 s recording from the camera, played from the local cache
        new File(StorageMgr.CACHE_PATH_TEMP_PLAYBACK).mkdirs();
        String path = StorageMgr.CACHE_PATH_TEMP_PLAYBACK + "20240101120000.mp4";
        byte[] samples = new byte[4096];
        FileOutputStream out = new FileOutputStream(path);
        out.write(samples);
        out.close();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, 10000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));

        IjkMediaPlayerLib player = new IjkMediaPlayerLib(IjkMediaPlayerLibTest.surfaceView(), lib.appContext);
        player.setMediaPath(path, 1);
        long deadline = System.currentTimeMillis() + 5000;
        while (player.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARING && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        final VVideo[] saved = new VVideo[1];
        final boolean[] byUser = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        PlaybackCropHandler handler = new PlaybackCropHandler(player, new PlaybackCropCallback() {
            public void onCreate(PlaybackCropHandler h) {
            }

            public void onStart(boolean started, PlaybackCropHandler h) {
            }

            public void onDurationCheck(PlaybackCropHandler h, long start, long duration) {
            }

            public void onFinish(PlaybackCropHandler h, boolean user) {
                byUser[0] = user;
            }

            public void onCancel(PlaybackCropHandler h) {
            }

            public void onSaveResult(PlaybackCropHandler h, VVideo video) {
                saved[0] = video;
                done.countDown();
            }
        }, 1704110401000L, 1000, path, 10000);

        // the clip runs from 1 s to where playback is when the user ends it (4 s)
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        handler.completeByUser();
        assertTrue(byUser[0]);
        assertEquals(3000, handler.getDuration());
        handler.completeByCancle(); // a second end is ignored
        handler.saveFile(dev);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertNotNull(saved[0]);
        assertTrue(saved[0].name.endsWith("_3.mp4"));
        File clip = new File(saved[0].localUrl);
        assertTrue(clip.exists() && clip.length() > 0);
        boolean inAlbum = false;
        for (VVideo v : lib.localResMgr.videoDao.queryAll()) {
            inAlbum |= clip.getAbsolutePath().equals(new File(v.localUrl).getAbsolutePath());
        }
        assertTrue(inAlbum);
        player.stop();
    }

    @Test
    public void nothingIsSavedWhenTheCutIsEmpty() throws Exception {
        AppLib lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = new Handler(Looper.getMainLooper());
        lib.firstInit();
        Device dev = new Device();
        dev.bssid = "00:11:22:33:44:55";
        new File(StorageMgr.CACHE_PATH_TEMP_PLAYBACK).mkdirs();
        String path = StorageMgr.CACHE_PATH_TEMP_PLAYBACK + "20240101120100.mp4";
        new FileOutputStream(path).close();

        final VVideo[] saved = {new VVideo()};
        final CountDownLatch done = new CountDownLatch(1);
        // the player has not started, so the clip ends where it begins
        PlaybackCropHandler handler = new PlaybackCropHandler(
                new IjkMediaPlayerLib(IjkMediaPlayerLibTest.surfaceView(), lib.appContext), new PlaybackCropCallback() {
            public void onCreate(PlaybackCropHandler h) {
            }

            public void onStart(boolean started, PlaybackCropHandler h) {
            }

            public void onDurationCheck(PlaybackCropHandler h, long start, long duration) {
            }

            public void onFinish(PlaybackCropHandler h, boolean user) {
            }

            public void onCancel(PlaybackCropHandler h) {
            }

            public void onSaveResult(PlaybackCropHandler h, VVideo video) {
                saved[0] = video;
                done.countDown();
            }
        }, 1704110460000L, 0, path, 10000);
        handler.completeByAuto();
        handler.saveFile(dev);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(saved[0]);
    }
}
