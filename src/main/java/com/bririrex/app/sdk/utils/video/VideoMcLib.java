package com.bririrex.app.sdk.utils.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.video.mc.VideoResampler;

import java.util.ArrayList;
import java.util.List;

/**
 * The MediaCodec-based video library: runs each job as a VideoResampler (results 0 done, -1
 * failed, -5 stopped; the listener gets onFinish/onError/onInterrupt before the call returns) and
 * takes frames with MediaMetadataRetriever. Times: long ms for the zip variants, seconds (float)
 * for replaceAudio, microseconds for getImgFromVideo.
 */
public class VideoMcLib {
    private static final String TAG = "VideoMcLib";
    private static final VideoMcLib INSTANCE = new VideoMcLib();
    /** Size of the strip thumbnails. */
    private static final int THUMB_WIDTH = 96;
    /**
     * With THUMB_WIDTH this is a 16:9 size; createScaledBitmap stretches frames of any other shape
     * to fit it.
     */
    private static final int THUMB_HEIGHT = 54;

    /**
     * Set by setAddOverlayBitmap, read by jobs started with addOverlay, and cleared by stop.
     */
    private volatile Bitmap overlayBitmap;
    /**
     * The job in progress, so stopAsync on another thread can reach it; null between jobs.
     */
    private volatile VideoResampler current;
    /**
     * Set by stopAsync and reset when each extractImgsFromVideo starts; the frame loop checks it
     * before every frame.
     */
    private volatile boolean stopExtract;

    public interface OnExtractImgListener {
        void onExtractImg(Bitmap bitmap);
    }

    public static VideoMcLib getInstance() {
        return INSTANCE;
    }

    public void setAddOverlayBitmap(Bitmap bitmap) {
        this.overlayBitmap = bitmap;
    }

    public int zipVideo(String input, String output, boolean addOverlay, VideoResampler.VideoResamplerListener l) {
        return run(new VideoResampler(input, output).setCompress(true), addOverlay, l);
    }

    /** Re-encodes the video (e.g. H.265 to H.264) at its own quality. */
    public int transcodingVideoInner(String input, String output, VideoResampler.VideoResamplerListener l) {
        // Same settings as zipVideo, but never with the overlay.
        return run(new VideoResampler(input, output).setCompress(true), false, l);
    }

    public int muteVideo(String input, String output, boolean addOverlay, VideoResampler.VideoResamplerListener l) {
        return run(new VideoResampler(input, output).setMute(true), addOverlay, l);
    }

    public int zipAndMuteVideo(String input, String output, boolean addOverlay, VideoResampler.VideoResamplerListener l) {
        return run(new VideoResampler(input, output).setCompress(true).setMute(true), addOverlay, l);
    }

    public int zipAndMixAudio(String input, String audio, String output, long audioOffsetMs, boolean addOverlay,
                              VideoResampler.VideoResamplerListener l) {
        // Milliseconds to microseconds, e.g. 1500 ms gives 1500000. This call passes true as the
        // last argument; the replace variants pass false.
        return run(new VideoResampler(input, output).setCompress(true).setAudio(audio, audioOffsetMs * 1000L, true), addOverlay, l);
    }

    public int replaceAudio(String input, String audio, String output, float audioOffsetS, boolean addOverlay,
                            VideoResampler.VideoResamplerListener l) {
        // The offset here is float seconds, e.g. 0.5 s gives 500000 µs, while the zip variants
        // take long milliseconds.
        return run(new VideoResampler(input, output).setAudio(audio, (long) (audioOffsetS * 1000000L), false), addOverlay, l);
    }

    public int zipAndReplaceAudio(String input, String audio, String output, long audioOffsetMs, boolean addOverlay,
                                  VideoResampler.VideoResamplerListener l) {
        return run(new VideoResampler(input, output).setCompress(true).setAudio(audio, audioOffsetMs * 1000L, false), addOverlay, l);
    }

    /** Keeps the quality: a copy, or with the overlay drawn on. */
    public int keepVideo(String input, String output, boolean addOverlay, VideoResampler.VideoResamplerListener l) {
        return run(new VideoResampler(input, output), addOverlay, l);
    }

    /**
     * synchronized, so jobs from several threads run one after another; stopAsync is not
     * synchronized, so it can still reach the running job.
     */
    private synchronized int run(VideoResampler job, boolean addOverlay, VideoResampler.VideoResamplerListener l) {
        if (addOverlay) {
            // Returns -1 before any job starts, so the listener is never called in this case.
            if (overlayBitmap == null) {
                VLog.e(TAG, "overlay asked for but no overlay bitmap set");
                return -1;
            }
            job.setOverlay(overlayBitmap);
        }
        // Set before running so stopAsync can reach the job; finally clears it even if run throws.
        current = job;
        try {
            return job.run(l);
        } finally {
            current = null;
        }
    }

    /** Stops the running job and drops the overlay bitmap. */
    public void stop() {
        stopAsync();
        // Dropped after the stop request, so a later job with addOverlay returns -1 until a new
        // bitmap is set.
        overlayBitmap = null;
    }

    public void stopAsync() {
        // Ends a frame loop in progress too.
        stopExtract = true;
        // Read once into a local, so the null check and the stop call see the same job even if run
        // clears current meanwhile.
        VideoResampler job = current;
        if (job != null) {
            job.stop();
        }
    }

    /**
     * Takes a frame every rateS seconds over the whole video, as 96x54 thumbnails when scaled,
     * handing each to the listener as it comes.
     */
    public List<Bitmap> extractImgsFromVideo(float rateS, String path, boolean scaled, OnExtractImgListener l) {
        List<Bitmap> list = new ArrayList<Bitmap>();
        stopExtract = false;
        // A zero or negative rate falls back to one second; e.g. rateS 0.5 gives a step of 500000
        // µs.
        long stepUs = (long) ((rateS > 0 ? rateS : 1f) * 1000000L);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path.replace("file://", ""));
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is in ms and is turned into µs; missing metadata gives 0, so no frames
            // are taken.
            long durationUs = d != null ? Long.parseLong(d) * 1000L : 0;
            // Times 0, step, 2·step and so on while below the duration; e.g. a 10 s video at 2 s
            // gives frames at 0, 2, 4, 6 and 8 s. A stop ends the loop, and the frames taken so
            // far are still returned.
            for (long t = 0; t < durationUs && !stopExtract; t += stepUs) {
                Bitmap frame = retriever.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // A frame that cannot be decoded is skipped, so the list can have fewer entries
                // than steps.
                if (frame == null) {
                    continue;
                }
                if (scaled) {
                    frame = Bitmap.createScaledBitmap(frame, THUMB_WIDTH, THUMB_HEIGHT, true);
                }
                list.add(frame);
                // Each frame goes to the listener as soon as it is taken, before the loop ends.
                if (l != null) {
                    l.onExtractImg(frame);
                }
            }
        } catch (Exception e) {
            // An error ends the loop, and the frames already collected are still returned.
            VLog.e(TAG, "extractImgsFromVideo:" + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
        return list;
    }

    /** The frame at seconds, or null. */
    public Bitmap extractImgFromVideo(String path, float seconds) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path.replace("file://", ""));
            // The finally still releases the retriever after the frame is taken.
            return retriever.getFrameAtTime((long) (seconds * 1000000L), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            VLog.e(TAG, "extractImgFromVideo:" + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }

    /**
     * Saves the frame at timeUs to dest. 0 done, -1 the file could not be opened or saved, -3 the
     * file opened but no frame could be decoded.
     */
    public static int getImgFromVideo(String src, String dest, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Opening and decoding are caught separately so the two failures give different codes.
            try {
                retriever.setDataSource(src.replace("file://", ""));
            } catch (Exception e) {
                VLog.e(TAG, "getImgFromVideo open:" + e);
                return -1;
            }
            Bitmap frame;
            try {
                frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                VLog.e(TAG, "getImgFromVideo decode:" + e);
                frame = null;
            }
            if (frame == null) {
                return -3;
            }
            return VPlayerUtil.saveBitmapToFile(frame, dest) ? 0 : -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }
}
