/*
 * Tracks a crop over playback that may span several consecutive recorded files, then cuts and
 * joins them into one MP4. The constructor registers the first file and fires onCreate and
 * onStart. While playback moves on, addFile and setFileDuration extend an ordered file map, and
 * getDuration samples the player to compute the crop length. Any one of the three complete methods
 * stops the handler a single time and freezes playTime. saveFile then works on a background
 * thread: it cuts the first file from offsetStart, cuts the last file up to playTime, keeps middle
 * files whole, concatenates the pieces, stores the result and reports it through onSaveResult.
 */
package com.bririrex.app.ui.handlerbean;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlaybackCropHandler {
    public String TAG = getClass().getSimpleName();

    private final AbsMediaPlayerLib playerLib;
    private final PlaybackCropCallback callback;
    /**开始点在时间轴上的位置*/
    public final long start;
    /**开始点在当前片段上相对于开头的偏移量*/
    public final long offsetStart;
    /**
     * Set by the first complete call. After that, addFile ignores new files and getDuration stops
     * sampling the player.
     */
    boolean stopped;

    /**
     * firstFile gets the start cut and lastFile gets the end cut. When both are the same path, the
     * crop lies inside a single file.
     */
    String firstFile;
    String lastFile;
    long lastDuration;

    /**
     * Player position inside lastFile, used as the end cut. It resets to 0 when a new file is
     * added.
     */
    long playTime;

    //文件列表
    private final LinkedHashMap<String, Long> files = new LinkedHashMap<String, Long>();
    private VVideo video;
    /**
     * This flag is volatile because the save thread writes it and callers of saveFile read it.
     */
    private volatile boolean saving;

    public PlaybackCropHandler(AbsMediaPlayerLib playerLib, PlaybackCropCallback callback,
                               long start, long offsetStart, String filePath, long fileDuration){
        this.playerLib = playerLib;
        this.start = start;
        this.offsetStart = offsetStart;
        this.callback = callback;

        // The first file is also lastFile, so a new handler starts as a single-file crop.
        addFile(filePath);
        setFileDuration(filePath, fileDuration);
        callback.onCreate(this);
        countCutStart();
        callback.onStart(true, this);
    }

    public void addFile(String filePath) {
        // Duplicate paths are ignored, so re-entering a file already in the map never moves
        // lastFile.
        if (stopped || filePath == null || (files.containsKey(filePath))) {
            return;
        }
        if (firstFile == null) {
            firstFile = filePath;
        }
        lastFile = filePath;
        files.put(filePath, null);
        // The new last file is played from its start, so the end position goes back to zero.
        playTime = 0;
    }

    public void setFileDuration(String filePath, long duration) {
        // Durations for paths not in the map are ignored.
        if (files.containsKey(filePath)) {
            files.put(filePath, duration);
        }
    }

    private VVideo concatVideo(Device device) {
        // The name uses start as yyyyMMddHHmmss and the duration in whole seconds; for example,
        // 45300 ms gives "_45". Post-camera devices add "_A".
        String desName = "L_" + TimeUtils.format(start, "yyyyMMddHHmmss", false) + "_" + getDuration() / 1000 + (device.getCurOprDev().isPostCamDev() ? "_A" : "") + ".mp4";
        VVideo rltVideo = new VVideo(desName, device.getCurOprDev());

        String part1File = StorageMgr.CACHE_PATH_TEMP_PLAYBACK + "cutting_part_1";
        String part2File = StorageMgr.CACHE_PATH_TEMP_PLAYBACK + "cutting_part_2";
        // The temp names are fixed, so stale pieces from an earlier save are deleted first.
        FileUtils.deleteFile(part1File);
        FileUtils.deleteFile(part2File);

        ArrayList<String> operFiles = new ArrayList<String>();
        for (Map.Entry<String, Long> entry : files.entrySet()) {
            String filePath = entry.getKey();
            Long duration = entry.getValue();
            // Files with no known duration or no longer on disk are left out of the result.
            if (duration == null || duration == 0 || !new File(filePath).exists()) {
                continue;
            }
            if (filePath.equals(firstFile) && filePath.equals(lastFile)) {
                // Single file: offsetStart through playTime is cut straight into the output. A
                // nonzero result returns null.
                int result = VideoOperateService.splitVideo(offsetStart, playTime, duration, filePath, rltVideo.localUrl, true);
                if (result != 0) {
                    rltVideo = null;
                }
                return rltVideo;
            } else if (filePath.equals(firstFile)) {
                // First file: from offsetStart to its end. A failed split is skipped, so that
                // piece is missing from the output.
                int result = VideoOperateService.splitVideo(offsetStart, duration, duration, filePath, part1File, true);
                if (result == 0) {
                    operFiles.add(part1File);
                }
            } else if (filePath.equals(lastFile)) {
                // Last file: from 0 to playTime, with the same skip on failure.
                int result = VideoOperateService.splitVideo(0, playTime, duration, filePath, part2File, true);
                if (result == 0) {
                    operFiles.add(part2File);
                }
            } else {
                operFiles.add(filePath);
            }
        }

        // The concat result is not checked here; saveFile instead checks that the output file
        // exists.
        VideoOperateService.concatVideo(operFiles, rltVideo.localUrl);
        return rltVideo;
    }

    public boolean isStop() {
        return stopped;
    }

    public void checkDuration() {
        callback.onDurationCheck(this, start, getDuration());
    }

    public long getDuration() {
        try {
            // While running, the player is sampled; after stop, the frozen playTime is used. On an
            // exception the previous value is returned.
            lastDuration = computeDuration(!stopped);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return lastDuration;
    }

    /**
     * Example: offsetStart 10000, a first file of 60000, one middle file of 60000 and playTime
     * 20000 give 50000+60000+20000 = 130000 ms. A single file with playTime 25000 gives 15000; a
     * playTime at or below offsetStart adds nothing.
     */
    long computeDuration(boolean doCuttingPlayTime) {
        if (doCuttingPlayTime) {
            playTime = playerLib.getCurTime();
            if (playTime < 0) {
                playTime = 0;
            }
        }
        long duration = 0;
        for (Map.Entry<String, Long> entry : files.entrySet()) {
            String filePath = entry.getKey();
            Long value = entry.getValue();
            if (value == null || value <= 0) {
                // A missing or non-positive duration is read from the file and cached back into
                // the map.
                value = VideoOperateService.getVideoDuration(filePath);
                files.put(filePath, value);
            }
            if (filePath.equals(firstFile) && filePath.equals(lastFile)) {
                if (playTime > offsetStart) {
                    duration += playTime - offsetStart;
                }
            } else if (filePath.equals(firstFile)) {
                if (value > offsetStart) {
                    duration += value - offsetStart;
                }
            } else if (filePath.equals(lastFile)) {
                duration += playTime;
            } else {
                if (value > 0) {
                    duration += value;
                }
            }
        }
        return duration;
    }

    public void completeByAuto() {
        if (stopped) {
            return;
        }
        // stopped is set before the final sample, so a later complete call of any kind returns
        // early.
        stopped = true;
        computeDuration(true);
        // Auto completion reports onFinish with false; completeByUser reports it with true.
        callback.onFinish(this, false);
        onHandlerEnd();
    }

    public void completeByCancle() {
        if (stopped) {
            return;
        }
        stopped = true;
        computeDuration(true);
        callback.onCancel(this);
        onHandlerEnd();
    }

    public void completeByUser() {
        if (stopped) {
            return;
        }
        stopped = true;
        computeDuration(true);
        callback.onFinish(this, true);
        onHandlerEnd();
    }

    /**
     * 保存剪辑后的视频
     */
    public void saveFile(final Device device) {
        // A running save or an earlier non-null result blocks this call. A null result leaves
        // video null, so saving can be retried.
        if (saving || video != null) {
            return;
        }
        saving = true;
        new VRunnable(TAG + "_cutting_saving") {
            @Override
            public void vrun() {
                long beginTime = System.currentTimeMillis();

                VVideo rltVideo = null;
                VVideo desVideo = null;
                try {
                    //拼接剪辑片段
                    rltVideo = concatVideo(device);
                    //添加到数据库中
                    if (rltVideo != null && new File(rltVideo.localUrl).exists()) {
                        // Statistics and the database insert happen only when the concatenated
                        // file really exists.
                        countCutFinish();
                        AppLib.getInstance().localResMgr.videoDao.insert(rltVideo);
                        desVideo = (VVideo) AppLib.getInstance().localResMgr.saveDownFile(new File(rltVideo.localUrl), true, device);
                    }
                } catch (Throwable e) {
                    VLog.e(TAG, e);
                    // On any failure the uncut intermediate result, possibly null, is reported
                    // instead.
                    desVideo = rltVideo;
                }

                long useTime = System.currentTimeMillis() - beginTime;
                VLog.v(TAG, "start="+start+", lastDuration="+lastDuration+"saveUseTime:" + useTime);
                // The save always takes at least 500 ms; for example, 120 ms of work adds a 380 ms
                // sleep.
                if (useTime < 500) {
                    TimeUtils.sleep(500 - useTime);
                }
                // video is set before saving is cleared, so a new saveFile call sees the result.
                // The callback runs on the worker thread.
                video = desVideo;
                saving = false;
                callback.onSaveResult(PlaybackCropHandler.this, desVideo);
            }
        }.start();
    }

    void countCutStart() {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_CUT));
    }

    void countCutFinish() {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_CUT));
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_AXIS_FINISH_TOTAL_DOWNLOAD));
        // Whole seconds are bucketed in 30-second steps, and a boundary such as 30 counts in the
        // lower range. Values above 180 get no bucket.
        long duration = getDuration() / 1000;
        VLog.v(TAG, "video duration = " + duration);
        if (duration >= 0 && duration <= 30) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_0_TO_30));
        } else if (duration >= 30 && duration <= 60) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_30_TO_60));
        } else if (duration >= 60 && duration <= 90) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_60_TO_90));
        } else if (duration >= 90 && duration <= 120) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_90_TO_120));
        } else if (duration >= 120 && duration <= 150) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_120_TO_150));
        } else if (duration >= 150 && duration <= 180) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DURATION_RANGE_150_TO_180));
        }
    }

    /**
     * Empty hook that runs after each completion callback; subclasses may override it.
     */
    public void onHandlerEnd(){

    }

    @Override
    public String toString() {
        return "CropHandler{" +
                "start=" + start +
                ", lastDuration=" + lastDuration +
                '}';
    }
}
