package com.bririrex.app.ui.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存
 */
public class VCacheUtil {

    /**
     * Never null, so a caller that runs before init still finds a cache to release.
     */
    public static BitmapCache cacheBitmap = new BitmapCache();

    /**
     * 启动时重建缓存
     */
    public static void init() {
        cacheBitmap = new BitmapCache();
    }

    /**
     * Holds bitmaps by key up to an eighth of the VM's memory, counted in kilobytes.
     */
    public static class BitmapCache extends LruCache<String, Bitmap> {

        BitmapCache() {
            super((int) Math.max(1, Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount() / 1024);
        }

        /**
         * 内存不足时清空缓存
         */
        public void releaseImgCache() {
            evictAll();
        }
    }
}
