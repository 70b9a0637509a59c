/*
 * Downloads one device's videos, images and thumbnail files into local files, records each
 * finished file in the local database through resSev's DAOs, and reports progress to mListener and
 * the DeviceDownloadMgr. downloadVideo and downloadImage each run under their own lock and keep
 * their own FileLoadInfo and cancel flag; the transport polls that flag through the listener's
 * isInterrupt. Each transfer goes from onStart through onDownloadSize to onFinish, onDownError or
 * onStopped, and onFinish checks the file size before it commits the database row. downloadThumb
 * adds names to the pendingThumbNames queue under that list's monitor and starts a worker thread
 * only when none is running.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class DownloadHandler {
    private static final String TAG = "DownloadHandler";
    /**
     * There are two locks, so one video download and one image download can run at the same time,
     * while two downloads of the same kind run one after the other.
     */
    private Object downVideoLock = new Object();
    private Object downImageLock = new Object();
    private LocalResService resSev;
    private DeviceDownloadMgr mgr;
    private final Device mDev;
    private final int albumId;
    private FileDownloadListener mListener;

    /**
     * A new object replaces this one at the start of each video download. isDownloading and
     * outside callers read its isLoading, localPath and sizes; imageLoadInfo below works the same
     * way for images.
     */
    public FileLoadInfo videoLoadInfo = new FileLoadInfo();
    public FileLoadInfo imageLoadInfo = new FileLoadInfo();
    /**
     * Both flags are reset to false at the start of each matching download. Setting one to true
     * makes that download's isInterrupt return true; for videos it also skips the main file once
     * the thumbnail step ends.
     */
    protected boolean imageCancelled = false;
    protected boolean videoCancelled = false;
    /**
     * The list is both the thumbnail name queue and the monitor that guards thumbQueueActive and
     * thumbWorkerRunning, so all three change together.
     */
    protected ArrayList<String> pendingThumbNames = new ArrayList<>();
    protected boolean thumbQueueActive = false;
    protected boolean thumbWorkerRunning = false;

    public static final String THUMB_SUFFIX = "_T.jpg";

    public DownloadHandler(LocalResService resSev, DeviceDownloadMgr mgr, Device dev, int albumIdArg,
            FileDownloadListener listener) {
        this.resSev = resSev;
        this.mgr = mgr;
        mDev = dev;
        albumId = albumIdArg;
        mListener = listener;
    }

    /**
     * isVideoFile picks which load info to check; the result is true only while that transfer is
     * running and its localPath equals the file's localUrl.
     */
    public boolean isDownloading(VBaseFile f) {
        if (f == null) {
            return false;
        }
        if (f.isVideoFile()) {
            return videoLoadInfo.isLoading && videoLoadInfo.localPath.equals(f.localUrl);
        }
        return imageLoadInfo.isLoading && imageLoadInfo.localPath.equals(f.localUrl);
    }

    /**
     * Super download is needed for a locked video, or for any video while appMode is Custom_NE; a
     * null video never needs it.
     */
    private boolean isNeedSuperDownload(VVideo video) {
        if (video != null) {
            if (video.isLocked) {
                return true;
            }
            if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE) {
                return true;
            }
        }
        return false;
    }

    public void downloadVideo(final VVideo video) {
        synchronized (downVideoLock) {
            // NPD devices that are recording skip the download at once, with no listener callback
            // and no change to videoLoadInfo.
            if (mDev.devApiType == DevApiTypeMgr.API_TYPE_NPD) {
                if (mDev.recordInfo.isStarted) {
                    return;
                }
            }
            // Turns on super download for this device before the transfer; this method does not
            // turn it off again.
            if (isNeedSuperDownload(video)) {
                AppLib.getInstance().devMgr.setSuperDownloadEnable(mDev, true);
            }

            // The cancel flag is cleared before the thumbnail step, because that step's loop and
            // listener read the same flag.
            videoCancelled  = false;
            final File localFile = new File(video.localUrl);
            videoLoadInfo = new FileLoadInfo(video.localUrl, video.name);
            videoLoadInfo.isLoading = true;
            DownloadProgressListener videoLisener = new DownloadProgressListener() {
                // Holds the database row resolved in onStart; onFinish writes type, GPS and the
                // finish flag onto it, so onFinish counts on onStart having run first.
                VVideo dbVideo = null;

                @Override
                public void onStart(long fileTotalSize) {
                    videoLoadInfo.fileSize = fileTotalSize;
                    video.fileSize = fileTotalSize;
                    // When no row exists for this path, the in-memory video is inserted and
                    // becomes the row; otherwise only the existing row's fileSize is refreshed.
                    dbVideo = resSev.videoDao.queryByFilePath(video.localUrl, false);
                    if (dbVideo == null) {
                        dbVideo = video;
                        resSev.videoDao.insert(video);
                        VLog.v(TAG, "onstart");
                    } else {
                        dbVideo.fileSize = fileTotalSize;
                        resSev.videoDao.update(dbVideo);
                        VLog.v(TAG, "onstart");
                    }
                    mListener.onStart(videoLoadInfo);
                }

                @Override
                public void onFinish(String filePath) {
                    // The file is rejected when it is under 1000 bytes or shorter than the size
                    // reported at onStart. For example, an expected 5,000,000 bytes with 4,999,000
                    // on disk fails. In debug mode the bad file is copied into errorFile under the
                    // cache root before onDownError deletes it.
                    if (localFile.length() < 1000 || localFile.length() < video.fileSize) {
                        if (GlobalConfig.IS_DEBUG_MODE) {
                            String errorPath = StorageMgr.CACHE_PATH_ROOT + "errorFile/";
                            FileUtils.createIfNoExists(errorPath);
                            FileUtils.copyFile(filePath,
                                            errorPath + FileUtils.getFileName(filePath));
                        }
                        onDownError(null);
                        return;
                    }
                    // Type 7 files, the ones fetched over HTTP below, get type 0 if urgent and 1
                    // otherwise. They also get a duration read from the saved file, and isDeleted
                    // is cleared.
                    if (video.type == 7) {
                        if (video.isUrgentFile) {
                            dbVideo.type = 0;
                        } else {
                            dbVideo.type = 1;
                        }
                        dbVideo.duration = VideoOperateService.getVideoDuration(dbVideo.localUrl);
                        dbVideo.isDeleted = false;
                    }
                    // When the video file yields GPS data, element 0 is stored as latitude and
                    // element 1 as longitude.
                    String[] gpsArr = MapUtils.readGpsByVideoFile(dbVideo.localUrl);
                    if (gpsArr != null) {
                        dbVideo.latitude = gpsArr[0];
                        dbVideo.longitude = gpsArr[1];
                    }
                    dbVideo.isDownFinish = true;
                    // The path is looked up again to choose between insert and updateByLocalUrl,
                    // because the row may or may not exist by this time.
                    VVideo tmpVideo = resSev.videoDao.queryByFilePath(dbVideo.localUrl);
                    VLog.v(TAG, "onFinish tmpVideo = " + tmpVideo + "video duration" + dbVideo.duration);
                    if (tmpVideo == null) {
                        resSev.videoDao.insert(dbVideo);
                    } else {
                        resSev.videoDao.updateByLocalUrl(dbVideo);
                    }
                    // The file is scanned by path first, then a thumbnail job is queued, but only
                    // when thumbUtil exists.
                    resSev.videoDao.scanFileByPath(new String[] { dbVideo.localUrl });
                    if (AppLib.getInstance().localResMgr.thumbUtil != null) {
                        AppLib.getInstance().localResMgr.thumbUtil.addJob(dbVideo);
                    }
                    VLog.v(TAG, video.name + " download finish, downSize = " + localFile.length() + "video type" + dbVideo.type +"video localurl"+dbVideo.localUrl);

                    // The manager hears of success before the UI listener does.
                    mgr.onDownOk(video);
                    mListener.onFinish(videoLoadInfo);
                }

                @Override
                public void onDownloadSize(long totalSize) {
                    videoLoadInfo.loadSize = totalSize;
                    mListener.onDownloadSizeChanged(videoLoadInfo);
                }

                @Override
                public boolean isInterrupt() {
                    // For NPD devices, once recording starts the whole download list is cleared
                    // and the transfer is stopped; otherwise the result follows videoCancelled.
                    if (mDev.devApiType == DevApiTypeMgr.API_TYPE_NPD) {
                        if (mDev.recordInfo.isStarted) {
                            mgr.removeAllFileFromDownloadList();
                            return true;
                        }
                    }
                    return videoCancelled;
                }

                @Override
                public void onDownError(TransportException e) {
                    // downNum counts failed attempts on the video object. The partial file is
                    // deleted because a file that exists is later taken as already downloaded.
                    video.downNum++;
                    VLog.w(TAG, video.name + " download error, downSize = " + localFile.length());
                    localFile.delete();
                    mgr.onDownError(video);
                    mListener.onDownError(videoLoadInfo);
                }

                @Override
                public void onStopped(String filePath) {
                    // Stopping deletes the partial file and reports a cancel to mListener only;
                    // the manager is not told.
                    VLog.w(TAG, video.name + " download stopped, downSize = " + localFile.length());
                    localFile.delete();
                    mListener.onCanceled(videoLoadInfo);
                }
            };
            // The small-stream thumbnail is fetched first, in the same call. If the download is
            // cancelled during that step, a cancel is reported and the main file is never
            // requested.
            downThumnailVideo(video);
            if (videoCancelled) {
                mListener.onCanceled(videoLoadInfo);
                videoLoadInfo.isLoading = false;
                return;
            }
            // A file already on disk counts as done: both sizes are set to its length and success
            // is reported without any transfer or database update.
            if (!localFile.exists()) {
                // Type 7 files are fetched from remoteUrl with HttpDownloader; all other files go
                // through the device router.
                if (video.type == 7) {
                    try {
                        // 走http下载流程
                        new HttpDownloader().downloadFile(video.remoteUrl, localFile, videoLisener,
                                        false);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        DeviceRouterService.getInstance().deviceRouter.downloadVideo(mDev, video,
                                        videoLisener);
                    } catch (Exception e) {
                        // A router exception is turned into onDownError, so the attempt count, the
                        // cleanup and both notifications still happen.
                        VLog.e(TAG, e);
                        videoLisener.onDownError(new TransportException(e));
                    }
                }
            } else {
                videoLoadInfo.fileSize = videoLoadInfo.loadSize = localFile.length();
                VLog.v(TAG, "file " + video.name + " has exist.");
                mgr.onDownOk(video);
                mListener.onFinish(videoLoadInfo);
            }
            // The message is sent only when a file is left on disk, which happens on success or
            // when the file already existed, because both error paths delete it.
            if (localFile.exists()) {
                resSev.notifyMessage(196611, null);
            }
            videoLoadInfo.isLoading = false;
        }
    }

    /**
     * Runs only for non-NPD devices that support the small stream, and only for unlocked videos.
     * The loop makes at most 3 passes and stops early on cancel. A pass downloads only when the
     * thumbnail file is missing, and a failed pass deletes the file so the next pass tries again.
     * If the first pass succeeds, passes 2 and 3 only log that the file exists.
     */
    private void downThumnailVideo(final VVideo video) {
        // 检查视频缩率图
        if (mDev.devApiType != DevApiTypeMgr.API_TYPE_NPD && mDev.isSuportSmallStream()
                        && !video.isLocked) {
            final File thumbFile = new File(video.getThubmVideoPath());
            DownloadProgressListener thumbListener = new DownloadProgressListener() {
                @Override
                public void onStart(long fileTotalSize) {
                    VLog.v(TAG, video.name + ":onStart thumnailVideo");
                }

                @Override
                public void onFinish(String filePath) {
                    // Only a minimum of 1000 bytes is checked here, because this listener does not
                    // keep the size reported at onStart.
                    if (thumbFile.length() < 1000) {
                        if (GlobalConfig.IS_DEBUG_MODE) {
                            String errorPath = StorageMgr.CACHE_PATH_ROOT + "errorFile/";
                            FileUtils.createIfNoExists(errorPath);
                            FileUtils.copyFile(filePath,
                                            errorPath + FileUtils.getFileName(filePath));
                        }
                        onDownError(null);
                        return;
                    }
                    VLog.v(TAG, video.name + " download thumnailVideo finish, downSize = "
                                    + thumbFile.length());
                }

                @Override
                public void onDownloadSize(long totalSize) {
                }

                @Override
                public boolean isInterrupt() {
                    // Shares the main video's cancel flag, so cancelling the video also stops its
                    // thumbnail.
                    return videoCancelled;
                }

                @Override
                public void onDownError(TransportException e) {
                    VLog.w(TAG, video.getThubmVideoName() + " download thumnailVideo error, downSize = "
                                    + thumbFile.length());
                    thumbFile.delete();
                }

                @Override
                public void onStopped(String filePath) {
                    VLog.w(TAG, video.getThubmVideoName() + " download thumnailVideo stopped, downSize = "
                                    + thumbFile.length());
                    thumbFile.delete();
                }
            };
            int downNum = 0;
            while (!videoCancelled && downNum < 3) {
                downNum++;
                if (!thumbFile.exists()) {
                    try {
                        mDev.getTransportLayer(Device.FILE_TP).download(video.getThubmVideoName(), thumbFile,
                                        thumbListener, mDev.isUnLimitBrandWidth());
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                        thumbListener.onDownError(new TransportException(e));
                    }
                } else {
                    VLog.v(TAG, "file " + video.getThubmVideoName() + " has exist.");
                }
            }
        }
    }

    /**
     * Works like downloadVideo, with no thumbnail step and no super download; it uses the image
     * lock, flag and load info.
     */
    public void downloadImage(final VImage image) {
        synchronized (downImageLock) {
            if (mDev.devApiType == DevApiTypeMgr.API_TYPE_NPD) {
                if (mDev.recordInfo.isStarted) {
                    return;
                }
            }

            imageCancelled  = false;
            final File localFile = new File(image.localUrl);
            imageLoadInfo = new FileLoadInfo(image.localUrl, image.name);
            imageLoadInfo.isLoading = true;

            DownloadProgressListener imageLisener = new DownloadProgressListener() {
                // Filled in onStart, like dbVideo; onFinish then updates it by local URL only and
                // never inserts it.
                VImage dbImage = null;

                @Override
                public void onStart(long fileTotalSize) {
                    image.fileSize = fileTotalSize;
                    imageLoadInfo.fileSize = fileTotalSize;
                    dbImage = resSev.imageDao.queryByFilePath(image.localUrl, false);
                    if (dbImage == null) {
                        dbImage = image;
                        resSev.imageDao.insert(image);
                    } else {
                        dbImage.fileSize = fileTotalSize;
                        resSev.imageDao.update(dbImage);
                    }
                    mListener.onStart(imageLoadInfo);
                }

                @Override
                public void onFinish(String filePath) {
                    if (localFile.length() < 1000 || localFile.length() < image.fileSize) {
                        if (GlobalConfig.IS_DEBUG_MODE) {
                            String errorPath = StorageMgr.CACHE_PATH_ROOT + "errorFile/";
                            FileUtils.createIfNoExists(errorPath);
                            FileUtils.copyFile(filePath,
                                            errorPath + FileUtils.getFileName(filePath));
                        }
                        onDownError(null);
                        return;
                    }
                    // The coordinates are copied onto the row when found; gpsobj is still passed
                    // on when null.
                    JpegGpsInfo gpsobj = MapUtils.readGpsByJpegFile(localFile.getAbsolutePath());
                    if (gpsobj != null) {
                        dbImage.latitude = gpsobj.latitude;
                        dbImage.longitude = gpsobj.longitude;
                    }
                    // The composite step runs before the type 7 remap below. Because
                    // compoundTowBitmap needs type 1, a type 7 image (still 7 at this point) is
                    // never composited.
                    compoundTowBitmap(dbImage, gpsobj);
                    if (image.type == 7) {
                        if (image.isUrgentFile) {
                            dbImage.type = 0;
                        } else {
                            dbImage.type = 1;
                        }
                    }
                    dbImage.isDownFinish = true;
                    dbImage.isDeleted = false;
                    resSev.imageDao.updateByLocalUrl(dbImage);
                    resSev.imageDao.scanFileByPath(new String[] { dbImage.localUrl });
                    VLog.w(TAG, image.name + " download finish, downSize = " + localFile.length() + " "
                                    + dbImage.createTime + " " + dbImage.albumsId + " " + dbImage.type +"image localurl"+dbImage.localUrl);

                    mgr.onDownOk(image);
                    mListener.onFinish(imageLoadInfo);
                }

                @Override
                public void onDownloadSize(long totalSize) {
                    imageLoadInfo.loadSize = totalSize;
                    mListener.onDownloadSizeChanged(imageLoadInfo);
                }

                @Override
                public boolean isInterrupt() {
                    if (mDev.devApiType == DevApiTypeMgr.API_TYPE_NPD) {
                        if (mDev.recordInfo.isStarted) {
                            mgr.removeAllFileFromDownloadList();
                            return true;
                        }
                    }
                    return imageCancelled;
                }

                @Override
                public void onDownError(TransportException e) {
                    image.downNum++;
                    mgr.onDownError(image);
                    VLog.w(TAG, image.name + " download error, downSize = " + localFile.length());
                    // The partial file is deleted so that a retry does not take it as complete.
                    localFile.delete();
                    mListener.onDownError(imageLoadInfo);
                }

                @Override
                public void onStopped(String filePath) {
                    VLog.w(TAG, image.name + " download stopped, downSize = " + localFile.length());
                    localFile.delete();
                    mListener.onCanceled(imageLoadInfo);
                }
            };
            if (!localFile.exists()) {
                // Type 7 images come from remoteUrl over HTTP; all other images come through the
                // device router.
                if (image.type == 7) {
                    try {
                        new HttpDownloader().downloadFile(image.remoteUrl, localFile, imageLisener,
                                        false);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        DeviceRouterService.getInstance().deviceRouter.downloadImage(mDev, image,
                                        imageLisener);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                        imageLisener.onDownError(new TransportException(e));
                        // Removes any partial file that is still there after the exception is
                        // reported.
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                    }
                }
            } else {
                imageLoadInfo.fileSize = imageLoadInfo.loadSize = localFile.length();
                mgr.onDownOk(image);
                mListener.onFinish(imageLoadInfo);
                VLog.v(TAG, "file " + image.name + " has exist.");
            }
            // Two messages are sent when the image file is on disk, the first carrying its local
            // path.
            if (localFile.exists()) {
                resSev.notifyMessage(198145, image.localUrl);
                resSev.notifyMessage(196611, null);
            }
            imageLoadInfo.isLoading = false;
        }
    }

    /**
     * Appends the URL file name of each file to the shared queue; a null collection adds nothing.
     * With an empty queue nothing starts. If a worker is already running, it also takes the new
     * names, because thumbQueueActive is set true first.
     */
    public void downloadThumb(final Collection<VBaseFile> files) {
        synchronized (pendingThumbNames) {
            if(files != null){
                for (VBaseFile downfile : files) {
                    pendingThumbNames.add(FileUtils.getUrlFileName(downfile.localUrl));
                }
            }

            if (pendingThumbNames.isEmpty()) {
                return;
            }

            thumbQueueActive = true;
            if (thumbWorkerRunning) {
                return;
            }
            thumbWorkerRunning = true;
        }

        VRunnable resThumbWorkTask = new VRunnable("res_down_thumb") {
            // Set by onStart for the current transfer and compared with the file length after it.
            // The listener is reused for every queued name, so the field holds the most recent
            // reported size.
            long expectedSize;
            DownloadProgressListener thumbListener = new DownloadProgressListener() {
                @Override
                public void onStart(long fileTotalSize) {
                    expectedSize = fileTotalSize;
                }

                @Override
                public void onFinish(String filePath) {
                    VLog.v(TAG, "onFinish " + filePath);
                }

                @Override
                public void onDownloadSize(long totalSize) {
                }

                @Override
                public void onDownError(TransportException e) {
                    VLog.e(TAG, e);
                }

                @Override
                public void onStopped(String filePath) {
                }

                @Override
                public boolean isInterrupt() {
                    return false;
                }
            };
            @Override
            public void vrun() {
                // The check and the clearing of thumbWorkerRunning happen under the same lock. A
                // concurrent downloadThumb either sees the flag still set and leaves its names to
                // this loop, or sees it cleared and starts a new worker.
                while (true) {
                    String thumName;
                    synchronized (pendingThumbNames) {
                        if (pendingThumbNames.isEmpty() || !thumbQueueActive) {
                            thumbWorkerRunning = false;
                            break;
                        }
                        thumName = pendingThumbNames.remove(0);
                    }
                    String fileName = thumName;
                    // A queued name X maps to the device's cache path followed by X_thumb.JPG.
                    String thumPath = StorageMgr.getCachePath(mDev, 0)
                                    + fileName + "_thumb.JPG";
                    final File thumbFile = new File(thumPath);
                    // The remote name is resolved against the files passed to the call that
                    // started this worker.
                    String remote = DeviceRouterService.getInstance().deviceRouter.getRemoteName(thumName, files);
                    // Thumbnails that already exist are skipped and do not count against the loop.
                    if (thumbFile.exists()) {
                        continue;
                    }
                    try {
                        // Devices that need one-by-one downloads get a 200 ms pause before each
                        // thumbnail.
                        if (VerConstant.isDeviceNeedDownloadOneByOne(mDev)) {
                            VLog.v(TAG, "miniOne down res thumb.  sleep 200");
                            TimeUtils.sleep(200);
                        }
                        mDev.getTransportLayer(Device.FILE_TP).download(remote, thumbFile,
                                        thumbListener, mDev.isUnLimitBrandWidth());
                        // A thumbnail is kept only if it has at least 1000 bytes and exactly the
                        // size reported at onStart. For example, 5000 bytes against an expected
                        // 5120 is deleted.
                        if (thumbFile.length() < 1000
                                        || thumbFile.length() != expectedSize) {
                            thumbFile.delete();
                        }
                    } catch (Exception e) {
                        // A transport exception also deletes the partial thumbnail, and the loop
                        // goes on to the next name.
                        thumbFile.delete();
                        VLog.e(TAG, e);
                    }
                }
                // Sent once, after the worker leaves the loop.
                resSev.notifyMessage(197635, null);
            }
        };
        resThumbWorkTask.start();
    }
    /**
     * 保存合成图片的地址
     *
     * @param imageUrl
     *            终极文件的地址
     */
    private String getSaveImgUrl(String imageUrl) {
        VLog.v(TAG, "imageUrl = " + imageUrl);
        // The output sits next to the input image. For example, /a/b/N_1.jpg gives /a/b/f_img_
        // plus the current milliseconds plus .jpg, so two calls in the same millisecond produce
        // the same path.
        String saveImgUrl = new File(imageUrl).getParent() + File.separator + "f_img_"
                        + System.currentTimeMillis() + ".jpg";
        VLog.v(TAG, "saveImgUrl = " + saveImgUrl);
        return saveImgUrl;
    }

    /**
     * 关联两张图片并保存合成照片
     */
    private void compoundTowBitmap(VImage galleryImage, JpegGpsInfo gpsobj) {
        // Acts only on type 1 images whose device model supports overlay pictures.
        if (galleryImage.type == 1
                        && VerConstant.isSuportOverlayPictrue(mDev.model)) {
            String attachTag = "R";
            // The tag is the file name's part before the first underscore. An R image looks for
            // its N partner, and any other tag looks for an R partner, matched by the same
            // createTime.
            String tag = FileUtils.getFileName(galleryImage.localUrl).split("_")[0];
            if (tag.equals("R")) {
                attachTag = "N";
            }
            // 关联合并的两张图
            VImage attachGalleryImage = resSev.queryAttachImgUrl(galleryImage.createTime,
                            attachTag);

            // Pairs only with a partner not yet linked, so each image joins at most one pair.
            if (attachGalleryImage != null
                            && attachGalleryImage.attachImgUrl == null) {
                // 关联附件图片
                galleryImage.attachImgUrl = attachGalleryImage.localUrl;
                VLog.v(TAG, "attachImgUrl=" + attachGalleryImage.localUrl);
                // 关联成功,再对图片进行合成处理
                if (galleryImage.attachImgUrl != null) {
                    // 保存关联后的结果
                    attachGalleryImage.attachImgUrl = galleryImage.localUrl;
                    // Both rows are saved with their links before decoding starts, so the links
                    // stay even if the composite fails.
                    resSev.imageDao.update(attachGalleryImage);
                    resSev.imageDao.update(galleryImage);
                    // 对两张图片合成
                    String n_path = null;
                    String r_path = null;
                    // The image without the R tag becomes n_path and the R image becomes r_path,
                    // whichever of the two was just downloaded. The composite is saved beside
                    // n_path and gets its extra JPEG info from it, together with the GPS data.
                    if (attachTag.equals("R")) {
                        n_path = galleryImage.localUrl;
                        r_path = attachGalleryImage.localUrl;
                    } else {
                        n_path = attachGalleryImage.localUrl;
                        r_path = galleryImage.localUrl;
                    }
                    try{
                        Bitmap nBitmap = BitmapFactory.decodeFile(n_path);
                        Bitmap rBitmap = BitmapFactory.decodeFile(r_path);
                        Bitmap fBitmap = resSev.maskingAndCompoundBitmap(rBitmap, nBitmap);
                        if (fBitmap != null && !fBitmap.isRecycled()) {
                            String saveImgUrl = getSaveImgUrl(n_path);
                            ImgUtils.saveBitmapToFile(fBitmap, saveImgUrl);
                            resSev.setJpegExInfo(n_path,saveImgUrl,gpsobj);
                        }
                    }catch(OutOfMemoryError e){
                        // On out-of-memory, garbage collection is requested and the decode and
                        // composite are tried once more; a second failure is only logged and no
                        // composite file is written.
                        VLog.e(TAG, "attachImgUrl error:" + e);
                        System.gc();
                        try{
                            Bitmap nBitmap = BitmapFactory.decodeFile(n_path);
                            Bitmap rBitmap = BitmapFactory.decodeFile(r_path);
                            Bitmap fBitmap = resSev.maskingAndCompoundBitmap(rBitmap, nBitmap);
                            if (fBitmap != null && !fBitmap.isRecycled()) {
                                String saveImgUrl = getSaveImgUrl(n_path);
                                ImgUtils.saveBitmapToFile(fBitmap, saveImgUrl);
                                resSev.setJpegExInfo(n_path,saveImgUrl,gpsobj);
                            }
                        }catch(OutOfMemoryError e2){
                            VLog.e(TAG, "attachImgUrl error2:" + e2);
                        }
                    }
                }
            }
        }
    }

}
