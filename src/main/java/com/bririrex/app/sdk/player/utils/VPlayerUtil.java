package com.bririrex.app.sdk.player.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VPlayerUtil {
    private static final String TAG = "VPlayerUtil";

    /**
     * Writes the bitmap to filePath, as PNG when the name ends with .png and as JPEG otherwise.
     * Missing parent folders are created.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        if (bitmap == null || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, 90, out);
            out.flush();
            return ok && file.exists();
        } catch (IOException e) {
            VLog.e(TAG, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    VLog.e(TAG, e);
                }
            }
        }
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
