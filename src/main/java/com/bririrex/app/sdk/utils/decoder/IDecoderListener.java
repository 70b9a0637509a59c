package com.bririrex.app.sdk.utils.decoder;

/**
 * Events of an H.264 decoder.
 */
public interface IDecoderListener {

    /** The decoder's output picture size is known or has changed. */
    void formatChanged(VMediaVideoFormater formater);

    /** The first frame has been decoded; cache is null when the decoder renders to a surface. */
    void onDecodeFristFrame(CacheBitmap cache);

    /** Decoding ended; 0 means a normal end, anything else an error. */
    void decodeEnd(int reason);
}
