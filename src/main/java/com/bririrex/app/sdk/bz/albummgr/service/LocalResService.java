package com.bririrex.app.sdk.bz.albummgr.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The local album: its albums, images and videos (DAOs), the camera download queue (downMgr),
 * saving a downloaded file into a camera's album, deleting album files, video thumbnails and the
 * merged front/rear pictures.
 */
public class LocalResService extends AbsService implements IMsgObserver {
    private static final String TAG = "LocalResService";
    /** Tags of the exif fields copied from a source picture into a picture made from it. */
    private static final String[] EXIF_TAGS = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION};

    public VAlbumDao albumDao;
    public VImageDao imageDao;
    public VVideoDao videoDao;
    public DownloadMgr downMgr;
    public ThumbUtil thumbUtil;
    public PhotosModeHandler photosModeHandler;
    /** The super-resolution style stored with new videos whose srInfo is -200 (0 = none). */
    public int SRStyle = 0;
    /** The files the cameras reported in their latest lists. */
    public final Set<VBaseFile> resSet = new HashSet<VBaseFile>();

    public LocalResService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        albumDao = new VAlbumDao(mContext);
        imageDao = new VImageDao(mContext);
        videoDao = new VVideoDao(mContext);
        downMgr = new DownloadMgr(this);
        photosModeHandler = new PhotosModeHandler();
        SRStyle = (Integer) VParams.getParam(VParams.SR_STYLE, 0);
    }

    @Override
    public void init() {
        thumbUtil = new ThumbUtil();
        // 263425: the device manager has logged a camera on
        if (AppLib.getInstance().devMgr != null) {
            AppLib.getInstance().devMgr.register(263425, this);
        }
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        if (what == 263425 && obj instanceof Device) {
            connected((Device) obj);
        }
        return false;
    }

    @Override
    public void initData() {
        photosModeHandler.updateFolderList();
        redothumbUtil();
    }

    /** A camera logged on: its download manager is made and its file list asked for. */
    public void connected(Device dev) {
        if (dev == null) {
            return;
        }
        StorageMgr.createTrunkPathByDevice(dev);
        downMgr.obtainDeviceDownloadMgr(dev);
        downMgr.update(dev);
    }

    /** The stored camera (or associated camera) whose album has this id, or null. */
    public Device getDeviceByAlbumId(int albumId) {
        if (AppLib.getInstance().devMgr == null || AppLib.getInstance().devMgr.getDevs() == null) {
            return null;
        }
        for (Device dev : AppLib.getInstance().devMgr.getDevs()) {
            if (VAlbum.getIdByDevice(dev) == albumId) {
                return dev;
            }
            if (dev.associationdevList != null) {
                for (Device assDev : dev.associationdevList) {
                    if (VAlbum.getIdByDevice(assDev) == albumId) {
                        return assDev;
                    }
                }
            }
        }
        return null;
    }

    public void addResSet(Collection<VBaseFile> files) {
        if (files == null) {
            return;
        }
        synchronized (resSet) {
            resSet.addAll(files);
        }
    }

    /**
     * Saves a downloaded file as a normal (type 1) album file of the camera.
     *
     * @see #saveDownload2UrgentFile(File, boolean, Device, boolean)
     */
    public VBaseFile saveDownFile(File file, boolean isVideo, Device dev) {
        return saveFile(file, isVideo, dev, 1, true);
    }

    /** Saves a downloaded file as an urgent (type 0) album file of the camera. */
    public VBaseFile saveDownload2UrgentFile(File file, boolean isVideo, Device dev, boolean notify) {
        return saveFile(file, isVideo, dev, 0, notify);
    }

    /**
     * Moves the file into the camera's album folder (when it is not there yet) and records it in
     * the image or video table; a file already recorded under that path is updated instead. The
     * saved record is returned, or null when the file does not exist or cannot be moved.
     */
    private VBaseFile saveFile(File file, boolean isVideo, Device dev, int type, boolean notify) {
        if (file == null || !file.exists()) {
            VLog.e(TAG, "saveFile: no such file " + file);
            return null;
        }
        String folder = StorageMgr.getTrunkPath(dev, isVideo ? 1 : 0);
        File target = new File(folder, file.getName());
        if (!target.getAbsolutePath().equals(file.getAbsolutePath())) {
            if (!moveFile(file, target)) {
                VLog.e(TAG, "saveFile: cannot move " + file + " to " + target);
                return null;
            }
        }
        String path = target.getAbsolutePath();
        int albumId = dev == null ? -1 : VAlbum.getIdByDevice(dev);
        VBaseFile saved;
        if (isVideo) {
            VVideo video = videoDao.queryByFilePath(path, false);
            boolean isNew = video == null;
            if (isNew) {
                video = new VVideo();
                video.localUrl = path;
                video.createTime = target.lastModified();
            }
            video.name = target.getName();
            video.type = type;
            video.albumsId = albumId;
            video.fileSize = target.length();
            video.isDownFinish = true;
            video.isDeleted = false;
            video.duration = VideoOperateService.getVideoDuration(path);
            String[] gps = MapUtils.readGpsByVideoFile(path);
            if (gps != null) {
                video.latitude = gps[0];
                video.longitude = gps[1];
            }
            if (isNew) {
                video.isNew = true;
                videoDao.insert(video);
            } else {
                videoDao.update(video);
            }
            videoDao.scanFileByPath(new String[]{path});
            if (thumbUtil != null) {
                thumbUtil.addJob(video);
            }
            saved = video;
        } else {
            VImage image = imageDao.queryByFilePath(path, false);
            boolean isNew = image == null;
            if (isNew) {
                image = new VImage();
                image.localUrl = path;
                image.createTime = target.lastModified();
            }
            image.name = target.getName();
            image.type = type;
            image.albumsId = albumId;
            image.fileSize = target.length();
            image.isDownFinish = true;
            image.isDeleted = false;
            JpegGpsInfo gps = MapUtils.readGpsByJpegFile(path);
            if (gps != null) {
                image.latitude = gps.latitude;
                image.longitude = gps.longitude;
            }
            if (isNew) {
                image.isNew = true;
                imageDao.insert(image, true);
            } else {
                imageDao.update(image);
            }
            imageDao.scanFileByPath(new String[]{path});
            saved = image;
        }
        VLog.v(TAG, "saveFile " + path + " type:" + type + " album:" + albumId);
        if (notify) {
            photosModeHandler.updateFolderList();
            notifyMessage(197892, dev);
        }
        return saved;
    }

    private static boolean moveFile(File src, File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
            dest.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
        src.delete();
        return true;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                VLog.e(TAG, e);
            }
        }
    }

    /**
     * Deletes album files: each leaves the download queue of its camera, its file and thumbnail
     * are removed from disk, and its record is removed; files that still exist on a camera (with a
     * remote url, or urgent ones) keep their record, flagged deleted, so they are not downloaded
     * again. callBack gets the number deleted so far after each file.
     */
    public void deleteFiles(Collection<VBaseFile> files, VCallBack callBack) {
        if (files == null || files.isEmpty()) {
            return;
        }
        List<VBaseFile> list = new ArrayList<VBaseFile>(files);
        downMgr.canel(list);
        int count = 0;
        for (VBaseFile file : list) {
            deleteLocal(file.localUrl);
            deleteLocal(file.thumUrl);
            boolean keepRecord = file.type == 0 || !StringUtils.isEmpty(file.remoteUrl);
            if (file.isVideoFile()) {
                if (keepRecord && file.id > 0) {
                    videoDao.updateDeleteFlag(file.id, true);
                } else {
                    videoDao.deleteVideoByFilePath(file.localUrl);
                }
            } else {
                if (keepRecord && file.id > 0) {
                    imageDao.updateDeleteFlag(file.id, true);
                } else {
                    imageDao.deleteImageByFilePath(file.localUrl);
                }
            }
            count++;
            if (callBack != null) {
                callBack.callBack(count);
            }
        }
        photosModeHandler.updateFolderList();
        notifyMessage(197892, null);
    }

    /** Deletes the album image at this path (see deleteFiles); false when none is recorded. */
    public boolean delteImageFileByPath(String path) {
        VImage image = imageDao.queryByFilePath(path, false);
        if (image == null) {
            return false;
        }
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        files.add(image);
        deleteFiles(files, null);
        return !new File(path).exists();
    }

    /** Deletes the album video at this path (see deleteFiles); false when none is recorded. */
    public boolean delteVideoFileByPath(String path) {
        VVideo video = videoDao.queryByFilePath(path, false);
        if (video == null) {
            return false;
        }
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        files.add(video);
        deleteFiles(files, null);
        return !new File(path).exists();
    }

    private static void deleteLocal(String path) {
        if (!StringUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                VLog.e(TAG, "cannot delete " + path);
            }
        }
    }

    /** The picture of the other lens (name prefix tag, e.g. "R" or "N") taken at the same time. */
    public VImage queryAttachImgUrl(long createTime, String tag) {
        return imageDao.queryOneExistByCreatTime(createTime, tag);
    }

    /**
     * The front picture with the rear picture laid over its top right corner, a third of its
     * width. Null when either is missing.
     */
    public Bitmap maskingAndCompoundBitmap(Bitmap rBitmap, Bitmap nBitmap) {
        if (rBitmap == null || nBitmap == null) {
            return null;
        }
        Bitmap result = nBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int w = result.getWidth() / 3;
        int h = Math.max(1, w * rBitmap.getHeight() / Math.max(1, rBitmap.getWidth()));
        int margin = result.getWidth() / 40;
        Rect dst = new Rect(result.getWidth() - w - margin, margin, result.getWidth() - margin, margin + h);
        canvas.drawBitmap(rBitmap, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Copies the exif time, camera and orientation of srcPath into destPath, plus the position. */
    public void setJpegExInfo(String srcPath, String destPath, JpegGpsInfo gps) {
        try {
            ExifInterface src = new ExifInterface(srcPath);
            ExifInterface dest = new ExifInterface(destPath);
            for (String tag : EXIF_TAGS) {
                String value = src.getAttribute(tag);
                if (value != null) {
                    dest.setAttribute(tag, value);
                }
            }
            dest.saveAttributes();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (gps != null) {
            MapUtils.writeGpsInfoToJpeg(mContext, destPath, gps);
        }
    }

    /** Starts the thumbnail work again (after it was stopped), with every video lacking one. */
    public void redothumbUtil() {
        if (thumbUtil == null) {
            return;
        }
        thumbUtil.restart();
        for (VVideo video : videoDao.queryAllExist()) {
            if (StringUtils.isEmpty(video.thumUrl) || !new File(video.thumUrl).exists()) {
                thumbUtil.addJob(video);
            }
        }
    }

    /**
     * Makes the jpg thumbnails of videos, one at a time on its own thread; stop() pauses it until
     * restart().
     */
    public class ThumbUtil {
        private final LinkedList<VVideo> jobs = new LinkedList<VVideo>();
        private volatile boolean stopped = false;
        private boolean running = false;

        public void addJob(VVideo video) {
            if (video == null || StringUtils.isEmpty(video.localUrl)) {
                return;
            }
            synchronized (jobs) {
                if (!jobs.contains(video)) {
                    jobs.add(video);
                }
            }
            startIfNeeded();
        }

        public void stop() {
            stopped = true;
        }

        public void restart() {
            stopped = false;
            startIfNeeded();
        }

        private void startIfNeeded() {
            synchronized (jobs) {
                if (running || stopped || jobs.isEmpty()) {
                    return;
                }
                running = true;
            }
            new VRunnable("local_res_thumb") {
                @Override
                public void vrun() {
                    while (!stopped) {
                        VVideo video;
                        synchronized (jobs) {
                            video = jobs.poll();
                            if (video == null) {
                                break;
                            }
                        }
                        makeThumb(video);
                    }
                    synchronized (jobs) {
                        running = false;
                    }
                    startIfNeeded();
                }
            }.start();
        }

        private void makeThumb(VVideo video) {
            if (!new File(video.localUrl).exists()) {
                return;
            }
            String thumb = StorageMgr.CACHE_PATH_ROOT + "thumb/"
                    + Integer.toHexString(video.localUrl.hashCode()) + "_"
                    + new File(video.localUrl).getName() + ".jpg";
            if (new File(thumb).exists()) {
                return;
            }
            new File(thumb).getParentFile().mkdirs();
            int tries = videoDao.checkThumbCreateNum(video.localUrl);
            videoDao.updateThumbCreateNumByPath(video.localUrl, tries + 1);
            int ret = VideoOperateService.extractImgFromVideo(video.localUrl, thumb, 320, 180, 1000);
            if (ret == 0 && new File(thumb).exists()) {
                video.thumUrl = thumb;
                videoDao.update(video);
                notifyMessage(196611, video.localUrl);
            } else {
                VLog.v(TAG, "thumb failed for " + video.localUrl + " ret:" + ret);
            }
        }
    }

    /** The folders that hold album files, as the photo mode lists them. */
    public class PhotosModeHandler {
        public final List<String> folderList = new ArrayList<String>();

        public void updateFolderList() {
            Set<String> folders = new HashSet<String>();
            for (String path : imageDao.queryPaths()) {
                addParent(folders, path);
            }
            for (String path : videoDao.queryPaths()) {
                addParent(folders, path);
            }
            synchronized (folderList) {
                folderList.clear();
                folderList.addAll(folders);
            }
        }

        private void addParent(Set<String> folders, String path) {
            if (!StringUtils.isEmpty(path)) {
                String parent = new File(path).getParent();
                if (parent != null) {
                    folders.add(parent);
                }
            }
        }
    }
}
