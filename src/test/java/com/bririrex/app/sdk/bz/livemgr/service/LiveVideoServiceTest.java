/*
 * Hands LiveVideoService one device's recorded files out of order through setDevVideoFiles, then
 * checks the results. getDevVideoFiles gives back the raw list sorted by start time.
 * getDevPlaybackList merges files that follow each other into playback groups, each holding its
 * summed size and the start times where files were joined. The listener registered beforehand is
 * told of the new list once, with the device as its argument. A fresh Device with no bssid set
 * gets an empty group list.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A camera's recorded files are kept sorted and grouped into continuous recordings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveVideoServiceTest {

    /**
     * The constructor takes only the name and time span, so the size is set afterwards.
     */
    private static DevFileInfo file(String name, long start, long end, long size) {
        DevFileInfo f = new DevFileInfo(name, start, end);
        f.fileSize = size;
        return f;
    }

    @Test
    public void groupsPlaybackListAndTellsListeners() {
        LiveVideoService live = new LiveVideoService(RuntimeEnvironment.getApplication());
        Device dev = new Device();
        dev.bssid = "aa:bb:cc:00:11:33";
        final List<Object> updates = new ArrayList<Object>();
        // Only playbackListUpdate records anything, so each element of updates is the argument of
        // one list update.
        live.registeLiveListener(3, new ILiveStateListener() {
            public void playbackListUpdate(int what, Object arg) {
                updates.add(arg);
            }

            public void liveVideoStarted(int what, int arg) {
            }

            public void liveVideoEnd(int what, int arg) {
            }

            public void recFrameData(int what, CacheBitmap frame) {
            }
        });

        // Out of order on purpose: 100-160 and 161-220 join (1 s gap), 230-290 is 10 s later,
        // the empty 300-300 file is dropped, and 290-350 joins the third recording.
        live.setDevVideoFiles(dev, Arrays.asList(
                file("c", 230, 290, 5), file("b", 161, 220, 3), file("a", 100, 160, 2),
                file("e", 300, 300, 9), file("d", 290, 350, 7)));

        // The raw list still holds all five files, including the empty one that grouping drops. It
        // is sorted, so "a" at 100 comes first.
        List<DevFileInfo> files = live.getDevVideoFiles(dev);
        assertEquals("a", files.get(0).name);
        assertEquals(5, files.size());
        List<PlaybackFileInfo> groups = live.getDevPlaybackList(dev);
        assertEquals(2, groups.size());
        assertEquals(100, groups.get(0).startTime);
        assertEquals(220, groups.get(0).endTime);
        // The group size is the sum of its files: a (2) plus b (3) gives 5.
        assertEquals(5, groups.get(0).fileSize);
        // Each file after the first in a group adds its start time: b joins a at 161, and d joins
        // c at 290.
        assertEquals(Arrays.asList(161L), groups.get(0).splitTimeList);
        assertEquals(230, groups.get(1).startTime);
        assertEquals(350, groups.get(1).endTime);
        assertEquals(Arrays.asList(290L), groups.get(1).splitTimeList);
        assertEquals(1, updates.size());
        assertSame(dev, updates.get(0));
        // A device with no files set yields an empty list rather than null.
        assertTrue(live.getDevPlaybackList(new Device()).isEmpty());
    }
}
