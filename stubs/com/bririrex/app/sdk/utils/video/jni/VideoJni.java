// Stand-in for the native video library (an ffmpeg/MediaCodec encoder build loaded as a .so) that
// VideoLib and VideoMcLib hand their re-encoding jobs to: compressing, audio mixing and drawing an
// overlay onto the picture. That library is not in this tree, so every call logs that and returns
// NOT_AVAILABLE; the jobs that only copy samples (cut, join, mute, replace audio) do not come here.
package com.bririrex.app.sdk.utils.video.jni;

import android.util.Log;

public class VideoJni {
    public static final int NOT_AVAILABLE = -1;

    public static int encode(String operation, String input, String output) {
        Log.w("VideoJni", "native video library not available, cannot " + operation + ": " + input + " -> " + output);
        return NOT_AVAILABLE;
    }
}
