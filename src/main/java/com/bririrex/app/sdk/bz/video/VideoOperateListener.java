package com.bririrex.app.sdk.bz.video;

/**
 * Progress of a video job of VideoOperateService (transcode, zip, cover, thumbnails, concat).
 * filePath is the job's key, usually its output file. The service polls interrupt() between
 * steps; a listener that wants to stop its job returns true there.
 */
public abstract class VideoOperateListener {

    public abstract void onStart(String filePath);

    public abstract void onError(String filePath);

    public abstract void onFinish(String filePath);

    public abstract void onInterrupt(String filePath);

    /** progress in percent; data is what the step made (a bitmap, a path, a list), or null. */
    public abstract void onProgressChanged(String filePath, int progress, Object data);

    public abstract void onProgressChagnedDetail(String filePath, int progress, long current, long total, Object data);

    /** The encoder reported something out of the ordinary (info and detail as it gave them). */
    public abstract void onEncodeEx(String filePath, String info, String detail);

    /** True asks the service to stop this job; jobs run to the end by default. */
    public boolean interrupt() {
        return false;
    }
}
