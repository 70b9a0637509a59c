package com.bririrex.app.sdk.bz.albummgr.service;

import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download queue of all cameras: one DeviceDownloadMgr per camera (keyed by bssid), file
 * requests routed to the manager of the file's album, and the managers' progress relayed to every
 * registered FileDownloadListener.
 */
public class DownloadMgr {
    private static final String TAG = "DownloadMgr";
    private LocalResService resSev;
    /** The manager of each camera, by bssid. */
    public final Map<String, DeviceDownloadMgr> deviceDownloadMgrs = new ConcurrentHashMap<String, DeviceDownloadMgr>();
    private final List<FileDownloadListener> listeners = new CopyOnWriteArrayList<FileDownloadListener>();

    /** Hands each manager's events on to every registered listener. */
    private final FileDownloadListener relay = new FileDownloadListener() {
        @Override
        public void onStart(FileLoadInfo info) {
            for (FileDownloadListener l : listeners) {
                l.onStart(info);
            }
        }

        @Override
        public void onDownloadSizeChanged(FileLoadInfo info) {
            for (FileDownloadListener l : listeners) {
                l.onDownloadSizeChanged(info);
            }
        }

        @Override
        public void onFinish(FileLoadInfo info) {
            for (FileDownloadListener l : listeners) {
                l.onFinish(info);
            }
        }

        @Override
        public void onCanceled(FileLoadInfo info) {
            for (FileDownloadListener l : listeners) {
                l.onCanceled(info);
            }
        }

        @Override
        public void onDownError(FileLoadInfo info) {
            for (FileDownloadListener l : listeners) {
                l.onDownError(info);
            }
        }
    };

    public DownloadMgr(LocalResService resSev) {
        this.resSev = resSev;
    }

    public void registerListener(FileDownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterListener(FileDownloadListener listener) {
        listeners.remove(listener);
    }

    /** The manager of the camera, or null when the camera has none yet. */
    public DeviceDownloadMgr getDeviceDownloadMgr(Device dev) {
        if (dev == null || StringUtils.isEmpty(dev.bssid)) {
            return null;
        }
        return deviceDownloadMgrs.get(dev.bssid);
    }

    /** The manager of the camera, made on first use. */
    public synchronized DeviceDownloadMgr obtainDeviceDownloadMgr(Device dev) {
        DeviceDownloadMgr mgr = getDeviceDownloadMgr(dev);
        if (mgr == null && dev != null && !StringUtils.isEmpty(dev.bssid)) {
            mgr = new DeviceDownloadMgr(resSev, dev, VAlbum.getIdByDevice(dev), relay);
            deviceDownloadMgrs.put(dev.bssid, mgr);
        }
        return mgr;
    }

    /** The manager whose camera owns this album, or null. */
    private DeviceDownloadMgr getMgrByAlbumId(int albumId) {
        for (DeviceDownloadMgr mgr : deviceDownloadMgrs.values()) {
            if (mgr.albumId == albumId) {
                return mgr;
            }
        }
        return null;
    }

    /** Files grouped by the manager of their album; files of no known camera are left out. */
    private Map<DeviceDownloadMgr, List<VBaseFile>> groupByMgr(List<VBaseFile> files) {
        Map<DeviceDownloadMgr, List<VBaseFile>> groups = new HashMap<DeviceDownloadMgr, List<VBaseFile>>();
        if (files == null) {
            return groups;
        }
        for (VBaseFile file : files) {
            DeviceDownloadMgr mgr = getMgrByAlbumId(file.albumsId);
            if (mgr == null) {
                VLog.v(TAG, "no download manager for album " + file.albumsId + ": " + file.localUrl);
                continue;
            }
            List<VBaseFile> list = groups.get(mgr);
            if (list == null) {
                list = new ArrayList<VBaseFile>();
                groups.put(mgr, list);
            }
            list.add(file);
        }
        return groups;
    }

    /** Queues the files for download, each with its camera's manager, at once. */
    public void download(List<VBaseFile> files) {
        for (Map.Entry<DeviceDownloadMgr, List<VBaseFile>> entry : groupByMgr(files).entrySet()) {
            entry.getKey().download(entry.getValue(), 0);
        }
    }

    /** Takes the files out of the download queues (they can be queued again later). */
    public void canel(List<VBaseFile> files) {
        for (Map.Entry<DeviceDownloadMgr, List<VBaseFile>> entry : groupByMgr(files).entrySet()) {
            entry.getKey().canel(entry.getValue());
        }
    }

    /** Deletes the files through their cameras' managers (queues, records, camera copies). */
    public void delete(List<VBaseFile> files) {
        for (Map.Entry<DeviceDownloadMgr, List<VBaseFile>> entry : groupByMgr(files).entrySet()) {
            entry.getKey().delete(entry.getValue());
        }
    }

    /** Stops the downloads of the camera, or of every camera for null. */
    public void stop(Device dev) {
        if (dev == null) {
            for (DeviceDownloadMgr mgr : deviceDownloadMgrs.values()) {
                mgr.stop();
            }
            return;
        }
        DeviceDownloadMgr mgr = getDeviceDownloadMgr(dev);
        if (mgr != null) {
            mgr.stop();
        }
    }

    /** Queues again every file the camera (or, for null, every camera) holds. */
    public void start(Device dev) {
        if (dev == null) {
            for (DeviceDownloadMgr mgr : deviceDownloadMgrs.values()) {
                mgr.start();
            }
            return;
        }
        DeviceDownloadMgr mgr = getDeviceDownloadMgr(dev);
        if (mgr != null) {
            mgr.start();
        }
    }

    /** Asks the connected camera for its file list again, so new files are queued. */
    public void update(Device dev) {
        if (dev == null || !dev.isConnected) {
            return;
        }
        DeviceDownloadMgr mgr = obtainDeviceDownloadMgr(dev);
        if (mgr != null) {
            mgr.msgArrival(263170, dev);
        }
    }
}
