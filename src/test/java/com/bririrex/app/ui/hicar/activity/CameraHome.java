package com.bririrex.app.ui.hicar.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.TcpTextureViewMediaPlayer;
import com.bririrex.standin.camera.DashCamStandIn;
import com.cam.ddpplugin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home screen on a camera, on top of {@link CamRig} (the camera stand-in, the phone on its
 * Wi-Fi, the app booted through its splash): the phone's Wi-Fi network up, a live stream for the
 * camera's AV port, and the camera added on an earlier use. {@link #liveScreen()} opens
 * HicarMainActivity as the splash does and lets it join the camera.
 */
public final class CameraHome {
    public final CamRig rig;
    public final DashCamStandIn camera;
    private ActivityController<HicarMainActivity> main;

    public CameraHome() throws Exception {
        rig = CamRig.start();
        camera = rig.camera;
        File h264 = new File(rig.app.getCacheDir(), "live.h264");
        writeH264(h264, 15);
        camera.setH264File(h264);
        // the Wi-Fi network the phone joined is up
        NetworkInfo wifiNet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNet);
        shadowOf(cm).setActiveNetworkInfo(wifiNet);
    }

    public void stop() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        rig.stop();
    }

    /** Opens the home screen as the splash does and waits until it plays the camera's live video. */
    public HicarMainActivity liveScreen() throws Exception {
        // the app's state from an earlier use: the camera added, then left; the camera has since
        // forgotten that session
        Device dev = rig.logOn();
        AppLib.getInstance().devMgr.deviceDisconnected(dev);
        shadowOf(Looper.getMainLooper()).idle();
        camera.expireSessions();

        Intent intent = new Intent(rig.app, HicarMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main = Robolectric.buildActivity(HicarMainActivity.class, intent).setup();
        final HicarMainActivity screen = main.get();
        // the screen's texture gets its surface from the window system
        TextureView preview = (TextureView) screen.findViewById(R.id.surface_view);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        Field f = HicarMainActivity.class.getDeclaredField("mLib");
        f.setAccessible(true);
        final TcpTextureViewMediaPlayer player = (TcpTextureViewMediaPlayer) f.get(screen);
        waitFor("the live video plays", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING
                        && screen.findViewById(R.id.video_recourd_layout).getVisibility() == View.VISIBLE;
            }
        });
        return screen;
    }

    /** Runs the main looper until done, for at most 30 s. */
    public static void waitFor(String what, final Callable<Boolean> done) throws Exception {
        assertNotNull("timed out: " + what, CamRig.waitFor(30000, new CamRig.Cond() {
            @Override
            public Object get() throws Exception {
                return done.call();
            }
        }));
    }

    /**
     * A raw H.264 (Annex-B) stream: SPS, PPS and frames of one 16x16 I_PCM macroblock each, a
     * grey picture that any decoder accepts.
     */
    static void writeH264(File f, int frames) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bits sps = new Bits();
        // baseline, level 1.0, sps 0, frame_num 4 bits, poc type 2, 1 ref, 1x1 macroblocks, frames only
        sps.u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(0).ue(0).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
        nal(out, 0x67, sps.trailing());
        Bits pps = new Bits();
        pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0);
        nal(out, 0x68, pps.trailing());
        for (int i = 0; i < frames; i++) {
            Bits slice = new Bits();
            // first_mb 0, slice_type I, pps 0, frame_num 0, idr_pic_id, no_output/long_term 0, qp delta 0
            slice.ue(0).ue(7).ue(0).u(4, 0).ue(i % 2).u(1, 0).u(1, 0).se(0);
            slice.ue(25).align(); // mb_type I_PCM, then the samples
            for (int s = 0; s < 256 + 128; s++) {
                slice.u(8, 0x80);
            }
            nal(out, 0x65, slice.trailing());
        }
        FileOutputStream fo = new FileOutputStream(f);
        try {
            fo.write(out.toByteArray());
        } finally {
            fo.close();
        }
    }

    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros == 2 && (b & 0xFF) <= 3) {
                out.write(3); // emulation prevention
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /** An RBSP bit writer. */
    private static final class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int cur;
        private int n;

        Bits u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >> i) & 1);
                if (++n == 8) {
                    bytes.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
            return this;
        }

        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            u(len - 1, 0);
            return u(len, v + 1);
        }

        Bits se(int v) {
            return ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        Bits align() {
            while (n != 0) {
                u(1, 0);
            }
            return this;
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return bytes.toByteArray();
        }
    }
}
