/*
 * Reads the format of the first track whose mime starts with "video/" in a local file, and derives
 * width, height, duration, mime type and decoder support from it. Each public method opens the
 * file again through videoFormat, which releases its extractor before returning, so repeated calls
 * re-read the file. An unreadable file, a null path, a file with no video track or a missing key
 * gives 0, or null for the mime, or false for isSupport.
 */
package com.bririrex.app.sdk.utils.video.mc;

import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.bririrex.app.sdk.utils.VLog;

/**
 * Reads a local video's first video track with MediaExtractor.
 */
public class MediaHelper {
    private static final String TAG = "MediaHelper";

    /**
     * Width in pixels taken from the video track's format.
     */
    public static int GetWidth(Uri uri) {
        MediaFormat f = videoFormat(uri.getPath());
        return f != null && f.containsKey(MediaFormat.KEY_WIDTH) ? f.getInteger(MediaFormat.KEY_WIDTH) : 0;
    }

    public static int GetHeight(Uri uri) {
        MediaFormat f = videoFormat(uri.getPath());
        return f != null && f.containsKey(MediaFormat.KEY_HEIGHT) ? f.getInteger(MediaFormat.KEY_HEIGHT) : 0;
    }

    /** Duration in ms, 0 when unknown. */
    public static long GetDuration(Uri uri) {
        MediaFormat f = videoFormat(uri.getPath());
        // KEY_DURATION is in microseconds, so it is divided by 1000, truncating: 5,000,000 us
        // gives 5000 ms and 1,999 us gives 1 ms.
        return f != null && f.containsKey(MediaFormat.KEY_DURATION) ? f.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
    }

    /** Mime type of the video track, e.g. "video/avc" or "video/hevc"; null when there is none. */
    public static String GetFrameMine(Uri uri) {
        MediaFormat f = videoFormat(uri.getPath());
        return f != null ? f.getString(MediaFormat.KEY_MIME) : null;
    }

    /** Whether the file has a video track that a MediaCodec decoder of this phone can decode. */
    public static boolean isSupport(String path) {
        MediaFormat f = videoFormat(path);
        // Without both dimensions no probe format can be built, so the file counts as unsupported.
        if (f == null || !f.containsKey(MediaFormat.KEY_WIDTH) || !f.containsKey(MediaFormat.KEY_HEIGHT)) {
            return false;
        }
        try {
            // The probe carries only mime, width and height, so the decoder lookup does not
            // consider the track's other keys, such as profile or level.
            MediaFormat probe = MediaFormat.createVideoFormat(f.getString(MediaFormat.KEY_MIME),
                    f.getInteger(MediaFormat.KEY_WIDTH), f.getInteger(MediaFormat.KEY_HEIGHT));
            // findDecoderForFormat returns null when no regular (non-tunneled, non-secure) decoder
            // accepts the probe, and that reads as unsupported.
            return new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(probe) != null;
        } catch (Exception e) {
            VLog.e(TAG, "isSupport:" + e);
            // An exception while building the probe or listing codecs is logged and also reads as
            // unsupported.
            return false;
        }
    }

    /**
     * Returns the first video track's format, or null when the path is null, no track is video, or
     * opening the source throws.
     */
    static MediaFormat videoFormat(String path) {
        if (path == null) {
            return null;
        }
        MediaExtractor ex = new MediaExtractor();
        try {
            ex.setDataSource(path.replace("file://", ""));
            for (int i = 0; i < ex.getTrackCount(); i++) {
                MediaFormat f = ex.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return f;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "read " + path + ":" + e);
        } finally {
            // The finally block releases the extractor on every path, including the early return
            // from inside the loop.
            ex.release();
        }
        return null;
    }
}
