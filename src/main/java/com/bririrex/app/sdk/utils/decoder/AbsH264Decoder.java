package com.bririrex.app.sdk.utils.decoder;

import android.view.Surface;

/**
 * Base of the H.264 decoders: takes Annex-B NAL units through decodeFrame and reports through an
 * IDecoderListener.
 */
public abstract class AbsH264Decoder {
    protected volatile boolean isInited = false;
    protected volatile boolean isFirstFrameDecoded = false;
    protected IDecoderListener mDecodeListener;

    public AbsH264Decoder() {
    }

    public void setDecodeListener(IDecoderListener listener) {
        this.mDecodeListener = listener;
    }

    public boolean isInited() {
        return isInited;
    }

    public abstract void init();

    /** Binds the output surface and starts the decoder. */
    public abstract void setSurface(Surface surface);

    /**
     * Decodes the bytes of outData from offset up to (not including) the end index len. reqLen is
     * the length the sender announced.
     */
    public abstract void decodeFrame(int reqLen, byte[] outData, int offset, int len);

    /** Ends decoding, releases the decoder and tells the listener. */
    public abstract void decodeEnd(int errorCode);

    public abstract CacheBitmap getShowCacheBitmap();

    public abstract boolean isHwDecode();

    /** Releases the decoder; after this setSurface may start it again. */
    public void destory() {
        isInited = false;
        isFirstFrameDecoded = false;
    }
}
