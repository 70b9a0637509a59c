/*
 * Keeps the download queue for one device. It holds the set of files the device has reported and
 * splits the ones still pending into image, video and crop queues, where a crop item is a video
 * file of type 3. Background worker threads take the head of each queue and pass it to
 * DownloadHandler. updateFiles takes in remote listings, stores new records through the DAOs,
 * starts thumbnail downloads and schedules download(). download() starts a single coordinator
 * thread, and doDownload() inside it starts the image and video workers. DownloadHandler's results
 * come back through onDownOk and onDownError, and filesUpdateLock guards every queue and set.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** 
 * 设备下载管理，与{@link Device}一对一
 */
public class DeviceDownloadMgr implements NetworkSwitchListener,IMsgObserver {
    private static final String TAG = "DeviceDownloadMgr";
    /**
     * The device this manager serves; its auto-download flags, connection state, API type and
     * remoteFileNum are read and written throughout.
     */
    protected final Device device;
    protected final int albumId;
    
    /**
     * Does the actual transfers; this class only steers it through its cancel flags, its thumbnail
     * queue flag and its pendingThumbNames set.
     */
    protected DownloadHandler downloadHandler;
    /**
     * True while the coordinator thread started by download() is alive; it is checked and set
     * under downStartLock so only one coordinator runs at a time, and it is cleared in that
     * thread's afterRun.
     */
    protected boolean downloadRunning = false;
    /**
     * Read only in the non-cloud branch of isNeedDownload; stop, reInit and a camera disconnect
     * clear it, and download() sets it.
     */
    private boolean isEnableDownload = false;
    /**
     * Set just before a video worker thread starts and cleared in its afterRun; other managers
     * also read it in isNeedWaitOtherDeviceFinish.
     */
    private boolean isVideoDowning = false;
    /**
     * Set just before an image worker thread starts and cleared in its afterRun, so at most one
     * image worker is started at a time per manager.
     */
    private boolean isImageDowning = false;
    /**
     * While this is true, isNeedDownload looks only at whether the video, image and crop lists
     * are empty. The enable flag, storage, connection and recording checks are then not applied.
     */
    private boolean isFromCloud = true;
    /**
     * While true, updateFiles does not schedule download(); onStartDownLoadLockVideo sets it, and
     * onStopDownLoadingLockVideo and both camera Wi-Fi callbacks clear it.
     */
    private boolean isLockVideoDowning = false;
    /**
     * onDownError drops a file from the queues once its downNum is at least this value.
     */
    private static final int MAX_DOWN_FAIL_NUM = 3;
    private LocalResService resSev;
    private Object filesUpdateLock = new Object();          //远程文件列表访问锁
    private Object downStartLock = new Object(); //开始下载锁
    private OnDownLoadStopLitener onDownLoadStopLitener;
    //结构不是hashTable或treeMap，需要自己加锁
    private HashSet<VBaseFile> deviceFiles = new HashSet<>();           //设备文件列表
    /**
     * The three queues are re-sorted after bulk additions, so index 0 is always the item the
     * workers take next.
     */
    private ArrayList<VBaseFile> imageList = new ArrayList<VBaseFile>();      //需要下载的图片
    private ArrayList<VBaseFile> videoList = new ArrayList<VBaseFile>();      //需要下载的视频
    private ArrayList<VBaseFile> cropList = new ArrayList<VBaseFile>();      //需要下载的裁剪
    /**
     * Type-0 files collected by updateFiles; only reInit clears this set, and getGsensorVideo
     * reads it.
     */
    private HashSet<VBaseFile> deviceUrgentFiles = new HashSet<VBaseFile>();  //设备紧急文件
    private FileLoadInfo videoLoadInfo = new FileLoadInfo();
    /**
     * Files the user chose not to download; start() and updateFiles force isCheck false on them
     * and keep them out of the queues.
     */
    private HashSet<VBaseFile> unDownList = new HashSet<>();

    /**
     * Besides building the DownloadHandler, the constructor registers this object as a network
     * switch listener and as an observer of three devMgr message ids; destory undoes exactly these
     * registrations.
     */
    public DeviceDownloadMgr(LocalResService resSev, Device dev, int albumId, FileDownloadListener listener) {
        this.resSev = resSev;
        this.device = dev;
        this.albumId = albumId;
        downloadHandler = new DownloadHandler(resSev, this, dev, albumId, listener);
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
        AppLib.getInstance().devMgr.register(263169,this);
        AppLib.getInstance().devMgr.register(263170,this);
        AppLib.getInstance().devMgr.register(263171,this);
    }
    
    /**
     * Runs on message 263169. remove(deviceFiles, true) empties the device set and all three
     * queues and may raise the handler's cancel flags; those flags are then reset to false here so
     * the next round is not cancelled. remove re-enters filesUpdateLock, which Java monitors
     * allow.
     */
    public void reInit() {
        synchronized (filesUpdateLock) {
            remove(deviceFiles, true);

            deviceUrgentFiles.clear();
            setDownloadEnable(false);
            downloadHandler.thumbQueueActive = false;
            downloadHandler.imageCancelled = false;
            downloadHandler.videoCancelled = false;
            // pendingThumbNames is guarded by its own monitor, which is taken here inside
            // filesUpdateLock.
            synchronized (downloadHandler.pendingThumbNames) {
                downloadHandler.pendingThumbNames.clear();
            }
        }
    }
    
    /**
     * Unregisters everything the constructor registered, drops the stop listener, and then stop()
     * clears the queues and cancels any transfer in progress.
     */
    public void destory() {
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
        AppLib.getInstance().devMgr.unRegister(263169,this);
        AppLib.getInstance().devMgr.unRegister(263170,this);
        AppLib.getInstance().devMgr.unRegister(263171,this);
        cancelDownLoadStopLitener();
        stop();
    }

    public void setDownloadEnable(boolean enable) {
        isEnableDownload = enable;
    }

    /**
     * Removes the files from the queues and from deviceFiles, raises the handler's cancel flag
     * when one of them is being transferred, and drops database records of local-only entries
     * (non-zero type and empty remoteUrl). Files of type 1 are also deleted on the device,
     * asynchronously and after the lock is released, while their records are kept.
     */
    public void delete(List<VBaseFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }

        //需要删除的远程文件
        ArrayList<VBaseFile> remoteDelFiles = new ArrayList<VBaseFile>();

        synchronized (filesUpdateLock) {
            remove(files, true);
            for(VBaseFile file:files){
                if(isNeedDelRemoteFile(file)){
                    remoteDelFiles.add(file);
                }

                if(file.isVideoFile()){
                    if(downloadHandler.isDownloading(file)){
                        downloadHandler.videoCancelled = true;
                    }

                    //本地同步数据删除数据库记录
                    if(file.type != 0 && StringUtils.isEmpty(file.remoteUrl)){
                        resSev.videoDao.deleteVideoByFilePath(file.localUrl);
                    }
                }else{
                    if(downloadHandler.isDownloading(file)){
                        downloadHandler.imageCancelled = true;
                    }

                    //本地同步数据删除数据库记录
                    if(file.type != 0 && StringUtils.isEmpty(file.remoteUrl)){
                        resSev.imageDao.deleteImageByFilePath(file.localUrl);
                    }
                }
            }
        }

        //删除远程文件
        deleteDeviceFiles(remoteDelFiles, false);
    }

    /**
     * 此方法只cancel掉在download队列里file的isCheck状态，
     * 不影响存在File列表中的文件状态
     */
    public void stop() {
        // deviceFiles is left as it is, so a later start() can rebuild the queues from it.
        removeAllFileFromDownloadList();
        setDownloadEnable(false);
        downloadHandler.imageCancelled = true; 
        downloadHandler.videoCancelled = true;
    }

    /**
     * 将设备文件列表中的文件重新添加到Download列表
     */
    public void start() {
        // Rebuilds the queues from deviceFiles according to the Wi-Fi auto-download config.
        // Example: isAutoDownVideoOnWifi true and isAutoDownImageOnWifi false queues only videos
        // (type 3 go to cropList). The opposite combination queues only images, and equal flags
        // queue everything. In the one-sided modes, files that are not queued still get isCheck
        // true and downNum 0.
        VConfig config = AppLib.getInstance().configMgr.config;
        synchronized (filesUpdateLock) {
            videoList.clear();
            cropList.clear();
            imageList.clear();
            for(VBaseFile file: deviceFiles){
                // Excluded files are skipped before any config branch runs, so none of the
                // branches re-checks them.
                if (unDownList.contains(file)) {
                	file.isCheck = false;
                	continue;
                }
                //开启了仅WiFi自动下载视频的配置
                if (config.isAutoDownVideoOnWifi && !config.isAutoDownImageOnWifi) {
                    file.isCheck = true;
                    file.downNum = 0;
                    if(file.isVideoFile()){
                        if(file.type == 3){
                            cropList.add(file);
                        }else{
                            videoList.add(file);
                        }
                    }
                } else if (!config.isAutoDownVideoOnWifi && config.isAutoDownImageOnWifi) {
                    file.isCheck = true;
                    file.downNum = 0;
                    if(!file.isVideoFile()){
                        imageList.add(file);
                    }
                } else {
                    file.isCheck = true;
                    file.downNum = 0;
                    if(file.isVideoFile()){
                        if(file.type == 3){
                            cropList.add(file);
                        }else{
                            videoList.add(file);
                        }
                    }else {
                        imageList.add(file);
                    }
                }
            }
            // Sorting by VBaseFile's natural order decides which file each worker takes first.
            Collections.sort(videoList);
            Collections.sort(imageList);
            Collections.sort(cropList);
        }
        // An empty list makes add2DownladList return at once, so this call only enables
        // downloading, sets the cancel flags and starts a coordinator if one is needed.
        download(new ArrayList<VBaseFile>(), 0);
    }

    /**
     * 删除本地未下载任务，用户可以在照片模式重新设定该任务
     *
     */
    public void canel(List<VBaseFile> files) {
        // Passes false, so the files stay in deviceFiles and a later start() can queue them again.
        remove(files, false);
    }

    /**
     * 添加到Download列表，只是添加为待下载状态，并不是广义上的开始下载远程文件
     * 
     * @param files 为空值时忽略
     */
    public void download(List<VBaseFile> files, final long delayMillis) {
        // Sets the cancel flags from the device's auto-download flags. Example: isAutoDownVideo
        // true and isAutoDownImage false gives videoCancelled false and imageCancelled true; both
        // true or both false clear both flags. A type-3 video at the head of files then forces
        // videoCancelled to true.
        add2DownladList(files);
        setDownloadEnable(true);
        
        //这里以后自动下载和手动下载的依据是什么
        if (device.isAutoDownVideo && !device.isAutoDownImage) {
            downloadHandler.videoCancelled = false;
            downloadHandler.imageCancelled = true;
        } else if (!device.isAutoDownVideo && device.isAutoDownImage) {
            downloadHandler.videoCancelled = true;
            downloadHandler.imageCancelled = false;
        } else {
            downloadHandler.videoCancelled = false;
            downloadHandler.imageCancelled = false;
        }
        if(files != null && !files.isEmpty() && files.get(0).isVideoFile() && files.get(0).type == 3){
            downloadHandler.videoCancelled = true;
        }
        VLog.v(TAG, "auto down, videoListSize = " + videoList.size() + ", imageListSize = "
                + imageList.size());
        VLog.d(TAG, "startDownloadThread(final int delay):" + System.currentTimeMillis());
        // The check and the set of downloadRunning happen under one lock, so two callers cannot
        // both start a coordinator. When isNeedDownload is false, no thread starts and only the
        // flags above change.
        synchronized (downStartLock) {
            if (!downloadRunning && isNeedDownload()) {
                downloadRunning = true;
                VLog.i(TAG, "start download remote file after delay "+delayMillis+" millisecond.");
                // The coordinator first sleeps delayMillis, then sends 197633 and runs doDownload.
                // Its afterRun clears downloadRunning so a later download() can start a new round,
                // sends 197634, and calls onDownLoadStopComplete only when no video worker is
                // still busy.
                new VRunnable(device.bssid +"_download_thread") {
                    
                    @Override
                    public void vrun() {
                        //等待文件遍历完成
                        TimeUtils.sleep(delayMillis);
                        resSev.notifyMessage(197633, device);
                        doDownload();
                    }
                    @Override
                    protected void afterRun() {
                        downloadRunning = false;
                        resSev.notifyMessage(197634, device);
                        VLog.i(TAG, "one round download is finish.");
                        if ((!isVideoDowning) && onDownLoadStopLitener != null) {
                            onDownLoadStopLitener.onDownLoadStopComplete();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * While downNum is below 3, the file stays at the head of its queue and the worker tries it
     * again. Example: at downNum 3 it gets isCheck false and leaves the queues, but stays in
     * deviceFiles because the remove flag is false.
     */
    public void onDownError(VBaseFile file) {
        if(file.downNum >= MAX_DOWN_FAIL_NUM) {
            //remove file from list when download fail more than MAX_DOWN_NUM times.
            file.isCheck = false;
            ArrayList<VBaseFile> files = new ArrayList<VBaseFile>();
            files.add(file);
            remove(files, false);
        }
    }
    
    /**
     * Removes the finished file from the queues and from deviceFiles. A type-1 file is also
     * deleted on the device unless GlobalConfig.isCarVersion() is true.
     */
    public void onDownOk(VBaseFile file) {
        file.isCheck = false;
        ArrayList<VBaseFile> files = new ArrayList<VBaseFile>();
        files.add(file);
        remove(files, true);

        //本地同步数据删除远程文件
        if(isNeedDelRemoteFile(file) && !GlobalConfig.isCarVersion()){
            deleteDeviceFiles(files, false);
        }

        // Once the last video or crop item finishes, the device's super download mode is switched
        // off, except on LiteOS platform devices.
        if (file.isVideoFile() && videoList.isEmpty() && cropList.isEmpty()) {
            if (!VerConstant.isLiteOsPlatform(device)) {
                VLog.v(TAG, "onDownOk video down finish, setSuperDownloadEnable false.");
                AppLib.getInstance().devMgr.setSuperDownloadEnable(device, false);
            }
        }
        AppLib.getInstance().phoneMgr.storeMgr.updateSDCardSpaceAlarm();
    }
    
    /**
     * Only the queues are emptied; deviceFiles keeps its entries, with isCheck now false.
     */
    public void removeAllFileFromDownloadList() {
        synchronized (filesUpdateLock) {
            VLog.v(TAG, "stop auto down, stop video and image");
            for (VBaseFile file : cropList) {
                file.isCheck = false;
            }
            for (VBaseFile file : videoList) {
                file.isCheck = false;
            }
            for (VBaseFile file : imageList) {
                file.isCheck = false;
            }
            cropList.clear();
            videoList.clear();
            imageList.clear();
        }
    }

    /**
     * 从download队列移走，重置状态，removeFromDevice为true时同时从设备文件列表移走
     */
    public void remove(Collection<VBaseFile> files, boolean removeFromDevice) {
        // A null collection returns at once, without the count refresh or the 197634 notice at the
        // end.
        if(files==null){
            return;
        }

        synchronized (filesUpdateLock){
            for (VBaseFile file: files) {
                file.isCheck = false;
                // A file that is being transferred right now raises the cancel flag for its kind,
                // so the handler stops the current video or image transfer.
                if(downloadHandler.isDownloading(file)){
                    if(file.isVideoFile()){
                        downloadHandler.videoCancelled = true;
                    }else{
                        downloadHandler.imageCancelled = true;
                    }
                }
            }
            if(removeFromDevice){
                deviceFiles.removeAll(files);
            }
            imageList.removeAll(files);
            videoList.removeAll(files);
            cropList.removeAll(files);
        }

        //更新设备待下载文件数目
        device.remoteFileNum = resSev.imageDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device)) 
                + resSev.videoDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device));
        resSev.notifyMessage(197634, device);
    }

    /**
     * 将files的内容复制到内部队列
     *@param files 可以为空
     */
    private void add2DownladList(List<VBaseFile> files){
        // Null or empty input returns at once without touching any queue.
        if(files == null || files.size() == 0){
            return;
        }

        synchronized (filesUpdateLock){
            // A type-3 video at the head makes this a single crop request. Every file is added to
            // deviceFiles, all queues are emptied and only the head goes into cropList. Example:
            // [crop A, video B] gives cropList [A] with empty video and image queues, and B is
            // only recorded in deviceFiles.
            if(files.get(0).isVideoFile() && files.get(0).type == 3){
                deviceFiles.addAll(files);
                videoList.clear();
                cropList.clear();
	            imageList.clear();
                cropList.add(files.get(0));
                Collections.sort(videoList);
                return;
            }
            // Otherwise each file is recorded once in deviceFiles and queued once by kind; the
            // contains checks skip duplicates.
            for (VBaseFile file:files) {
                if(!deviceFiles.contains(file)){
                    deviceFiles.add(file);
                }
                if(file.isVideoFile()){
                    if(file.type == 3){
                        if(!cropList.contains(file)){
                            cropList.add(file);
                        }
                    }else{
	                    if(!videoList.contains(file)){
		                    videoList.add(file);
	                    }
                    }
                }else{
                    if(!imageList.contains(file)){
                        imageList.add(file);
                    }
                }
            }
            Collections.sort(videoList);
            Collections.sort(imageList);
            Collections.sort(cropList);
        }
    }

    /**
     * Null returns false; otherwise the three queues are checked under the lock.
     */
    public boolean isOnDownList(VBaseFile file){
        if(file == null){
            return false;
        }
        
        synchronized (filesUpdateLock) {
            if(cropList.contains(file) || imageList.contains(file) || videoList.contains(file)){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Loops while isNeedDownload holds, each pass starting any worker that is not yet running. The
     * 500 ms sleep when a worker is busy, or another device is downloading video, throttles the
     * loop. The returned value is false in every case.
     */
    private boolean doDownload() {
        VLog.d(TAG, "doAutoDownload():" + System.currentTimeMillis());
        while(isNeedDownload()) {
            if (isVideoDowning || isImageDowning || isNeedWaitOtherDeviceFinish()) {
                TimeUtils.sleep(500);
            }
            // 需要逐个下载的设备：等缩略图下载完，先下载图片，图片下载完再下载视频
            if (VerConstant.isDeviceNeedDownloadOneByOne(device)) {
                VLog.v(TAG, "miniOne start download img, "
                        + "isImageDowning = " + isImageDowning
                        + ", imageList.isEmpty() = " + imageList.isEmpty()
                        + ", handler.isDownThumbing = " + downloadHandler.thumbWorkerRunning);
                int waitDownThumbTime = 0;
                while (downloadHandler != null
                        && downloadHandler.thumbWorkerRunning) {
                    TimeUtils.sleep(300);
                    waitDownThumbTime += 300;
                    VLog.v(TAG, "waitDownThumbTime = " + waitDownThumbTime);
                }
                if (!isImageDowning && imageList.isEmpty()) {
                    VLog.v(TAG, "miniOne start download video 22222");
                    // A video worker needs a non-empty video or crop queue, no video worker
                    // already running, and no other associated device currently downloading video.
                    if (!isNeedWaitOtherDeviceFinish() && !isVideoDowning && (!videoList.isEmpty() || !cropList.isEmpty())) {
                        isVideoDowning = true;
                        // The worker takes the crop head first and the video head otherwise. It
                        // never removes the item itself, so the same head is retried every 300 ms
                        // until remove, onDownOk or onDownError takes it out of its queue.
                        new VRunnable("doAutoDownload_video_thread") {
                            @Override
                            protected void afterRun() {
                                // onDownLoadStopComplete fires here only when the coordinator has
                                // already ended; onVideoDownLoadStop always fires.
                                isVideoDowning = false;
                                super.afterRun();
                                if (!downloadRunning) {
                                    if (onDownLoadStopLitener != null) {
                                        onDownLoadStopLitener.onDownLoadStopComplete();
                                    }
                                }
                                if (onDownLoadStopLitener != null) {
                                    onDownLoadStopLitener.onVideoDownLoadStop();
                                }
                            }

                            @Override
                            public void vrun() {
                                while ((!videoList.isEmpty() || !cropList.isEmpty()) && isNeedDownload()) {
                                    VVideo video = null;
                                    
                                    synchronized (filesUpdateLock){
                                        if(!cropList.isEmpty()){
                                            video = (VVideo)cropList.get(0);
                                            // Under this GlobalConfig version check, a crop is
                                            // attempted only if the device accepts the super
                                            // download request. On DEV_NOT_ALLOW_OPT, 265478 is
                                            // sent, the crop is dropped and the loop restarts
                                            // without sleeping; leaving the synchronized block
                                            // through continue releases the lock.
                                            if(GlobalConfig.isVolvoVersion() && AppLib.getInstance().devMgr.setSuperDownloadEnable4RspMsg(device, true).faultNo == ErrCode.DEV_NOT_ALLOW_OPT){
                                                AppLib.getInstance().liveMgr.notifyMessage(265478, null);
                                                cropList.remove(video);
                                                continue;
                                            }
                                        }
                                        
                                        if(video == null && !videoList.isEmpty()){
                                            video = (VVideo)videoList.get(0);
                                        }
                                    }
                                    if(video != null){
                                        downloadHandler.downloadVideo(video);
                                    }
                                    TimeUtils.sleep(300);
                                }
                            }
                            
                        }.start();
                    }
                } else if (!isImageDowning) {
                    isImageDowning = true;
                    new VRunnable("doAutoDownload_img_thread") {
                        @Override
                        protected void afterRun() {
                            // Stop callbacks fire first, and then, if videos are waiting, the
                            // chained video worker starts, which keeps images ahead of videos on
                            // these devices.
                            isImageDowning = false;
                            super.afterRun();
                            if (!downloadRunning && !isVideoDowning) {
                                if (onDownLoadStopLitener != null) {
                                    onDownLoadStopLitener.onDownLoadStopComplete();
                                }
                            }
                            if (onDownLoadStopLitener != null) {
                                onDownLoadStopLitener.onImageDownLoadStop();
                            }
                            VLog.v(TAG, "miniOne start download video 11111");
                            if (!isNeedWaitOtherDeviceFinish() && !isVideoDowning && (!videoList.isEmpty() || !cropList.isEmpty())) {
                                isVideoDowning = true;
                                new VRunnable("doAutoDownload_video_thread") {
                                    @Override
                                    protected void afterRun() {
                                        isVideoDowning = false;
                                        super.afterRun();
                                        if (!downloadRunning) {
                                            if (onDownLoadStopLitener != null) {
                                                onDownLoadStopLitener.onDownLoadStopComplete();
                                            }
                                        }
                                        if (onDownLoadStopLitener != null) {
                                            onDownLoadStopLitener.onVideoDownLoadStop();
                                        }
                                    }
                                    
                                    @Override
                                    public void vrun() {
                                        while ((!videoList.isEmpty() || !cropList.isEmpty())
                                                && isNeedDownload()) {
                                            VVideo video = null;
                                            synchronized (filesUpdateLock){
                                                if (!cropList.isEmpty()) {
                                                    video = (VVideo) cropList.get(0);
                                                    if (GlobalConfig.isVolvoVersion()
                                                            && AppLib.getInstance().devMgr
                                                        .setSuperDownloadEnable4RspMsg(device, true).faultNo == ErrCode.DEV_NOT_ALLOW_OPT) {
                                                        AppLib.getInstance().liveMgr.notifyMessage(
                                                                265478, null);
                                                        cropList.remove(video);
                                                        continue;
                                                    }
                                                }
                                                if(video == null && !videoList.isEmpty()){
                                                    video = (VVideo)videoList.get(0);
                                                }
                                            }
                                            if(video != null){
                                                downloadHandler.downloadVideo(video);
                                            }
                                            TimeUtils.sleep(300);
                                        }
                                    }
                                }.start();
                            }
                        }
                        public void vrun() {
                            // Takes the image head under the lock and downloads it outside the
                            // lock, so queue updates are not blocked during a transfer; the 100 ms
                            // pause repeats while the head stays in place.
                            while (!imageList.isEmpty() && isNeedDownload()) {
                                VImage image = null;
                                
                                synchronized (DeviceDownloadMgr.this.filesUpdateLock){
                                    if(!imageList.isEmpty()){
                                        image = (VImage)imageList.get(0);
                                    }
                                }
                                if(image != null){
                                    downloadHandler.downloadImage(image);
                                }
                                TimeUtils.sleep(100);
                            }
                        }
                    }.start();
                }
            } else {
                // All other devices run the video worker and the image worker at the same time.
                if (!isNeedWaitOtherDeviceFinish() && !isVideoDowning && (!videoList.isEmpty() || !cropList.isEmpty())) {
                    isVideoDowning = true;
                    new VRunnable("doAutoDownload_video_thread") {
                        @Override
                        protected void afterRun() {
                            isVideoDowning = false;
                            super.afterRun();
                            if (!downloadRunning) {
                                if (onDownLoadStopLitener != null) {
                                    onDownLoadStopLitener.onDownLoadStopComplete();
                                }
                            }
                            if (onDownLoadStopLitener != null) {
                                onDownLoadStopLitener.onVideoDownLoadStop();
                            }
                        }
                        
                        @Override
                        public void vrun() {
                            while ((!videoList.isEmpty() || !cropList.isEmpty()) && isNeedDownload()) {
                                VVideo video = null;
                                synchronized (filesUpdateLock){
                                    if(!cropList.isEmpty()){
                                        video = (VVideo)cropList.get(0);
                                        if(GlobalConfig.isVolvoVersion() && AppLib.getInstance().devMgr.setSuperDownloadEnable4RspMsg(device, true).faultNo == ErrCode.DEV_NOT_ALLOW_OPT){
                                            AppLib.getInstance().liveMgr.notifyMessage(265478, null);
                                            cropList.remove(video);
                                            continue;
                                        }
                                    }
                                    
                                    if(video == null && !videoList.isEmpty()){
                                        video = (VVideo)videoList.get(0);
                                    }
                                }
                                if(video != null){
                                    downloadHandler.downloadVideo(video);
                                }
                                TimeUtils.sleep(300);
                            }
                        }
                        
                    }.start();
                }
                
                // Started only when images are waiting and no image worker is running; the body
                // matches the image worker above, without video chaining.
                if(!isImageDowning && !imageList.isEmpty()){
                    isImageDowning = true;
                    new VRunnable("doAutoDownload_img_thread") {
                        @Override
                        protected void afterRun() {
                            isImageDowning = false;
                            super.afterRun();
                            if (!downloadRunning && !isVideoDowning) {
                                if (onDownLoadStopLitener != null) {
                                    onDownLoadStopLitener.onDownLoadStopComplete();
                                }
                            }
                            if (onDownLoadStopLitener != null) {
                                onDownLoadStopLitener.onImageDownLoadStop();
                            }
                        }
                        public void vrun() {
                            while (!imageList.isEmpty() && isNeedDownload()) {
                                VImage image = null;
                                
                                synchronized (DeviceDownloadMgr.this.filesUpdateLock){
                                    if(!imageList.isEmpty()){
                                        image = (VImage)imageList.get(0);
                                    }
                                }
                                if(image != null){
                                    downloadHandler.downloadImage(image);
                                }
                                TimeUtils.sleep(100);
                            }
                        }
                    }.start();
                }
            }
        }
        return false;
    }

    /**
     * Only type-1 files are deleted on the device after download or deletion; the log text does
     * not affect the result.
     */
    private boolean isNeedDelRemoteFile(VBaseFile file){
        VLog.v(TAG, "is lite os platform, file type is " + file.type);
        return file.type == 1;
    }

    /**
     * 更新下载文件列表
     *@param files 设备返回的文件，存入数据库，缩略图下载依靠此列表遍历
     */
    public void updateFiles(List<VBaseFile> files, boolean safe, boolean needImmediate) {
        // Merges a remote listing. New files are looked up in the database by localUrl. Files with
        // no record are inserted and added, and files whose record is deleted or finished are
        // skipped. Any other file is added again with isCheck set from the auto flags and free
        // space. Already known images only get attachVideoUrl synced, and the queue, thumbnail and
        // notification steps run afterwards.
        VLog.v(TAG, "updateFiles mDev.isAutoDown = " + device.isAutoDown);
        //down image when sdcard space is enough.
        boolean isSpaceEnough = AppLib.getInstance().phoneMgr.storeMgr.updateSDCardSpaceAlarm();
        // Low free space blocks both kinds. Example: isSpaceEnough false makes both flags false,
        // so new files get isCheck false and are not queued below.
        boolean isCanDownImg = device.isAutoDownImage && isSpaceEnough;
        boolean isCanDownVideo = device.isAutoDownVideo && isSpaceEnough;
        synchronized (filesUpdateLock) {
            for (VBaseFile file : files) {
                // Type-0 files go into deviceUrgentFiles whether or not they are new, so
                // getGsensorVideo can list them.
                if (file.type == 0 && !deviceUrgentFiles.contains(file)) {
                    deviceUrgentFiles.add(file);
                }
                
                if (!deviceFiles.contains(file)) {
                    if (file.isVideoFile()) {
                        VVideo addVideo = ((VVideo) file);
                        VVideo videoDb = resSev.videoDao.queryByFilePath(file.localUrl, false);
                        if (videoDb == null) {
                            resSev.videoDao.insert(addVideo);
                            addVideo.isCheck = isCanDownVideo;
                            deviceFiles.add(addVideo);
                            resSev.notifyMessage(197895, device);
                            if(file.type == 0){
                                resSev.notifyMessage(197896, file);
                            }
                        } else {
                            if (videoDb.isDeleted || videoDb.isDownFinish) {
                                // only when file is delete or has been downloaded, drop it in new file list 
                                VLog.v(TAG, "videoDb = " + videoDb.name + ", videoDb.isDeleted = " + videoDb.isDeleted 
                                        + ", videoDb.isDownFinish = " + videoDb.isDownFinish);
                            } else {
                                // The incoming object is stored, not the database copy videoDb;
                                // only that record's state decides whether it is kept.
                                file.isCheck = isCanDownVideo;
                                deviceFiles.add(file);
                            }
                        }
                    } else {
                        VImage addImg = ((VImage) file);
                        VImage imgDb = resSev.imageDao.queryByFilePath(file.localUrl, false);
                        if (imgDb == null) {
                            resSev.imageDao.insert(addImg);
                            addImg.isCheck = isCanDownImg;
                            deviceFiles.add(addImg);
                            if(file.type == 0){
                                resSev.notifyMessage(197896, file);
                            }
                        } else {
                            // A changed, non-empty attachVideoUrl is written back even when the
                            // record is later skipped as deleted or finished.
                            if(!StringUtils.isEmpty(addImg.attachVideoUrl)
                                    && !addImg.attachVideoUrl.equals(imgDb.attachVideoUrl)){
                                imgDb.attachVideoUrl = addImg.attachVideoUrl;
                                resSev.imageDao.update(imgDb);
                            }
                            if (imgDb.isDeleted || imgDb.isDownFinish) {
                                // only when file is delete or has been downloaded, drop it in new file list  
                                VLog.v(TAG, "imgDb = " + imgDb.name + ", imgDb.isDeleted = " + imgDb.isDeleted 
                                        + ", imgDb.isDownFinish = " + imgDb.isDownFinish);
                            } else {
                                file.isCheck = isCanDownImg;
                                deviceFiles.add(file);
                            }
                        }
                    }
                } else if (!file.isVideoFile()) {
                    //已有的图片只同步关联视频地址
                    VImage addImg = ((VImage) file);
                    if(!StringUtils.isEmpty(addImg.attachVideoUrl)){
                        VImage imgDb = resSev.imageDao.queryByFilePath(file.localUrl, false);
                        if(imgDb != null && !addImg.attachVideoUrl.equals(imgDb.attachVideoUrl)){
                            imgDb.attachVideoUrl = addImg.attachVideoUrl;
                            resSev.imageDao.update(imgDb);
                        }
                    }
                }
            }

            // In this mode every image in deviceFiles is checked and queued whatever the space or
            // auto flags. download() is called again after the thumbnail step, and downStartLock
            // and downloadRunning keep a second coordinator from starting while the first runs.
            if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE) {
                for (VBaseFile file : deviceFiles) {
                    if (!file.isVideoFile()) {
                        file.isCheck = true;
                        if (!imageList.contains(file)) {
                            imageList.add(file);
                        }
                    }
                }

                if (!isLockVideoDowning) {
                    download(null,needImmediate?0:5000);
                }
            }else {
                // Each checked file is removed and then added back only if its kind is still
                // allowed, which avoids duplicates and drops files that are no longer allowed.
                // Crop items are not touched here.
                for (VBaseFile file: deviceFiles) {
                    if (unDownList.contains(file)) {
                    	file.isCheck = false;
                    }
                    
                    if (file.isCheck == true) {
                        if(file.isVideoFile()){
                            videoList.remove(file);
                            if(isCanDownVideo){
                                videoList.add(file);
                            }
                        }else{
                            imageList.remove(file);
                            if(isCanDownImg){
                                imageList.add(file);
                            }
                        }
                    }
                }
                Collections.sort(videoList);
                Collections.sort(imageList);
            }

            //下载缩略图
            downloadHandler.downloadThumb(deviceFiles);
            if (isLockVideoDowning) {
                VLog.v(TAG, " don't download when isLockVideoDowning");
            } else {
                // needImmediate true starts at once; otherwise the coordinator waits 5000 ms
                // before its first pass.
                download(null,needImmediate?0:5000);
            }
        }
        
        //更新资源文档列表
        resSev.photosModeHandler.updateFolderList();
        //通知相册任务
        resSev.notifyMessage(197893, null);
        //更新设备待下载文件数目
        device.remoteFileNum = resSev.imageDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device)) 
                + resSev.videoDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device));
        resSev.notifyMessage(197892, device);
        resSev.addResSet(files);
    }

    /**
     * 用deviceFiles为基准数据，同步本地数据库和磁盘文件，该基准数据由远程返回和程序删除混合而成
     *@param remoteFileSet 远程返回的文件列表，可能包括了未删除的文件
     */
    public void syncData2Device(Collection<VBaseFile> remoteFileSet){
        if(downloadRunning){
            return;
        }

        //合并本地和远程
        HashSet<VBaseFile> refFileSet = new HashSet<>();
        synchronized (filesUpdateLock){
            refFileSet.addAll(deviceFiles);
            refFileSet.addAll(remoteFileSet);
        }

        //需要删除的远程文件
        ArrayList<VBaseFile> remoteDelFiles = new ArrayList<VBaseFile>();

        //数据库已标记删除的记录：远程也不存在时清除本地，否则需要删除远程文件
        ArrayList<VBaseFile> sdDelFiles = new ArrayList<VBaseFile>();
        // Database queries use the albumId field, while updateFiles and remove derive the id with
        // VAlbum.getIdByDevice.
        sdDelFiles.addAll(resSev.imageDao.queryDeletesByAlbumId(albumId));
        sdDelFiles.addAll(resSev.videoDao.queryDeletesByAlbumId(albumId));
        for(VBaseFile file: sdDelFiles){
            if(!refFileSet.contains(file)){
                //本地确认远程删除后，数据库清除掉该固定目录放置文件URL
                file.delete();
                if(file.isVideoFile()){
                    resSev.videoDao.deleteVideoByFilePath(file.localUrl);
                }else{
                    resSev.imageDao.deleteImageByFilePath(file.localUrl);
                }
            }else{
                if(isNeedDelRemoteFile(file)){
                    remoteDelFiles.add(file);
                }
            }
        }

        //清除数据库中未下载但远程已不存在的记录
        boolean isNeedChanged = false;
        ArrayList<VBaseFile> unDownDelFiles = new ArrayList<VBaseFile>();
        unDownDelFiles.addAll(resSev.imageDao.queryUndownByAlbumId(albumId));
        unDownDelFiles.addAll(resSev.videoDao.queryUndownByAlbumId(albumId));
        for (VBaseFile file : unDownDelFiles) {
            if(!refFileSet.contains(file)){
                //本地确认远程删除后，数据库清除掉该固定目录放置文件URL
                file.delete();
                if(file.isVideoFile()){
                    resSev.videoDao.deleteVideoByFilePath(file.localUrl);
                }else{
                    resSev.imageDao.deleteImageByFilePath(file.localUrl);
                }
            }
        }
        // Checks the same condition on the same set as the loop above, so isNeedChanged is true
        // exactly when that loop purged something.
        for(VBaseFile file: unDownDelFiles){
            if(!refFileSet.contains(file)){
                isNeedChanged = true;
            }
        }
        if(isNeedChanged){
            //更新资源文档列表
            resSev.photosModeHandler.updateFolderList();
            resSev.notifyMessage(197893, null);
            //更新设备待下载文件数目
            device.remoteFileNum = resSev.imageDao.queryNeedDownCountByAlbumId(albumId) + resSev.videoDao.queryNeedDownCountByAlbumId(albumId);
            resSev.notifyMessage(197892, device);
        }
        
        deleteDeviceFiles(remoteDelFiles, true);
    }

    /**
     * 准备删除的设备文件
     *@param deleteRecords 是否同步删除数据库中的记录
     */
    private void deleteDeviceFiles(List<VBaseFile> files, final boolean deleteRecords){
        if(files == null || files.isEmpty()){
            return;
        }
        final List<VBaseFile> finalFiles = new ArrayList<>();
        finalFiles.addAll(files);
        new VRunnable("deleteDeviceFiles") {
            public void vrun() {
                if (device.devApiType == DevApiTypeMgr.API_TYPE_VYOU) {
                    if (RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_DEL, finalFiles).faultNo == 0) {
                        remove(finalFiles, true);
                        resSev.notifyMessage(198401, finalFiles);
                        if(deleteRecords){
                            for (VBaseFile file : finalFiles) {
                                if(file.isVideoFile()){
                                    resSev.videoDao.deleteVideoByFilePath(file.localUrl);
                                }else{
                                    resSev.imageDao.deleteImageByFilePath(file.localUrl);
                                }
                            }
                        }
                    } else {
                        resSev.notifyMessage(198402, finalFiles);
                    }
                } else if (device.devApiType == DevApiTypeMgr.API_TYPE_NPD) {
                    for (VBaseFile file : finalFiles) {
                        if (RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_DEL, file).faultNo == 0) {
                            remove(Collections.singletonList(file), true);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 在有文件需下载并且满足条件时返回true
     */
    private boolean isNeedDownload(){
        // The cloud branch only checks that a queue is non-empty, as the field's comment says.
        if(isFromCloud){
            return (!videoList.isEmpty() || !imageList.isEmpty() || !cropList.isEmpty());
        }else{
            // Every device-side condition must hold; any exception while checking them counts as
            // no need to download.
            try {
                if(!isEnableDownload
                        || !AppLib.getInstance().phoneMgr.storeMgr.isAllowDownload()
                        || !device.isConnected){
                    return false;
                }

                if(imageList.isEmpty() && videoList.isEmpty() && cropList.isEmpty()){
                    return false;
                }
                // NPD devices do not download while recording has started.
                if(device.devApiType == DevApiTypeMgr.API_TYPE_NPD && device.recordInfo.isStarted){
                    return false;
                }
                return true;
            } catch (Exception e) {
                VLog.e(TAG,e);
                return false;
            }
        }
    }

    /**
     * 仅对UI操作
     */
    public ArrayList<VVideo> getGsensorVideo(){
        // A new list is built on each call. It is empty when video_download_mode is 1; otherwise
        // it holds the type-0 videos from deviceUrgentFiles.
        ArrayList<VVideo> gsVideos = new ArrayList<VVideo>();
        //手动才会显示
        if(device.params.video_download_mode == 1){
            return gsVideos;
        }
        
        synchronized (filesUpdateLock) {
            for (VBaseFile file : deviceUrgentFiles) {
                if(file.isVideoFile() && file.type == 0){
                    gsVideos.add((VVideo)file);
                }
            }
        }

        return gsVideos;
    }

    @Override
    public void onInternetConnected(WifiHandler wifiHandler) {
    }
    
    /**
     * 263169 resets the manager and republishes the pending count. 263170 and 263171 query the
     * device's file list on a background thread, using the rear query for post camera devices. The
     * method returns false for every message.
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            case 263169:
                reInit();
                device.remoteFileNum = resSev.imageDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device)) 
                + resSev.videoDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device));
                resSev.notifyMessage(197892, device);
                break;
            case 263170:
            case 263171:
                new VRunnable("updateDownloadList") {
                    public void vrun() {
                        if (device.isPostCamDev()) {
                            RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_QUERY_REAR, null);
                        } else {
                            RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_QUERY, null);
                        }
                    }
                }.start();
                break;
            case 393473:
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 摄像头断开
     */
    @Override
    public void onCameraWifiDisconnected(boolean isManualDown) {
        // Queues and deviceFiles are kept, so reconnecting can resume them; only the enable flag,
        // the thumbnail queue, the video lock and the exclusion set are reset.
        isLockVideoDowning = false;
        setDownloadEnable(false);
        downloadHandler.thumbQueueActive = false;
        unDownList.clear();
    }

    @Override
    public void onCameraWifiConnected(Device dev) {
        isLockVideoDowning = false;
        //打开缩略图队列
        if(dev != null && dev.isConnected){
            download(null,1000);
            downloadHandler.downloadThumb(null);
        }
    }

    /**
     * 判断是有双网络模式的设备在另一设备模式，并正在下载
     */
    private boolean isNeedWaitOtherDeviceFinish() {
        // Returns true only when this device is hard-associated and another manager, for a
        // different hard-associated device, has a video worker running; it reads that manager's
        // field directly.
        if(device == null || !device.isAssociateByHard()){
            return false;
        }

        if(resSev == null || resSev.downMgr == null){
            return false;
        }
        
        for (DeviceDownloadMgr tmpDownloadMgr : resSev.downMgr.deviceDownloadMgrs.values()) {
            if(tmpDownloadMgr != this && tmpDownloadMgr != null && !device.equals(tmpDownloadMgr.device)){
                if(tmpDownloadMgr.device != null && tmpDownloadMgr.device.isAssociateByHard()){
                    if(tmpDownloadMgr.isVideoDowning){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Callbacks for a caller that needs downloads halted. They fire either at once from
     * onStartDownLoadLockVideo or later from the workers' afterRun.
     */
    public interface OnDownLoadStopLitener{
        void onDownLoadStopComplete();
        void onVideoDownLoadStop();
        void onImageDownLoadStop();
    }
    
    /**
     * Stores the listener and immediately fires the callbacks for parts that are already idle;
     * busy workers fire theirs from afterRun after stop() cancels them. The lock flag keeps
     * updateFiles from restarting downloads until onStopDownLoadingLockVideo.
     */
    public void onStartDownLoadLockVideo(OnDownLoadStopLitener downLoadStopLitener) {
        isLockVideoDowning = true;
        this.onDownLoadStopLitener = downLoadStopLitener;

        if ((!downloadRunning) && !isVideoDowning && onDownLoadStopLitener != null) {
            onDownLoadStopLitener.onDownLoadStopComplete();
        }
        if (!isVideoDowning && onDownLoadStopLitener != null) {
            onDownLoadStopLitener.onVideoDownLoadStop();
        }
        if ((!isImageDowning) && onDownLoadStopLitener != null) {
            onDownLoadStopLitener.onImageDownLoadStop();
        }
        stop();
    }

    /**
     * Drops the listener first so the restarted round sends it no callbacks. It then reopens
     * thumbnails, and start() rebuilds the queues from deviceFiles.
     */
    public void onStopDownLoadingLockVideo() {
        cancelDownLoadStopLitener();
        isLockVideoDowning = false;
        downloadHandler.downloadThumb(null);
        start();
    }

    public void cancelDownLoadStopLitener(){
        this.onDownLoadStopLitener = null;
    }

    // 把列表添加不下载的和删除不进行下载的文件
    public void updateUndownList(boolean isAdd, List<VBaseFile> nodownList) {
        if(nodownList == null){
            return;
        }
        for (VBaseFile dnxFile:nodownList) {
            if (isAdd) {
                if (!unDownList.contains(dnxFile)) {
                    unDownList.add(dnxFile);
                }
            } else {
                if (unDownList.contains(dnxFile)) {
                    unDownList.remove(dnxFile);
                }
            }
        }
    }
}
