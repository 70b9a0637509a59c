/*
 * Runs video jobs on a thread pool (compression, muting, audio mixing or replacement, transcoding,
 * quality-preserving copies, frame extraction), choosing VideoMcLib or VideoLib for each. Queued
 * jobs keep their listener and a status code in two synchronized maps keyed by output path (source
 * url for thumbnails), so callers can poll getOperateResult or swap listeners mid-run. The
 * nine-argument zipVideo routes on its mute, audio-file and keep-quality flags to one private
 * worker. When VideoMcLib accepts a job with 0 or -5, MCVResamplerListener, not the worker, sets
 * the final status and callbacks. Static helpers name files in a per-video crop directory, read
 * resolution and duration through fallbacks and grade resolutions. preInit must run first, as it
 * creates the maps.
 */
package com.bririrex.app.sdk.bz.video;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.video.VideoLib;
import com.bririrex.app.sdk.utils.video.VideoMcLib;
import com.bririrex.app.sdk.utils.video.mc.MediaHelper;
import com.bririrex.app.sdk.utils.video.mc.VideoResampler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service built on AbsService; of its three lifecycle hooks only preInit does any work, and the
 * static helpers below reach the running service through the instance field.
 */
@SuppressWarnings({"unchecked", "WeakerAccess", "unused"})
public class VideoOperateService extends AbsService{
    static String TAG = "VideoOperateService";
    // Returned by the five-argument extractImgFromVideo when the thumbnail count for a file has
    // reached two and VideoLib either is not allowed or does not return 0; getVideoCover treats it
    // like any other non-zero result, as an error.
    public static final int      UNUSUAL_VIDEO      = 0x111111;
    // Resolution strings in widthxheight form, the format getVideoQualityByRelution and
    // isVideoRelutionHigherThan2K parse; RESOLUTION_SD is what getVideoResolution falls back to
    // when its default argument is empty and no real size is found.
    public static final String   RESOLUTION_SD      = "1920x1080";
    public static final String   RESOLUTION_720P    = "1920x1080";
    public static final String   RESOLUTION_1080P   = "1920x1080";
    public static final String   RESOLUTION_1440P   = "2560x1440";
    // Build.MODEL values checked by isMcLibConpressGreenOnIOS; a match makes that method return
    // true, and every job worker then skips VideoMcLib for the device.
    private static String[] ALL_PHONE_CONPRESS_GREEN_MODELS = new String[] { "HUAWEI NXT-DL00", "HUAWEI NXT-AL10", "HUAWEI NXT-CL00", "HUAWEI NXT-TL00"};
    // Listener per job, keyed by output path, or by source url for getVideoThum. Workers and
    // MCVResamplerListener look the listener up again at each stage instead of holding the one
    // passed in, so registOprListener and unRegistOprListener change who receives the later
    // callbacks of a running job.
    Map<String, VideoOperateListener> listeners;
    // Status per key, as the workers write it: 0 registered, 1 running, 2 finished, 3 failed or
    // interrupted. getOperateResult also returns 0 for an unknown key, so a poll cannot tell a
    // queued job from one never started.
    Map<String, Integer> results;
    // Assigned by the constructor as well as by getinstance, so the most recently constructed
    // service is the one static code sees; extractImgsFromVideo reads instance.listeners when no
    // listener is passed to it.
    private static VideoOperateService instance;
    // stopExtractImges sets the force flag only while this is true, and extractImgsFromVideo
    // resets both flags on every exit path, so a stop request made while no extraction runs is
    // dropped rather than saved for the next run.
    private static boolean isExtractingImags = false;//正在提取缩略图
    private static boolean isForceStopExtractingImgs = false;//强制退出提取缩略图的标记
    // CROP_PRE prefixes each extracted frame file; CROP_SUF is appended to a video's file name to
    // form its temporary directory, and getDefualtCropDir and deleteVideoAllTempFile look for it
    // to recognise paths already inside such a directory.
    public static final String CROP_PRE  = "crop_";
    public static final String CROP_SUF  = "_vyoucrop_temp";
    // Cover suffixes for the getDefualtCoverfile methods. Every one ends in COVER_SUF, e.g.
    // "0_temp_cover.jpeg" contains "_temp_cover.jpeg", so the thumbnail listings, which skip names
    // containing COVER_SUF, leave out all four kinds of cover.
    public static final String COVER_SUF0  = "0_temp_cover.jpeg";
    public static final String COVER_SUF1  = "1_temp_cover.jpeg";
    public static final String COVER_SUF2  = "2_temp_cover.jpeg";
    public static final String COVER_SUF  = "_temp_cover.jpeg";

    // Bitmaps per source url filled by the VideoMcLib variant of extractImgsFromVideo and returned
    // from there on later calls; reSetTempData empties it and preInit replaces it with a fresh
    // map.
    private static Map<String,List<Bitmap>> tempBitmaps;
    // Memo for isSuportMcLib: once isCheckSuportMcLib is true, the stored answer is reused for any
    // later path, whatever file it names, until reSetTempData clears the flag.
    private static boolean isCheckSuportMcLib = false;
    private static boolean isSuportMcLib = false;
    // Set to true when VideoMcLib.getImgFromVideo returns -3 in the five-argument
    // extractImgFromVideo and cleared by reSetTempData; it is public so other code can read it.
    public static boolean isMclicGetThumbParaFaild = false;
    // Asks a running extractImgsFromVideo to stop; the loop checks the flag before and after each
    // of its seven frames and leaves by throwing, which getVideoThum turns into onError.
    public static void stopExtractImges(){
        VLog.v(TAG, "stopExtractImges isExtractingImags = " + isExtractingImags);
        if (isExtractingImags) {
           isForceStopExtractingImgs = true;
        }
    }
    // Creates the three synchronized maps. Every job method, registOprListener and
    // getOperateResult dereference listeners or results, so this must run before them; calling it
    // again drops all registered listeners, statuses and cached bitmaps.
    @Override
    public void preInit() {
        listeners = Collections.synchronizedMap(new HashMap<String, VideoOperateListener>());
        results =Collections.synchronizedMap(new HashMap<String, Integer>());
        tempBitmaps = Collections.synchronizedMap(new HashMap<String, List<Bitmap>>());
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }


    // Registers the new object as the shared instance, even when it is built directly rather than
    // through getinstance.
    public VideoOperateService(Context context) {
        super(context);
        instance = this;
    }

    // Synchronized lazy creation; the context is used only when no instance exists yet, so later
    // calls with a different context still get the first service.
    public static synchronized VideoOperateService getinstance(Context context){
        if (instance == null) {
            instance = new VideoOperateService(context);
        }
        return instance;
    }

    // Compresses with VideoLib alone into a generated path inside the input's crop directory and
    // returns that path at once, before the work starts, so callers can poll getOperateResult or
    // register a listener under it. There is no progress callback on this path; a null or empty
    // input returns null with nothing queued.
    public String zipVideo(String inputFile, final VideoOperateListener listener){
        if (inputFile == null ||inputFile.isEmpty()) {
            return null;
        }
        // The key is <cropdir>/<millis>.<ext>, so two calls for the same file in the same
        // millisecond get the same key and share one listener and status entry.
        final String targetName=getDefualtVideoTargetName(inputFile, false);
        if (listener!=null) {
            listeners.put(targetName, listener);
        }
        results.put(targetName, 0);
        VRunnable vr = new VRunnable("zipVideo:"+FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                // The listener is fetched when the task runs, not captured at call time. An
                // interrupt request seen here sets status 3 and returns without any callback, and
                // it leaves the listener registered.
                VideoOperateListener vl=listeners.get(targetName);
                results.put(targetName, 1);
                if (vl!=null) {
                    if (vl.interrupt()) {
                        results.put(targetName, 3);
                        return;
                    }
                    vl.onStart(targetName);
                }
                int rst;
                try {
                    VLog.v(TAG, "VideoLib.getInstance().zipVideo 3333 ");
                    // VideoLib returns 0 on success; any other value, or an exception, ends in
                    // status 3 and onError.
                    rst = VideoLib.getInstance().zipVideo(inputFile, targetName);
                } catch (Exception e) {
                    VLog.e(TAG,e);
                    results.put(targetName, 3);
                    VideoOperateListener vl1=listeners.get(targetName);
                    if (vl1!=null) {
                        vl1.onError(targetName);
                        listeners.remove(targetName);
                    }
                    return;
                }
                VideoOperateListener vl1=listeners.get(targetName);
                if (rst==0) {
                    results.put(targetName, 2);
                    if (vl1!=null) {
                        vl1.onFinish(targetName);
                    }
                }
                else{
                    results.put(targetName, 3);
                    if (vl1!=null) {
                        vl1.onError(targetName);
                    }
                }
                // Removed only after the final callback, so a listener registered during the run
                // still receives onFinish or onError.
                listeners.remove(targetName);
            }
        };
        VThreadPool.start(vr);
        return targetName;
    }

    // Compression used by the dispatcher. VideoMcLib is tried when the file passes isSuportMcLib,
    // the device is not in the model list and isMclibConpreessVideo accepts the file; otherwise,
    // or when VideoMcLib fails without an overlay, VideoLib compresses. An overlay needs
    // VideoMcLib, so an overlay job that cannot use it fails with status 3.
    private void zipVideo(String inputFile, final String outputFile, boolean isAddOverlay, final VideoOperateListener listener){
        if (inputFile == null ||inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null ||outputFile.isEmpty()) {
            return;
        }
        if (listener!=null) {
            listeners.put(outputFile, listener);
        }
        final boolean _isAddOverlay = isAddOverlay;
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("zipVideo:"+FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl!=null) {
                    if (vl.interrupt()) {
                        results.put(outputFile, 3);
                        return;
                    }
                    vl.onStart(outputFile);
                }
                // True when VideoMcLib has taken the job; the end of the task then returns early
                // and leaves status and callbacks to MCVResamplerListener.
                boolean isMclib = false;
                int rst = 0;
                final AtomicBoolean zipEnd = new AtomicBoolean(false);
                try {
                    if (isSuportMcLib(inputFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputFile)) {
                        rst = VideoMcLib.getInstance().zipVideo(inputFile, outputFile, _isAddOverlay, new MCVResamplerListener(outputFile , vl, _isAddOverlay));
                        VLog.v(TAG, "VideoMcLib.getInstance().zipVideo 111 rst = " + rst);
                        // 0 and -5 both count as accepted by VideoMcLib, which then reports
                        // through MCVResamplerListener. Any other code fails an overlay job
                        // outright and sends a plain job to VideoLib, which starts again from the
                        // input file.
                        if (rst == 0 || rst == -5) {
                            isMclib = true;
                        } else if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        } else {
                            VLog.v(TAG, "VideoLib.getInstance().zipVideo 111");
                            rst = VideoLib.getInstance().zipVideo(inputFile, outputFile);
                        }
                    } else {
                        // VideoLib has no overlay support here, so an overlay request on this
                        // branch is reported as an error before any work is done.
                        if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        } else {
                            VLog.v(TAG, "VideoLib.getInstance().zipVideo 2222" + rst);
                            // zipEnd belongs to this job alone. It must be reset before the
                            // progress thread starts, or that thread would leave on its first
                            // check. Another job ending does not set it.
                            zipEnd.set(false);
                            // Simulated progress: each second adds a random 0 to 6 while progress
                            // is 89 or less and 0 or 1 above that, and the loop ends at 99 or when
                            // zipEnd is set. Example: 84 + 6 = 90, after which growth is at most 1
                            // per second, so 100 is reported only after VideoLib returns.
                            final int maxProgress = 99;
                            //VideoLib不回调进度，压缩期间模拟进度
                            VThreadPool.start(new VRunnable("Update_zipvideo_prgs"){
                                int progress = 0;
                                @Override
                                public void vrun() {
                                    while (!zipEnd.get() && progress < maxProgress) {
                                        if (progress > (maxProgress - 10)) {
                                            progress += (int) (Math.random() * 2.0);
                                        } else {
                                            progress += (int) (Math.random() * 7.0);
                                        }
                                        if (vl != null) {
                                            vl.onProgressChanged(outputFile, progress > maxProgress?maxProgress:progress ,null);
                                        }
                                        VThreadUtil.sleep(1000);
                                    }
                                }
                            });
                            // Blocking call; the ticker notices zipEnd on its next check, up to a
                            // second later. 100 is sent whatever rst is, so on failure the
                            // listener sees 100 and then onError.
                            rst = VideoLib.getInstance().zipVideo(inputFile, outputFile);
                            zipEnd.set(true);
                            if (vl != null) {
                                vl.onProgressChanged(outputFile, 100,null);
                            }
                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    // Setting zipEnd here ends the ticker if VideoLib threw, so it does not keep
                    // reporting progress for a failed job.
                    zipEnd.set(true);
                    results.put(outputFile, 3);
                    if (vl!=null) {
                        vl.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }
                VLog.v(TAG, "zipVideo rst = " + rst +", isMclib = " + isMclib + ", listener = " + vl);
                if (rst==0) {
                    if (isMclib) {
                        // Job owned by MCVResamplerListener: the listener stays registered so its
                        // onFinish can find it and remove it.
                        return;
                    }
                    results.put(outputFile, 2);
                    if (vl!=null) {
                        vl.onFinish(outputFile);
                    }
                }
                else{
                    results.put(outputFile, 3);
                    if (vl!=null) {
                        vl.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }

    // Transcoding through VideoMcLib only; there is no VideoLib fallback. A file that fails the
    // three support checks keeps rst at -1 and ends in onError. Unlike the other workers, a -5
    // from VideoMcLib is not treated as accepted here, so it falls into the error branch.
    public void transcodingVideo(String inputFile, final String outputFile, final VideoOperateListener listener) {
        if (inputFile == null || inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null || outputFile.isEmpty()) {
            return;
        }
        if (listener != null) {
            listeners.put(outputFile, listener);
        }
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("transcodingVideo:"+FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl!=null) {
                    if (vl.interrupt()) {
                        results.put(outputFile, 3);
                        return;
                    }
                    vl.onStart(outputFile);
                }
                boolean isMclib = false;
                int rst = -1;
                try {
                    // The same three-part test as the other workers, computed first so the end of
                    // the task knows whether MCVResamplerListener owns completion.
                    isMclib = (isSuportMcLib(inputFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputFile));
                    if (isMclib) {
                        rst = VideoMcLib.getInstance().transcodingVideoInner(inputFile, outputFile, new MCVResamplerListener(outputFile, vl, false));
                        VLog.v(TAG, "VideoMcLib.getInstance().zipVideo 111 rst = " + rst);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    results.put(outputFile, 3);
                    VideoOperateListener vl1 = listeners.get(outputFile);
                    if (vl1 != null) {
                        vl1.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }
                VideoOperateListener vl1 = listeners.get(outputFile);
                VLog.v(TAG, "zipVideo rst = " + rst +", isMclib = " + isMclib + ", listener = " + vl1);
                if (rst == 0) {
                    if (isMclib) {
                        return;
                    }
                    results.put(outputFile, 2);
                    if (vl1 != null) {
                        vl1.onFinish(outputFile);
                    }
                } else {
                    results.put(outputFile, 3);
                    if (vl1 != null) {
                        vl1.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }

    // Mutes while keeping quality. With VideoMcLib available, no overlay and a resolution level
    // below 3, VideoLib does the work directly: "1280x720" gives level 2 and goes to VideoLib,
    // "1920x1080" gives 3 and goes to VideoMcLib. The resolution string comes from the caller and
    // is not read from the file.
    private void muteVideo(String inputFile, final String outputFile, boolean isAddOverlay, final String resolution, final VideoOperateListener listener){
        if (inputFile == null ||inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null ||outputFile.isEmpty()) {
            return;
        }
        if (listener!=null) {
            listeners.put(outputFile, listener);
        }
        final boolean _isAddOverlay = isAddOverlay;
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("MuteVideo:"+FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl!=null) {
                    if (vl.interrupt()) {
                        results.put(outputFile, 3);
                        return;
                    }
                    vl.onStart(outputFile);
                }
                boolean isMclib = false;
                int rst;
                try {
                    if (isSuportMcLib(inputFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputFile)) {
                        if (!_isAddOverlay && getVideoQualityByRelution(resolution) < 3) {
                            rst = VideoLib.getInstance().muteVideo(inputFile, outputFile);
                        } else {
                            // Exceptions from VideoMcLib become -6, which the next check treats
                            // like any other failure: error with an overlay, VideoLib fallback
                            // without one, instead of jumping to the outer catch.
                            try {
                                rst = VideoMcLib.getInstance().muteVideo(inputFile, outputFile, _isAddOverlay, new MCVResamplerListener(outputFile , vl, _isAddOverlay));
                            } catch (Exception e) {
                                VLog.e(TAG, e.toString());
                                rst = -6;
                            }

                            if (rst == 0 || rst == -5) {
                                isMclib = true;
                            } else if (_isAddOverlay) {
                                results.put(outputFile, 3);
                                vl.onError(outputFile);
                               return;
                            }else{
                                rst = VideoLib.getInstance().muteVideo(inputFile, outputFile);
                            }
                        }
                    } else {
                        // Without VideoMcLib an overlay cannot be applied, so the job fails before
                        // touching the file.
                        if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        }
                        rst = VideoLib.getInstance().muteVideo(inputFile, outputFile);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    results.put(outputFile, 3);
                    VideoOperateListener vl1=listeners.get(outputFile);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }
                VideoOperateListener vl1=listeners.get(outputFile);
                if (rst==0) {
                   // VideoMcLib finished or accepted the job; MCVResamplerListener writes status 2
                   // and calls onFinish.
                   if (isMclib) return;
                    results.put(outputFile, 2);
                    if (vl1!=null) {
                        vl1.onFinish(outputFile);
                    }
                }
                else{
                    results.put(outputFile, 3);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }

    // Compresses and strips audio in one pass, following the same path rules as the private
    // zipVideo but with no simulated progress on the VideoLib branch, so listeners see only start
    // and end there.
    private void zipAndMuteVideo(String inputFile, final String outputFile, boolean isAddOverlay, final VideoOperateListener listener){
        if (inputFile == null ||inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null ||outputFile.isEmpty()) {
            return;
        }
        if (listener!=null) {
            listeners.put(outputFile, listener);
        }
        final boolean _isAddOverlay = isAddOverlay;
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("zipAndMuteVideo:" + FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl!=null) {
                    if (vl.interrupt()) {
                        results.put(outputFile, 3);
                        return;
                    }
                    vl.onStart(outputFile);
                }

                boolean isMclib = false;
                int rst;
                try {
                    if (isSuportMcLib(inputFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputFile)) {//可以使用mclib压缩
                        rst = VideoMcLib.getInstance().zipAndMuteVideo(inputFile, outputFile, _isAddOverlay, new MCVResamplerListener(outputFile, vl, _isAddOverlay));
                        // 0 and -5 leave completion to MCVResamplerListener; another code either
                        // fails an overlay job or retries the whole job on VideoLib.
                        if (rst == 0 || rst == -5) {
                            isMclib = true;
                        } else if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        } else {
                            rst = VideoLib.getInstance().zipAndMuteVideo(inputFile, outputFile);
                        }
                    } else {
                        if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        }
                        rst = VideoLib.getInstance().zipAndMuteVideo(inputFile, outputFile);
                    }
                } catch (Exception e) {
                    VLog.e(TAG,e);
                    results.put(outputFile, 3);
                    VideoOperateListener vl1=listeners.get(outputFile);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }
                VideoOperateListener vl1=listeners.get(outputFile);
                if (rst==0) {
                    if (isMclib) return;
                    results.put(outputFile, 2);
                    if (vl1!=null) {
                        vl1.onFinish(outputFile);
                    }
                }
                else{
                    results.put(outputFile, 3);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }

    // Keep-quality audio mixing, done by VideoLib alone. The offset is passed as float seconds, so
    // 1500 ms becomes 1.5. The dispatcher sends keep-quality mixing here without the overlay flag,
    // so no overlay is applied on this path.
    public void mixAudio(String inputFile,final String outputFile, String mixAudioFile, final long ms, final VideoOperateListener listener){
        if (inputFile == null ||inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null ||outputFile.isEmpty()) {
            return;
        }
        if (listener!=null) {
            listeners.put(outputFile, listener);
        }
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("mixAudio:"+FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl!=null) {
                    if (vl.interrupt()) {
                        results.put(outputFile, 3);
                        return;
                    }
                    vl.onStart(outputFile);
                }
                int rst;
                try {
                    // Argument order differs from the method's: input, mix file, output, then
                    // offset in seconds.
                    rst = VideoLib.getInstance().mixAudio(inputFile, mixAudioFile, outputFile, ms / 1000.0F);
                } catch (Exception e) {
                    VLog.e(TAG,e);
                    results.put(outputFile, 3);
                    VideoOperateListener vl1=listeners.get(outputFile);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }
                VideoOperateListener vl1=listeners.get(outputFile);
                if (rst==0) {
                    results.put(outputFile, 2);
                    if (vl1!=null) {
                        vl1.onFinish(outputFile);
                    }
                }
                else{
                    results.put(outputFile, 3);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }

    // Compresses and mixes in an audio file. VideoMcLib receives the offset as the raw long, while
    // VideoLib receives it converted to seconds (ms / 1000.0F), e.g. 2500 stays 2500 for
    // VideoMcLib and becomes 2.5 for VideoLib.
    public void zipAndMixAudio(String inputFile,final String outputFile, String mixAudioFile, boolean isAddOverlay, final long ms, final VideoOperateListener listener){
        if (inputFile == null ||inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null ||outputFile.isEmpty()) {
            return;
        }
        if (listener!=null) {
            listeners.put(outputFile, listener);
        }

        final boolean _isAddOverlay = isAddOverlay;
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("zipAndMixAudio:"+FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl!=null) {
                    if (vl.interrupt()) {
                        results.put(outputFile, 3);
                        return;
                    }
                    vl.onStart(outputFile);
                }
                boolean isMclib = false;
                int rst;
                try {
                    if (isSuportMcLib(inputFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputFile)) {
                        rst = VideoMcLib.getInstance().zipAndMixAudio(inputFile, mixAudioFile, outputFile, ms, _isAddOverlay, new MCVResamplerListener(outputFile, vl, _isAddOverlay));
                        // Accepted by VideoMcLib; any other code fails an overlay job or retries
                        // the job on VideoLib with the offset in seconds.
                        if (rst == 0 || rst == -5) {
                            isMclib = true;
                        } else if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        } else {
                            rst = VideoLib.getInstance().zipAndMixAudio(inputFile, mixAudioFile, outputFile, ms / 1000.0F);
                        }
                    } else {
                        if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        }
                        rst = VideoLib.getInstance().zipAndMixAudio(inputFile, mixAudioFile, outputFile, ms / 1000.0F);
                    }
                } catch (Exception e) {
                    VLog.e(TAG,e);
                    results.put(outputFile, 3);
                    VideoOperateListener vl1=listeners.get(outputFile);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }

                VideoOperateListener vl1=listeners.get(outputFile);
                if (rst==0) {
                    if (isMclib) return;
                    results.put(outputFile, 2);
                    if (vl1!=null) {
                        vl1.onFinish(outputFile);
                    }
                }
                else{
                    results.put(outputFile, 3);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }

    // Replaces the soundtrack while keeping quality, with the same resolution gate as muteVideo:
    // no overlay and a level below 3 sends the job to VideoLib even when VideoMcLib could take it.
    // Both libraries get the offset in seconds here, unlike zipAndReplaceAudio.
    private void replaceAudio(String inputFile,final String outputFile, final String replaceAudioFile, boolean isAddOverlay, final long ms, final String resolution,final VideoOperateListener listener){
        if (inputFile == null ||inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null ||outputFile.isEmpty()) {
            return;
        }
        if (listener!=null) {
            listeners.put(outputFile, listener);
        }
        final boolean _isAddOverlay = isAddOverlay;
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("replaceAudio:"+FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl!=null) {
                    if (vl.interrupt()) {
                        results.put(outputFile, 3);
                        return;
                    }
                    vl.onStart(outputFile);
                }
                boolean isMclib = false;
                int rst;
                try {
                    if (isSuportMcLib(inputFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputFile)) {
                        if (!_isAddOverlay && getVideoQualityByRelution(resolution) < 3) {
                            rst = VideoLib.getInstance().replaceAudio(inputFile, replaceAudioFile, outputFile, ms / 1000.0F);
                        }else{
                            // A VideoMcLib exception becomes -6 so it follows the normal failure
                            // path (error with overlay, VideoLib retry without) rather than the
                            // outer catch.
                            try {
                                rst = VideoMcLib.getInstance().replaceAudio(inputFile, replaceAudioFile, outputFile, ms / 1000.0F, _isAddOverlay, new MCVResamplerListener(outputFile, vl, _isAddOverlay));
                            } catch (Exception e) {
                                VLog.e(TAG, e.toString());
                                rst = -6;
                            }

                            if (rst == 0 || rst == -5) {
                                isMclib = true;
                            } else if (_isAddOverlay) {
                                results.put(outputFile, 3);
                                vl.onError(outputFile);
                                return;
                            }else{
                                rst = VideoLib.getInstance().replaceAudio(inputFile, replaceAudioFile, outputFile, ms / 1000.0F);
                            }
                        }
                    } else {
                        if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        }
                        rst = VideoLib.getInstance().replaceAudio(inputFile, replaceAudioFile, outputFile, ms / 1000.0F);
                    }
                } catch (Exception e) {
                    VLog.e(TAG,e);
                    results.put(outputFile, 3);
                    VideoOperateListener vl1=listeners.get(outputFile);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }

                VideoOperateListener vl1=listeners.get(outputFile);
                if (rst==0) {
                    if (isMclib) return;
                    results.put(outputFile, 2);
                    if (vl1!=null) {
                        vl1.onFinish(outputFile);
                    }
                }
                else{
                    results.put(outputFile, 3);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }
    // Compresses and replaces the soundtrack. As in zipAndMixAudio, VideoMcLib gets the raw offset
    // while VideoLib gets it divided by 1000 into seconds.
    private void zipAndReplaceAudio(String inputFile,final String outputFile, final String replaceAudioFile, boolean isAddOverlay , final long ms, final VideoOperateListener listener){
        if (inputFile == null ||inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null ||outputFile.isEmpty()) {
            return;
        }
        if (listener!=null) {
            listeners.put(outputFile, listener);
        }
        final boolean _isAddOverlay = isAddOverlay;
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("zipAndReplaceAudio:"+FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl!=null) {
                    if (vl.interrupt()) {
                        results.put(outputFile, 3);
                        return;
                    }
                    vl.onStart(outputFile);
                }
                boolean isMclib = false;
                int rst;
                try {
                    if (isSuportMcLib(inputFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputFile)) {
                        rst = VideoMcLib.getInstance().zipAndReplaceAudio(inputFile, replaceAudioFile, outputFile, ms, _isAddOverlay, new MCVResamplerListener(outputFile, vl, _isAddOverlay));
                        // 0 or -5 hands the job to MCVResamplerListener; other codes fail an
                        // overlay job or fall back to VideoLib.
                        if (rst == 0 || rst == -5) {
                            isMclib = true;
                        } else if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        } else {
                            rst = VideoLib.getInstance().zipAndReplaceAudio(inputFile, replaceAudioFile, outputFile, ms / 1000.0F);
                        }
                    } else {
                        if (_isAddOverlay) {
                            results.put(outputFile, 3);
                            vl.onError(outputFile);
                            return;
                        }
                        rst = VideoLib.getInstance().zipAndReplaceAudio(inputFile, replaceAudioFile, outputFile, ms / 1000.0F);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    results.put(outputFile, 3);
                    VideoOperateListener vl1=listeners.get(outputFile);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }
                VideoOperateListener vl1=listeners.get(outputFile);
                if (rst==0) {
                    if (isMclib) return;
                    results.put(outputFile, 2);
                    if (vl1!=null) {
                        vl1.onFinish(outputFile);
                    }
                }
                else{
                    results.put(outputFile, 3);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }

    // Keeps the video at full quality. Identical input and output paths finish at once with status
    // 2. If VideoMcLib is not usable, or it is usable but the level is below 3 and there is no
    // overlay, the file is copied on the caller's thread and onFinish is called even when the copy
    // fails, so callers must read getOperateResult to tell 2 from 3. Only the remaining case
    // queues a task.
    private void keepVideoMaxQuality(String inputFile, final String outputFile, boolean isAddOverlay, final String resolution, final VideoOperateListener listener) {
        if (inputFile == null || inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null || outputFile.isEmpty()) {
            return;
        }

        if (inputFile.equals(outputFile)) {
            setOperateResult(outputFile, 2);
            if (listener != null) {
                listener.onFinish(outputFile);
            }
            return;
        }

        boolean isMclib = (isSuportMcLib(inputFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputFile));
        // Unlike the other workers, an overlay request without VideoMcLib support does not fail
        // here; it falls into this branch and produces a plain copy.
        if(!(isMclib && (getVideoQualityByRelution(resolution) >= 3 || isAddOverlay))){
            if (FileUtils.copyFile(inputFile, outputFile)) {
                setOperateResult(outputFile, 2);
            } else {
                setOperateResult(outputFile, 3);
            }
            if (listener != null) {
                listener.onFinish(outputFile);
            }
            return;
        }

        // Reached only when VideoMcLib is usable and either an overlay is wanted or the level is 3
        // or higher, e.g. "2560x1440" (level 4).
        if (listener != null) {
            listeners.put(outputFile, listener);
        }
        final boolean _isAddOverlay = isAddOverlay;
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("keepVideoMaxQuality:" + FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl = listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl != null) {
                    if (vl.interrupt()) {
                        results.put(outputFile, 3);
                        return;
                    }
                    vl.onStart(outputFile);
                }
                // A new local for the task, starting false; the method's own isMclib only chose
                // this branch.
                boolean isMclib = false;
                int rst;
                try {
                    try {
                        rst = VideoMcLib.getInstance().keepVideo(inputFile, outputFile, _isAddOverlay, new MCVResamplerListener(outputFile, vl, _isAddOverlay));
                    } catch (Exception e) {
                        VLog.e(TAG, e.toString());
                        rst = -6;
                    }

                    if (rst == 0 || rst == -5) {
                        isMclib = true;
                    } else if (_isAddOverlay) {
                        results.put(outputFile, 3);
                        vl.onError(outputFile);
                        return;
                    } else {
                        // VideoMcLib failed on a job without an overlay, so the plain copy becomes
                        // the result: 0 on success, -1 if the copy fails.
                        if (FileUtils.copyFile(inputFile, outputFile)) {
                            rst = 0;
                        } else {
                            rst = -1;
                            VLog.i(TAG, "COPY inputVideoFile :" + inputFile + " to outPutFile:" + outputFile + "faild");
                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    results.put(outputFile, 3);
                    VideoOperateListener vl1 = listeners.get(outputFile);
                    if (vl1 != null) {
                        vl1.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }

                VideoOperateListener vl1 = listeners.get(outputFile);
                if (rst == 0) {
                    if (isMclib) return;
                    results.put(outputFile, 2);
                    if (vl1 != null) {
                        vl1.onFinish(outputFile);
                    }
                } else {
                    results.put(outputFile, 3);
                    if (vl1 != null) {
                        vl1.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }
    // Passes the bitmap to the shared VideoMcLib instance, so it applies to whichever overlay job
    // VideoMcLib runs.
    public void setAddOverlayBitmap(Bitmap bitmap) {
        VideoMcLib.getInstance().setAddOverlayBitmap(bitmap);
    }

    // Calls stop on the shared VideoMcLib instance, which every VideoMcLib job uses, not only
    // overlay work.
    public void stopAddOverlayBitmap() {
        VideoMcLib.getInstance().stop();
    }

    // Entry point for exporting a video. mute and a non-empty mixAudioFile choose the operation
    // (replace audio, mute, mix audio, or video only), and isKeepQuality chooses between the
    // quality-keeping and compressing worker of each pair. resolution reaches only replaceAudio,
    // muteVideo and keepVideoMaxQuality. Results arrive through listener and
    // getOperateResult(outputFile); a null or empty path returns without a callback.
    public void zipVideo(String inputFile, String outputFile, boolean isKeepQuality, boolean isAddOverlay, boolean mute, String mixAudioFile, long mixAudioOffset, String resolution,  VideoOperateListener listener){
        VLog.d(TAG, "inputFile:"+inputFile);
        VLog.d(TAG, "zipOutputFile:"+outputFile);
        VLog.d(TAG, "isKeepQuality:"+isKeepQuality);
        VLog.d(TAG, "isAddOverlay:"+isAddOverlay);
        VLog.d(TAG, "mute:"+mute);
        VLog.d(TAG, "mixAudioFile:"+mixAudioFile);
        if (inputFile == null ||inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null ||outputFile.isEmpty()) {
            return;
        }

        // Mute together with an audio file means the original sound is dropped and the file's
        // audio takes its place.
        if (mute) {
            if (mixAudioFile!=null&&!mixAudioFile.isEmpty()) {
                if (isKeepQuality) {
                    replaceAudio(inputFile, outputFile,mixAudioFile, isAddOverlay, mixAudioOffset, resolution, listener);
                }
                else {
                    zipAndReplaceAudio(inputFile, outputFile, mixAudioFile, isAddOverlay, mixAudioOffset, listener);
                }
            }
            else {
                if (isKeepQuality) {
                    muteVideo(inputFile, outputFile, isAddOverlay, resolution, listener);
                }
                else {
                    zipAndMuteVideo(inputFile, outputFile, isAddOverlay, listener);
                }
            }
        }
        else {
            // Not muted: an audio file is mixed in on top of the original sound.
            if (mixAudioFile!=null&&!mixAudioFile.isEmpty()) {
                if (isKeepQuality) {
                    mixAudio(inputFile, outputFile, mixAudioFile, mixAudioOffset, listener);
                }
                else {
                    zipAndMixAudio(inputFile, outputFile, mixAudioFile, isAddOverlay, mixAudioOffset, listener);
                }
            }
            else {
                if(isKeepQuality) {
                    keepVideoMaxQuality(inputFile, outputFile, isAddOverlay, resolution, listener);
                }
                else{
                    zipVideo(inputFile, outputFile, isAddOverlay, listener);
                }
            }
        }
    }

    // Writes one frame taken at 0 ms, scaled to width x height, to outputFile. Unlike the editing
    // jobs it does not check interrupt before starting. A result other than 0, including
    // UNUSUAL_VIDEO, ends as status 3 and onError.
    public void getVideoCover(String inputFile,final String outputFile,final int width,final int height,  final VideoOperateListener listener){
        if (inputFile == null ||inputFile.isEmpty()) {
            return;
        }
        if (outputFile == null ||outputFile.isEmpty()) {
            return;
        }
        if (listener!=null) {
            listeners.put(outputFile, listener);
        }
        results.put(outputFile, 0);
        VRunnable vr = new VRunnable("getVideoCover:"+FileUtils.getFileName(inputFile)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(outputFile);
                results.put(outputFile, 1);
                if (vl!=null) {
                    vl.onStart(outputFile);
                }
                int rst;
                try {
                    // The int overload turns the size into a "widthxheight" string and the time
                    // into seconds, here 0.0, before the five-argument version applies its
                    // duration scaling and library choice.
                    rst = extractImgFromVideo(inputFile, outputFile, width, height, 0L);
                } catch (Exception e) {
                    VLog.e(TAG,e);
                    results.put(outputFile, 3);
                    VideoOperateListener vl1=listeners.get(outputFile);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                        listeners.remove(outputFile);
                    }
                    return;
                }
                VideoOperateListener vl1=listeners.get(outputFile);
                if (rst==0) {
                    results.put(outputFile, 2);
                    if (vl1!=null) {
                        vl1.onFinish(outputFile);
                    }
                }
                else{
                    results.put(outputFile, 3);
                    if (vl1!=null) {
                        vl1.onError(outputFile);
                    }
                }
                listeners.remove(outputFile);
            }
        };
        VThreadPool.start(vr);
    }

    /**
     * 获取视频缩略图
     * @param rate 相邻两张缩略图之间的时间间隔(秒)
     * @param outDirectory 生成的输出文件夹
     * @param listener 缩略图进度回调
     */
    public void getVideoThum(final float rate,final String url,final String outDirectory, final VideoOperateListener listener){
        // Extracts the seven-frame thumbnail strip for a url. The job is keyed by the source url,
        // so status and listener are looked up with the url, not an output path.
        if (url == null ||url.isEmpty()) {
            return;
        }
        if (listener!=null) {
            listeners.put(url, listener);
        }
        results.put(url, 0);
        VRunnable vr = new VRunnable("getVideoThum:"+FileUtils.getFileName(url)) {
            @Override
            public void vrun() {
                VideoOperateListener vl=listeners.get(url);
                if (vl!=null) {
                    // An interrupt here returns with status still 0 and no callback.
                    if (vl.interrupt()) {
                        return;
                    }
                    vl.onStart(url);
                }
                results.put(url, 1);
                try {
                    // Success depends only on no exception being thrown; if extractImgsFromVideo
                    // returns null, for example for a missing file, the job still reaches status 2
                    // and onFinish.
                    extractImgsFromVideo(rate, url, outDirectory, vl);
                } catch (Exception e) {
                    VLog.e(TAG,e);
                    results.put(url, 3);
                    VideoOperateListener vl1=listeners.get(url);
                    if (vl1!=null) {
                        vl1.onError(url);
                        listeners.remove(url);
                    }
                    return;
                }
                results.put(url, 2);
                VideoOperateListener vl1=listeners.get(url);
                if (vl1!=null) {
                    vl1.onFinish(url);
                    listeners.remove(url);
                }
            }
        };
        VThreadPool.start(vr);
    }
    
    // Stops VideoLib and waits for it in the background. The listener gets onStart and onFinish
    // with a null key, as this work belongs to no job; onError comes only from an exception or an
    // interrupted sleep.
    public void stop(final VideoOperateListener listener) {
        VRunnable vr = new VRunnable("stop covert....") {
            @Override
            public void vrun() {
                if (listener!=null) {
                    listener.onStart(null);
                }
                try {
                    VideoLib.getInstance().stopConvert();
                    // Polls every 100 ms while VideoLib reports it is operating, for at most 5000
                    // ms, i.e. 50 polls. A timeout is only logged and still ends in onFinish.
                    int leftTime = 5000;
                    while (VideoLib.getInstance().isOprating) {
                        if (VideoLib.getInstance().isStoppedConvert() || leftTime <= 0) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                           VLog.e(TAG, e);
                            if (listener != null) {
                                listener.onError(null);
                            }
                            return;
                        }
                        leftTime -= 100;
                    }
                    if (leftTime <= 0) {
                        VLog.e(TAG, "stop wait timeout.");
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    if (listener!=null) {
                        listener.onError(null);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFinish(null);
                }
            }
        };
        VThreadPool.start(vr);
    }

    // Returns the stored status, or 0 for an unknown key or any exception such as the map not yet
    // existing.
    public int getOperateResult(String destUrl){
        try {
            if (results.get(destUrl) == null) {
                return 0;
            }
            return results.get(destUrl);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return 0;
        }
    }

    // Writes a status without any callback; keepVideoMaxQuality uses it for its synchronous
    // outcomes.
    public void setOperateResult(String destUrl,int result){
        results.put(destUrl, result);
    }

    // Deletes the crop directory a path lies in by cutting the path just after the first CROP_SUF:
    // "X_vyoucrop_temp/123.mp4" deletes "X_vyoucrop_temp". A path without the suffix deletes
    // nothing.
    public void deleteVideoAllTempFile(String vodVideoUrl){
        if (vodVideoUrl == null) {
            return;
        }
        String cropDir = null;
        int i = vodVideoUrl.indexOf(CROP_SUF);
        if (i >= 0) {
            cropDir = vodVideoUrl.substring(0, i + CROP_SUF.length());
        }
        if (cropDir != null) {
            FileUtils.DeleteFolder(cropDir, null);
        }
    }

    // Replaces any listener already stored for the key; a null listener is ignored and does not
    // clear the entry.
    public void registOprListener(String url, VideoOperateListener l) {
        if (url == null ||url.isEmpty()) {
            return;
        }
        if (l!=null) {
            listeners.put(url, l);
        }
    }


    // Drops only the listener; the job keeps running and its status stays in results.
    public void unRegistOprListener(String url) {
        if (url == null ||url.isEmpty()) {
            return;
        }
        listeners.remove(url);
    }

    //提取缩略图
    public static String[] extractImgsFromVideo(float rate, String url, String outDirectory, VideoOperateListener l) throws Exception {
        if (url == null ||url.isEmpty() || !FileUtils.isVideo(url)) {
            return null;
        }
        if (!new File(url).exists()) {
            return null;
        }
        // Set only after the early returns, so a call for a missing file never makes
        // stopExtractImges think extraction is running.
        isExtractingImags = true;
        //在开始为视频生成缩略图前记录开始时间
        long startTime = System.currentTimeMillis();
        VLog.v(TAG, "extractImgsFromVideo:" + url + ", l = " + l);
        VLog.v(TAG, "extractImgsFromVideo start: " + startTime);

        String outPutDirPath = null;
        if(outDirectory!=null && !outDirectory.isEmpty()){
            outPutDirPath =
                    outDirectory + "/" + FileUtils.getUrlFileName(url) + CROP_SUF;
        }else{
            outPutDirPath = getDefualtCropDir(url);
        }
        FileUtils.createIfNoExists(outPutDirPath);
        // Frame names are crop_ plus "0" and the index, so the files are crop_00.jpeg to
        // crop_06.jpeg; a rerun overwrites the same names.
        String encodeDir = outPutDirPath + '/' + CROP_PRE;
        VideoOperateListener vl = l;
        int i=0;
        for (i = 0; i < 7; i++) {
            if (vl==null) {
                // With no listener passed in, the service map is checked again on each frame until
                // one is registered; this needs the shared instance to exist.
                vl = instance.listeners.get(url);
            }
            if (vl!=null&&vl.interrupt()) {
                isExtractingImags = false;
                isForceStopExtractingImgs = false;
                throw new Exception("extractImgsFromVideo end failed.");
            }
            String fileName = "0" + i;//文件名
            String outPutPath = encodeDir + fileName + ".jpeg";
            VLog.v(TAG, "VideoLib.getInstance().isOprating = " + VideoLib.getInstance().isOprating + ", isForceStopExtractingImgs = " + isForceStopExtractingImgs);
            // Checked before each frame so extraction yields to any running VideoLib operation and
            // to stopExtractImges.
            if(VideoLib.getInstance().isOprating || isForceStopExtractingImgs){
                VLog.e(TAG, "VideoLib.getInstance().isOprating, stop.");
                isExtractingImags = false;
                isForceStopExtractingImgs = false;
                throw new Exception("extractImgsFromVideo end failed.");
            }
            int rst;
            try {
                // Frame time is i times rate: with rate 2.0 the frames come from 0, 2, 4, 6, 8, 10
                // and 12 seconds.
                rst = VideoLib.getInstance().extractImgFromVideo(url, outPutPath, "96x54", i * rate);
            } catch (Exception e) {
                isExtractingImags = false;
                isForceStopExtractingImgs = false;
                throw e;
            }
            VLog.v(TAG, "l != null : " + (vl != null));
            if (vl!=null) {
               // Progress is (i + 1) × 10, so 10 for the first frame and 70 for the last;
               // completion is signalled by getVideoThum's onFinish, not by a 100 here.
               vl.onProgressChanged(url, (i + 1) * 10, outPutPath);
            }
            TimeUtils.sleep(100);
            // Only -5 aborts; other non-zero frame results do not stop the loop, so some frames
            // may be missing from the listing.
            if(rst == -5 || VideoLib.getInstance().isOprating|| isForceStopExtractingImgs){
                VLog.v(TAG, "rst = "+ rst + ", isOprating = " + VideoLib.getInstance().isOprating + ", isForceStopExtractingImgs = " + isForceStopExtractingImgs);
                isExtractingImags = false;
                isForceStopExtractingImgs = false;
                throw new Exception("extractImgsFromVideo end failed.");
            }
        }

        isExtractingImags = false;
        isForceStopExtractingImgs = false;
        VLog.v(TAG, "extractImgsFromVideo end:cost-" + (System.currentTimeMillis() - startTime));

        File thumFilesDir = new File(outPutDirPath);
        String[] files = null;
        boolean isThumFilesEmpty = true;
        if(!thumFilesDir.exists() || !thumFilesDir.isDirectory() ){
            return null;
        }else{
            files = thumFilesDir.list();
        }

        if(files!=null){
            for (i = 0; i < files.length; i++) {
                if(!files[i].contains(COVER_SUF) && files[i].endsWith(".jpeg")){
                    isThumFilesEmpty = false;
                    files[i] = outPutDirPath + "/" + files[i];
                }
            }
        }

        if(isThumFilesEmpty){
            return null;
        }
        return files;
    }

    //通过VideoMcLib提取缩略图为Bitmap
    public static List<Bitmap> extractImgsFromVideo(final float rate, String url, final VideoOperateListener listener){
        VLog.v(TAG, "extractImgsFromVideo by VideoMcLib:");

        List<Bitmap> outDirectory = new ArrayList<>();
        if (url == null ||url.isEmpty() || !FileUtils.isVideo(url)) {
            return outDirectory;
        }
        if (!new File(url).exists()) {
            return outDirectory;
        }
        List<Bitmap> bitmaps = getTempBitmap(url);
        if (bitmaps != null) {
            if (listener != null) {
                listener.onProgressChanged(url, 100, bitmaps);
            }
            VLog.v(TAG, "VideoMcLib:temp bitmap exsit:" + url);
            return bitmaps;
        }
        bitmaps = new ArrayList<>();

        VLog.v(TAG, "VideoMcLib:extractImgsFromVideo:" + url);
        //在开始为视频生成缩略图前记录开始时间
        long startTime = System.currentTimeMillis();
        VLog.v(TAG, "VideoMcLib:extractImgsFromVideo start: " + startTime);
        bitmaps.addAll(VideoMcLib.getInstance().extractImgsFromVideo(rate, url, true, new VideoMcLib.OnExtractImgListener() {
            @Override
            public void onExtractImg(Bitmap bitmap) {
                if (listener != null) {
                    listener.onProgressChanged(url, 100, bitmap);
                }
            }
        }));

        // Caching also stores an empty result, so a url that produced no bitmaps returns the empty
        // list from then on until reSetTempData.
        tempBitmaps.put(url, bitmaps);
        VLog.v(TAG, "VideoMcLib extractImgsFromVideo end:cost-" + (System.currentTimeMillis() - startTime));
        return bitmaps;
    }

    // ms is converted to float seconds and the size to "widthxheight": 640, 360 and 1500 become
    // "640x360" and 1.5.
    public static int extractImgFromVideo(String src, String dest, int width, int height, long ms){
        return extractImgFromVideo(src, dest, width + "x" + height, ms / 1000.0F);
    }

    public static int extractImgFromVideo(String videoFilePath, String destFilePath, String resolution, float s){
        return extractImgFromVideo(videoFilePath, destFilePath, resolution, s, true);
    }

    // Produces one frame image. For a duration value from 5 to 20 the time is rescaled as s / 10 ×
    // duration: s = 3 and duration 12 gives 3.6. After two recorded thumbnail creations for the
    // file only VideoLib is tried, when allowed, and UNUSUAL_VIDEO is returned otherwise; before
    // that VideoMcLib is tried first and VideoLib is the fallback.
    public static int extractImgFromVideo(String videoFilePath, String destFilePath, String resolution, float s, boolean isUseVideoLib){
        long[] value = SportUtils.getVideoNameAndDuration(videoFilePath);
        long duration = value[1];
        if (duration >= 5 && duration <= 20) {
            //时长在5~20秒之间时按时长缩放取帧时间
            s = s / 10.0F * duration;
        }
        int CheckNum = AppLib.getInstance().localResMgr.videoDao.checkThumbCreateNum(videoFilePath);
        //已创建过两次时不再走VideoMcLib
        if (CheckNum >= 2) {
            if (isUseVideoLib) {
                VLog.v(TAG, "extractImgFromVideo num >= 2 ");
                try {
                    int vlRet = VideoLib.getInstance().extractImgFromVideo(videoFilePath, destFilePath, resolution, s);
                    if (vlRet == 0) {
                        return vlRet;
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
            }

            return UNUSUAL_VIDEO;
        }

        if(isSuportMcLib(videoFilePath)){
            // VideoMcLib takes the time as seconds times one million, so 3.6 becomes 3,600,000.
            int mcRet = VideoMcLib.getImgFromVideo(videoFilePath, destFilePath, (long) (s * 1000.0F * 1000.0F));
            if (mcRet == 0) {
                return mcRet;
            }
            // -3 sets the public flag before falling back to VideoLib; other failures fall back
            // without setting it.
            if (mcRet == -3) {
                isMclicGetThumbParaFaild = true;
                VLog.i(TAG, "isMclicGetThumbParaFaild:mdec out of service");
            }
        }

        return VideoLib.getInstance().extractImgFromVideo(videoFilePath, destFilePath, resolution, s);
    }

    // The time is divided by 1000 before VideoMcLib gets it, so passing 2500 asks for 2.5.
    public static Bitmap extractImgFromVideo(String videoFilePath, float s) {
        return VideoMcLib.getInstance().extractImgFromVideo(videoFilePath, s / 1000.0F);
    }

    // Lists thumbnails already on disk without extracting any, using the same filtering as
    // extractImgsFromVideo; getDefualtCropDir creates the default directory as a side effect, so
    // afterwards it exists even when null is returned.
    public static String[] extractVideoLocalImg(String url) {
        if (url == null ||url.isEmpty() || !FileUtils.isVideo(url)) {
            return null;
        }
        if (!new File(url).exists()) {
            return null;
        }

        String outPutDirPath = getDefualtCropDir(url);
        File thumFilesDir = new File(outPutDirPath);
        String[] files = null;
        boolean isThumFilesEmpty = true;
        if(!thumFilesDir.exists() || !thumFilesDir.isDirectory() ){
            return null;
        }else{
            files = thumFilesDir.list();
        }
        if(files!=null){
            for (int i = 0; i < files.length; i++) {
                if(!files[i].contains(COVER_SUF) && files[i].endsWith(".jpeg")){
                    isThumFilesEmpty = false;
                    files[i] = outPutDirPath + "/" + files[i];
                }
            }
        }

        if(isThumFilesEmpty){
            return null;
        }
        return files;
    }

    // Any Throwable from VideoConcatUtil is turned into -1; 0 means startConcat returned normally.
    public static int concatVideo(ArrayList<String> inPutArgs, String destPath){
        try {
            VideoConcatUtil.startConcat(inPutArgs, destPath);
        } catch (Throwable t) {
            return -1;
        }
        return 0;
    }

    // Writes a frame at ms and reports success by whether dest exists afterwards, not by return
    // codes. Deleting dest first keeps an old file from passing for a new frame. VideoMcLib gets
    // ms × 1000; if no file appears, VideoLib tries at the video's own resolution, or
    // RESOLUTION_SD when none is found.
    public static boolean extractImgFromVideo(String src, String dest, long ms){
        try {
            FileUtils.deleteFile(dest);
            if (isSuportMcLib(src)){
                VideoMcLib.getImgFromVideo(src, dest, ms * 1000L);
                if (new File(dest).exists()) {
                    return true;
                }
            }
            String resolution = getVideoResolution(src, RESOLUTION_SD);
            // ms / 1000.0F keeps the fraction, so VideoLib gets float seconds: 2999 ms becomes 2.999.
            VideoLib.getInstance().extractImgFromVideo(src, dest, resolution, ms / 1000.0F);
            return new File(dest).exists();
        } catch (Throwable t) {
            return false;
        }
    }
    // Joins two files with VideoLib and returns its code unchanged.
    public static int concatVideo(String path1, String path2, String destPath){
        return VideoLib.getInstance().concatVideo(path1, path2, destPath);
    }

    /**
     *
     * @param start 起始时间ms
     * @param end 结束时间ms
     * @param total 总时间ms
     * @param inputFile 输入文件
     * @param outPutFile 输出文件
     * @param shouldCopy true表示保留start到end之间的片段，false表示删除start到end之间的片段
     */
    public static int splitVideo(long start, long end, long total, String inputFile, String outPutFile,boolean shouldCopy){
        // VideoLib takes start and length in seconds. Keeping 2000 to 5000 ms calls
        // splitVideo(2.0, 3.0). Deleting that range from a 10000 ms video keeps the sides with
        // delVideo(2.0, 5.0); deleting from 0 keeps end to total, and deleting up to total keeps 0
        // to start. Any exception gives -1.
        VLog.v(TAG,"inputFile="+inputFile+",outPutFile="+outPutFile+",isInclude="+shouldCopy);
        try {
            if (shouldCopy) {
                return VideoLib.getInstance().splitVideo(start / 1000.0F, (end - start) / 1000.0F, inputFile, outPutFile);
            } else {
                if (start == 0) {
                    return VideoLib.getInstance().splitVideo(end / 1000.0F, (total - end) / 1000.0F, inputFile, outPutFile);
                } else if (end == total) {
                    return VideoLib.getInstance().splitVideo(0.0F, start / 1000.0F, inputFile, outPutFile);
                } else {
                    return VideoLib.getInstance().delVideo(start / 1000.0F, end / 1000.0F, inputFile, outPutFile);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }

    // Stops both libraries; exceptions are swallowed, and if VideoLib throws, VideoMcLib.stopAsync
    // is not reached.
    public void stopAsync() {
        try {
            VideoLib.getInstance().stopAsync();
            VideoMcLib.getInstance().stopAsync();
        } catch (Exception e) {

        }
    }

    // Returns the temp directory for a video: CACHE_PATH_TEMP + file name + CROP_SUF. For a path
    // already holding CROP_SUF it builds the name from FileUtils.getFileNameNoEx(url) plus
    // CROP_SUF instead, so files made inside a crop directory map back to one. The directory is
    // created along with a .nomedia file inside it, which keeps Android's media scanner from
    // indexing the frames.
    public static String getDefualtCropDir(String url){
        if (url == null ) {
            return null;
        }
        String defualtCropDir = StorageMgr.CACHE_PATH_TEMP
                + FileUtils.getUrlFileName(url) + CROP_SUF;
        if (url!=null && url.contains(CROP_SUF)) {
            String fileNameNoExtension = FileUtils.getFileNameNoEx(url);
            defualtCropDir = fileNameNoExtension+CROP_SUF;
        }
        FileUtils.createIfNoExists(defualtCropDir);
        if (!new File(defualtCropDir+".nomedia").exists()) {
            try {
                new File(defualtCropDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                VLog.e(TAG, e);
            }
        }
        return defualtCropDir;
    }

    // Generated name <millis>.<ext>, placed next to the source when isSrcDir is true and in its
    // crop directory otherwise; calls in the same millisecond collide.
    public static String getDefualtVideoTargetName(String src, boolean isSrcDir) {
        if (isSrcDir) {
            return FileUtils.getFileUrlNoName(src)
                    + "/" + System.currentTimeMillis() + "." + FileUtils.getFileExtension(src);
        }
        return getDefualtCropDir(src)
                        + "/" + System.currentTimeMillis() + "." + FileUtils.getFileExtension(src);
    }

    // Builds f_sport_ or f_video_, then the start timestamp formatted yyyyMMddHHmmss and the
    // duration value, plus _H for H.265 files, keeping the source extension. SimpleDateFormat
    // formats the long as epoch milliseconds. isSport forces the sport prefix; otherwise it is
    // kept only when the source name already has it.
    public static String getSrcVideoTargetName(String srcVideoFile, boolean isSport){
        if (StringUtils.isEmpty(srcVideoFile)) {
            return null;
        }
        long[] value = SportUtils.getVideoNameAndDuration(srcVideoFile);
        String midName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).
                format(value[0]) + "_" + value[1];
        String info = null;
        if (isSport) {
            info = "f_sport_";
        } else {
            String name = FileUtils.getFileName(srcVideoFile);
            if (name.contains("f_sport_")) {
                info = "f_sport_";
            } else {
                info = "f_video_";
            }
        }
        boolean isH265VideoFile = SportUtils.isH265VideoFile(FileUtils.getFileName(srcVideoFile));
        if (isH265VideoFile) {
            midName = midName + "_H";
        }
        String targetName = getDefualtCropDir(srcVideoFile) + "/" + info + midName
                + "." + FileUtils.getFileExtension(srcVideoFile);
        VLog.v(TAG, "getSrcVideoTargetName newName:" + targetName);
        return targetName;
    }
    // Names the H.264 copy: prefix, the source name from SportUtils, then _H264 and the original
    // extension, inside the crop directory.
    public static String getTempH264VideoTargetName(String src, boolean isSport) {
        String name = SportUtils.getVideoNameNoExByPath(src);
        String info = null;
        if (isSport) {
            info = "f_sport_";
        } else {
            String fileName = FileUtils.getFileName(src);
            if (fileName.contains("f_sport_")) {
                info = "f_sport_";
            } else {
                info = "f_video_";
            }
        }
        String targetName = getDefualtCropDir(src) + "/" + info + name
                + "_H264." + FileUtils.getFileExtension(src);
        VLog.v(TAG, "getTempH264VideoTargetName newName:" + targetName);
        return targetName;
    }

    // Names a cut clip: the timestamp is file start plus startTime, and the length is (endTime -
    // startTime) / 1000 truncated, capped at the file's duration value. startTime 3000 and endTime
    // 13000 give 10, or 8 if the file's duration is 8. Sport sources keep f_sport_, others become
    // f_share_, and H.265 sources get _H.
    public static String getCropVideoTargetName(String srcVideoFile, long startTime, long endTime){
        VLog.v(TAG, "getCropVideoTargetName input:"+srcVideoFile);
        long[] value = SportUtils.getVideoNameAndDuration(srcVideoFile);
        long videoFileStartTime = value[0];
        long videoFileDuration = value[1];
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.getDefault());
        String midName = sdf.format(videoFileStartTime + startTime);
        String info = null;
        String name = FileUtils.getFileName(srcVideoFile);
        if (name.contains("f_sport_")) {
            info = "f_sport_";
        } else {
            info = "f_share_";
        }
        long d = (int) ((endTime - startTime) / 1000L);
        if (d > videoFileDuration) {
            d = videoFileDuration;
        }
        midName = midName + "_" + d;
        boolean h265VideoFile = SportUtils.isH265VideoFile(FileUtils.getFileName(srcVideoFile));
        if (h265VideoFile) {
            midName = midName + "_H";
        }
        String newName = getDefualtCropDir(srcVideoFile) + "/" + info + midName
                + "." + FileUtils.getFileExtension(srcVideoFile);
        VLog.v(TAG, "getCropVideoTargetName new:" + newName);
        return newName;
    }

    public static String getDefualtCoverfile0(String url){
        if (url == null ) {
            return null;
        }
        if (url.contains(CROP_SUF)) {
            String fileNameNoExtension = FileUtils.getFileNameNoEx(url);
            return fileNameNoExtension+COVER_SUF0;
        }
        return getDefualtCropDir(url)
                + "/" + FileUtils.getUrlFileName(url) + COVER_SUF0;
    }
    public static String getDefualtCoverfile1(String url){
        if (url == null ) {
            return null;
        }
        if (url.contains(CROP_SUF)) {
            String fileNameNoExtension = FileUtils.getFileNameNoEx(url);
            return fileNameNoExtension+COVER_SUF1;
        }
        return getDefualtCropDir(url)
                + "/" + FileUtils.getUrlFileName(url) + COVER_SUF1;
    }

    public static String getDefualtCoverfile(String url){
        if (url == null ) {
            return null;
        }
        if (url.contains(CROP_SUF)) {
            String fileNameNoExtension = FileUtils.getFileNameNoEx(url);
            return fileNameNoExtension+COVER_SUF;
        }
        return getDefualtCropDir(url)
                + "/" + FileUtils.getUrlFileName(url) + COVER_SUF;
    }
    public static String getDefualtCoverfile2(String url){
        if (url == null ) {
            return null;
        }
        if (url.contains(CROP_SUF)) {
            String fileNameNoExtension = FileUtils.getFileNameNoEx(url);
            return fileNameNoExtension+COVER_SUF2;
        }
        return getDefualtCropDir(url)
                + "/" + FileUtils.getUrlFileName(url) + COVER_SUF2;
    }

    // Tries, in order, MediaHelper's width and height when isSuportMcLib allows it, then the
    // newest MediaStore row whose _data equals the path, then the default. A 0 width or height
    // skips to MediaStore, and the "limit 0, 1" in the sort clause keeps the query to one row.
    public static String getVideoResolution(String path, String defaultValue){
        if (StringUtils.isEmpty(defaultValue)) {
            defaultValue = RESOLUTION_SD;
        }

        if (path == null ||path.isEmpty()) {
            return defaultValue;
        }

        if (isSuportMcLib(path)) {
            try {
                Uri uri = Uri.parse("file://" + path);
                int width = MediaHelper.GetWidth(uri);
                int height = MediaHelper.GetHeight(uri);
                if (width != 0 && height != 0) {
                    return width + "x" + height;
                }
            } catch (Exception e) {

            }
        }

        String resolution = defaultValue;
        String[] selectionArgs=new String[]{
                path
        };
        AppLib.getInstance().appContext.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The query goes through PluginProviderClient with the plugin context, so it runs against
        // the host's content resolver.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),uri, null, "_data=?", selectionArgs, "date_added desc limit 0, 1");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int colum_index = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
                resolution = cursor.getString(colum_index);
                break;
            }
            cursor.close();
        }
        VLog.v(TAG, "resolution="+resolution);
        return resolution;
    }

    // Tries four sources and returns the first positive value: MediaHelper, VideoLib.getDuraion,
    // the MediaStore row whose DATA equals the path, and finally VideoConcatUtil.getDuration,
    // whose answer is returned as is. Exceptions from the first three are swallowed and lead to
    // the next source.
    public static long getVideoDuration(String path){
        if (path == null ||path.isEmpty()) {
            return 0;
        }

        long duration = 0;
        if (isSuportMcLib(path)) {
            try {
                Uri uri = Uri.parse("file://"+path);
                duration = MediaHelper.GetDuration(uri);
                if(duration > 0) {
                    return duration;
                }
            } catch (Exception e) {

            }
        }

        try {
            duration = VideoLib.getInstance().getDuraion(path);
            if(duration > 0) {
                return duration;
            }
        } catch (Exception e) {

        }

        try {
            AppLib.getInstance().appContext.getContentResolver();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] videoColumns = {MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATA};
            String[] selectionArgs = new String[] {path};

            Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), uri, videoColumns,
                    MediaStore.Video.Media.DATA + "=?", selectionArgs, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndexOrThrow
                            (
                                    MediaStore.Video.Media.DATA
                            ));
                    if (path.equals(data)) {
                        int colum_index = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                        duration = cursor.getLong(colum_index);
                        break;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        if(duration > 0) {
            return duration;
        }
        return VideoConcatUtil.getDuration(path);
    }

    // Forwards an outside status change to the listener for url: 1 becomes progress 0, 2 onFinish,
    // 3 onError; other values and unknown urls do nothing. results is not updated.
    public void noticeStatusChanged(String url, int state) {
        VideoOperateListener l = listeners.get(url);
        if (l != null) {
            switch (state) {
                case 1:
                    l.onProgressChanged(url, 0, null);
                    break;
                case 2:
                    l.onFinish(url);
                    break;
                case 3:
                    l.onError(url);
                    break;
                default:
                    break;
            }
        }
    }

    // Parses "WxH" and compares the longer side with 2560 and the shorter with 1440, so
    // "2560x1440" and "1440x2560" both give true and "1920x1080" false. Extra parts after a second
    // x are ignored, and a non-numeric part gives false.
    public static boolean isVideoRelutionHigherThan2K(String relution){
        VLog.v(TAG, "relution="+relution);
        if (StringUtils.isEmpty(relution)) {
            return false;
        }
        // 以 widthxheight 的格式传进来
        if (!relution.contains("x")) {
            return false;
        }
        String[] split = relution.split("x");
        if (split==null || split.length<2) {
            return false;
        }
        int[] wh=new int[2];
        try {
            wh[0] = Integer.parseInt(split[0]);
            wh[1] = Integer.parseInt(split[1]);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        }
        VLog.v(TAG, "wh[0]="+wh[0]+",wh[1]="+wh[1]);
        boolean result = Math.max(wh[0], wh[1]) >= 2560 && Math.min(wh[0], wh[1]) >= 1440;
        return result;
    }
    // Maps "WxH" to a level by longer and shorter side, in this order: ≥3840/2160 → 7, ≥2560/1600
    // → 6, ≥2560/1440 → 4, ≥2304/1296 → 5, ≥1920/1080 → 3, ≥1280/720 → 2, any positive size → 1,
    // otherwise 0. The codes do not rise with size: "2304x1296" gives 5 but "2560x1440" gives 4,
    // while "2560x1080" falls through to 3. Callers only compare against 3.
    public static int getVideoQualityByRelution(String relution){
        VLog.v(TAG, "relution="+relution);
        if (StringUtils.isEmpty(relution)) {
            return 0;
        }
        // 以 widthxheight 的格式传进来
        if (!relution.contains("x")) {
            return 0;
        }
        String[] split = relution.split("x");
        if (split==null || split.length<2) {
            return 0;
        }
        int[] wh=new int[2];
        try {
            wh[0] = Integer.parseInt(split[0]);
            wh[1] = Integer.parseInt(split[1]);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return 0;
        }

        VLog.v(TAG, "wh[0]=" + wh[0] + ",wh[1]=" + wh[1]);
        if (Math.max(wh[0], wh[1]) >= 3840
                && Math.min(wh[0], wh[1]) >= 2160) {
            return 7;
        } else if (Math.max(wh[0], wh[1]) >= 2560
                && Math.min(wh[0], wh[1]) >= 1600) {
            return 6;
        } else if (Math.max(wh[0], wh[1]) >= 2560
                && Math.min(wh[0], wh[1]) >= 1440) {
            return 4;
        } else if (Math.max(wh[0], wh[1]) >= 2304
                && Math.min(wh[0], wh[1]) >= 1296) {
            return 5;
        } else if (Math.max(wh[0], wh[1]) >= 1920
                && Math.min(wh[0], wh[1]) >= 1080) {
            return 3;
        } else if (Math.max(wh[0], wh[1]) >= 1280
                && Math.min(wh[0], wh[1]) >= 720) {
            return 2;
        } else if (Math.max(wh[0], wh[1]) > 0
                && Math.min(wh[0], wh[1]) > 0) {
            return 1;
        }else{
            return 0;
        }
    }

    // Label for each level from getVideoQualityByRelution; levels 1 and 0 and any other value give
    // an empty string.
    public static String getResolutionString(int quality) {
        switch (quality) {
            case 7:
                return "4K";
            case 6:
                return "2K+";
            case 4:
                return "2K";
            case 5:
                return "1296P";
            case 3:
                return "1080P";
            case 2:
                return "720P";
            default:
                return "";
        }
    }
    // Null when preInit has not run or the url was never cached; an empty list means it was cached
    // with no bitmaps.
    public static List<Bitmap> getTempBitmap(String url) {
        if (tempBitmaps != null) {
            return tempBitmaps.get(url);
        }
        return null;
    }

    // Clears cached bitmaps and makes the next isSuportMcLib call probe MediaHelper again.
    public static void reSetTempData() {
        if (tempBitmaps != null) {
            tempBitmaps.clear();
        }
        isCheckSuportMcLib = false;
        isMclicGetThumbParaFaild = false;
    }
    // The file must exist on every call, but MediaHelper.isSupport is asked only once: the answer
    // for the first existing file is reused for every later path until reSetTempData.
    public static boolean isSuportMcLib(String path) {
        if (!FileUtils.isFileExist(path)) {
            VLog.v(TAG, "isSuportMcLib url unexist:" + path);
            return false;
        }

        if (isCheckSuportMcLib) {
            VLog.i(TAG, "isSuportMcLib:" + isSuportMcLib);
            return isSuportMcLib;
        }
        isSuportMcLib = MediaHelper.isSupport(path);
        isCheckSuportMcLib = true;
        return isSuportMcLib;
    }

    // True only when Build.BRAND equals the brand string checked here and Build.MODEL is in
    // ALL_PHONE_CONPRESS_GREEN_MODELS; any other device gives false.
    public static boolean isMcLibConpressGreenOnIOS() {
        if ("HUAWEI".equals(Build.BRAND)) {
            for (String item : ALL_PHONE_CONPRESS_GREEN_MODELS) {
                if (item.equals(Build.MODEL)) {
                    VLog.v(TAG, "isMcLibConpressGreenOnIOS = false, android.os.Build.BRAND = " + Build.BRAND +
                                    ", model = " + Build.MODEL);
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    // When PhoneMgr.supportHardDecode equals SF_DECODE, files judged H.265 by their name are kept
    // off VideoMcLib; with any other decode setting every file passes.
    public boolean isMclibConpreessVideo(String path) {
        if(PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE){
            return !SportUtils.isH265VideoFile(FileUtils.getFileName(path));
        } else {
            return true;
        }
    }

    // Adapts VideoMcLib progress and completion to the job's VideoOperateListener under the output
    // key. onStart, onFinish, onError and both progress methods look the listener up in the map
    // again, while onInterrupt and onEncodeEx use the field as last set, which begins as the
    // listener given to the constructor.
    class MCVResamplerListener implements VideoResampler.VideoResamplerListener {
        VideoOperateListener listener;
        /**
         * Both start at -1 so the first real value passes; later equal or lower values are
         * dropped, so 30, 30, 25, 31 reaches the listener as 30 and 31.
         */
        int progress = -1;
        long presentationTime = -1;
        String key;
        boolean addOverlay = false;
        MCVResamplerListener(String key, VideoOperateListener l, boolean addOverlay) {
            listener = l;
            this.key = key;
            this.addOverlay = addOverlay;
        }

        @Override
        public void onStart(Uri uri) {
            VLog.d(TAG, "onStart uri:" + uri.getPath() );
            listener = listeners.get(key);
            if (listener == null) {
                return;
            }
            VLog.d(TAG, "onStart uri:" + uri.getPath() + " vl != null");
           listener.onStart(key);
        }

        @Override
        public void onFinish(Uri uri) {
            // Status 2 is written even when no listener is registered, so polling callers still
            // see completion; the listener entry is then removed.
            results.put(key, 2);
            listener = listeners.get(key);
            if (listener == null) {
                return;
            }
            listener.onFinish(key);
            listeners.remove(key);
        }

        @Override
        public void onError(Uri uri) {
            // Errors reach the listener only for overlay jobs; for the others this logs and
            // returns without writing a status or calling back.
            if (addOverlay == false) {
                VLog.e(TAG, "isAddOverlay = false, onError return.");
                return;
            }
            results.put(key, 3);
            listener = listeners.get(key);
            if (listener == null) {
                return;
            }
            listener.onError(key);
            listeners.remove(key);
        }

        @Override
        public void onInterrupt(Uri uri) {
            if (listener == null) {
                return;
            }
            listener.onInterrupt(key);
        }

        @Override
        public void onProgress(Uri uri, int progress) {
            VLog.d(TAG, "uri:" + uri.getPath() + " progress:" + progress);
            listener = listeners.get(key);
            if (listener == null) {
                return;
            }
            // Keeps reported progress from going backwards when VideoMcLib repeats or lowers a
            // value.
            if (this.progress >= progress) {
                return;
            }
            this.progress = progress;
            listener.onProgressChanged(key, progress, null);
        }

        @Override
        public void onPorgressDetail(Uri uri, int progress, long presentationTime, long maxTime) {
            VLog.d(TAG, "uri:" + uri.getPath() + " progress:" + progress + ", presentationTime = " + presentationTime +
                            ", maxTime = " + maxTime);
            listener = listeners.get(key);
            if (listener == null) {
                return;
            }
            // The same filter for detailed progress, keyed on presentation time: a repeated or
            // earlier time is not forwarded.
            if (this.presentationTime >= presentationTime) {
                return;
            }
            this.presentationTime = presentationTime;
            listener.onProgressChagnedDetail(key, progress, presentationTime, maxTime, null);
        }

        @Override
        public void onEncodeEx(Uri uri, String encodeInfo, String encodeDetail) {
            if (listener == null) {
                return;
            }
            listener.onEncodeEx(key, encodeInfo, encodeDetail);
        }
    }

    boolean isZipVideoEnd = false;
}
