package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.utils.decoder.CacheBitmap;

/**
 * Told by LiveVideoService about the live video and the camera's playback list.
 */
public interface ILiveStateListener {

    /** What the camera is streaming; sent with message 851970 on every live/playback switch. */
    enum PLAYBACK_STATUS {
        live, playback
    }

    /** what 0: the playback list of the camera (arg) was reloaded. */
    void playbackListUpdate(int what, Object arg);

    void liveVideoStarted(int what, int arg);

    void liveVideoEnd(int what, int arg);

    void recFrameData(int what, CacheBitmap frame);
}
