package com.bririrex.app.sdk.bz.livemgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceCap;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Live video and recorded playback of the cameras: the stream mode (live or playback) and the
 * switch between them, snapshots, the capacity negotiated with the camera, and each camera's
 * recorded-video list, kept both file by file and grouped into continuous recordings.
 */
public class LiveVideoService extends AbsService {
    private static final String TAG = "LiveVideoService";
    /** Play modes for setPlayMode and the mode query. */
    public static final int PLAY_MODE_LIVE = 1;
    public static final int PLAY_MODE_PLAYBACK = 2;
    /**
     * Two recorded files belong to one recording when the second starts at most this many seconds
     * after the first ends (cameras cut a recording into fixed-length files).
     */
    public static final long MAX_GROUP_GAP_SECONDS = 3;

    private final Map<String, List<DevFileInfo>> devVideoFiles = new ConcurrentHashMap<String, List<DevFileInfo>>();
    private final Map<String, List<PlaybackFileInfo>> devPlaybackLists = new ConcurrentHashMap<String, List<PlaybackFileInfo>>();
    private final Map<String, PlaybackMgr> playbackMgrs = new ConcurrentHashMap<String, PlaybackMgr>();
    private final Map<Integer, ILiveStateListener> liveListeners = new ConcurrentHashMap<Integer, ILiveStateListener>();
    private volatile int playMode = PLAY_MODE_LIVE;

    public LiveVideoService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
    }

    @Override
    public void init() {
        FileUtils.createIfNoExists(StorageMgr.CACHE_PATH_PB);
    }

    @Override
    public void initData() {
    }

    private static String key(Device dev) {
        return dev == null || dev.bssid == null ? "" : dev.bssid;
    }

    public void registeLiveListener(int key, ILiveStateListener listener) {
        if (listener != null) {
            liveListeners.put(key, listener);
        }
    }

    public void unRegisteLiveListener(int key) {
        liveListeners.remove(key);
    }

    /** The thumbnail manager of the camera's playback list, made on first use. */
    public PlaybackMgr getDevPlaybackMgr(Device dev) {
        if (dev == null) {
            return null;
        }
        PlaybackMgr mgr = playbackMgrs.get(key(dev));
        if (mgr == null) {
            mgr = new PlaybackMgr();
            mgr.updateThumbPath(dev);
            playbackMgrs.put(key(dev), mgr);
        }
        return mgr;
    }

    /** The camera's recorded files, oldest first (empty until the list was queried). */
    public List<DevFileInfo> getDevVideoFiles(Device dev) {
        List<DevFileInfo> files = devVideoFiles.get(key(dev));
        return files == null ? new ArrayList<DevFileInfo>() : files;
    }

    /** The camera's recordings: its files grouped into continuous recordings, oldest first. */
    public List<PlaybackFileInfo> getDevPlaybackList(Device dev) {
        List<PlaybackFileInfo> list = devPlaybackLists.get(key(dev));
        return list == null ? new ArrayList<PlaybackFileInfo>() : list;
    }

    /**
     * Keeps the camera's file list (sorted by start time) and its grouping, and tells the
     * playback listeners.
     */
    public void setDevVideoFiles(Device dev, List<DevFileInfo> files) {
        List<DevFileInfo> sorted = new ArrayList<DevFileInfo>();
        if (files != null) {
            sorted.addAll(files);
        }
        Collections.sort(sorted);
        List<DevFileInfo> copy = Collections.unmodifiableList(sorted);
        devVideoFiles.put(key(dev), copy);
        devPlaybackLists.put(key(dev), groupPlaybackList(copy));
        for (ILiveStateListener listener : liveListeners.values()) {
            try {
                listener.playbackListUpdate(0, dev);
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }

    /**
     * Groups sorted files into recordings: a file joins the previous recording when it starts no
     * more than MAX_GROUP_GAP_SECONDS after that recording ends. A recording starts at its first
     * file, ends at its last, sums the sizes, and lists the start of every later file in
     * splitTimeList (the thumbnail folders are named by these times). Files of no length are left
     * out.
     */
    public static List<PlaybackFileInfo> groupPlaybackList(List<DevFileInfo> sortedFiles) {
        List<PlaybackFileInfo> result = new ArrayList<PlaybackFileInfo>();
        PlaybackFileInfo cur = null;
        for (DevFileInfo file : sortedFiles) {
            if (file.endTime <= file.startTime) {
                continue;
            }
            if (cur != null && file.startTime >= cur.startTime
                    && file.startTime - cur.endTime <= MAX_GROUP_GAP_SECONDS) {
                if (cur.splitTimeList == null) {
                    cur.splitTimeList = new ArrayList<Long>();
                }
                cur.splitTimeList.add(file.startTime);
                cur.endTime = Math.max(cur.endTime, file.endTime);
                cur.fileSize += file.fileSize;
                continue;
            }
            cur = new PlaybackFileInfo();
            cur.startTime = file.startTime;
            cur.endTime = file.endTime;
            cur.fileSize = file.fileSize;
            result.add(cur);
        }
        return result;
    }

    /**
     * Asks the camera for its recorded files; the answer (a list of DevFileInfo) replaces the kept
     * list, and the thumbnails already on the phone are scanned for it.
     */
    public void queryPlaybackList(Device dev) {
        if (dev == null) {
            return;
        }
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_PLAYBACK_QUERY, null);
        if (rsp == null || rsp.faultNo != 0) {
            VLog.v(TAG, "queryPlaybackList failed: " + rsp);
            return;
        }
        List<DevFileInfo> files = new ArrayList<DevFileInfo>();
        if (rsp.cusObj instanceof List) {
            for (Object o : (List<?>) rsp.cusObj) {
                if (o instanceof DevFileInfo) {
                    files.add((DevFileInfo) o);
                }
            }
        }
        setDevVideoFiles(dev, files);
        getDevPlaybackMgr(dev).scanNativeThumbData(dev, getDevPlaybackList(dev));
    }

    /**
     * The camera's recorded files as album videos, newest first: at most maxFileNum of the
     * newest (all for 0 or less); an associated camera's slave files are included.
     */
    public List<VBaseFile> getDevPlaybackFiles(Device dev, int maxFileNum) {
        List<VBaseFile> result = new ArrayList<VBaseFile>();
        if (dev == null) {
            return result;
        }
        List<DevFileInfo> infos = new ArrayList<DevFileInfo>(getDevVideoFiles(dev));
        if (dev.isAssociated() && dev.getSlaveDev() != null) {
            infos.addAll(getDevVideoFiles(dev.getSlaveDev()));
        }
        Collections.sort(infos);
        int startIndex = 0;
        if (maxFileNum > 0 && infos.size() > maxFileNum) {
            startIndex = infos.size() - maxFileNum;
        }
        for (int i = infos.size() - 1; i >= startIndex; i--) {
            DevFileInfo info = infos.get(i);
            double ratio = info.compressRaito > 0 ? info.compressRaito : 1;
            long duration = (long) ((info.endTime - info.startTime) / ratio);
            if (duration <= 0) {
                continue;
            }
            VVideo video = new VVideo(info.name, dev, true);
            video.startTime = info.startTime;
            video.endTime = info.endTime;
            video.remoteUrl = info.s3ThumbUrl;
            video.duration = duration * 1000;
            video.isAssociateFile = dev.isAssociated();
            video.cacheImgUrl = getNewFolderFilePath(dev, info.name, false);
            video.isDownFinish = new File(StorageMgr.getTrunkPath(dev, 1) + info.name).exists();
            result.add(video);
        }
        return result;
    }

    public String getNewFolderFilePath(Device dev, String videoName, boolean isCreateFile) {
        return getDevPlaybackMgr(dev).getNewFolderFilePath(dev, videoName, isCreateFile);
    }

    /** Asks the current stream mode of the connected camera and keeps it. */
    public void liveModeQuery() {
        Device dev = AppLib.getInstance().devMgr.getCurConnectDev();
        if (dev == null) {
            return;
        }
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev.getCurOprDev(), AbsApi.LIVE_MODE_QUERY, null);
        if (rsp != null && rsp.faultNo == 0) {
            if (rsp.cusObj instanceof Integer) {
                setPlayMode((Integer) rsp.cusObj);
            } else if (!StringUtils.isEmpty(rsp.dataStr)) {
                setPlayMode(rsp.dataStr.contains("playback") ? PLAY_MODE_PLAYBACK : PLAY_MODE_LIVE);
            }
        }
    }

    /**
     * Switches the camera's stream: mode 1 live, 2 playback from the time in param (seconds).
     * On success the mode is kept and message 851970 tells what plays now.
     */
    public boolean playbaclLiveSwitch(Device dev, int mode, String param) {
        if (dev == null) {
            return false;
        }
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("switch", mode == PLAY_MODE_PLAYBACK ? "playback" : "live");
            if (!StringUtils.isEmpty(param)) {
                cmd.put("playtime", param);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_PLAYBACK_SWITCH, cmd);
        boolean ok = rsp != null && rsp.faultNo == 0;
        if (ok) {
            setPlayMode(mode);
            notifyMessage(851970, mode == PLAY_MODE_PLAYBACK
                    ? ILiveStateListener.PLAYBACK_STATUS.playback : ILiveStateListener.PLAYBACK_STATUS.live);
        }
        VLog.v(TAG, "playbaclLiveSwitch mode:" + mode + " param:" + param + " ok:" + ok);
        return ok;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public boolean isPlaybackMode() {
        return playMode == PLAY_MODE_PLAYBACK;
    }

    /** Asks the camera for a snapshot; the answer's dataStr is the picture's url on the camera. */
    public RspMsg captureImg(Device dev, Object param) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_CAPTURE_IMG, param);
    }

    /** Tells the camera what the app can play (after LIVE_VIDEO_CAP_REQ). */
    public RspMsg setDeviceCapacity(Device dev, DeviceCap cap) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_VIDEO_CAP_SET, cap);
    }

    public void starDownloadThumbTask(Device dev) {
        if (dev != null) {
            getDevPlaybackMgr(dev).startDownloadThumbTask(dev);
        }
    }

    /** Stops the thumbnail download of the camera, or of every camera for null. */
    public void stopDownloadThumbTask(Device dev) {
        if (dev == null) {
            for (PlaybackMgr mgr : playbackMgrs.values()) {
                mgr.stopDownloadThumbTask();
            }
        } else {
            getDevPlaybackMgr(dev).stopDownloadThumbTask();
        }
    }
}
