package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A camera recording that is not downloaded, tapped in the recordings screen, plays from the camera. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRecordingTest {
    private static final String VIDEO = "V_20240101120000.mp4";
    private CamRig rig;

    @Before
    public void setUp() throws Exception {
        rig = CamRig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void tappedRecordingPlaysFromTheCamera() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(rig.camera.getFolder(), VIDEO));
        out.write(new byte[4096]);
        out.close();
        Device dev = rig.logOn();
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class,
                rig.intentFor(PlaybackActivity.class, dev)).setup().get();
        final PlaybackActivity screen = playback;
        View item = (View) CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return CamRig.gridItem(screen.getWindow().getDecorView(), VIDEO);
            }
        });
        assertNotNull("recording not listed", item);
        item.performClick();

        Intent open = shadowOf(playback).getNextStartedActivity();
        ImageAndVideoActivity viewer = Robolectric.buildActivity(ImageAndVideoActivity.class, open).setup().get();
        VideoView video = (VideoView) viewer.findViewById(R.id.ui_local_player_video);
        assertEquals(dev.getCurOprDev().getPlayBackFileUrl(VIDEO), shadowOf(video).getVideoPath());
    }
}
