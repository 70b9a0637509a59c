/*
 * Checks that the recordings screen keeps downloaded videos and camera recordings in separate
 * tabs, and plays a camera recording from the camera. A 4 KB recording goes into the rig camera's
 * folder before logon, and a separate file is saved into the album as a downloaded video. The test
 * polls each pager tab for its item, taps the camera recording, and verifies that the viewer's
 * video view points at the camera's playback URL for that file.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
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

/**
 * The recordings screen lists the downloaded videos in its first tab and the camera's in its second;
 * a camera recording that is not downloaded, tapped there, plays from the camera.
 */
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
        // Written before logOn, so the camera already holds the recording when the app logs on.
        FileOutputStream out = new FileOutputStream(new File(rig.camera.getFolder(), VIDEO));
        out.write(new byte[4096]);
        out.close();
        Device dev = rig.logOn();
        // The file name differs from VIDEO, so finding each name in its tab also shows the two
        // lists are not mixed.
        File downloaded = new File(StorageMgr.CACHE_PATH_TEMP, "20240101130000_0002.mp4");
        downloaded.getParentFile().mkdirs();
        out = new FileOutputStream(downloaded);
        out.write(new byte[4096]);
        out.close();
        // Passing true saves it as a video, so it belongs in the first tab's list of downloaded
        // videos.
        AppLib.getInstance().localResMgr.saveDownFile(downloaded, true, dev);
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class,
                rig.intentFor(PlaybackActivity.class, dev)).setup().get();
        // the first tab lists the downloaded videos, the second the camera's recordings
        final FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) playback.findViewById(R.id.vp_playback)).getAdapter();
        assertNotNull("download not listed", CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                // Polls up to 10 s until the first tab's view shows the downloaded file's name.
                return CamRig.gridItem(tabs.getItem(0).getView(), downloaded.getName());
            }
        }));
        // waitFor returns the found grid item, so its result is cast and then tapped.
        View item = (View) CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return CamRig.gridItem(tabs.getItem(1).getView(), VIDEO);
            }
        });
        assertNotNull("recording not listed", item);
        item.performClick();

        Intent open = shadowOf(playback).getNextStartedActivity();
        ImageAndVideoActivity viewer = Robolectric.buildActivity(ImageAndVideoActivity.class, open).setup().get();
        VideoView video = (VideoView) viewer.findViewById(R.id.ui_local_player_video);
        // The path given to the VideoView must be the camera's playback URL for the recording, so
        // it plays from the camera rather than from a local copy.
        assertEquals(dev.getCurOprDev().getPlayBackFileUrl(VIDEO), shadowOf(video).getVideoPath());
    }
}
