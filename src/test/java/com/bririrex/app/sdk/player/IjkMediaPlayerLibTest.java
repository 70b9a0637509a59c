/*
 * Plays a local file through IjkMediaPlayerLib on Robolectric's ShadowMediaPlayer, which is told
 * the clip lasts 10000 ms and needs no preparation delay. The tests then follow the status the lib
 * reports. The lib prepares on its own thread, and some of its callbacks arrive through the main
 * looper. So the tests poll getStatus in real time and also step the paused main looper with idle
 * and idleFor. A main-looper Handler collects the message ids the lib sends through the
 * EventHandler singleton. tearDown removes it so that it does not keep collecting after the test.
 */
package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.EventHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IjkMediaPlayerLibTest {
    /**
     * Holds the what value of each message, in the order the main looper handled them.
     */
    private final List<Integer> events = new ArrayList<Integer>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add(msg.what);
        }
    };

    /** A SurfaceView whose holder has a surface, as a view laid out on screen has. */
    public static SurfaceView surfaceView() {
        Context app = RuntimeEnvironment.getApplication();
        return new SurfaceView(app) {
            private SurfaceHolder holder;

            @Override
            public SurfaceHolder getHolder() {
                if (holder == null) {
                    final SurfaceHolder base = super.getHolder();
                    final Surface surface = new Surface(new SurfaceTexture(0));
                    holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                            new Class<?>[]{SurfaceHolder.class},
                            (p, m, a) -> "getSurface".equals(m.getName()) ? surface : m.invoke(base, a));
                }
                return holder;
            }
        };
    }

    @After
    public void tearDown() {
        // Removing a handler that a test never added is harmless to the later tests, because each
        // test gets its own recorder.
        EventHandler.getInstance().removeHandler(recorder);
    }

    @Test
    public void localFileGoesPreparePlayPauseStop() throws Exception {
        String path = "/sdcard/DCIM/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        EventHandler.getInstance().addHandler(recorder);
        IjkMediaPlayerLib lib = new IjkMediaPlayerLib(surfaceView(), RuntimeEnvironment.getApplication());

        // 0 means the path was accepted. Preparation starts afterwards, off the test thread.
        assertEquals(0, lib.setMediaPath(path, 0));
        // preparation runs on the lib's own thread
        long deadline = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s. The assertion below reports the case where the deadline passed
        // first.
        while (lib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARING && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARING, lib.getStatus());
        // The player only reaches playing once the queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);

        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING, lib.getStatus());
        assertTrue(lib.isPlaying());
        // The total time is the 10000 ms duration given to ShadowMediaPlayer.
        assertEquals(10000, lib.getTotalTime());

        lib.pause();
        // Pause takes effect only after the main looper runs what pause queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lib.isPause());
        assertFalse(lib.isPlaying());

        lib.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // stop releases the player: nothing to report any more
        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END, lib.getStatus());
        // After stop the current position reads 0.
        assertEquals(0, lib.getCurTime());
        assertTrue(events.contains(260));
        // indexOf gives -1 for an id that never arrived, so this also requires 261 to have been
        // recorded, after 260.
        assertTrue(events.indexOf(261) > events.indexOf(260));
    }

    @Test
    public void tappingAStoppedClipPlaysItAgain() throws Exception {
        String path = "/sdcard/DCIM/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        IjkMediaPlayerLib lib = new IjkMediaPlayerLib(surfaceView(), RuntimeEnvironment.getApplication());
        lib.setMediaPath(path, 0);
        awaitPlaying(lib);
        // play is called right after stop, without setMediaPath, so the lib must reuse the path it
        // already had.
        lib.stop();
        // what the player view does on a tap while the clip is not playing
        lib.play();
        awaitPlaying(lib);
    }

    /**
     * Each round sleeps 10 ms so the lib's thread can run, then advances the main looper by 10 ms
     * for its callbacks. It gives up after 5 s.
     */
    private static void awaitPlaying(IjkMediaPlayerLib lib) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (lib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING, lib.getStatus());
    }

    @Test
    public void emptyPathIsRefusedWithoutTouchingThePlayer() {
        IjkMediaPlayerLib lib = new IjkMediaPlayerLib(surfaceView(), RuntimeEnvironment.getApplication());
        // An empty path gives -1 and leaves the status idle, and the play call after it does not
        // start playback.
        assertEquals(-1, lib.setMediaPath("", 0));
        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE, lib.getStatus());
        lib.play();
        assertFalse(lib.isPlaying());
    }
}
