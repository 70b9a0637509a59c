package com.bririrex.app.sdk.utils.decoder;

import android.graphics.Bitmap;

/**
 * A decoded frame kept as a Bitmap, with the time it was taken.
 */
public class CacheBitmap {
    public Bitmap bitmap;
    /** System time in ms when the frame was decoded. */
    public long timeStamp;

    public CacheBitmap(Bitmap bitmap, long timeStamp) {
        this.bitmap = bitmap;
        this.timeStamp = timeStamp;
    }
}
