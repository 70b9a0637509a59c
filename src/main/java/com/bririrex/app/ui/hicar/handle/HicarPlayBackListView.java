/*
 * Displays a device's playback video list using the Intent-based init path. It reloads through
 * initData(false) on two local resource messages or on a live-manager playback list update. It
 * also listens to the device's PlaybackMgr for thumbnail updates and forwards them to the UI
 * thread. onDestroy undoes all three registrations.
 */
package com.bririrex.app.ui.hicar.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;

import java.util.List;

public class HicarPlayBackListView extends HicarAlbumListDisplay implements PlaybackMgr.UpdateThumbListener, IMsgObserver {

    /**
     * Null when no device was given or the live manager had no playback manager for it. onDestroy
     * checks for that.
     */
    PlaybackMgr playbackMgr;

    public HicarPlayBackListView(Context context, Device dev, int id) {
        super(context);
        initialize(dev, id);
    }

    public void initialize(Device dev ,int id) {
        Intent extra = new Intent();
        extra.putExtra("file_list_key", VAlbum.getIdByDevice(dev));
        // A null device still yields a usable Intent, with empty uuid and bssid extras, but then
        // no thumbnail listener is attached below.
        extra.putExtra("extra_uuid", dev != null ? dev.devUuid : "");
        extra.putExtra("extra_bssid", dev != null ? dev.bssid : "");
        extra.putExtra("play_back_list", true);
        init(extra, id);
        AppLib.getInstance().localResMgr.register(196611, this);
        AppLib.getInstance().localResMgr.register(197892, this);
        setEmptyText(getContext().getResources().getString(R.string.no_video_file_yet));
        // The listener is registered under key 3. onDestroy releases it by that same key, not by
        // instance, so any other listener registered under 3 is affected too.
        AppLib.getInstance().liveMgr.registeLiveListener(3, new ILiveStateListener() {

            @Override
            public void playbackListUpdate(int what, Object arg) {
                // Only what == 0 triggers a reload; other values are ignored.
                if (what == 0) {
                    VLog.v(HicarAlbumListDisplay.TAG, "receive playback video list changed");
                    initData(false);
                }
            }

            @Override
            public void liveVideoStarted(int what, int arg) {
            }

            @Override
            public void liveVideoEnd(int what, int arg) {
            }

            @Override
            public void recFrameData(int what, CacheBitmap frame) {
            }
        });
        if (dev != null) {
            playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev);
            if (playbackMgr != null) {
                playbackMgr.registerUpdateThumbListener(this, true);
            }
        }
    }

    @Override
    public boolean msgArrival(int msgType, Object msgObj) {
        switch (msgType) {
            case 196611:
            case 197892:
                initData(false);
        }
        return false;
    }

    @Override
    public void updateThumb(List<PlaybackMgr.ThumbInfo> infoList) {
        VLog.v(TAG, "updateThumb notify");
        if (context instanceof Activity) {
            Activity currentActivity = (Activity) context;
            if (currentActivity.isFinishing()) {
                return;
            }
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyUpdateThumb();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().liveMgr.unRegisteLiveListener(3);
        if (playbackMgr != null) {
            playbackMgr.unRegisterUpdateThumbListener(this);
        }
    }
}
