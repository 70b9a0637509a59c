package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * What a camera can do, as it reports it: Wi-Fi mode, small (thumbnail) stream, network type and
 * mode, and the stream the live view uses now.
 */
public class DeviceCap {
    /** 0 unknown, 1 2.4 GHz, 2 5 GHz, 3 both. */
    public int wifiMode;
    public boolean isSuportSmallStream;
    /** The camera makes thumbnails of its recordings. */
    public boolean isSupportThumb;
    public int networkType;
    public int networkMode;
    /** 0 main stream, 1 small stream. */
    public int curStreamType;

    @Override
    public String toString() {
        return "DeviceCap [wifiMode=" + wifiMode + ", isSuportSmallStream=" + isSuportSmallStream
                + ", networkType=" + networkType + ", networkMode=" + networkMode
                + ", curStreamType=" + curStreamType + "]";
    }
}
