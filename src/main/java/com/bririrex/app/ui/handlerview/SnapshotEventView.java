/*
 * An album list display for snapshots that reacts to local-resource and live-playback messages.
 * init registers two messages with the local resource manager and one with the live manager, then
 * delegates to the parent init and sets the empty-state image and text. msgArrival reloads on one
 * message, prunes removed files from the cached image and video lists on another, and records a
 * playback flag in VParams on the third. onDestroy unregisters from both managers.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.sharedata.VParams;

import java.util.Collection;
import java.util.List;

/**
 * 快照
 */
public class SnapshotEventView extends AlbumListDisplay{
    public SnapshotEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapshotEventView(Context context) {
        super(context);
    }

    public SnapshotEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Intent parentIntent) {
        // Registration comes before super.init, so this view is already an observer for the whole
        // of the parent's initialization.
        AppLib.getInstance().localResMgr.register(197892, this);
        AppLib.getInstance().localResMgr.register(197894, this);
        AppLib.getInstance().liveMgr.register(851970, this);
        super.init(parentIntent);
        setEmptyImage(R.drawable.youmera_photo_empty);
        setEmptyText( getContext().getResources().getString(R.string.no_photo_file_yet));
    }

    @Override
    public boolean msgArrival(int what, Object arg) {
        switch (what){
            case 197892:
            {
                initData(false);
            }break;
            // arg is treated as the collection of files to drop. Matching entries are removed from
            // the cached image and video lists under key 1. A reload happens only if at least one
            // of those lists was non-empty, even when removeAll matched nothing.
            case 197894:{
                boolean refresh = false;
                if (arg != null) {
                    Collection<VBaseFile> fileList = (Collection<VBaseFile>) arg;
                    if (!fileList.isEmpty()) {
                        List<VBaseFile> localFolderFiles = downloadedImages.get(1);
                        if (localFolderFiles != null && !localFolderFiles.isEmpty()) {
                            localFolderFiles.removeAll(fileList);
                            refresh = true;
                        }
                        List<VBaseFile> folderFiles = downloadedVideos.get(1);
                        if (folderFiles != null && !folderFiles.isEmpty()) {
                            folderFiles.removeAll(fileList);
                            refresh = true;
                        }
                        if (refresh) {
                            initData(false);
                        }
                    }
                }
            }break;
            case 851970: {
                //取消下载逻辑
                boolean cancelPlayback =  ((ILiveStateListener.PLAYBACK_STATUS)arg ) == ILiveStateListener.PLAYBACK_STATUS.playback? true : false;
                VParams.putParam("non_toast_cancel_download_tagboolean", cancelPlayback );
            }
            break;
        }
        // It returns false for every message, whether handled or not.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().localResMgr.unRegister(this);
        // The live manager is unregistered for its single message code, while the local resource
        // manager drops this observer entirely.
        AppLib.getInstance().liveMgr.unRegister(851970, this);
    }
}
