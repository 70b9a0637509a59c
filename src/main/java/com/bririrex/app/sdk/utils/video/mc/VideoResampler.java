/*
 * Describes one job on a local video through chained setters; run then takes one of two paths.
 * Compression, an overlay or audio mixing sends the job to the native encoder as the describe()
 * text plus both paths. Any other job becomes a list of VideoRemuxer segments whose samples are
 * copied into the output. stop sets a volatile flag that reaches only the copy path, through
 * Control.isStopped, because the native call receives no stop flag. Every listener callback
 * identifies the job by outUri.
 */
package com.bririrex.app.sdk.utils.video.mc;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.video.VideoRemuxer;
import com.bririrex.app.sdk.utils.video.jni.VideoJni;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaCodec-library job on a local video, reported to a VideoResamplerListener. Without
 * compression, sound mixing or an overlay the samples are copied (VideoRemuxer); those three need
 * the encoder of the native library.
 */
public class VideoResampler {
    private static final String TAG = "VideoResampler";

    public interface VideoResamplerListener {
        void onStart(Uri uri);

        void onFinish(Uri uri);

        void onError(Uri uri);

        void onInterrupt(Uri uri);

        void onProgress(Uri uri, int progress);

        void onPorgressDetail(Uri uri, int progress, long presentationTime, long maxTime);

        void onEncodeEx(Uri uri, String encodeInfo, String encodeDetail);
    }

    private final String input;
    private final String output;
    private final Uri outUri;
    private boolean compress;
    private boolean mute;
    private String audioPath;
    private boolean mixAudio;
    private long audioOffsetUs;
    private Bitmap overlay;
    /**
     * volatile so that a stop() call from another thread is seen when the remuxer polls isStopped.
     */
    private volatile boolean stopped;

    public VideoResampler(String input, String output) {
        this.input = input;
        this.output = output;
        // The output path as a file URI, built once and passed to every listener callback.
        this.outUri = Uri.parse("file://" + output);
    }

    public VideoResampler setCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public VideoResampler setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    /** Sound from another file, starting offsetUs into it; mixed into the original or replacing it. */
    public VideoResampler setAudio(String audioPath, long offsetUs, boolean mix) {
        this.audioPath = audioPath;
        this.audioOffsetUs = offsetUs;
        this.mixAudio = mix;
        return this;
    }

    public VideoResampler setOverlay(Bitmap overlay) {
        this.overlay = overlay;
        return this;
    }

    public void stop() {
        stopped = true;
    }

    /** Runs the job; 0 done (onFinish sent), -1 failed (onError sent), -5 stopped (onInterrupt sent). */
    public int run(final VideoResamplerListener listener) {
        if (listener != null) {
            listener.onStart(outUri);
        }
        int rst;
        // Only these three flags need re-encoding; muting and audio replacement are done by
        // choosing which tracks to copy.
        if (compress || overlay != null || mixAudio) {
            rst = VideoJni.encode(describe(), input, output);
        } else {
            List<VideoRemuxer.Segment> segs = new ArrayList<VideoRemuxer.Segment>();
            if (audioPath != null) {
                // The video duration limits how much audio is taken. For example, an offset of
                // 2,000,000 us and a 10,000,000 us video take the audio file from 2 s to 12 s.
                // When the duration is unknown (0 or less), the end is -1, the same end value the
                // video segment uses.
                long videoUs = VideoRemuxer.durationUs(input);
                // Only the input's video track is copied here because the sound comes from
                // audioPath; mute is not consulted on this branch.
                segs.add(new VideoRemuxer.Segment(input, VideoRemuxer.TRACK_VIDEO, 0, -1, 0));
                segs.add(new VideoRemuxer.Segment(audioPath, VideoRemuxer.TRACK_AUDIO, audioOffsetUs,
                        videoUs > 0 ? audioOffsetUs + videoUs : -1, 0));
            } else {
                // Without outside audio, mute drops the input's sound by copying only its video
                // track; otherwise every track is copied.
                segs.add(new VideoRemuxer.Segment(input, mute ? VideoRemuxer.TRACK_VIDEO : VideoRemuxer.TRACK_ALL, 0, -1, 0));
            }
            rst = VideoRemuxer.remux(segs, output, new VideoRemuxer.Control() {
                @Override
                public boolean isStopped() {
                    return stopped;
                }

                @Override
                public void onProgress(long outTimeUs, long maxTimeUs) {
                    if (listener != null && maxTimeUs > 0) {
                        // The maxTimeUs > 0 guard avoids dividing by zero. The value is capped at
                        // 99 so that 100 is sent only after the job returns OK. For example, at
                        // 7,500,000 of 10,000,000 us, the long product 750,000,000 divided by
                        // 10,000,000 gives 75.
                        int progress = (int) Math.min(99, outTimeUs * 100 / maxTimeUs);
                        listener.onProgress(outUri, progress);
                        listener.onPorgressDetail(outUri, progress, outTimeUs, maxTimeUs);
                    }
                }
            });
        }
        VLog.v(TAG, describe() + " " + input + " -> " + output + " rst:" + rst);
        if (listener != null) {
            // The native result is classified with VideoRemuxer's codes as well; any value other
            // than OK or STOPPED is reported through onError.
            if (rst == VideoRemuxer.OK) {
                listener.onProgress(outUri, 100);
                listener.onFinish(outUri);
            } else if (rst == VideoRemuxer.STOPPED) {
                listener.onInterrupt(outUri);
            } else {
                listener.onError(outUri);
            }
        }
        return rst;
    }

    private String describe() {
        // A space-separated list of the set options: compress plus mixed audio gives "compress mix
        // ", and no options give "". "replace" is written whenever audioPath is set and mix is
        // false.
        return (compress ? "compress " : "") + (mute ? "mute " : "") + (audioPath != null ? (mixAudio ? "mix " : "replace ") : "")
                + (overlay != null ? "overlay" : "");
    }
}
