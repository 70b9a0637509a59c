/*
 * Decodes image files into memory-bounded thumbnails, saves bitmaps as PNG or JPEG, and renders
 * drawables to bitmaps. getImageThumbnail makes two decode passes: bounds only, then a subsampled
 * decode sized from those bounds.
 */
package com.bririrex.app.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers.
 */
public class ImgUtils {
    private static final String TAG = "ImgUtils";

    /** A thumbnail cut to exactly width x height (centre crop); null when the file won't decode. */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        return getImageThumbnail(path, width, height, false);
    }

    /**
     * Decodes the image subsampled to about width x height. keepRatio true keeps the whole image
     * within that box; false crops it to exactly width x height. null when the file won't decode.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height, boolean keepRatio) {
        if (StringUtils.isEmpty(path) || width <= 0 || height <= 0 || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated; a file that fails to decode leaves them non-positive.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the power-of-two sample while the halved size still covers both requested sides.
        // For 4000x3000 into 200x150 it stops at 16 and decodes about 250x187, since 32 would give
        // 125 wide.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // With keepRatio the subsampled bitmap comes back unscaled, each side at least the
        // requested one unless the source was smaller.
        if (bitmap == null || keepRatio) {
            return bitmap;
        }
        // Centre-crops and scales to exactly width x height, and the recycle flag frees the
        // intermediate decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        if (src == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
    }

    /** Writes PNG for a .png path, otherwise JPEG (quality 90); false on failure. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Lower-casing uses the default locale. Any name not ending in .png gets JPEG, and PNG
        // ignores the quality 90.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, 90, out);
            out.flush();
            return ok;
        } catch (Exception e) {
            VLog.e(TAG, "save bitmap to " + path, e);
            return false;
        } finally {
            IoUtils.closeSilently(out);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable hands back its own bitmap, so recycling the result affects the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is clamped to at least 1
        // pixel; setBounds below changes the drawable's own bounds.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
