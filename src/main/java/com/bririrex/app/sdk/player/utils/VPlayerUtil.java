package com.bririrex.app.sdk.player.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.VLog;

public class VPlayerUtil {
    private static final String TAG = "VPlayerUtil";

    /**
     * Writes the bitmap to filePath, as PNG when the name ends with .png and as JPEG otherwise.
     * Missing parent folders are created.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        return ImgUtils.saveBitmapToFile(bitmap, filePath);
    }

    /**
     * Whether the platform can decode a frame of the local video, used to decide if the platform
     * player can play it.
     */
    public static boolean isVideoThumbnailGet(String path) {
        if (path == null) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path.replace("file://", ""));
            return retriever.getFrameAtTime() != null;
        } catch (Exception e) {
            VLog.e(TAG, "isVideoThumbnailGet:" + e);
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }
}
