/*
 * Runs two of the video service's editing paths on fake MP4 inputs. Each input is a file of filler
 * bytes whose tracks are also registered with Robolectric's ShadowMediaExtractor, so the service
 * reads those bytes as samples. The test then compares the output file byte for byte with the
 * samples it expects. setUp binds CamRig's provider, puts the application context and a
 * main-looper handler on the AppLib singleton, and only then calls firstInit. tearDown calls
 * destroy on the same singleton. The first test runs an asynchronous job through lib.videoMgr and
 * waits for its listener; the second calls the static concatVideo and reads its return code
 * directly.
 */
package com.bririrex.app.sdk.bz.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.hicar.activity.CamRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Video editing jobs of the SDK's video service on local MP4 files (MediaExtractor/MediaMuxer). */
@RunWith(RobolectricTestRunner.class)
public class VideoOperateServiceTest {

    /**
     * The singleton set up in setUp; its videoMgr runs the mute job.
     */
    private AppLib lib;
    /**
     * A cache subdirectory that holds every input and output file of a test.
     */
    private File dir;

    @Before
    public void setUp() {
        CamRig.bindProvider();
        lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = new Handler(Looper.getMainLooper());
        lib.firstInit();
        // Created before any clip is written, because FileOutputStream does not create missing
        // parent directories.
        dir = new File(lib.appContext.getCacheDir(), "edit");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        AppLib.getInstance().destroy();
    }

    /** A recording with the given picture samples and, when audio is not null, a sound track. */
    private String clip(String name, byte[] video, byte[] audio) throws Exception {
        // The bytes are also written to disk so the path names a real file. The shadow tracks are
        // keyed by the same path string.
        String path = new File(dir, name).getAbsolutePath();
        FileOutputStream out = new FileOutputStream(path);
        out.write(video);
        out.close();
        // Its size matches the "1280x720" string the mute job is given. The duration is in
        // microseconds, so 3000000 is 3 s.
        MediaFormat v = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        v.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), v, video);
        if (audio != null) {
            MediaFormat a = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            a.setLong(MediaFormat.KEY_DURATION, 3000000L);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), a, audio);
        }
        return path;
    }

    /**
     * Gives n copies of one byte value. Tests fill the picture with 1 and the sound with 2, so the
     * output shows which track it came from.
     */
    private static byte[] bytes(int n, int value) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) value);
        return b;
    }

    @Test
    public void keepQualityMuteJobWritesThePictureOnlyAndTellsTheListener() throws Exception {
        byte[] picture = bytes(3000, 1);
        String input = clip("20240101120000.mp4", picture, bytes(1000, 2));
        final String output = new File(dir, "muted.mp4").getAbsolutePath();
        final StringBuilder events = new StringBuilder();
        // The job ends on another thread; each of the three end callbacks counts this latch down,
        // so the await returns on success, error or interrupt.
        final CountDownLatch end = new CountDownLatch(1);
        VideoOperateListener listener = new VideoOperateListener() {
            public void onStart(String filePath) {
                // Records only whether the job reports the output path, so the expected string
                // does not depend on where the cache directory is.
                events.append("start:").append(filePath.equals(output)).append(' ');
            }

            public void onError(String filePath) {
                events.append("error ");
                end.countDown();
            }

            public void onFinish(String filePath) {
                events.append("finish:").append(filePath.equals(output));
                end.countDown();
            }

            public void onInterrupt(String filePath) {
                end.countDown();
            }

            public void onProgressChanged(String filePath, int progress, Object data) {
            }

            public void onProgressChagnedDetail(String filePath, int progress, long current, long total, Object data) {
            }

            public void onEncodeEx(String filePath, String info, String detail) {
            }
        };

        lib.videoMgr.zipVideo(input, output, true, false, true, null, 0, "1280x720", listener);

        // The 10 s wait makes a stalled job fail the test instead of hanging it.
        assertTrue("the job did not end", end.await(10, TimeUnit.SECONDS));
        assertEquals("start:true finish:true", events.toString());
        // Read only after the latch opened, so the job's final result has been stored for that
        // output path.
        assertEquals(2, lib.videoMgr.getOperateResult(output));
        // the muxer got the picture samples and none of the sound
        assertArrayEquals(picture, Files.readAllBytes(new File(output).toPath()));
    }

    @Test
    public void joinWritesTheClipsInOrder() throws Exception {
        byte[] first = bytes(2000, 1);
        byte[] second = bytes(1500, 2);
        ArrayList<String> parts = new ArrayList<String>();
        parts.add(clip("cutting_part_1", first, null));
        parts.add(clip("cutting_part_2", second, null));
        String dest = new File(dir, "L_20240101120000_6.mp4").getAbsolutePath();

        // The list order fixes the byte order: the first 2000 bytes must be clip 1 and the
        // remaining 1500 bytes clip 2.
        assertEquals(0, VideoOperateService.concatVideo(parts, dest));

        byte[] joined = Files.readAllBytes(new File(dest).toPath());
        assertArrayEquals(first, Arrays.copyOfRange(joined, 0, 2000));
        assertArrayEquals(second, Arrays.copyOfRange(joined, 2000, joined.length));
    }
}
