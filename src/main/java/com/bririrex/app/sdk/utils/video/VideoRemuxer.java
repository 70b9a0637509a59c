/*
 * Builds one MP4 from an ordered list of segments by copying their compressed samples. remux
 * checks the inputs and scans every segment once, to choose the output track formats and to sum an
 * expected length for progress. It then copies each segment's video and then its audio through
 * copyTrack, shifting sample times by a per-group offset. Neighbouring segments in the same group
 * start at the same output time, and each new group starts after the latest sample written so far
 * plus a small gap. A stop or any failure deletes the partial output.
 */
package com.bririrex.app.sdk.utils.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the compressed samples of one or more video files into a new MP4 with MediaExtractor and
 * MediaMuxer, without re-encoding: cutting, joining, dropping the sound or taking it from another
 * file. Cuts start at the key frame at or before the start time.
 */
public class VideoRemuxer {
    private static final String TAG = "VideoRemuxer";
    /**
     * Values for Segment.tracks. TRACK_VIDEO and TRACK_AUDIO are also the kinds kindOf returns,
     * and TRACK_ALL matches both.
     */
    public static final int TRACK_ALL = 0;
    public static final int TRACK_VIDEO = 1;
    public static final int TRACK_AUDIO = 2;
    /** Gap left between joined parts, about one frame. */
    private static final long JOIN_GAP_US = 33000;
    /**
     * Sample buffer size when a track states no maximum input size.
     */
    private static final int DEFAULT_BUFFER = 2 * 1024 * 1024;

    /** A piece of input: which tracks of which file, from fromUs to toUs (-1: to the end). */
    public static class Segment {
        final String path;
        final int tracks;
        final long fromUs;
        final long toUs;
        /** Segments with the same group start at the same output time (e.g. video and its new sound). */
        final int group;

        public Segment(String path, int tracks, long fromUs, long toUs, int group) {
            this.path = path;
            this.tracks = tracks;
            // Negative starts are raised to 0; toUs is kept as given, and any negative end means
            // the end of the file.
            this.fromUs = Math.max(0, fromUs);
            this.toUs = toUs;
            this.group = group;
        }
    }

    /**
     * isStopped is polled before each sample is read; onProgress gets the latest output time and
     * the expected total after each sample is written.
     */
    public interface Control {
        boolean isStopped();

        void onProgress(long outTimeUs, long maxTimeUs);
    }

    /** Result codes: 0 done, -1 failed, -5 stopped. */
    public static final int OK = 0;
    public static final int ERR = -1;
    public static final int STOPPED = -5;

    public static int remux(List<Segment> segments, String outPath, Control control) {
        // A null or empty list or a null output path fails before any file is opened.
        if (segments == null || segments.isEmpty() || outPath == null) {
            return ERR;
        }
        for (Segment seg : segments) {
            // Every input must exist before the output is created, so a missing file leaves no
            // partial output.
            if (seg.path == null || !new File(seg.path.replace("file://", "")).exists()) {
                VLog.e(TAG, "input missing:" + (seg.path));
                return ERR;
            }
        }
        File out = new File(outPath);
        if (out.getParentFile() != null && !out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            // Output tracks: the first video and the first audio format found.
            MediaFormat videoFormat = null;
            MediaFormat audioFormat = null;
            // Expected output length, for progress: the longest wanted track of each group.
            long maxUs = 0;
            // groupMax is added to maxUs when the group changes, and once more after the loop.
            // Only neighbouring segments are compared, so a group counts as one only where its
            // segments are adjacent. E.g. delVideo's 0–4 s and 10–20 s parts give 4 + 10 = 14 s.
            long groupMax = 0;
            int scanGroup = Integer.MIN_VALUE;
            for (Segment seg : segments) {
                if (seg.group != scanGroup) {
                    maxUs += groupMax;
                    groupMax = 0;
                    scanGroup = seg.group;
                }
                MediaExtractor ex = open(seg.path);
                try {
                    for (int i = 0; i < ex.getTrackCount(); i++) {
                        MediaFormat f = ex.getTrackFormat(i);
                        int kind = kindOf(f);
                        if (!wanted(seg.tracks, kind)) {
                            continue;
                        }
                        // Only the first video format and the first audio format are kept; samples
                        // from later segments are written into these tracks.
                        if (kind == TRACK_VIDEO && videoFormat == null) {
                            videoFormat = f;
                        } else if (kind == TRACK_AUDIO && audioFormat == null) {
                            audioFormat = f;
                        }
                        if (f.containsKey(MediaFormat.KEY_DURATION)) {
                            long d = f.getLong(MediaFormat.KEY_DURATION);
                            // The track's length within the segment; e.g. a 20 s track with fromUs
                            // at 10 s and no end gives 10 s.
                            long end = seg.toUs >= 0 ? Math.min(seg.toUs, d) : d;
                            groupMax = Math.max(groupMax, end - seg.fromUs);
                        }
                    }
                } finally {
                    ex.release();
                }
            }
            maxUs += groupMax;
            // Fails before the muxer is created, so no output file is made.
            if (videoFormat == null && audioFormat == null) {
                VLog.e(TAG, "no track to copy");
                return ERR;
            }
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Tracks are added before start(); -1 marks a kind the output lacks, and copying skips
            // that kind.
            int outVideo = videoFormat != null ? muxer.addTrack(videoFormat) : -1;
            int outAudio = audioFormat != null ? muxer.addTrack(audioFormat) : -1;
            muxer.start();

            long offsetUs = 0;
            long groupEndUs = 0;
            int lastGroup = Integer.MIN_VALUE;
            for (Segment seg : segments) {
                if (seg.group != lastGroup) {
                    // The first group starts at 0; each later group starts one gap after the
                    // latest output time so far, e.g. a part ending at 4000000 µs puts the next
                    // one at 4033000 µs.
                    offsetUs = lastGroup == Integer.MIN_VALUE ? 0 : groupEndUs + JOIN_GAP_US;
                    lastGroup = seg.group;
                }
                // Shared by both passes of this segment: the video pass stores where it really
                // starts, and the audio pass cuts from that time so sound and picture stay in
                // step.
                long[] cutStart = new long[]{-1};
                // Video first, so its key frame fixes where the sound of this part starts.
                for (int pass = 0; pass < 2; pass++) {
                    int kind = pass == 0 ? TRACK_VIDEO : TRACK_AUDIO;
                    int outTrack = kind == TRACK_VIDEO ? outVideo : outAudio;
                    if (outTrack < 0 || !wanted(seg.tracks, kind)) {
                        continue;
                    }
                    long end = copyTrack(seg, kind, outTrack, muxer, offsetUs, cutStart, control, maxUs);
                    // Returning here still runs finally, which stops the muxer and deletes the
                    // output.
                    if (end == STOPPED) {
                        return STOPPED;
                    }
                    // The maximum is kept across groups as well, so a later group never starts
                    // before an earlier one ends.
                    groupEndUs = Math.max(groupEndUs, end);
                }
            }
            ok = true;
        } catch (Exception e) {
            VLog.e(TAG, "remux failed:" + e);
        } finally {
            if (muxer != null) {
                try {
                    // Also when !ok, else release() stops a started muxer itself and can throw.
                    muxer.stop();
                } catch (Exception e) {
                    VLog.e(TAG, "muxer stop failed:" + e);
                    // An output the muxer could not finish counts as failed and is deleted below.
                    ok = false;
                } finally {
                    muxer.release();
                }
            }
            if (!ok) {
                out.delete();
            }
        }
        return ok ? OK : ERR;
    }

    /** Copies one kind of track of a segment; returns the last output time, or STOPPED. */
    private static long copyTrack(Segment seg, int kind, int outTrack, MediaMuxer muxer, long offsetUs,
                                  long[] cutStart, Control control, long maxUs) throws Exception {
        MediaExtractor ex = open(seg.path);
        // Starts at the segment's offset, so a file without this kind of track does not move the
        // group's end.
        long lastOut = offsetUs;
        try {
            int track = -1;
            // Uses the first track of the requested kind in the file.
            for (int i = 0; i < ex.getTrackCount(); i++) {
                if (kindOf(ex.getTrackFormat(i)) == kind) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                return lastOut;
            }
            MediaFormat format = ex.getTrackFormat(track);
            // At least 64 KB even when the file states a smaller maximum.
            int bufSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? Math.max(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), 64 * 1024) : DEFAULT_BUFFER;
            ByteBuffer buffer = ByteBuffer.allocate(bufSize);
            ex.selectTrack(track);
            // In the audio pass after a video pass, the cut starts at the video's real start
            // instead of fromUs.
            long from = cutStart[0] >= 0 ? cutStart[0] : seg.fromUs;
            if (from > 0) {
                // Copied video must begin on a key frame, so it seeks back to the one at or before
                // from; audio seeks to the nearest sync sample, and samples before from are
                // dropped below.
                ex.seekTo(from, kind == TRACK_VIDEO ? MediaExtractor.SEEK_TO_PREVIOUS_SYNC : MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean first = true;
            while (true) {
                if (control != null && control.isStopped()) {
                    return STOPPED;
                }
                buffer.clear();
                int size = ex.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long time = ex.getSampleTime();
                // A sample exactly at toUs is still copied.
                if (seg.toUs >= 0 && time > seg.toUs) {
                    break;
                }
                if (first) {
                    first = false;
                    if (kind == TRACK_VIDEO && cutStart[0] < 0) {
                        // The part starts at the key frame the seek landed on.
                        cutStart[0] = Math.min(time, seg.fromUs);
                        from = cutStart[0];
                    }
                }
                // Drops samples earlier than the cut start, such as audio read from before the
                // video's start.
                if (time < from) {
                    ex.advance();
                    continue;
                }
                // Only the key-frame flag is carried over from the extractor.
                int flags = (ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                // Output time is the group offset plus the time since the cut; e.g. offset 4033000
                // and a sample 500000 after the cut give 4533000 µs.
                info.set(0, size, offsetUs + (time - from), flags);
                buffer.position(0);
                buffer.limit(size);
                muxer.writeSampleData(outTrack, buffer, info);
                lastOut = Math.max(lastOut, info.presentationTimeUs);
                if (control != null) {
                    control.onProgress(lastOut, maxUs);
                }
                // advance() returns false when there are no more samples.
                if (!ex.advance()) {
                    break;
                }
            }
        } finally {
            ex.release();
        }
        return lastOut;
    }

    /**
     * If the file cannot be opened, the extractor is released before the error is rethrown, so
     * callers release only extractors they get back.
     */
    static MediaExtractor open(String path) throws Exception {
        MediaExtractor ex = new MediaExtractor();
        try {
            ex.setDataSource(path.replace("file://", ""));
        } catch (Exception e) {
            ex.release();
            throw e;
        }
        return ex;
    }

    static int kindOf(MediaFormat f) {
        String mime = f.getString(MediaFormat.KEY_MIME);
        if (mime == null) {
            return -1;
        }
        if (mime.startsWith("video/")) {
            return TRACK_VIDEO;
        }
        if (mime.startsWith("audio/")) {
            return TRACK_AUDIO;
        }
        return -1;
    }

    private static boolean wanted(int tracks, int kind) {
        // Kinds of -1 (another or unknown mime) are never copied.
        return kind > 0 && (tracks == TRACK_ALL || tracks == kind);
    }

    /** Duration of a file's longest track in microseconds, 0 when unknown. */
    public static long durationUs(String path) {
        MediaExtractor ex = null;
        try {
            ex = open(path);
            long max = 0;
            for (int i = 0; i < ex.getTrackCount(); i++) {
                MediaFormat f = ex.getTrackFormat(i);
                if (f.containsKey(MediaFormat.KEY_DURATION)) {
                    max = Math.max(max, f.getLong(MediaFormat.KEY_DURATION));
                }
            }
            return max;
        } catch (Exception e) {
            VLog.e(TAG, "durationUs:" + e);
            return 0;
        } finally {
            if (ex != null) {
                ex.release();
            }
        }
    }

    /**
     * Returns a new list in the given order; that order sets the copy order and how groups meet.
     */
    static List<Segment> list(Segment... segs) {
        List<Segment> l = new ArrayList<Segment>();
        for (Segment s : segs) {
            l.add(s);
        }
        return l;
    }
}
