/*
 * Robolectric tests of PlaybackSwitcher against three camera video files registered, out of order,
 * on a fresh LiveVideoService that is placed on AppLib as its live manager. One test steps from a
 * file to the next by name in start-time order, including the last file and an unknown name. The
 * other maps a seek time to a file and a millisecond offset, both inside a file and in the gap
 * between two files.
 */
package com.bririrex.app.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackSwitcherTest {
    private PlaybackSwitcher switcher;

    @Before
    public void setUp() {
        Device dev = new Device();
        dev.bssid = "00:11:22:33:44:55";
        LiveVideoService liveMgr = new LiveVideoService(RuntimeEnvironment.getApplication());
        // The service is put on AppLib before the file list is set and before the switcher is
        // built, so the switcher finds this device's files there.
        AppLib.getInstance().liveMgr = liveMgr;
        // camera files out of order, with a gap between B and C
        liveMgr.setDevVideoFiles(dev, Arrays.asList(
                new DevFileInfo("C.mp4", 300, 360),
                new DevFileInfo("A.mp4", 100, 160),
                new DevFileInfo("B.mp4", 161, 221)));
        switcher = new PlaybackSwitcher(null, dev, false);
    }

    @Test
    public void nextFileFollowsTheCurrentOneInTimeOrder() {
        // A, B and C start at 100, 161 and 300, so the next file after A is B and after B is C,
        // even though C was listed first.
        assertEquals("B.mp4", switcher.getNextFileinfo("A.mp4").name);
        assertEquals("C.mp4", switcher.getNextFileinfo("B.mp4").name);
        // the last file and an unknown file have no next one
        assertNull(switcher.getNextFileinfo("C.mp4"));
        assertNull(switcher.getNextFileinfo("X.mp4"));
    }

    @Test
    public void seekTimePicksTheFileAndOffset() {
        PlaybackSwitcher.SearchPlayPoint inFile = switcher.getPlaybackFileUrlBySeek(130);
        assertEquals("A.mp4", inFile.url);
        // 130 lies in A's span 100 to 160, so the offset is 130 - 100 = 30 seconds, given in
        // milliseconds as 30000.
        assertEquals(30000, inFile.offset);
        // inside the gap: the file starting nearest, from its beginning
        PlaybackSwitcher.SearchPlayPoint inGap = switcher.getPlaybackFileUrlBySeek(250);
        // 250 falls after B ends at 221 and before C starts at 300; C is the next file to start,
        // so playback begins at C's start with offset 0.
        assertEquals("C.mp4", inGap.url);
        assertEquals(0, inGap.offset);
    }
}
