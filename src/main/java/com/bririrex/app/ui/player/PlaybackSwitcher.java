/*
 * Switches a device player between live view and recorded playback, and plays the recorded files
 * one after another. The playback URL field is the shared state: it is empty while live, is set by
 * toPlayback and playbackNextFile, and is cleared by toLive or cleanLiveFlag.
 * getPlaybackFileUrlBySeek maps a time to a file and an offset, and toPlayback uses that point to
 * load or seek the player. When the proxy is enabled, each played file goes through a ProxyTask
 * whose callbacks start a download task for the next file in the device list.
 */
package com.bririrex.app.ui.player;

import com.midevel.network.proxy.ProxyCallback;
import com.midevel.network.proxy.ProxyFile;
import com.midevel.network.proxy.ProxyPart;
import com.midevel.network.proxy.ProxyTask;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.PlayerSpecialOprateInterface;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.List;

public class PlaybackSwitcher {
    private static final String TAG = "PlaySwitcherProxy";
    /**
     * Empty means the player is showing live video; otherwise it holds the full playback URL of
     * the file now loaded, which toPlayback compares against to decide between a plain seek and a
     * reload.
     */
    private String curPlaybackFileUrl = "";
    private AbsMediaPlayerLib mpLib;
    private Device mdev;
    private boolean enableProxy;
    private VCallBack playCallBack;
    /**
     * Task for the file now playing; the callbacks compare against this reference, so only events
     * from the current task start a prefetch of the next file.
     */
    private ProxyTask proxyTask;
    /**
     * One shared callback is attached to the current task and to every prefetch task, but the
     * prefetch tasks are never stored in proxyTask, so their own stop events do not chain into
     * further prefetches.
     */
    private ProxyCallback callback = new ProxyCallback() {
        @Override
        public void onNativeRequestStop(ProxyTask task, long fileServerIndex, long fileLocalIndex, long offset, int err) {
            super.onNativeRequestStop(task, fileServerIndex, fileLocalIndex, offset, err);
            // Prefetch only on a clean native stop reported with local index -1, for the current
            // task, and only while the app is still in playback mode.
            if (err == 0 && fileLocalIndex == -1) {
                if (task == proxyTask && AppLib.getInstance().liveMgr.isPlaybackMode()) {
                    ProxyFile proxyFile = task.getProxyFile();
                    if (fileLocalIndex == -1 || proxyFile.getFileinfo().getTotal() == fileLocalIndex + 1) {
                        // prefetch the next playback file
                        new VRunnable("start_proxyTask_by_playfile_switch") {

                            @Override
                            public void vrun() {
                                DevFileInfo finfo = getNextFileinfo(task.proxyName);
                                if (finfo != null) {
                                    ProxyTask tmpTask = ProxyTask.obtain(
                                            mdev.getCurOprDev().getPlayBackFileUrl(finfo.name));
                                    if (tmpTask != null) {
                                        tmpTask.setPriorityThreshold(2097152);
                                        tmpTask.setCallback(callback);
                                        tmpTask.startTask();
                                    }
                                }
                            }
                        }.start();
                    }
                }
            }
        }

        @Override
        public void onTaskProgress(ProxyTask task, ArrayList<ProxyPart> downingParts, ProxyPart proxyPart) {
            super.onTaskProgress(task, downingParts, proxyPart);
            // Once the app has left playback mode, any task still reporting progress is disabled
            // rather than left running.
            if (!AppLib.getInstance().liveMgr.isPlaybackMode()) {
                task.setEnable(false);
            }

        }

        @Override
        public void onTaskStop(final ProxyTask task, ArrayList<ProxyPart> failedParts, boolean invalidTask) {
            super.onTaskStop(task, failedParts, invalidTask);
            // Unlike onNativeRequestStop, this path does not check the error state or the failed
            // parts; any stop of the current task in playback mode starts the next-file prefetch.
            if (task == proxyTask && AppLib.getInstance().liveMgr.isPlaybackMode()) {
                // prefetch the next playback file once the current one has stopped
                new VRunnable("start_proxyTask_by_pre_stop") {

                    @Override
                    public void vrun() {
                        DevFileInfo finfo = getNextFileinfo(task.proxyName);
                        if (finfo != null) {
                            ProxyTask tmpTask = ProxyTask.obtain(
                                    mdev.getCurOprDev().getPlayBackFileUrl(finfo.name));
                            if (tmpTask != null) {
                                tmpTask.setPriorityThreshold(2097152);
                                tmpTask.setCallback(callback);
                                tmpTask.startTask();
                            }
                        }
                    }
                }.start();
            }
        }

        @Override
        public void onTaskInvalid(ProxyTask task) {

        }
    };

    public String getCurPlaybackFileUrl() {
        return curPlaybackFileUrl;
    }

    public void setCurPlaybackFileUrl(String curPlaybackFileUrl) {
        this.curPlaybackFileUrl = curPlaybackFileUrl;
    }

    public PlaybackSwitcher(AbsMediaPlayerLib mpLib, Device dev, boolean enableProxy) {
        this.mpLib = mpLib;
        this.mdev = dev;
        this.enableProxy = enableProxy;
    }


    public void cleanLiveFlag() {
        curPlaybackFileUrl = "";
    }

    /**
     * An empty playback URL means we are already live, so it returns true without touching the
     * device or the player.
     */
    public boolean toLive(String liveUrl) {
        if (StringUtils.isEmpty(curPlaybackFileUrl)) return true;
        VLog.v(TAG, "toLive playbaclLiveSwitch dev.getCurOprDev() = " + mdev.getCurOprDev().deviceName);
        // toLive passes 1 with an empty argument, while toPlayback passes 2 with the seek time.
        // The player is reconfigured only if the device accepts the switch, and the playback URL
        // is cleared only after every player call has succeeded.
        if (AppLib.getInstance().liveMgr.playbaclLiveSwitch(mdev.getCurOprDev(), 1, "")) {
            try {
                mpLib.stop();
                mpLib.setAvDataPort(mdev.getCurOprDev().avDataPort);
                mpLib.setCurAspectRatio(1);
                mpLib.updateZoomMode();
                mpLib.setMediaPath(liveUrl, 0);
                curPlaybackFileUrl = "";
                return true;
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
        return false;
    }

    public SearchPlayPoint toPlayback(int seekType, long seekTime) {
        // Looked up before the player-type check; the non-special branch below ignores a null
        // point and still switches the stream.
        SearchPlayPoint curSp = getPlaybackFileUrlBySeek(seekTime);
        // Players implementing this interface get the device file list and IP and play the
        // recorded file by URL; other players fall to the else branch and switch the device onto
        // its RTSP stream.
        if (mpLib instanceof PlayerSpecialOprateInterface) {
            if (curSp == null) {
                VLog.v(TAG, "get playback point failed.");
                return null;
            }
            try {
                ((PlayerSpecialOprateInterface) mpLib).setDevVideoFiles(
                        AppLib.getInstance().liveMgr.getDevVideoFiles(
                                AppLib.getInstance().devMgr.getCurConnectDev().getCurOprDev()));
                ((PlayerSpecialOprateInterface) mpLib).setCurDevIp(
                        AppLib.getInstance().devMgr
                                .getCurConnectDev().getCurOprDev().ipAddrStr);
                String fileUrl = mdev.getCurOprDev().getPlayBackFileUrl(curSp.url);
                // With the proxy enabled, the player is given the task's proxy URL instead of the
                // device URL, and the callback starts prefetching the following file.
                if (enableProxy) {
                    proxyTask = ProxyTask.obtain(fileUrl);
                    proxyTask.setFixedThreadNum(0);
                    proxyTask.setPriorityThreshold(2097152);
                    proxyTask.setCallback(callback);
                } else {
                    proxyTask = null;
                }
                VLog.v(TAG, "spoint:" + curSp.toString() + " fileUrl:" + fileUrl);
                // Coming from live, the device must first accept the switch with the seek time, or
                // null is returned and nothing on the player changes.
                if (StringUtils.isEmpty(curPlaybackFileUrl)) {// switching from live to playback
                    VLog.v(TAG, "toPlayback playbaclLiveSwitch dev.getCurOprDev() = " + mdev.getCurOprDev().deviceName);
                    if (!AppLib.getInstance().liveMgr.playbaclLiveSwitch(mdev.getCurOprDev(), 2, String.valueOf(seekTime))) {
                        return null;
                    }
                    AppLib.getInstance().devMgr.notifyMessage(2162690, null);
                    mpLib.setAvDataPort(mdev.getCurOprDev().avDataPort);
                    mpLib.setCurAspectRatio(2);
                    mpLib.updateZoomMode();
                    mpLib.setMediaPath(proxyTask == null ? fileUrl : proxyTask.proxyUrl, 1);
                    mpLib.seekTo(curSp.offset);
                } else {
                    // Same file as the one loaded (compared case-insensitively): only seek,
                    // without reloading the media.
                    if (fileUrl.equalsIgnoreCase(curPlaybackFileUrl)) {
                        mpLib.seekTo(curSp.offset);
                    } else {
                        AppLib.getInstance().devMgr.notifyMessage(2162690, null);
                        mpLib.setCurAspectRatio(2);
                        mpLib.updateZoomMode();
                        mpLib.setMediaPath(proxyTask == null ? fileUrl : proxyTask.proxyUrl, 1);
                        mpLib.seekTo(curSp.offset);
                    }
                }
                // Stored only after the player calls succeed; an exception skips this line and the
                // method returns null.
                curPlaybackFileUrl = fileUrl;
                if (playCallBack != null) {
                    SearchPlayPoint point = new SearchPlayPoint();
                    point.url = curPlaybackFileUrl;
                    point.offset = curSp.offset;
                    playCallBack.callBack(point);
                }
                return curSp;
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        } else {
            VLog.v(TAG, "toPlayback playbaclLiveSwitch dev.getCurOprDev() = " + mdev.getCurOprDev().deviceName);
            if (AppLib.getInstance().liveMgr.playbaclLiveSwitch(mdev.getCurOprDev(), 2, String.valueOf(seekTime))) {
                mpLib.stop();
                try {
                    mpLib.setCurAspectRatio(2);
                    mpLib.updateZoomMode();
                    mpLib.setMediaPath(mdev.getCurOprDev().getRtspUrl(), 1);
                    return curSp;
                } catch (UnsupportPlayerException e) {
                    VLog.e(TAG, e);
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Resolves the current file and returns the entry after it in the device list. If proxyname
     * belongs to a registered task, the file name is taken from that task's URL instead. Names are
     * compared case-insensitively after delete_S2String; null is returned when the file is last in
     * the list or not found.
     */
    public DevFileInfo getNextFileinfo(String proxyname) {
        ProxyTask task = ProxyTask.obtainByProxyname(proxyname);
        if (task != null) {
            proxyname = FileUtils.getFileName(task.url);
        }
        List<DevFileInfo> devFList = AppLib.getInstance().liveMgr.getDevVideoFiles(mdev.getCurOprDev());
        DevFileInfo nextFinfo = null;
        for (int i = 0; i < devFList.size(); i++) {
            if (devFList.get(i).name.equalsIgnoreCase(mdev.delete_S2String(proxyname))) {
                int idx = i + 1;
                if (idx < devFList.size()) {
                    nextFinfo = devFList.get(idx);
                }
                break;
            }
        }
        return nextFinfo;
    }


    /**
     * Loads the file after the named one from its start, with offset 0 in the callback point, and
     * makes its proxy task the current one, so later stop events of that task keep the chain
     * going.
     */
    public DevFileInfo playbackNextFile(String proxyname) {
        DevFileInfo nextFinfo = getNextFileinfo(proxyname);
        if (nextFinfo != null) {
            try {
                String fileUrl = mdev.getCurOprDev().getPlayBackFileUrl(nextFinfo.name);
                if (enableProxy) {
                    proxyTask = ProxyTask.obtain(fileUrl);
                    proxyTask.setPriorityThreshold(2097152);
                    proxyTask.setCallback(callback);
                } else {
                    proxyTask = null;
                }
                AppLib.getInstance().devMgr.notifyMessage(2162690, null);
                mpLib.setMediaPath(proxyTask == null ? fileUrl : proxyTask.proxyUrl, 1, false);
                curPlaybackFileUrl = fileUrl;
                if (playCallBack != null) {
                    SearchPlayPoint point = new SearchPlayPoint();
                    point.url = curPlaybackFileUrl;
                    point.offset = 0;
                    playCallBack.callBack(point);
                }
                return nextFinfo;
            } catch (UnsupportPlayerException e) {
                VLog.e(TAG, e);
            }
        }
        return null;
    }

    /**
     * Finds the device video file that belongs to the given seek time.
     *
     * @param seekTime
     * @return the play point, or null if no file was found
     */
    public SearchPlayPoint getPlaybackFileUrlBySeek(long seekTime) {
        // The search assumes this list is in ascending time order. Example with files 100–199,
        // 200–299 and 300–399 and seekTime 250: mid is 1, 250 is at least 200 and at most 299, so
        // index 1 is found on the first pass.
        List<DevFileInfo> devsearchFileList = AppLib.getInstance().liveMgr
                .getDevVideoFiles(mdev.getCurOprDev());
        int tmpSearchIndex = -1;
        int searchedIndex = -1;
        boolean isSeek = true;
        // For an empty list high is -1, the loop never runs, the fallback finds nothing, and null
        // is returned.
        int high = devsearchFileList.size() - 1;
        // binary search for the file whose time range contains seekTime
        {
            int low = 0;
            while (low <= high) {
                int mid = (low + high) / 2;
                searchedIndex = mid;
                if (seekTime < devsearchFileList.get(mid).startTime) {
                    high = mid - 1;
                } else if (seekTime <= devsearchFileList.get(mid).endTime) {
                    tmpSearchIndex = mid;
                    break;
                } else {
                    low = mid + 1;
                }
            }
        }
        // not inside any file: take the file whose start time is nearest
        if (tmpSearchIndex == -1) {
            long devVideoStartTime2SeekTime = Integer.MAX_VALUE;
            for (int i = 0; i < devsearchFileList.size(); i++) {
                if (Math.abs(seekTime - devsearchFileList.get(i).startTime) < devVideoStartTime2SeekTime) {
                    devVideoStartTime2SeekTime = Math.abs(seekTime - devsearchFileList.get(i).startTime);
                    tmpSearchIndex = i;
                }
            }
            VLog.v(TAG, "devVideoStartTime2SeekTime = " + devVideoStartTime2SeekTime
                    + ", tmpSearchIndex = " + tmpSearchIndex);
            isSeek = false;
        }
        if (-1 == tmpSearchIndex && -1 != searchedIndex && searchedIndex <= high) {
            VLog.i(TAG, "PlaybackFile seekTime is out of list");
            tmpSearchIndex = searchedIndex;
        }

        VLog.v(TAG,
                "getPlaybackFileUrlBySeek:seekTime=" + seekTime + ",searchedIndex:" + tmpSearchIndex);
        return getSeekpoint(isSeek, tmpSearchIndex, devsearchFileList, seekTime);
    }

    /**
     * Builds the point from the chosen index, or returns null for -1. The point's url is only the
     * file name, which toPlayback turns into a full URL. The offset is scaled by 1000 after
     * rounding up: seekTime 250 in a file starting at 200 with compressRaito 1 gives 50000, and
     * with compressRaito 2 gives 25000.
     */
    private SearchPlayPoint getSeekpoint(boolean isSeek, int tmpSearchIndex,
                                         List<DevFileInfo> devsearchFileList, long seekTime) {
        SearchPlayPoint spPoint = null;
        if (-1 != tmpSearchIndex) {
            DevFileInfo tmpDevFileInfo = devsearchFileList.get(tmpSearchIndex);
            int offset = 0;
            spPoint = new SearchPlayPoint();
            spPoint.url = tmpDevFileInfo.name;
            if (isSeek) {
                offset = (int) Math.ceil(
                        (seekTime - tmpDevFileInfo.startTime) / tmpDevFileInfo.compressRaito)
                        * 1000;
                spPoint.offset = offset;
            }

        }
        return spPoint;
    }

    /**
     * File name and offset of a playback position.
     */
    public static class SearchPlayPoint {
        public String url;
        public long offset;

        @Override
        public String toString() {
            return "url:" + url + ",offset:" + offset;
        }
    }

    /**
     * The callback registered here gets a SearchPlayPoint with the full URL and offset each time
     * toPlayback or playbackNextFile loads or seeks a file.
     */
    public void playBackAction(VCallBack vcb) {
        this.playCallBack = vcb;
    }

    public void playEnd() {

    }
}
