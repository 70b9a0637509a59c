/*
 * Keeps an in-memory, time-sorted list of playback thumbnail images for one camera at a time. The
 * list is backed by per-recording folders under a per-device cache directory, and every change is
 * pushed to registered listeners. scanNativeThumbData rebuilds the list from disk, while
 * addOnePlaybackFile, deleteOnePlaybackFile and addThumbFolderList patch it, and two lookups map a
 * playback time to the nearest thumbnail. Background tasks fetch missing thumbnails from the
 * device, either as tar packages picked outward from the play time or as one image per video, and
 * feed finished folder names back through addThumbFolderList. Most paths hang off
 * PLAYBACK_THUMB_FOLDER, which updateThumbPath must set for the device before folders are read or
 * written.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import android.annotation.SuppressLint;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * 回放管理类
 */
@SuppressLint("SimpleDateFormat")
public class PlaybackMgr {

    private static final String             TAG                   = "PlaybackMgr";
    /**
     * Base folder prepended to folder names. PLAYBACK_DFT_THUMB_FOLDER is a compile-time constant,
     * so it can be used above its declaration. updateThumbPath replaces this value with
     * CACHE_PATH_PB plus the trimmed device bssid and a trailing slash, which concatenations such
     * as PLAYBACK_THUMB_FOLDER + name rely on. It is one field shared by every task, so the last
     * updateThumbPath call decides the folder all later paths use.
     */
    public String                         PLAYBACK_THUMB_FOLDER = StorageMgr.CACHE_PATH_PB + PLAYBACK_DFT_THUMB_FOLDER;
    private static final String           PLAYBACK_DFT_THUMB_FOLDER = "temp";
    /**
     * Name list handed to FileUtils.DeleteFolder alongside a folder path, the role
     * exceptFolderList plays in clearInexistentDeviceFolder.
     */
    private static final String[]         filterList            = new String[]{".nomedia"};
    /**
     * scanNativeThumbData notifies once its counter of existing folders has reached this value,
     * which is every 51 folders, plus once at the end for a remainder.
     */
    private static final int              NOTIFY_SCAN_SIZE      = 50;
    /**
     * The tar download task flushes savedNames into the thumb list once this many folders have
     * been unpacked.
     */
    private static final int              NOTIFY_DOWNLOAD_SIZE  = 10;

    /**
     * Thumbnails currently shown, kept in ascending time order by the sort in notifyThumbUpdate;
     * the nearest-time lookups depend on that order. Listeners and getThumbList receive this live
     * list, not a copy.
     */
    public List<ThumbInfo>              thumbList             = new LinkedList<ThumbInfo>();
    /**
     * Monitor for thumbList. notifyThumbUpdate takes it before thumbListeners, so code holding
     * both keeps that order.
     */
    public Object                       thumbListLock         = new Object();
    /**
     * While true, addOnePlaybackFile and deleteOnePlaybackFile called with isReadCacheFile false
     * only queue their file. scanNativeThumbData clears it in its finally block and then replays
     * the queues. Nothing in this class sets it true.
     */
    public boolean                      isAllDownloading      = false;

    private ArrayList<UpdateThumbListener> thumbListeners        = new ArrayList<>();
    /**
     * Files queued by addOnePlaybackFile while isAllDownloading is set; drained in order by
     * handleDownloadingCache.
     */
    private List<PlaybackFileInfo>        allDownloadingAddFileCache = new LinkedList<PlaybackFileInfo>();
    /**
     * Files queued by deleteOnePlaybackFile while isAllDownloading is set; replayed after the
     * queued adds.
     */
    private List<PlaybackFileInfo>        allDownloadingDelFileCache = new LinkedList<PlaybackFileInfo>();
    /**
     * Busy flag for the download tasks. startDownloadThumbTask sets it before a worker starts so a
     * repeated call returns early, and the worker clears it when it exits. It is volatile because
     * it is written on worker threads and read on callers' threads.
     */
    private volatile boolean              isThumbDowning        = false;
    /**
     * Stop request read by each download loop and by the listeners' isInterrupt. It starts true;
     * each start method clears it before launching its worker, and stopDownloadThumbTask sets it
     * again.
     */
    private volatile boolean              isStopDown            = true;
    /**
     * Play position in the seconds unit of PlaybackFileInfo.startTime/endTime. Long.MAX_VALUE
     * means none has been set, which the tar picker handles as a special case.
     */
    private long                          playTime              = Long.MAX_VALUE;

    /**
     * Orders thumbnails by ascending time. It compares explicitly because the difference of two
     * long millisecond values cannot be returned as an int without truncation.
     */
    private Comparator<ThumbInfo>         thumbComparator       = new Comparator<ThumbInfo>() {
                                                                    @Override
                                                                    public int compare(ThumbInfo lfs, ThumbInfo rfs) {
                                                                        if (lfs.time > rfs.time) {
                                                                            return 1;
                                                                        } else if (lfs.time < rfs.time) {
                                                                            return -1;
                                                                        }
                                                                        return 0;
                                                                    }
                                                                };

    /**
     * Turns a recording time in seconds into its thumbnail folder name by multiplying by 1000 for
     * Date and formatting in UTC as yyyyMMddHHmmss. For example, a time 90 seconds after a UTC
     * midnight ends in 000130. The fields are fixed width from year down to second, so sorting
     * these names as strings sorts them by time. A new formatter is made per call because
     * SimpleDateFormat is not thread-safe.
     */
    public static String getFileNameByTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(new Date(time * 1000));
    }

    /**
     * 清除不存在的缓存缩略图设备目录
     */
    public static void clearInexistentDeviceFolder(final List<Device> currentDevs) {
        // Runs on a pool thread. DeleteFolder is first called on the temp folder with ".nomedia"
        // and "temp" as the except list. It is then called on the cache root with that list plus
        // one trimmed bssid per current device.
        VThreadPool.start(new VRunnable("clear_inexistent_device_folder") {
            @Override
            public void vrun() {
                List<String> exceptFolderList = new ArrayList<String>();
                exceptFolderList.add(".nomedia");
                exceptFolderList.add(PlaybackMgr.PLAYBACK_DFT_THUMB_FOLDER);
                FileUtils.DeleteFolder(StorageMgr.CACHE_PATH_PB + PlaybackMgr.PLAYBACK_DFT_THUMB_FOLDER,
                        exceptFolderList.toArray(new String[exceptFolderList.size()]));
                // A null or empty device list adds no names, so the second pass gets only
                // ".nomedia" and "temp" as exceptions.
                if (currentDevs != null && !currentDevs.isEmpty()) {
                    for (Device device : currentDevs) {
                        exceptFolderList.add(FileUtils.forceTrimFileName(device.bssid));
                    }
                }
                FileUtils.DeleteFolder(StorageMgr.CACHE_PATH_PB,
                        exceptFolderList.toArray(new String[exceptFolderList.size()]));
            }
        });
    }

    /**
     * Rebuilds thumbList from the disk folders that belong to currPlayList, one folder name per
     * startTime and per split time, walking the sorted names from the end. Thumbnail files whose
     * names don't parse as a time are skipped. Listeners are notified in batches. Afterwards stale
     * folders are deleted on a pool thread, isAllDownloading is cleared and the queued add/delete
     * calls are replayed.
     */
    @SuppressLint("SimpleDateFormat")
    public void scanNativeThumbData(final Device device, List<PlaybackFileInfo> currPlayList) {
        // Must run first, because every folder path below is built from PLAYBACK_THUMB_FOLDER.
        updateThumbPath(device);
        long s = System.currentTimeMillis();
        synchronized (thumbListLock) {
            // 清理 list 再重新检索
            thumbList.clear();
            // 检索本地的 文件夹 列表
            List<String> canExistFolderList = new ArrayList<String>();
            for (PlaybackFileInfo file : currPlayList) {
                canExistFolderList.add(getFileNameByTime(file.startTime));
                if (file.splitTimeList != null) {
                    for (Long time : file.splitTimeList) {
                        canExistFolderList.add(getFileNameByTime(time));
                    }
                }
            }
            // Names are fixed-width timestamps, so sorting the strings orders them by time.
            // deleteOldThumbGroup later takes the last entry of this same list as its cutoff.
            StringUtils.sort(canExistFolderList, true);
            try {
                long t = System.currentTimeMillis();
                int count = 0;
                // count advances only for folders that exist. With NOTIFY_SCAN_SIZE 50, the 51st
                // existing folder triggers the first notification and resets count to 0.
                for (int i = canExistFolderList.size() - 1; i >= 0; i--) {
                    String fileName = canExistFolderList.get(i);
                    File f = new File(PLAYBACK_THUMB_FOLDER + fileName);
                    if (f.exists() && f.isDirectory()) {
                        File[] files = f.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (file.isFile()) {
                                    long time = getThumbTime(file.getName());
                                    if (-1 != time) {
                                        // getCanonicalPath may throw IOException, which is caught
                                        // below and stops the scan. ThumbInfo.time is in
                                        // milliseconds, as getThumbTime returns.
                                        thumbList.add(new ThumbInfo(file.getCanonicalPath(), time));
                                    }
                                }
                            }
                        }
                    } else {
                        continue;
                    }
                    if (count >= NOTIFY_SCAN_SIZE) {
                        notifyThumbUpdate(thumbList);
                        count = 0;
                    } else {
                        count++;
                    }
                }
                // Sends the remainder. When the last folder triggered a batch, count is 0 and
                // nothing is resent. When no folder existed at all, no notification follows the
                // clear.
                if (count > 0) {
                    notifyThumbUpdate(thumbList);
                }
                // The list is captured by reference for the runnable; it is the same object, not a
                // copy.
                final List<String> needExistFolderList = canExistFolderList;
                VThreadPool.start(new VRunnable("delete_old_thumb_folder_thread") {
                    @Override
                    public void vrun() {
                        // deleteOldThumbGroup calls updateThumbPath again on the pool thread,
                        // pointing the shared folder at this device before listing it.
                        deleteOldThumbGroup(device, needExistFolderList);
                    }
                });

            } catch (Exception e) {
                VLog.e(TAG, e);
            } finally {
                // Cleared even when the scan threw, so the queued file changes below are still
                // applied.
                isAllDownloading = false;
            }
        }
        // Called outside thumbListLock. It takes the manager's monitor, and each replayed call
        // takes thumbListLock again.
        handleDownloadingCache();
        VLog.v(TAG, "update thumb time cost:" + (System.currentTimeMillis() - s));
    }

    /**
     * Under thumbListLock, optionally calls DeleteFolder on the current device folder (whatever
     * updateThumbPath last set) with filterList. It then clears the list and notifies listeners
     * with the now-empty list.
     */
    public void clearThumb(boolean deleteLocal) {
        synchronized (thumbListLock) {
            // 1.清除本地缓存
            if(deleteLocal){
                FileUtils.DeleteFolder(PLAYBACK_THUMB_FOLDER, filterList);
            }
            // 2.更新通知界面
            thumbList.clear();

            notifyThumbUpdate(thumbList);
        }
    }

    /** 供界面使用的api */
    public synchronized List<ThumbInfo> getThumbList() {
        // Returns the live list. This method locks the manager instance, not thumbListLock, so a
        // caller iterating while a scan or download changes the list must hold thumbListLock
        // itself.
        return thumbList;
    }

    /**
     * Parses a thumbnail file name, with its extension removed, as yyyyMMddHHmmss in UTC and
     * returns epoch milliseconds, or -1 when parsing throws. DateFormat.parse(String) reads from
     * the start and may stop before the end, so text after the 14 digits, such as "_A", does not
     * cause a failure.
     */
    @SuppressLint("SimpleDateFormat")
    private long getThumbTime(String fileName) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            fileName = FileUtils.getFileNameNoEx(fileName);
            Date date = formatter.parse(fileName);
            return date.getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Replays the queued adds first, then the queued deletes, each with isReadCacheFile true so
     * they bypass the isAllDownloading check, then empties both queues. It synchronizes on the
     * manager like the two queueing methods, so nothing can be queued mid-replay.
     */
    private synchronized void handleDownloadingCache() {
        for (PlaybackFileInfo cacheFile : allDownloadingAddFileCache) {
            addOnePlaybackFile(cacheFile, true);
        }
        allDownloadingAddFileCache.clear();
        for (PlaybackFileInfo cacheFile : allDownloadingDelFileCache) {
            deleteOnePlaybackFile(cacheFile, true);
        }
        allDownloadingDelFileCache.clear();
    }

    /**
     * Returns the path of the thumbnail nearest to time, in milliseconds like ThumbInfo.time,
     * relying on the ascending order. The scan stops at the first thumbnail not earlier than time,
     * and the one before it is the other candidate; equal distance picks the earlier. With
     * thumbnails at 1000 and 3000, time 2000 returns the 1000 one and 2500 returns the 3000 one.
     */
    public String getThumbImgByTime(long time) {
        ThumbInfo lessTimeThumb = null;
        ThumbInfo greaterTimeThumb = null;
        synchronized (thumbListLock) {
            // An empty list yields null.
            if (thumbList == null || thumbList.isEmpty()) {
                return null;
            }
            for (ThumbInfo thumb : thumbList) {
                if (time <= thumb.time) {
                    greaterTimeThumb = thumb;
                    break;
                }
                lessTimeThumb = thumb;
            }
        }
        // Every thumbnail is earlier than time. The list is non-empty here, so lessTimeThumb is
        // set and the last one is returned.
        if (greaterTimeThumb == null) {
            return lessTimeThumb.fullPath;
        }
        // time is at or before the first thumbnail.
        if (lessTimeThumb == null) {
            return greaterTimeThumb.fullPath;
        }
        if (Math.abs(greaterTimeThumb.time - time) >= Math.abs(lessTimeThumb.time - time)) {
            return lessTimeThumb.fullPath;
        }
        return greaterTimeThumb.fullPath;
    }

    /**
     * Same nearest rule as getThumbImgByTime, but returns the list index. index ends on the first
     * thumbnail not earlier than time, and Integer.MAX_VALUE means time is after all of them or
     * the list is empty. With times 1000, 3000, 5000, time 2000 stops at 1 with a 1000/1000 tie
     * and returns 0. Time 4500 stops at 2, and since 500 < 1500 it returns 2.
     */
    public int getIndexByTime(long time) {
        ThumbInfo lessTimeThumb = null;
        ThumbInfo greaterTimeThumb = null;
        int index = -1;
        synchronized (thumbListLock) {
            for (ThumbInfo thumb : thumbList) {
                index++;
                if (time <= thumb.time) {
                    greaterTimeThumb = thumb;
                    break;
                }
                lessTimeThumb = thumb;
            }
        }
        if (greaterTimeThumb == null) {
            return Integer.MAX_VALUE;
        }
        if (lessTimeThumb == null) {
            return index;
        }
        if (Math.abs(greaterTimeThumb.time - time) >= Math.abs(lessTimeThumb.time - time)) {
            return index - 1;
        }
        return index;
    }

    /**
     * Deletes the folder named after startTime, then drops every thumbnail whose millisecond time
     * lies within startTime..endTime, both in seconds, scaled by 1000 and inclusive, and notifies.
     * For example, a file from 100 to 160 s removes thumbnails at 100000 to 160000 ms. During a
     * full download, calls with isReadCacheFile false only queue the file.
     */
    public synchronized void deleteOnePlaybackFile(PlaybackFileInfo file, boolean isReadCacheFile) {
        if (isAllDownloading && !isReadCacheFile) {
            allDownloadingDelFileCache.add(file);
            return;
        }
        deleteThumbGroup(file.startTime);
        synchronized (thumbListLock) {
            Iterator<ThumbInfo> iter = thumbList.iterator();
            while (iter.hasNext()) {
                ThumbInfo thumb = iter.next();
                if (thumb.time >= file.startTime * 1000 && thumb.time <= file.endTime * 1000) {
                    iter.remove();
                }
            }
            notifyThumbUpdate(thumbList);
        }
    }

    /**
     * Appends the thumbnails found in the folder named after file.startTime and notifies, which
     * re-sorts the list. Only that one folder is read, and no notification is sent when it isn't a
     * directory. During a full download, calls with isReadCacheFile false only queue the file.
     */
    public synchronized void addOnePlaybackFile(PlaybackFileInfo file, boolean isReadCacheFile) {
        if (isAllDownloading && !isReadCacheFile) {
            allDownloadingAddFileCache.add(file);
            return;
        }
        // Built before taking the lock, so it uses whatever PLAYBACK_THUMB_FOLDER holds at that
        // moment.
        File f = new File(PLAYBACK_THUMB_FOLDER + getFileNameByTime(file.startTime));
        synchronized (thumbListLock) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    // An IOException from getCanonicalPath stops reading the folder, but
                    // thumbnails already added stay and are still notified.
                    try {
                        for (int i = 0; i < files.length; i++) {
                            long time = getThumbTime(files[i].getName());
                            if (-1 != time) {
                                thumbList.add(new ThumbInfo(files[i].getCanonicalPath(), time));
                            }
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
                notifyThumbUpdate(thumbList);
            }
        }
    }

    /**
     * Appends thumbnails from each named folder under the current PLAYBACK_THUMB_FOLDER, skipping
     * names that are not existing directories. One notification is sent at the end, even when
     * nothing was added. The download tasks call this with batches of finished folder names.
     */
    public void addThumbFolderList(List<String> fileNameList) {
        synchronized (thumbListLock) {
            for (String folderName : fileNameList) {
                File f = new File(PLAYBACK_THUMB_FOLDER + folderName);
                if (!f.exists() || !f.isDirectory()) {
                    continue;
                }
                File[] files = f.listFiles();
                if (files != null) {
                    // A failing getCanonicalPath ends only this folder; the next name is still
                    // read.
                    try {
                        for (int i = 0; i < files.length; i++) {
                            long time = getThumbTime(files[i].getName());
                            if (-1 != time) {
                                thumbList.add(new ThumbInfo(files[i].getCanonicalPath(), time));
                            }
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }
            notifyThumbUpdate(thumbList);
        }
    }

    /**
     * 删除当前同一秒缩略图文件夹
     */
    @SuppressLint("SimpleDateFormat")
    public void deleteThumbGroup(long startTime) {
        // startTime is in seconds, and the folder is its getFileNameByTime name under the current
        // device folder.
        String folderPath = PLAYBACK_THUMB_FOLDER + getFileNameByTime(startTime);
        FileUtils.DeleteFolder(folderPath, filterList);
    }

    /**
     * Deletes local thumb folders that sort before the last name of the need exist list
     * and are not in it; deletes all of them if the list is null or empty.
     */
    public void deleteOldThumbGroup(final Device device, List<String> needExistFileNameList) {
        // Runs updateThumbPath first, so the shared folder moves to this device. listFiles returns
        // null for a missing or non-directory root, and then nothing is deleted.
        VLog.v(TAG, "delete old thumb group begin. need exist list: "
                + (needExistFileNameList == null ? "null" : (needExistFileNameList.size() + "")));
        updateThumbPath(device);
        File localFileRoot = new File(PLAYBACK_THUMB_FOLDER);
        File[] localFiles = localFileRoot.listFiles();
        if (localFiles == null) {
            return;
        }
        if (needExistFileNameList != null && !needExistFileNameList.isEmpty()) {
            // The last entry is the cutoff. String compareTo matches time order because the names
            // are fixed-width timestamps.
            String olderFileName = needExistFileNameList.get(needExistFileNameList.size() - 1);
            for (File localFile : localFiles) {
                String fileName = localFile.getName();
                if (localFile.exists() && localFile.isDirectory() && !".nomedia".equals(fileName)) {
                    if (fileName.compareTo(olderFileName) >= 0) {
                        // 不删除排在列表最后一个名称及之后的文件夹
                        continue;
                    }
                    if (!needExistFileNameList.contains(fileName)) {
                        FileUtils.DeleteFolder(localFile.getAbsolutePath(), filterList);
                    }
                    // Pauses 1 ms after each folder older than the cutoff, whether or not it was
                    // deleted.
                    TimeUtils.sleep(1);
                }
            }
        } else {
            for (File localFile : localFiles) {
                if (localFile.exists() && localFile.isDirectory() && !".nomedia".equals(localFile.getName())) {
                    // Here DeleteFolder gets null as its name list instead of filterList.
                    FileUtils.DeleteFolder(localFile.getAbsolutePath(), null);
                }
            }
        }
    }

    /**
     * Only raises the flag. A running task sees it at its next loop check or through the
     * listener's isInterrupt during a transfer. The tar and single-file loops then flush the
     * folders they have saved and stop.
     */
    public void stopDownloadThumbTask() {
        isStopDown = true;
    }

    /**
     * Starts a thumbnail download for a connected device that supports thumbnails, unless one is
     * already running. Devices with tar_download_mode 1, and devices where isPostCamDev() holds
     * whose parent has it, fetch one image per video through downOneThumbTast. The rest download
     * tar packages chosen around the current play time and unpack them into the device folder.
     */
    public void startDownloadThumbTask(final Device device) {
        if (device == null || !device.isConnected || !device.capacity.isSupportThumb || isThumbDowning) {
            return;
        }
        isStopDown = false;
        isThumbDowning = true;

        // After downOneThumbTast, control reaches the end of the method because the else branch is
        // skipped.
        if (device.params.tar_download_mode == 1) {
            downOneThumbTast(device);
        } else {
            if (device.isPostCamDev() && device.getParentDev() != null
                    && device.getParentDev().params.tar_download_mode == 1) {
                downOneThumbTast(device);
                return;
            }
            VThreadPool.start(new VRunnable("download_thumb_thread:" + device.macAddr + "device is rear?:" + device.isPostCamDev()) {
                ArrayList<String>                    savedNames        = new ArrayList<String>();
                String                               currentName;
                HashMap<String, Integer>             failCounts        = new HashMap<String, Integer>();

                @Override
                public void vrun() {
                    // Waits 100 ms before the first request.
                    TimeUtils.sleep(100);
                    ITransport transport;
                    try {
                        updateThumbPath(device);
                        transport = device.getTransportLayer(Device.FILE_TP);
                    } catch (TransportUnInitiallizedException e) {
                        VLog.e(TAG, e);
                        isThumbDowning = false;
                        return;
                    }
                    DownloadProgressListener listener = new DownloadProgressListener() {
                        @Override
                        public boolean isInterrupt() {
                            return isStopDown;
                        }

                        @Override
                        public void onStart(long totalSize) {
                        }

                        @Override
                        public void onDownloadSize(long size) {
                        }

                        @Override
                        public void onFinish(String filePath) {
                            File file = new File(filePath);
                            boolean isSuccess = true;
                            // A result under 100 bytes counts as failed: its lines are logged, the
                            // file is deleted and a failure is counted for currentName.
                            if (file.length() < 100) {
                                isSuccess = false;
                            }
                            if (isSuccess) {
                                // Unpacks into the current device folder; a failed unpack takes
                                // the same error path.
                                if(!CommonUtil.unTar(filePath,
                                        PLAYBACK_THUMB_FOLDER, true)){
                                    isSuccess = false;
                                }
                            }
                            if(!isSuccess){
                                getContentErrorTar(filePath);
                                FileUtils.deleteFile(filePath);
                                onDownError(null);
                                VLog.i(TAG, filePath + " untar error, please check.");
                                return;
                            }

                            String folderName = FileUtils.getUrlFileName(filePath);
                            // The folder checked is the package name with every "_A" removed,
                            // undoing the suffix changeRearCamFileName appends to package names.
                            folderName = folderName.replace("_A", "");
                            File localFile = new File(PLAYBACK_THUMB_FOLDER + folderName);
                            if (localFile.exists() && localFile.isDirectory()) {
                                // The folder is only recorded here. Listeners see it when the loop
                                // in vrun flushes savedNames.
                                savedNames.add(folderName);
                            } else {
                                onDownError(null);
                            }

                            VLog.v(TAG,
                                    "thumb tar download  untar ok:" + filePath + "===" + savedNames.size());
                        }

                        @Override
                        public void onDownError(TransportException e) {
                            VLog.i(TAG, "DownloadProgressListener onDownError:" + e + " " + currentName);
                            if (failCounts.containsKey(currentName)) {
                                failCounts.put(currentName, failCounts.get(currentName) + 1);
                            } else {
                                failCounts.put(currentName, 1);
                            }
                            TimeUtils.sleep(333);
                        }

                        @Override
                        public void onStopped(String filePath) {
                        }
                    };
                    // 计算时间，从时间最近的地方向两端开始下载
                    currentName = getNoDownThumbPackeNameByPlayTime(device, getCurrentPlayTime(), getSkipSet());
                    // Each pass downloads one package, then asks the picker again. A successful
                    // package now has its folder on disk and is not returned again. A failed one
                    // is returned again until it reaches three failures. A null pick ends the
                    // loop.
                    while (currentName != null && !isStopDown) {
                        if (!device.isConnected) {
                            isThumbDowning = false;
                            return;
                        }
                        File saveFile = new File(PLAYBACK_THUMB_FOLDER + currentName);
                        // The package is requested by its tar name and saved under the same name
                        // in the device folder.
                        transport.download(currentName, saveFile, listener, device.isUnLimitBrandWidth());
                        // 计算时间，从时间最近的地方向两端开始下载
                        currentName = getNoDownThumbPackeNameByPlayTime(device, getCurrentPlayTime(), getSkipSet());
                        // 每下载了X个地址后，发一次消息并清理一次list
                        if (savedNames.size() >= NOTIFY_DOWNLOAD_SIZE) {
                            // With NOTIFY_DOWNLOAD_SIZE 10, the thumb list grows by ten folders at
                            // a time.
                            addThumbFolderList(savedNames);
                            savedNames.clear();
                        } else {
                            // 最后一个
                            if (currentName == null || isStopDown) {
                                // On the last pass, because the picker ran out or a stop was
                                // requested, whatever remains is flushed. An empty list still
                                // triggers a notification.
                                addThumbFolderList(savedNames);
                                savedNames.clear();
                                // 首次下载时，第一个下完也让界面显示
                            } else if (thumbList.size() == 0 && savedNames.size() >= 2) {
                                // While the shown list is still empty, two finished folders are
                                // enough for an early flush.
                                addThumbFolderList(savedNames);
                                savedNames.clear();
                            }
                        }
                    }
                    // Reached only when the loop ends normally. The early returns above clear
                    // isThumbDowning themselves.
                    isThumbDowning = false;
                }

                // Names that failed three or more times, rebuilt before every pick from
                // failCounts, which lives only as long as this task.
                private Set<String> getSkipSet() {
                    Set<String> skipSet = new HashSet<String>();
                    for (Map.Entry<String, Integer> es : failCounts.entrySet()) {
                        if (es.getValue() >= 3) {
                            skipSet.add(es.getKey());
                        }
                    }
                    return skipSet;
                }
            });
        }
    }

    /**
     * Per-video thumbnail download. It starts from the last entry of the device video list and
     * requests each video's "_T.jpg" image into its own folder, which getNewFolderFilePath creates
     * first. It then walks outward through getPlaybackFileByName. Finished folders reach the thumb
     * list in batches of three, at the end, on stop, or early when the list is empty and two are
     * saved.
     */
    private void downOneThumbTast(final Device device) {
        VLog.v(TAG,"当前下载设备缩略图是否后路设备:" + device.isPostCamDev());
        VThreadPool.start(new VRunnable("download_one_thumb_thread:" + device.macAddr) {
            ArrayList<String>                    savedNames        = new ArrayList<String>();
            String                               currentName;
            HashMap<String, Integer>             failCounts        = new HashMap<String, Integer>();

            @Override
            public void vrun() {
                TimeUtils.sleep(100);
                ITransport transport;
                try {
                    updateThumbPath(device);
                    transport = device.getTransportLayer(Device.FILE_TP);
                } catch (TransportUnInitiallizedException e) {
                    VLog.e(TAG, e);
                    // Clears the busy flag so a later start call can run.
                    isThumbDowning = false;
                    return;
                }
                DownloadProgressListener listener = new DownloadProgressListener() {
                    @Override
                    public boolean isInterrupt() {
                        return isStopDown;
                    }

                    @Override
                    public void onStart(long totalSize) {
                    }

                    @Override
                    public void onDownloadSize(long size) {
                    }

                    @Override
                    public void onFinish(String filePath) {
                        boolean isSuccess = true;
                        File file = new File(filePath);
                        // Under 100 bytes counts as a failure. Unlike the tar task, nothing is
                        // unpacked; the image is used as saved.
                        if (file.length() < 100) {
                            isSuccess = false;
                        }
                        VLog.v(TAG,"is Valid = " + isSuccess + ", file name = " + filePath);
                        if(!isSuccess){
                            getContentErrorTar(filePath);
                            FileUtils.deleteFile(filePath);
                            onDownError(null);
                            VLog.i(TAG, filePath + "  error, please check.");
                            return;
                        }

                        String folderName = FileUtils.getUrlFileName(filePath);
                        File localFile = new File(PLAYBACK_THUMB_FOLDER + folderName);
                        // Only a folder that exists under the current device folder is recorded;
                        // otherwise a failure is counted for currentName.
                        if (localFile.exists() && localFile.isDirectory()) {
                            savedNames.add(folderName);
                            VLog.v(TAG,"thumb  download name = " + folderName + savedNames.size() + " bssid = " + device.bssid + " filePath = " + filePath);
                        } else {
                            onDownError(null);
                        }
                    }

                    @Override
                    public void onDownError(TransportException e) {
                        if (failCounts.containsKey(currentName)) {
                            failCounts.put(currentName, failCounts.get(currentName) + 1);
                        } else {
                            failCounts.put(currentName, 1);
                        }
                        TimeUtils.sleep(333);
                    }

                    @Override
                    public void onStopped(String filePath) {
                    }
                };

                // "fist" is the value getPlaybackFileByName answers with the last file's name,
                // without the existence and failure checks applied to later picks.
                currentName = getPlaybackFileByName("fist", device, failCounts);
                while (currentName != null && !isStopDown) {
                    if (!device.isConnected) {
                        isThumbDowning = false;
                        return;
                    }
                    // 单录像
                    String downName = FileUtils.getFileNameNoEx(currentName) + "_T.jpg";
                    String savePath = getNewFolderFilePath(device, currentName,true);
                    VLog.v(TAG," miniOne 1111 download downName:" + currentName + " savePath:" + savePath);
                    //一对一的方式快速下载缩略图
                    File saveFile = new File(savePath);
                    // Devices that need one-by-one download get a 100 ms pause before each
                    // request.
                    if (VerConstant.isDeviceNeedDownloadOneByOne(device)) {
                        TimeUtils.sleep(100);
                    }
                    transport.download(downName, saveFile, listener, device.isUnLimitBrandWidth());
                    // The next name is searched relative to the one just requested, earlier
                    // entries first, then later ones.
                    currentName = getPlaybackFileByName(currentName, device, failCounts);

                    // 每下载了X个地址后，发一次消息并清理一次list
                    if (savedNames.size() >= 3) {
                        // The batch size in this task is three.
                        addThumbFolderList(savedNames);
                        savedNames.clear();
                    } else {
                        // 最后一个
                        if (currentName == null || isStopDown) {
                            addThumbFolderList(savedNames);
                            savedNames.clear();
                            // 首次下载时，第一个下完也让界面显示
                        } else if (thumbList.size() == 0 && savedNames.size() >= 2) {
                            addThumbFolderList(savedNames);
                            savedNames.clear();
                        }
                    }
                }
                isThumbDowning = false;
            }
        });

    }

    /** 逐个下载设备文件列表中每个文件的缩略图，已存在的跳过 */
    public void downOneThumbTaskS3(final Device device) {
        // Walks a reversed copy of device.devFileInfoList and fetches each entry's thumbnail from
        // its s3ThumbUrl, with "/SD" replaced by "thumb", unless the target image already exists.
        // It returns early while isThumbDowning is set but does not set that flag itself.
        // isStopDown is cleared so isInterrupt lets transfers run.
        if (isThumbDowning) {
            return;
        }
        isStopDown = false;
        VThreadPool.start(new VRunnable("download_thumb_thread:" + device.macAddr) {
            ArrayList<String> savedNames = new ArrayList<String>();
            String currentName;
            HashMap<String,Integer> failCounts = new HashMap<String, Integer>();

            @Override
            public void vrun() {
                TimeUtils.sleep(100);
                ITransport transport;
                try {
                    updateThumbPath(device);
                    transport = device.getTransportLayer(Device.FILE_TP);
                } catch (TransportUnInitiallizedException e) {
                    VLog.e(TAG, e);
                    // A transport failure ends the task without touching isThumbDowning.
                    return;
                }
                DownloadProgressListener listener = new DownloadProgressListener() {
                    @Override
                    public boolean isInterrupt() {
                        return isStopDown;
                    }

                    @Override
                    public void onStart(long totalSize) {
                    }

                    @Override
                    public void onDownloadSize(long size) {
                    }

                    @Override
                    public void onFinish(String filePath) {
                        boolean isSuccess = true;
                        File file = new File(filePath);
                        if (file.length() < 100) {
                            isSuccess = false;
                        }
                        VLog.v(TAG, "is Valid = " + isSuccess + ", file name = " + filePath);
                        if (!isSuccess) {
                            FileUtils.deleteFile(filePath);
                            onDownError(null);
                            VLog.i(TAG, filePath + "  error, please check.");
                            return;
                        }
                        String folderName = FileUtils.getUrlFileName(filePath);
                        File localFile = new File(PLAYBACK_THUMB_FOLDER + folderName);
                        if (localFile.exists() && localFile.isDirectory()) {
                            savedNames.add(folderName);
                        }
                    }

                    @Override
                    public void onDownError(TransportException e) {
                        if (failCounts.containsKey(currentName)) {
                            failCounts.put(currentName, failCounts.get(currentName) + 1);
                        } else {
                            failCounts.put(currentName, 1);
                        }
                        TimeUtils.sleep(333);
                    }

                    @Override
                    public void onStopped(String filePath) {
                    }
                };
                // Copied so that reversing does not reorder the device's own list.
                List<DevFileInfo> fileList = new ArrayList<DevFileInfo>();
                fileList.addAll(device.devFileInfoList);
                Collections.reverse(fileList);
                // One per hundred files with a minimum of 3, so 450 files give 4; the value is
                // only logged.
                int count = fileList.size() / 100;
                count = count > 3 ? count : 3;
                VLog.v(TAG, "S601 refresh count:" + count);
                // currentName advances alongside the loop through getPlaybackFileByName. It keys
                // failCounts, and when it becomes null the final flush is triggered, while the
                // names actually downloaded come from fileList.
                currentName = getPlaybackFileByName("fist", device, failCounts);
                for (DevFileInfo info : fileList) {
                    // Only the connection ends the loop. A stop request is seen through
                    // isInterrupt and the flush check, and the walk still continues to the end of
                    // the list.
                    if (!device.isConnected) {
                        break;
                    }
                    String downName = info.s3ThumbUrl;
                    downName = downName.replace("/SD", "thumb");
                    String savePath = getNewFolderFilePath(device, info.name,true);
                    VLog.v(TAG, " miniOne 1111 download downName:" + info.name + " savePath:" + savePath);
                    //一对一的方式快速下载缩略图
                    File saveFile = new File(savePath);
                    // An existing image skips the request, so a rerun fetches only missing
                    // thumbnails.
                    if (saveFile.exists()) {
                        VLog.v(TAG, "savePath exists");
                    } else {
                        if (VerConstant.isDeviceNeedDownloadOneByOne(device)) {
                            TimeUtils.sleep(100);
                        }
                        transport.download(downName, saveFile, listener, device.isUnLimitBrandWidth());
                    }
                    currentName = getPlaybackFileByName(currentName, device, failCounts);

                    // 每下载了X个地址后，发一次消息并清理一次list
                    if (savedNames.size() >= 3) {
                        addThumbFolderList(savedNames);
                        savedNames.clear();
                    } else {
                        // 最后一个
                        if (currentName == null || isStopDown) {
                            addThumbFolderList(savedNames);
                            savedNames.clear();
                            // 首次下载时，第一个下完也让界面显示
                        } else if (thumbList.size() == 0 && savedNames.size() >= 2) {
                            addThumbFolderList(savedNames);
                            savedNames.clear();
                        }
                    }
                }
                isThumbDowning = false;
            }
        });

    }

    /**
     * Builds the local image path for a video: a folder named by SportUtils.getVideoNameByName
     * containing folderName + ".jpg", so a name X yields .../X/X.jpg. For a rear-camera file of an
     * associated device, the text from the first "_A" on is dropped. That folder goes under a
     * bssid folder in the cache root, using the slave device's bssid for one model string and the
     * device's own otherwise. All other files go under PLAYBACK_THUMB_FOLDER.
     */
    public String getNewFolderFilePath(Device device, String videoName, boolean isCreateFile) {
        String folderPath,folderName = SportUtils.getVideoNameByName(videoName);
        // 双网关名称不同
        if (device.isAssociated() && VBaseFile.isRearCamFile(videoName)) {
            folderName = folderName.split("_A")[0];
            VLog.v(TAG, "device bssid" + device.bssid);
            if(VerConstant.modeMatchMethod(device.model).equals("BelteTix S601")) {
                folderPath = StorageMgr.CACHE_PATH_PB + FileUtils.forceTrimFileName(device.getSlaveDev().bssid)
                        + "/" + folderName;
            }else {
                folderPath = StorageMgr.CACHE_PATH_PB + FileUtils.forceTrimFileName(device.bssid)
                        + "/" + folderName;
            }
        } else {
            folderPath = PLAYBACK_THUMB_FOLDER  + folderName;
        }
        // With isCreateFile set, the folder is created before the path is returned; the lookups
        // pass false and only test existence.
        if (isCreateFile) {
            FileUtils.createIfNoExists(folderPath);
        }
        return folderPath + "/" + folderName + ".jpg";
    }

    /** 从前端排好的列表中把最新的先去出来,
     * 已存在或超下载次数的先略过 */
    private String getPlaybackFileByName(String currName, Device device,
                                         HashMap<String, Integer> failCounts) {
        // Picks the next video whose thumbnail still needs fetching, relative to currName in
        // liveMgr.getDevVideoFiles. It finds currName from the end, ignoring case, then tries
        // earlier entries nearest first, then later ones. Entries are skipped when their image
        // exists, they failed three or more times, or their startTime equals endTime. With list A,
        // B, C, D and currName C, it tries B, A, then D.
        if (StringUtils.isEmpty(currName)) {
            return null;
        }
        List<DevFileInfo> files = AppLib.getInstance().liveMgr.getDevVideoFiles(device);
        // With an empty list, "fist" falls through the loop and null is returned.
        if ("fist".equals(currName) && files.size() > 0) {
            return files.get(files.size() - 1).name;
        }
        for (int i = files.size() - 1; i >= 0; i--) {
            //如果前面已经有了该文件，就从上一个文件开始下载，向前开始遍历
            int searchFileIndx = -1;
            if (files.get(i) != null && files.get(i).name.equalsIgnoreCase(currName)) {
                searchFileIndx = i;
            }
            if (searchFileIndx != -1) {
                for (int j = searchFileIndx - 1; j >= 0; j--) {
                    String name = files.get(j).name;
                    if (new File(getNewFolderFilePath(device, name, false)).exists()) {
                        continue;
                    }
                    if (failCounts.containsKey(name) && failCounts.get(name) >= 3) {
                        continue;
                    }
                    if (files.get(j).startTime == files.get(j).endTime) {
                        continue;
                    }
                    return name;
                }
                for (int k = searchFileIndx + 1; k < files.size(); k++) {
                    String name = files.get(k).name;
                    if (new File(getNewFolderFilePath(device, name, false)).exists()) {
                        continue;
                    }
                    if (failCounts.containsKey(name) && failCounts.get(name) >= 3) {
                        continue;
                    }
                    if (files.get(k).startTime == files.get(k).endTime) {
                        continue;
                    }
                    return name;
                }
                // No candidate around this match. The outer loop keeps looking for another entry
                // with the same name and finally returns null.
                continue;
            }
        }
        return null;
    }

    public long getCurrentPlayTime() {
        return playTime;
    }

    /**
     * Sets the position the tar picker searches from, in the seconds unit of the playback files.
     */
    public void setCurrentPlayTime(long time) {
        this.playTime = time;
    }

    /**
     * For one playback file, returns the tar name of the first thumbnail folder that is neither on
     * disk nor in skipSet, or null. With split times, it starts at the first split later than
     * time, or the last split if none is, and alternates outward. For splits 100, 200, 300 and
     * time 150, the order is 200, 100, 300. If no split qualifies, the startTime folder is tried
     * last.
     */
    private String getFileNameByPlaybackAndTime(Device device, PlaybackFileInfo pFile, long time,
                                                Set<String> skipSet) {
        String fileName = null;
        if (pFile.splitTimeList != null && !pFile.splitTimeList.isEmpty()) {
            int lastIndex = pFile.splitTimeList.size() - 1;
            long splitTime = pFile.splitTimeList.get(lastIndex);
            int temp = lastIndex;
            for (int i = 0; i < pFile.splitTimeList.size(); i++) {
                if (time < pFile.splitTimeList.get(i)) {
                    temp = i;
                    break;
                }
            }
            int offset = 0;
            // At offset 0 both halves test the starting index, so the sequence is index, index,
            // index-1, index+1, and so on.
            while (temp - offset > -1 || temp + offset <= lastIndex) {
                int index = temp - offset;
                if (index > -1) {
                    fileName = PLAYBACK_THUMB_FOLDER + getFileNameByTime(pFile.splitTimeList.get(index));
                    File file = new File(fileName);
                    if (!file.exists()) {
                        // getName takes the last path segment, the timestamp folder name, before
                        // ".tar" and rear-camera renaming are applied.
                        fileName = file.getName() + ".tar";
                        fileName = changeRearCamFileName(device, fileName);
                        if(!skipSet.contains(fileName)){
                            return fileName;
                        }
                    }
                }
                index = temp + offset;
                if (index <= lastIndex) {
                    fileName = PLAYBACK_THUMB_FOLDER + getFileNameByTime(pFile.splitTimeList.get(index));
                    File file = new File(fileName);
                    if (!file.exists()) {
                        fileName = file.getName() + ".tar";
                        fileName = changeRearCamFileName(device, fileName);
                        if(!skipSet.contains(fileName)){
                            return fileName;
                        }
                    }
                }
                offset++;
            }
        }
        fileName = PLAYBACK_THUMB_FOLDER + getFileNameByTime(pFile.startTime);
        File file = new File(fileName);
        // An existing startTime folder returns null, as does a startTime package already in
        // skipSet.
        if (file.exists()) {
            return null;
        } else {
            fileName = file.getName() + ".tar";
            fileName = changeRearCamFileName(device, fileName);
            if(skipSet.contains(fileName)){
                return null;
            }
        }
        return fileName;
    }

    /**
     * 获取当前时间毗邻的，并附近无下载缩略图的地址
     */
    private String getNoDownThumbPackeNameByPlayTime(Device device, long time, Set<String> skipSet) {
        // Chooses the next tar package to fetch near time. It tries the playback file containing
        // time first, then widens one file at a time in both directions. Left files are probed
        // from their endTime and right files from their startTime, and when both sides offer a
        // name the nearer timestamp wins. An exception is logged and yields null, which ends the
        // download loop.
        List<PlaybackFileInfo> playbackFiles = AppLib.getInstance().liveMgr.getDevPlaybackList(device);
        if (playbackFiles == null || playbackFiles.isEmpty()) {
            return null;
        }
        try {
            int lastIndex = playbackFiles.size() - 1;
            PlaybackFileInfo last = playbackFiles.get(lastIndex);
            int index = 0;
            // With no play time set, the first probe uses the last playback file while the outward
            // search starts at index 0.
            if (time == Long.MAX_VALUE) {
                index = 0;
            } else {
                // Takes the first file whose range contains time. If none does, the loop leaves
                // index and last on the final file.
                for (int i = 0; i <= lastIndex; i++) {
                    PlaybackFileInfo info = playbackFiles.get(i);
                    last = info;
                    index = i;
                    if (time >= info.startTime && time <= info.endTime) {
                        break;
                    }
                }
            }
            String currentName = getFileNameByPlaybackAndTime(device, last, time, skipSet);
            if (currentName != null) {
                return currentName;
            }
            int gap = 0;
            // Gap 0 probes the starting file again from both ends before moving outward.
            while (index - gap > -1 || index + gap <= lastIndex) {
                int temp = index - gap;
                String leftName = null;
                if (temp > -1) {
                    PlaybackFileInfo leftFile = playbackFiles.get(temp);
                    leftName = getFileNameByPlaybackAndTime(device, leftFile, leftFile.endTime, skipSet);
                }
                String rightName = null;
                temp = index + gap;
                if (temp <= lastIndex) {
                    PlaybackFileInfo rightFile = playbackFiles.get(temp);
                    rightName = getFileNameByPlaybackAndTime(device, rightFile, rightFile.startTime, skipSet);
                }
                gap++;
                if (leftName == null && rightName == null) {
                    continue;
                }
                if (leftName == null) {
                    return rightName;
                }
                if (rightName == null) {
                    return leftName;
                }
                String target = getFileNameByTime(time);
                // The names are compared by their time distance from the target. On a tie the left
                // (earlier) name wins. Both names carry ".tar" and possibly "_A", while the target
                // has neither.
                long targetTime = getThumbTime(target);
                // getThumbTime strips ".tar" and stops reading after the 14 digits, so "_A" does
                // not affect the result. If the left name is 30 s from the target and the right 10
                // s, the right name is returned.
                return Math.abs(getThumbTime(leftName) - targetTime) > Math.abs(getThumbTime(rightName) - targetTime)
                        ? rightName : leftName;
            }
        } catch (Exception e) {
            VLog.e(TAG, "getNoDownThumbPackeNameByPlayTime()", e);
        }
        return null;
    }

    /**
     * For a device where isPostCamDev() holds, replaces the extension with "_A.tar", turning
     * NAME.tar into NAME_A.tar. Other devices, and null or empty names, pass through unchanged.
     */
    private String changeRearCamFileName(Device device, String fileName) {
        if (device == null || !device.isPostCamDev() || StringUtils.isEmpty(fileName)) {
            return fileName;
        }
        String name = FileUtils.getFileNameNoEx(fileName);
        if (StringUtils.isEmpty(name)) {
            return fileName;
        }
        String newName = name + "_A.tar";
        VLog.v(TAG, "fileName:" + fileName + "--->" + newName);
        return newName;
    }

    /**
     * Points PLAYBACK_THUMB_FOLDER at CACHE_PATH_PB + trimmed bssid + "/" and creates it if
     * missing. The field is shared, so every later path on any thread uses this device's folder
     * until the next call.
     */
    public void updateThumbPath(Device cameraDev) {
        PLAYBACK_THUMB_FOLDER = StorageMgr.CACHE_PATH_PB + FileUtils.forceTrimFileName(cameraDev.bssid)
                + "/";
        FileUtils.createIfNoExists(PLAYBACK_THUMB_FOLDER);
    }

    /**
     * Adds the listener once, ignoring null and duplicates. With needResponse, a pool thread waits
     * 200 ms and then notifies every registered listener, not only this one, with the current
     * list.
     */
    public void registerUpdateThumbListener(UpdateThumbListener listener, boolean needResponse) {
        if (listener == null) {
            return;
        }
        synchronized (thumbListeners) {
            if (!thumbListeners.contains(listener)) {
                thumbListeners.add(listener);
            }
        }
        if (!needResponse) {
            return;
        }
        // 立即发一个命令,
        VThreadPool.start(new VRunnable("register_responese_thread") {
            @Override
            public void vrun() {
                TimeUtils.sleep(200);
                notifyThumbUpdate(thumbList);
            }
        });
    }

    public void unRegisterUpdateThumbListener(UpdateThumbListener listener) {
        synchronized (thumbListeners) {
            // A listener that was never registered is ignored.
            if (thumbListeners.contains(listener)) {
                thumbListeners.remove(listener);
            }
        }
    }

    /**
     * Sorts the list in place by time under thumbListLock, which keeps thumbList ordered for the
     * nearest-time lookups. It then calls each listener with that same list while still holding
     * both locks. Listeners run on the notifying thread and must not register or unregister inside
     * updateThumb, which would change thumbListeners during the loop.
     */
    public void notifyThumbUpdate(List<ThumbInfo> list) {
        synchronized (thumbListLock) {
            Collections.sort(list, thumbComparator);
            VLog.v(TAG, "notify updateThumb ,size:" + list.size());

            synchronized (thumbListeners) {
                for (UpdateThumbListener listener : thumbListeners) {
                    listener.updateThumb(list);
                }
            }
        }
    }

    public boolean isThumblEmpty() {
        // Reads the list without thumbListLock.
        if (thumbList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Logs every line of a download that was too small or failed to unpack, before the caller
     * deletes it. Read errors are printed and ignored, and the reader is closed in finally.
     */
    private void getContentErrorTar(String fileName){
        BufferedReader br = null;
        try{
            br = new BufferedReader(new FileReader(new File(fileName)));// 构造一个BufferedReader类来读取文件
            String s = null;
            while((s = br.readLine())!=null) {
                VLog.v(TAG, "contentErrorTar = " + s);
            }
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the live, time-sorted thumbnail list from notifyThumbUpdate on the notifying
     * thread.
     */
    public interface UpdateThumbListener {
        void updateThumb(List<ThumbInfo> fileShowList);
    }

    /**
     * fullPath holds the canonical file path and time the epoch milliseconds parsed in UTC from
     * the file name. isLive starts false and nothing in this class changes it.
     */
    public static class ThumbInfo {
        public String fullPath;
        public long       time;
        public boolean isLive = false;

        public ThumbInfo(String path, long t) {
            fullPath = path;
            time = t;
        }

        @Override
        public String toString() {
            return "ThumbInfo [fullPath=" + fullPath + ", time=" + time + ", isLive=" + isLive + "]";
        }
    }

}
