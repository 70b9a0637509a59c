package com.bririrex.app.sdk.bz.albummgr.mode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A photo of the album. attachVideoUrl links the photo to the video it was taken from,
 * attachImgUrl to the partner photo of a dual-camera pair.
 */
public class VImage extends VBaseFile {
    private static final String TAG = "VImage";
    private static final int THUMB_SIZE = 256;

    public String attachVideoUrl;
    public String attachImgUrl;

    public VImage() {
    }

    public VImage(String name, Device dev) {
        super(name, dev, 0);
    }

    /** file:// url of a local photo, as image loaders take it. */
    public static String makeImgLoaderUrl(String path) {
        return android.net.Uri.fromFile(new File(path)).toString();
    }

    @Override
    public boolean isVideoFile() {
        return false;
    }

    /**
     * Makes sure the cached thumbnail of the downloaded photo exists, decoding the photo at a
     * reduced size when it does not.
     */
    public void updateThumbAndMeta() {
        updateCacheImgUrl();
        if (localUrl == null || cacheImgUrl == null || cacheImgUrl.isEmpty()) {
            return;
        }
        File src = new File(localUrl);
        File thumb = new File(cacheImgUrl);
        if (!src.exists() || thumb.exists()) {
            return;
        }
        if (fileSize <= 0) {
            fileSize = src.length();
        }
        FileOutputStream out = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localUrl, opts);
            int longest = Math.max(opts.outWidth, opts.outHeight);
            int sample = 1;
            while (longest / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(localUrl, opts);
            if (bitmap == null) {
                return;
            }
            File dir = thumb.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            bitmap.recycle();
        } catch (Exception e) {
            VLog.e(TAG, "updateThumbAndMeta " + localUrl + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
