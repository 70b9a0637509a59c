/*
 * Concatenates clips by reading each one with a MediaExtractor and writing its samples straight
 * into a single MediaMuxer. The output tracks are added from the first clip only, and the muxer is
 * started before any sample is written. Every later sample is then written to the output track of
 * the same kind, video or audio. Each clip's times are shifted by a running offset so the clips
 * follow one another. Duration reading is a separate helper built on MediaMetadataRetriever.
 */
package com.bririrex.app.sdk.bz.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.bririrex.app.sdk.utils.VLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins MP4 clips of the same format into one file without re-encoding (samples are copied with
 * their times shifted by the clips before them), and reads a video's duration.
 */
public class VideoConcatUtil {
    private static final String TAG = "VideoConcatUtil";
    /**
     * Each sample is read whole into one reused buffer of this many bytes (2 MiB).
     */
    private static final int BUFFER_SIZE = 2 * 1024 * 1024;

    /**
     * Writes the clips in order into destPath. The tracks (one video, at most one audio) come
     * from the first clip; later clips must have the same kinds of track.
     *
     * @throws IOException when a clip cannot be read or the output cannot be written
     */
    public static void startConcat(ArrayList<String> inputs, String destPath) throws IOException {
        if (inputs == null || inputs.isEmpty()) {
            throw new IOException("no input");
        }
        MediaMuxer muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        Map<String, Integer> muxTracks = new HashMap<String, Integer>();
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Running start time of the current clip, in microseconds, added to every one of its
        // sample times.
        long offsetUs = 0;
        // True while the muxer has been started but not yet stopped; the finally block uses it to
        // stop the muxer only when needed.
        boolean started = false;
        try {
            for (String input : inputs) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(input);
                    // Holds one entry per extractor track, in track order, so that the index from
                    // getSampleTrackIndex can look up the kind directly. Tracks that are skipped
                    // get a null entry so the later indices stay aligned.
                    List<String> kinds = new ArrayList<String>();
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        String kind = mime != null && mime.startsWith("video/") ? "video"
                                : mime != null && mime.startsWith("audio/") ? "audio" : null;
                        // A track that is neither video nor audio is ignored, and so is a second
                        // track of a kind already seen in the same clip. As a result at most one
                        // video and one audio track per clip are copied.
                        if (kind == null || kinds.contains(kind)) {
                            kinds.add(null);
                            continue;
                        }
                        kinds.add(kind);
                        // Output tracks can only be added before muxer.start(), so only the first
                        // clip's formats are used. A kind that first appears in a later clip has
                        // no output track and its samples are skipped.
                        if (!started && !muxTracks.containsKey(kind)) {
                            muxTracks.put(kind, muxer.addTrack(format));
                        }
                    }
                    // Starts the muxer after the first clip's tracks have been added, whether or
                    // not any track was found.
                    if (!started) {
                        muxer.start();
                        started = true;
                    }
                    long clipEndUs = 0;
                    for (int i = 0; i < kinds.size(); i++) {
                        String kind = kinds.get(i);
                        // Only tracks that have an output track are selected, so the extractor
                        // returns samples of those tracks alone.
                        if (kind == null || !muxTracks.containsKey(kind)) {
                            continue;
                        }
                        extractor.selectTrack(i);
                    }
                    while (true) {
                        int track = extractor.getSampleTrackIndex();
                        if (track < 0) {
                            break;
                        }
                        info.offset = 0;
                        buffer.clear();
                        info.size = extractor.readSampleData(buffer, 0);
                        // A negative size means no more data, which ends the clip.
                        if (info.size < 0) {
                            break;
                        }
                        long timeUs = extractor.getSampleTime();
                        info.presentationTimeUs = offsetUs + timeUs;
                        // Only the sync flag is carried over, as the muxer's key-frame flag; all
                        // other extractor flags are dropped.
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(muxTracks.get(kinds.get(track)), buffer, info);
                        // Keeps the largest raw sample time of the clip. This is the last sample's
                        // start time, not the clip's end including that sample's length.
                        clipEndUs = Math.max(clipEndUs, timeUs);
                        extractor.advance();
                    }
                    // The next clip starts 33000 µs after this clip's last sample. For example,
                    // with a last sample at 5,000,000 µs and an offset of 0, the next clip's
                    // samples begin at 5,033,000 µs.
                    offsetUs += clipEndUs + 33000;
                } finally {
                    extractor.release();
                }
            }
            if (started) {
                // Cleared before stop so that if stop throws, the finally block does not try to
                // stop the muxer a second time.
                started = false;
                try {
                    muxer.stop();
                } catch (IllegalStateException e) {
                    throw new IOException("cannot finish output", e);
                }
            }
        } finally {
            try {
                // Reached with started still true only when an earlier step threw. The muxer is
                // then stopped so it can be released, and a failure here is only logged so the
                // original exception is the one that propagates.
                if (started) {
                    muxer.stop();
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            } finally {
                // Always runs, so the muxer is released on success and on every failure path.
                muxer.release();
            }
        }
    }

    /** The duration in ms, 0 when it cannot be read. */
    public static long getDuration(String path) {
        // The metadata value is the duration in milliseconds as a string. A bad path or a
        // non-numeric value ends in the catch block and gives 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return 0;
        } finally {
            try {
                // Release is wrapped on its own so that a failure while releasing cannot replace
                // the value already being returned.
                retriever.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }
}
