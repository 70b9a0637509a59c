/*
 * Runs edits on local video files through one shared instance. Compress and sound-mixing jobs pass
 * their job name and paths to the native encode call. Copy-only jobs are built as lists of
 * VideoRemuxer segments and go through run, which holds the instance lock, sets the job flags and
 * resets them when the job ends. The remuxer polls the control object before each sample, so
 * stopConvert from another thread ends a copy job with -5. Frame grabs and duration lookups open
 * their own MediaMetadataRetriever per call and release it in finally.
 */
package com.bririrex.app.sdk.utils.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.video.jni.VideoJni;

/**
 * Video editing on local files. Jobs that only copy samples (cut, delete a range, join, mute,
 * replace the sound) run here with MediaExtractor/MediaMuxer; jobs that re-encode (compress, mix
 * sound) go to the native library. Times are in seconds, results 0 done, -1 failed, -5 stopped.
 * One job at a time: isOprating is set while it runs.
 */
public class VideoLib {
    private static final String TAG = "VideoLib";
    private static final VideoLib INSTANCE = new VideoLib();
    /**
     * Static, and read on every progress callback, so it switches progress logging on or off even
     * while a job runs.
     */
    private static boolean showLog = false;

    /**
     * Set by run for the whole remux and cleared in its finally; stopConvert reads it to tell
     * whether there is a job to stop.
     */
    public volatile boolean isOprating = false;
    /**
     * Polled by the remuxer through control; run clears it before each job so an old request
     * cannot stop a new one, and again after the job ends.
     */
    private volatile boolean stopRequested = false;
    /**
     * True after a job ended while a stop was pending, or straight away when stopConvert finds no
     * job running.
     */
    private volatile boolean stoppedConvert = false;

    /**
     * Links the remuxer to this instance's flags: isStopped is asked before each sample is read,
     * and onProgress is called after each sample is written.
     */
    private final VideoRemuxer.Control control = new VideoRemuxer.Control() {
        @Override
        public boolean isStopped() {
            return stopRequested;
        }

        @Override
        public void onProgress(long outTimeUs, long maxTimeUs) {
            if (showLog) {
                VLog.v(TAG, "progress " + outTimeUs + "/" + maxTimeUs);
            }
        }
    };

    public static VideoLib getInstance() {
        return INSTANCE;
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    /**
     * Returns whatever VideoJni.encode returns for this job name.
     */
    public int zipVideo(String input, String output) {
        return VideoJni.encode("zipVideo", input, output);
    }

    public int zipAndMuteVideo(String input, String output) {
        return VideoJni.encode("zipAndMuteVideo", input, output);
    }

    public int mixAudio(String input, String audio, String output, float audioOffsetS) {
        return VideoJni.encode("mixAudio", input, output);
    }

    public int zipAndMixAudio(String input, String audio, String output, float audioOffsetS) {
        return VideoJni.encode("zipAndMixAudio", input, output);
    }

    public int zipAndReplaceAudio(String input, String audio, String output, float audioOffsetS) {
        return VideoJni.encode("zipAndReplaceAudio", input, output);
    }

    /** Copies the picture only. */
    public int muteVideo(String input, String output) {
        // One segment over the whole file (from 0, -1 meaning to the end) with only video wanted,
        // so the output has no audio track.
        return run("muteVideo", VideoRemuxer.list(
                new VideoRemuxer.Segment(input, VideoRemuxer.TRACK_VIDEO, 0, -1, 0)), output);
    }

    /**
     * Keeps the picture of input and takes the sound from audio, starting audioOffsetS seconds
     * into it, cut to the video's length.
     */
    public int replaceAudio(String input, String audio, String output, float audioOffsetS) {
        // Seconds to microseconds; e.g. 1.5 s gives 1500000.
        long from = (long) (audioOffsetS * 1000000L);
        // Sets where the sound stops; 0 (unknown) makes the sound run to the end of the audio
        // file.
        long videoUs = VideoRemuxer.durationUs(input);
        // Both segments are in group 0, so the sound is placed at output time 0 next to the
        // picture instead of after it.
        return run("replaceAudio", VideoRemuxer.list(
                new VideoRemuxer.Segment(input, VideoRemuxer.TRACK_VIDEO, 0, -1, 0),
                new VideoRemuxer.Segment(audio, VideoRemuxer.TRACK_AUDIO, from, videoUs > 0 ? from + videoUs : -1, 0)), output);
    }

    /** Keeps lengthS seconds from startS; an empty clip fails. */
    public int splitVideo(float startS, float lengthS, String input, String output) {
        // Rejects a zero or negative length, which would put the end of the segment at or before
        // its start.
        if (lengthS <= 0) {
            VLog.e(TAG, "splitVideo: empty clip " + startS + "+" + lengthS);
            return VideoRemuxer.ERR;
        }
        long from = (long) (startS * 1000000L);
        // E.g. startS 2 and lengthS 3 give 2000000 to 5000000 µs; the remuxer starts at the key
        // frame at or before 2 s, so the clip can begin a little earlier.
        long to = from + (long) (lengthS * 1000000L);
        return run("splitVideo", VideoRemuxer.list(
                new VideoRemuxer.Segment(input, VideoRemuxer.TRACK_ALL, from, to, 0)), output);
    }

    /** Removes the range from startS to endS and joins what is left. */
    public int delVideo(float startS, float endS, String input, String output) {
        // Group 1 places the second part after the first plus a one-frame gap. E.g. startS 4 and
        // endS 10 on a 20 s file keep 0–4 s and 10–20 s, about 14 s.
        return run("delVideo", VideoRemuxer.list(
                new VideoRemuxer.Segment(input, VideoRemuxer.TRACK_ALL, 0, (long) (startS * 1000000L), 0),
                new VideoRemuxer.Segment(input, VideoRemuxer.TRACK_ALL, (long) (endS * 1000000L), -1, 1)), output);
    }

    /** Joins path2 after path1. */
    public int concatVideo(String path1, String path2, String output) {
        // path2 is group 1, so its samples start just after path1's last sample plus the join gap.
        // Its samples go into the tracks made from path1's formats when path1 has them.
        return run("concatVideo", VideoRemuxer.list(
                new VideoRemuxer.Segment(path1, VideoRemuxer.TRACK_ALL, 0, -1, 0),
                new VideoRemuxer.Segment(path2, VideoRemuxer.TRACK_ALL, 0, -1, 1)), output);
    }

    /**
     * Saves the frame at seconds as a picture of the given "WxH" size (the video's own size when
     * the string cannot be read).
     */
    public int extractImgFromVideo(String input, String output, String resolution, float seconds) {
        // Returns -5 while a stop request for a running copy job is pending.
        if (stopRequested) {
            return VideoRemuxer.STOPPED;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(input.replace("file://", ""));
            // OPTION_CLOSEST_SYNC returns the key frame nearest to the time, not the exact frame.
            Bitmap frame = retriever.getFrameAtTime((long) (seconds * 1000000L), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return VideoRemuxer.ERR;
            }
            // E.g. "1280x720" or "1280X720" gives 1280 by 720. A null, malformed or non-positive
            // size gives null, and the frame keeps its own size.
            int[] size = parseResolution(resolution);
            if (size != null && (size[0] != frame.getWidth() || size[1] != frame.getHeight())) {
                frame = Bitmap.createScaledBitmap(frame, size[0], size[1], true);
            }
            return VPlayerUtil.saveBitmapToFile(frame, output) ? VideoRemuxer.OK : VideoRemuxer.ERR;
        } catch (Exception e) {
            VLog.e(TAG, "extractImgFromVideo:" + e);
            return VideoRemuxer.ERR;
        } finally {
            // Release errors are logged and dropped so they do not replace the result already
            // returned.
            try {
                retriever.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }

    /** Duration in ms, 0 when unknown. */
    public long getDuraion(String path) {
        // Takes the retriever's duration metadata, a string in ms. If it is missing or anything
        // throws, falls back to the longest track from MediaExtractor.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path.replace("file://", ""));
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                return Long.parseLong(d);
            }
        } catch (Exception e) {
            VLog.e(TAG, "getDuraion:" + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
        // Microseconds to ms by integer division, e.g. 12345678 µs gives 12345. The result is 0
        // when the extractor fails too.
        return VideoRemuxer.durationUs(path) / 1000;
    }

    /** Asks the running job to stop; isStoppedConvert turns true once it has. */
    public void stopConvert() {
        // With no job running, the stop counts as done at once and leaves no request to cancel a
        // later job. During a job it raises the request and leaves done false until run's finally
        // records the stop.
        stoppedConvert = !isOprating;
        stopRequested = isOprating;
    }

    public boolean isStoppedConvert() {
        return stoppedConvert;
    }

    /**
     * Returns at once: stopConvert only sets flags and does not wait for the job.
     */
    public void stopAsync() {
        stopConvert();
    }

    /**
     * synchronized, so a second job waits for the first to end; stopConvert and the getters are
     * not synchronized, so they can act on the running job.
     */
    private synchronized int run(String name, java.util.List<VideoRemuxer.Segment> segments, String output) {
        isOprating = true;
        stopRequested = false;
        stoppedConvert = false;
        long begin = System.currentTimeMillis();
        try {
            int rst = VideoRemuxer.remux(segments, output, control);
            VLog.v(TAG, name + " -> " + output + " rst:" + rst + " use:" + (System.currentTimeMillis() - begin));
            return rst;
        } finally {
            // Runs even when remux throws: stoppedConvert becomes true only if a stop was pending
            // when the job ended.
            stoppedConvert = stopRequested;
            stopRequested = false;
            isOprating = false;
        }
    }

    /**
     * Lowercases the string and splits it on x, and needs exactly two parts, so "1280x720x2" or
     * "720p" give null. Non-numeric or non-positive parts also give null.
     */
    static int[] parseResolution(String resolution) {
        if (resolution == null) {
            return null;
        }
        String[] wh = resolution.toLowerCase().split("x");
        if (wh.length != 2) {
            return null;
        }
        try {
            int w = Integer.parseInt(wh[0].trim());
            int h = Integer.parseInt(wh[1].trim());
            return (w > 0 && h > 0) ? new int[]{w, h} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
