/*
 * Displays a device's snapshot-event file list through the Intent-based init path, with the
 * is_from_live and is_snapshot_event flags. Three subscribed message types trigger a full reload.
 * A fourth type carries a collection of files, which is pruned from the cached downloaded image
 * and video lists under key 1 before a reload.
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;
import android.content.Intent;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.IMsgObserver;

import java.util.Collection;
import java.util.List;

public class HicarSnapshotEventView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarSnapshotEventView(Context context, Device dev, int id) {
        super(context);
        initialize(dev, id);
    }

    public void initialize(Device dev ,int id) {
        Intent extra = new Intent();
        extra.putExtra("file_list_key", VAlbum.getIdByDevice(dev));
        // A null device still yields an Intent with empty uuid and bssid extras.
        extra.putExtra("extra_uuid", dev != null ? dev.devUuid : "");
        extra.putExtra("extra_bssid", dev != null ? dev.bssid : "");
        extra.putExtra("is_from_live", true);
        extra.putExtra("is_snapshot_event", true);
        init(extra, id);
        AppLib.getInstance().localResMgr.register(196611, this);
        AppLib.getInstance().localResMgr.register(197892, this);
        AppLib.getInstance().localResMgr.register(197635, this);
        AppLib.getInstance().localResMgr.register(197894, this);
        setEmptyText(getContext().getResources().getString(R.string.no_photo_file_yet));
    }

    @Override
    public boolean msgArrival(int msgType, Object msgObj) {
        switch (msgType) {
            case 196611:
            case 197635:
            case 197892:
                initData(false);
                break;
            // files removed: drop them from the cached lists
            case 197894:
                if (msgObj != null) {
                    // The message object is cast without a check. A payload that is not a
                    // collection would throw ClassCastException here.
                    Collection<VBaseFile> files = (Collection<VBaseFile>) msgObj;
                    if (!files.isEmpty()) {
                        boolean changed = false;
                        // Only the snapshot lists (key 1) are pruned, and removeAll matches
                        // files by equals.
                        List<VBaseFile> downloadedImages = downloadedImageMap.get(1);
                        if (downloadedImages != null && !downloadedImages.isEmpty()) {
                            downloadedImages.removeAll(files);
                            // changed is set whenever a non-empty list exists, even if removeAll
                            // removed nothing, so the reload can happen with no real change.
                            changed = true;
                        }
                        List<VBaseFile> downloadedVideos = downloadedVideoMap.get(1);
                        if (downloadedVideos != null && !downloadedVideos.isEmpty()) {
                            downloadedVideos.removeAll(files);
                            changed = true;
                        }
                        if (changed) {
                            // A single reload covers both lists, even when both were pruned.
                            initData(false);
                        }
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One call releases all four subscriptions made in initialize.
        AppLib.getInstance().localResMgr.unRegister(this);
    }
}
