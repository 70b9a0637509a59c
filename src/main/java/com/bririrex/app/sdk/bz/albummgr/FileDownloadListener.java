package com.bririrex.app.sdk.bz.albummgr;

import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;

/**
 * Progress of a camera file download (DownloadHandler), as relayed by DownloadMgr to the screens.
 */
public interface FileDownloadListener {

    void onStart(FileLoadInfo info);

    void onDownloadSizeChanged(FileLoadInfo info);

    void onFinish(FileLoadInfo info);

    void onCanceled(FileLoadInfo info);

    void onDownError(FileLoadInfo info);
}
