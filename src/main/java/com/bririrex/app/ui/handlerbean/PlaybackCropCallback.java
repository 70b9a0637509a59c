package com.bririrex.app.ui.handlerbean;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;

/**
 * Steps of a playback clip cut made by a PlaybackCropHandler.
 */
public interface PlaybackCropCallback {

    void onCreate(PlaybackCropHandler handler);

    void onStart(boolean started, PlaybackCropHandler handler);

    /** The clip so far: start on the time line and duration in ms. */
    void onDurationCheck(PlaybackCropHandler handler, long start, long duration);

    /** The cut ended, by the user or automatically (byUser false). */
    void onFinish(PlaybackCropHandler handler, boolean byUser);

    void onCancel(PlaybackCropHandler handler);

    /** The saved clip in the album, or null when saving failed. Called on the saving thread. */
    void onSaveResult(PlaybackCropHandler handler, VVideo video);
}
