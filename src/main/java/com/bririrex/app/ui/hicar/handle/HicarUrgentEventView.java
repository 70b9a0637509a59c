/*
 * Builds the urgent list from an Intent carrying the device's album id, uuid, bssid and the live
 * and urgent flags, then registers with localResMgr for its four message codes. msgArrival either
 * rebuilds the list or prunes the files named in a message, and onDestroy removes the registration
 * with a single unRegister(this).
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

/**
 * Urgent event list for a device, the twin of HicarSnapshotEventView: the urgent files of the
 * display are kept under key 0 of its downloaded maps. It reloads on three codes and prunes
 * removed files from those lists on the fourth.
 */
public class HicarUrgentEventView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarUrgentEventView(Context context, Device dev, int id) {
        super(context);
        initialize(dev, id);
    }

    public void initialize(Device dev, int id) {
        Intent extra = new Intent();
        // A null device gives empty uuid and bssid strings, and getIdByDevice receives null.
        extra.putExtra("file_list_key", VAlbum.getIdByDevice(dev));
        extra.putExtra("extra_uuid", dev != null ? dev.devUuid : "");
        extra.putExtra("extra_bssid", dev != null ? dev.bssid : "");
        extra.putExtra(IS_FROM_LIVE, true);
        extra.putExtra(IS_URGENT_EVENT, true);
        init(extra, id);
        AppLib.getInstance().localResMgr.register(196611, this);
        AppLib.getInstance().localResMgr.register(197892, this);
        AppLib.getInstance().localResMgr.register(197635, this);
        AppLib.getInstance().localResMgr.register(197894, this);
        setEmptyText(getContext().getResources().getString(R.string.no_urgent_file_yet));
    }

    @Override
    public boolean msgArrival(int msgType, Object msgObj) {
        switch (msgType) {
            case 196611:
            case 197635:
            case 197892:
                // Each of these three codes rebuilds the list with initData(false).
                initData(false);
                break;
            // files removed: drop them from the urgent lists
            case 197894:
                if (msgObj != null) {
                    // msgObj must be a Collection, or the cast throws. removeAll matches files by
                    // their equals method.
                    Collection<VBaseFile> files = (Collection<VBaseFile>) msgObj;
                    if (!files.isEmpty()) {
                        boolean changed = false;
                        List<VBaseFile> urgentImages = downloadedImageMap.get(0);
                        if (urgentImages != null && !urgentImages.isEmpty()) {
                            // changed becomes true whenever a non-empty list is checked, not only
                            // when removeAll removed something. For example, a removal message for
                            // a file in neither list still rebuilds when either list is non-empty.
                            urgentImages.removeAll(files);
                            changed = true;
                        }
                        List<VBaseFile> urgentVideos = downloadedVideoMap.get(0);
                        if (urgentVideos != null && !urgentVideos.isEmpty()) {
                            urgentVideos.removeAll(files);
                            changed = true;
                        }
                        if (changed) {
                            initData(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returns false for every code.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().localResMgr.unRegister(this);
    }
}
