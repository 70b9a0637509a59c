package com.bririrex.app.ui.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.SurfaceView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.player.PlayerSpecialOprateInterface;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.midevel.network.proxy.HttpProxyServer;
import com.midevel.network.proxy.ProxyTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Switching a logged-on camera to playback with the proxy on: the player is given the local
 * proxy's url, and a Range read through the proxy returns the camera's bytes of that clip.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSwitcherProxyTest {
    private CamRig rig;

    /** A player that reads the camera's recordings itself, as PlaybackSwitcher's proxy path wants. */
    static class FilePlayer extends IjkMediaPlayerLib implements PlayerSpecialOprateInterface {
        String path;

        FilePlayer(Context context) {
            super(new SurfaceView(context), context);
        }

        @Override
        public int setMediaPath(String path, int playType) {
            this.path = path;
            return 0;
        }

        @Override
        public void setDevVideoFiles(List<DevFileInfo> files) {
        }

        @Override
        public void setCurDevIp(String ip) {
        }
    }

    @Before
    public void setUp() throws Exception {
        rig = CamRig.start();
    }

    @After
    public void tearDown() {
        HttpProxyServer.stopProxy();
        rig.stop();
    }

    private static byte[] get(String url, String range, int[] code) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestProperty("Range", range);
        con.setReadTimeout(10000);
        code[0] = con.getResponseCode();
        InputStream in = con.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        con.disconnect();
        return out.toByteArray();
    }

    @Test
    public void playbackGoesThroughTheLocalProxy() throws Exception {
        byte[] clip = new byte[3 * 1024 * 1024];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 7 + (i >> 12));
        }
        String name = "V_20240101120000.mp4";
        FileOutputStream out = new FileOutputStream(new File(rig.camera.getFolder(), name));
        out.write(clip);
        out.close();
        final Device dev = rig.logOn();
        assertNotNull("no playback list", CamRig.waitFor(5000, new CamRig.Cond() {
            public Object get() {
                return !AppLib.getInstance().liveMgr.getDevVideoFiles(dev).isEmpty();
            }
        }));
        long start = AppLib.getInstance().liveMgr.getDevVideoFiles(dev).get(0).startTime;
        HttpProxyServer.startProxy(new File(rig.app.getCacheDir(), "proxy").getPath(), 5);

        FilePlayer player = new FilePlayer(rig.app);
        PlaybackSwitcher switcher = new PlaybackSwitcher(player, dev, true);
        PlaybackSwitcher.SearchPlayPoint point = switcher.toPlayback(0, start + 30);

        assertNotNull(point);
        assertEquals(name, point.url);
        assertEquals(30000, point.offset);
        assertTrue(AppLib.getInstance().liveMgr.isPlaybackMode());
        assertTrue(rig.camera.getCommands().toString().contains("LIVE_PLAYBACK_SWITCH"));
        String fileUrl = dev.getCurOprDev().getPlayBackFileUrl(name);
        assertEquals(fileUrl, switcher.getCurPlaybackFileUrl());
        assertEquals(ProxyTask.obtain(fileUrl).proxyUrl, player.path);
        assertTrue(player.path, player.path.startsWith("http://127.0.0.1:"));

        // the player reads where the offset points: a range in the middle, and the file's end
        int[] code = new int[1];
        byte[] part = get(player.path, "bytes=2000000-2099999", code);
        assertEquals(206, code[0]);
        assertArrayEquals(Arrays.copyOfRange(clip, 2000000, 2100000), part);
        byte[] tail = get(player.path, "bytes=" + (clip.length - 5000) + "-", code);
        assertArrayEquals(Arrays.copyOfRange(clip, clip.length - 5000, clip.length), tail);
    }
}
