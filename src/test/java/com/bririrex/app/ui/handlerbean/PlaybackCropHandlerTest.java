/*
 * Drives PlaybackCropHandler through an automatic end of a cut on a player that has not started,
 * and checks that the save result is null. The test sets up AppLib itself with the application
 * context, a main-looper handler and firstInit. It then creates an empty file in the temporary
 * playback cache as the clip. Only onSaveResult does anything: it stores the video and releases a
 * latch, which the test waits on for up to 10 seconds. tearDown destroys AppLib so its state does
 * not carry into other tests.
 */
package com.bririrex.app.ui.handlerbean;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.player.IjkMediaPlayerLibTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A cut that ends where it begins saves nothing (the cut that saves a clip: LivePlayerActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCropHandlerTest {

    @After
    public void tearDown() {
        AppLib.getInstance().destroy();
    }

    @Test
    public void nothingIsSavedWhenTheCutIsEmpty() throws Exception {
        AppLib lib = AppLib.getInstance();
        // The context and main-looper handler are set before firstInit, and the handler and player
        // created below use them.
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = new Handler(Looper.getMainLooper());
        lib.firstInit();
        Device dev = new Device();
        dev.bssid = "00:11:22:33:44:55";
        // mkdirs ensures the cache folder exists, so the empty clip file can be created on a first
        // run.
        new File(StorageMgr.CACHE_PATH_TEMP_PLAYBACK).mkdirs();
        String path = StorageMgr.CACHE_PATH_TEMP_PLAYBACK + "20240101120100.mp4";
        new FileOutputStream(path).close();

        // Starts with a non-null video, so only a callback that passes null makes the final
        // assertNull pass.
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
        // Ends the cut before the player has moved, then saveFile runs the save for the device.
        handler.completeByAuto();
        handler.saveFile(dev);
        // await returns false on timeout, so a callback that never arrives fails here rather than
        // at assertNull.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(saved[0]);
    }
}
