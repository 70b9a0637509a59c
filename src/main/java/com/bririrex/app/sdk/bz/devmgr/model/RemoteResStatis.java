/*
 * Holds storage statistics for the memory card of the currently connected device and derives from
 * them free space, remaining file counts and per-day usage rows for display. The public size and
 * count fields are filled from outside; the methods combine them with playback file lists fetched
 * through AppLib from the device manager and live manager. Video usage comes either from the raw
 * card totals or, when isUseNewStatis is set, from per-file sizes or an average size times the
 * file count. The list builders turn a playback list into ShowCameraInfo rows, walking it from the
 * last element back and merging neighbours that format to the same date. getEventSize reads
 * allTimeLong, which the two list-taking builders refill before use, so any other caller sees
 * whatever total was last stored there.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 远程连接设备上相关存储文件信息
 */
public class RemoteResStatis {
    /**
     * Bytes held back from freeSize before anything counts as recordable: 200 * 1024 * 1024 =
     * 209715200.
     */
    private static final long   SD_REMAIN_SIZE             = 200 * 1024 * 1024;
    public static final int     MAX_GSENSOR_NUM            = 5;
    public static final int     MAX_REFRESH_TIME             = 120000;
    public static final int     SMART_SDCARD_LIFETIME_THRESHOLD    = 24;
    public static final int     SAMRT_SDCARD_BACKUP_BLOCK_THRESHOLD    = 2;
    /**
     * Cap on rows built by the per-day grouping methods, and the split point between single rows
     * and the merged row in getShowInfoList.
     */
    private static final int    MAX_SHOW_INFO_NUM          = 7;
    public long                 storeAllSize               = 0;
    /** 普通文件总个数 */
    public long                 nbNum                      = 0;
    /** 普通文件总大小 */
    public long                 nbSize                     = 0;
    /** 存储卡实际剩余空间大小 */
    public long                 freeSize                   = 0;
    /** 其他几个目录占的空间大小 */
    public long                 otherSize                  = 0;
    /** 加锁文件总个数 */
    public long                 gWarnNum                   = 0;
    /** 加锁文件总大小 */
    public long                 gWarnSize                  = 0;
    /** 录像回放占用存储大小 */
    public long                 playbackSize               = 0;
    /** 录像回放剩余可录制时长 */
    public long                 playbackRemainSize         = 0;
    public long                 lastUpdateTime             = 0;
    public boolean              isSdcardOk                 = true;
    public boolean              isSDcardFormating          = false;
    private boolean             isJustFormat               = false;
    /** 循环录像文件总播放时长 */
    public long                 allTimeLong                = 0;
    /** 是否是智能存储卡 */
    public boolean              isSmartCard;
    /** 存储卡固件版本 */
    public int                  smartVersion;
    /** 已使用备用块数 */
    public int                  backUpBlockUsedNum;
    /** 未使用备用块数 */
    public int                  backUpBlockSpareNum;
    /** 存储卡寿命 */
    public int                  lifeTime;
    /** 存储卡已消耗寿命 */
    public int                  consumeLifeTime;
    /** 存储卡磨损度 */
    public double               degreeOfWear;
    /** 存储卡剩余寿命 */
    public int                  spareLifeTime;
    /** 存储卡剩余寿命百分比 */
    public double               remainlifeTimedegree;
    /** 缩时录影文件个数 */
    public int                  playbackFileNum;
    /** 缩时录影图片个数 */
    public int                  iamgeNum;
    /** 精彩视频平均大小 */
    public long                 singleVideoSize            = 150 * 1024 * 1024;
    /** 精彩图片平均大小 */
    public long                 singleImageSize            = (int) (1.5 * 1024 * 1024);

    /** 是否用新数据统计法 */
    public boolean              isUseNewStatis             = false;
    public int                  totalweartime              = 0;

    /**
     * One display row: size in bytes, the date string it groups, whether it is the merged
     * remainder row from getShowInfoList, and whether its date string equals today's.
     */
    public static class ShowCameraInfo {
        public long   size      = 0;
        public String dateStr   = "";
        public boolean isReamin = false;
        public boolean isToday  = false;

        @Override
        public String toString() {
            return "ShowCameraInfo [size=" + size + ", dateStr=" + dateStr + ", isReamin=" + isReamin + "]";
        }
    }

    /**
     * 计算实际可录像存储空间大小
     */
    public long getRealAvalibeSize(){
        // 预留出200M空间，避免爆仓
        long avalblesize = this.freeSize - SD_REMAIN_SIZE;
        // Clamps to zero so a card with less than the reserve reports no room instead of a
        // negative size; e.g. freeSize of 300 MiB gives 104857600, while 150 MiB gives 0.
        return avalblesize > 0 ? avalblesize : 0;
    }

    /** 实际可录存放空间是否快不足了 */
    public boolean isArriveWarn(){
        // Uses the clamped figure, so a card below the reserve always counts as near full.
        return  getRealAvalibeSize()< 9113600L;
    }

    /** 清除智能卡相关信息 */
    public void clearSmartInfo(){
        // Zeroes only the card flag, version, both block counts and the two lifetime counters; the
        // wear and remaining-life fields keep their values.
        isSmartCard = false;
        smartVersion = 0;
        backUpBlockUsedNum = 0;
        backUpBlockSpareNum = 0;
        lifeTime = 0;
        consumeLifeTime = 0;
    }

    /**
     * 获取剩余可以录制精彩视频个数 （运动事件/碰撞事件）nb、g文件
     */
    public long getFreeNbNum(boolean is1080) {
       // Divides the clamped free space by one of two per-file sizes chosen by is1080; integer
       // division drops a partial file, and a card under the reserve yields 0.
       if (is1080) {
           return getRealAvalibeSize() / 9113600L;
       }
       return getRealAvalibeSize() / 921600L;
    }

    /** 获取剩余可以录制精彩视频个数 仅g文件 */
    public long getFreeGWarnNum() {
        long freeNbNum = getRealAvalibeSize() / 9113600L;
        // Slots left under MAX_GSENSOR_NUM, floored at zero once gWarnNum meets or passes it; e.g.
        // gWarnNum 3 leaves 2, and if space allows only 1 file the result is 1.
        long freegNum = MAX_GSENSOR_NUM - gWarnNum;
        return Math.min(freeNbNum, freegNum > 0 ? freegNum : 0);
    }

    /** 获取录像回放文件全部时长 */
    public long getAllPlaybackTime(long bitRate) {
        // Converts bytes to bits and divides by bitRate; e.g. 1000000 bytes at bitRate 8000 gives
        // 1000. bitRate must be non-zero, since long division by zero throws.
        return playbackSize * 8l / bitRate;
    }

    public boolean isDataValid() {
       // A total size of zero is taken to mean no statistics have arrived yet.
       return  storeAllSize > 0;
    }

   private long getEventSize(long eventTime){
    	// Scales the total video bytes by this time's share of allTimeLong; e.g. 1000000000 bytes,
    	// allTimeLong 1000 and eventTime 250 give 250000000. getVideoSize rebuilds the playback
    	// list on every call.
    	return (long) (getVideoSize() * ((double)eventTime / allTimeLong));
    }

    public long getHasUsedSize(){
        // Everything that is not free, so it includes otherSize and locked files as well as
        // videos.
        return storeAllSize - freeSize;
    }

    /** 缩时录影文件用的存储空间大小 byte */
    public long getVideoSize(){
        // Fetched fresh from the device lists; with no connected device or no files the size is 0
        // in either mode.
        final List<PlaybackFileInfo> playbackFiles = getPlayBackFiles();
        if (playbackFiles.size() == 0){
            return 0;
        }
        // Side effect: stores the current file count, which the average-based branches below
        // multiply by.
        playbackFileNum = playbackFiles.size();
        if(isUseNewStatis){
            if(singleVideoSize == 0){
                // Falls back to 157286400 bytes (150 MiB) per file when no average is set.
                return 150l * 1024 * 1024 * playbackFileNum;
            }else{
                //playbackFiles存在，却无单个大小，则是替换sd卡后，缩时录影列表未同步,按平均数计算
                if (playbackFiles.get(0).fileSize == 0) {
                    return playbackFileNum * singleVideoSize;
                } else {
                    // Only the first file's size is tested; when it is non-zero, every file's own
                    // size is summed.
                    return getPlayBackFilesSDSize(playbackFiles);
                }
            }
        }else{
            //所有视频文件的大小（包括精彩和普通）
            return storeAllSize - freeSize - nbSize;
        }
    }

    /**
     * 获取已录制的缩时录影文件大小
     */
    private long getPlayBackFilesSDSize(List<PlaybackFileInfo> playbackFiles){
        long playbackSDSize = 0;
        if(!playbackFiles.isEmpty()){
            for (PlaybackFileInfo pf : playbackFiles) {
                // fileSize is kept in units of 1024 bytes, so each value is multiplied out to
                // bytes in long arithmetic.
                playbackSDSize +=  pf.fileSize * 1024l;
            }
        }
        return playbackSDSize;
    }

    /** 图片用的存储空间大小byte */
    public long getImageSize(){
        if(isUseNewStatis){
           //精彩图片平均大小*精彩图片数量
           if(singleImageSize == 0){
               // Without an average, charges 1.5 MiB per image: 15 MiB / 10 = 1572864 bytes, so 4
               // images give 6291456; the long factor makes the int count multiply in long
               // arithmetic.
               return iamgeNum * (1024L*1024*15) / 10;
           }else{
               return iamgeNum * singleImageSize;
           }
        }else{
           // The old statistics count the whole normal-file total as image usage.
           return nbSize;
        }
    }

    //取最近7天的数组..
    public List<ShowCameraInfo> getNewShowInfoList(){
        // Builds up to seven per-day rows from the device playback lists, starting from the last
        // index; an empty list makes get(0) throw, which the catch turns into an empty result.
        List<PlaybackFileInfo> pliat = getPlayBackFiles();
        List<ShowCameraInfo> showList = new ArrayList<ShowCameraInfo>();

        try {
            List<PlaybackFileInfo> dateList = new ArrayList<PlaybackFileInfo>();

            VLog.v("RemoteResStatis", " playbackFiles.get(0):"+pliat.get(0));
            //true 的话就计算实际大小，不用乘以平均值了
            boolean isCountFileSize = pliat.get(0).fileSize > 0;

            // i 由内层归类循环推进到下一天的第一个文件
            for (int i = pliat.size() - 1; i >= 0; ) {

                // dateList is reused across days, so it must be cleared before each new group.
                dateList.clear();
                ShowCameraInfo item = new ShowCameraInfo();
                PlaybackFileInfo playbackInfo = pliat.get(i);
                dateList.add(playbackInfo);

                // startTime is in seconds; formatDate is given milliseconds, the same unit as
                // currentTimeMillis below.
                item.dateStr = TimeUtils.formatDate(playbackInfo.startTime*1000l, false);

                if (item.dateStr.equalsIgnoreCase(TimeUtils.formatDate(System.currentTimeMillis()
                        ,false))) {
                    item.isToday = true;
                }
                //把相同天的都归类
                for (--i; i >= 0; i--) {
                    // Only adjacent entries with an equal date string join the group; the first
                    // differing entry ends it and leaves i on that entry for the next outer pass.
                    PlaybackFileInfo info = pliat.get(i);
                    String date = TimeUtils.formatDate(info.startTime*1000l, false);
                    if (item.dateStr.equalsIgnoreCase(date)) {
                        dateList.add(info);
                    } else {
                        break;
                    }
                }

                // Whether sizes are summed or estimated was decided once from the first file, so
                // every day uses the same method.
                if (isCountFileSize) {
                    long allSize= 0;
                    for (PlaybackFileInfo play_info : dateList) {
                        allSize +=  play_info.fileSize * 1024l;
                    }
                    item.size = allSize ;

                    VLog.v("RemoteResStatis", "isCountFileSize = true, date="+item.dateStr+", size="+item.size);
                }else{
                    if(singleVideoSize == 0){
                        // Same 150 MiB fallback as getVideoSize, times the number of files in this
                        // day.
                        item.size = 150L * 1024 * 1024 * dateList.size();
                    }else{
                        //精彩视频平均大小*精彩视频数量
                        item.size = singleVideoSize * dateList.size();
                    }
                }


                showList.add(item);

                // Stops once seven rows exist, so older days are left out.
                if (showList.size() >= MAX_SHOW_INFO_NUM) {
                    break;
                }

            }
        } catch (Exception e) {
            VLog.e("RemoteResStatis.getShowInfoList", e);
        }

        return showList;
    }

    /**
     * 获取播放文件列表
     */
    private List<PlaybackFileInfo> getPlayBackFiles(){
        // Merges the playback lists of every device in the current device's connection list, then
        // sorts by the entries' natural order, which the grouping code walks from the end.
        List<PlaybackFileInfo> pliat = new ArrayList<PlaybackFileInfo>();
        Device device = AppLib.getInstance().devMgr.getCurConnectDev();
        if (device == null) {
            return pliat;
        }
        List<Device> list = device.getConnectDeviceList();

        for (Device device2 : list) {
            List<PlaybackFileInfo> playbackInfoList = AppLib.getInstance().liveMgr.getDevPlaybackList(device2);
            pliat.addAll(playbackInfoList);
        }
        Collections.sort(pliat);
        return pliat;
    }


    /**
     * Same day grouping as getNewShowInfoList() on a caller-supplied list, but every file is
     * charged a flat 150 MiB whatever its fileSize or singleVideoSize; an empty list yields an
     * empty result without throwing.
     */
    public List<ShowCameraInfo> getX2PNewShowInfoList(List<PlaybackFileInfo> pliat){
        List<ShowCameraInfo> showList = new ArrayList<ShowCameraInfo>();

        try {
            List<PlaybackFileInfo> dateList = new ArrayList<PlaybackFileInfo>();

            // i 由内层归类循环推进到下一天的第一个文件
            for (int i = pliat.size() - 1; i >= 0; ) {
                dateList.clear();
                ShowCameraInfo item = new ShowCameraInfo();
                PlaybackFileInfo playbackInfo = pliat.get(i);
                dateList.add(playbackInfo);

                item.dateStr = TimeUtils.formatDate(playbackInfo.startTime*1000l, false);

                if (item.dateStr.equalsIgnoreCase(TimeUtils.formatDate(System.currentTimeMillis()
                        ,false))) {
                    item.isToday = true;
                }
                //把相同天的都归类
                for (--i; i >= 0; i--) {
                    PlaybackFileInfo info = pliat.get(i);
                    String date = TimeUtils.formatDate(info.startTime*1000l, false);
                    if (item.dateStr.equalsIgnoreCase(date)) {
                        dateList.add(info);
                    } else {
                        break;
                    }
                }

                item.size = 150L * 1024 * 1024 * dateList.size();

                showList.add(item);

                if (showList.size() >= MAX_SHOW_INFO_NUM) {
                    break;
                }

            }
        } catch (Exception e) {
            VLog.e("RemoteResStatis.getShowInfoList", e);
        }

        return showList;
    }



    /**
     *取最近7天的数组..
     */
    public List<ShowCameraInfo> getNewShowInfoList(List<PlaybackFileInfo> pliat){
        List<ShowCameraInfo> showList = new ArrayList<ShowCameraInfo>();

        try {
            // Refills allTimeLong from the whole list before any getEventSize call, since each
            // day's share is measured against this total.
            allTimeLong = 0;
            for (PlaybackFileInfo playbackInfo : pliat) {
                allTimeLong += playbackInfo.duration;
            }

            // i 由内层归类循环推进到下一天的第一个文件
            for (int i = pliat.size() - 1; i >= 0; ) {
                ShowCameraInfo item = new ShowCameraInfo();
                PlaybackFileInfo playbackInfo = pliat.get(i);
                // Sums durations rather than counting files, so each row's size is its time share
                // of getVideoSize, which reads the device lists rather than pliat.
                long folderTimeLong = playbackInfo.duration;

                item.dateStr = TimeUtils.formatDate(playbackInfo.startTime*1000l, false);

                if (item.dateStr.equalsIgnoreCase(TimeUtils.formatDate(System.currentTimeMillis()
                        ,false))) {
                    item.isToday = true;
                }
                for (--i; i >= 0; i--) {
                    PlaybackFileInfo info = pliat.get(i);
                    String date = TimeUtils.formatDate(info.startTime*1000l, false);
                    if (item.dateStr.equalsIgnoreCase(date)) {
                        // No dateList here: only the running duration of the current day is kept.
                        folderTimeLong += info.duration;
                    } else {
                        break;
                    }
                }

                item.size = getEventSize(folderTimeLong);
                showList.add(item);

                if (showList.size() >= MAX_SHOW_INFO_NUM) {
                    break;
                }

            }

        } catch (Exception e) {
            VLog.e("RemoteResStatis.getShowInfoList", e);
        }

        return showList;
    }

    //文件多于7个时，最近的6个单独显示，其余的合成一条；否则全部显示。最后显示剩余空间。
    public List<ShowCameraInfo> getShowInfoList(List<PlaybackFileInfo> pliat){
        List<ShowCameraInfo> showList = new ArrayList<ShowCameraInfo>();

        try {
            // Reset and refilled for the same reason as in getNewShowInfoList, since every row
            // below goes through getEventSize.
            allTimeLong = 0;
            for (PlaybackFileInfo playbackInfo : pliat) {
                allTimeLong += playbackInfo.duration;
            }

            // Example with 10 files: indexes 9 down to 4 give six single rows, then indexes 0 to 3
            // merge into one remainder row, seven rows in all.
            if (pliat.size() > MAX_SHOW_INFO_NUM) {
                // 先把最近的6条显示出来
                for (int i = pliat.size() - 1; i > pliat.size() - MAX_SHOW_INFO_NUM  ; i--) {
                    PlaybackFileInfo playbackInfo = pliat.get(i);

                    ShowCameraInfo item = new ShowCameraInfo();
                    item.size = getEventSize(playbackInfo.duration);
                    showList.add(item);
                }

                // 其余的合成一条
                ShowCameraInfo item = new ShowCameraInfo();
                long reaminSize = 0;
                // The bound size - 7 + 1 makes this loop cover exactly the entries the first loop
                // skipped.
                for (int i = 0; i < pliat.size() - MAX_SHOW_INFO_NUM + 1; i++) {
                    PlaybackFileInfo playbackInfo = pliat.get(i);
                    reaminSize += playbackInfo.duration;
                }
                item.size = getEventSize(reaminSize);
                item.isReamin = true;
                showList.add(item);               
            } else {
                // 全部显示
                for (int i = pliat.size() - 1; i >= 0  ; i--) {
                    PlaybackFileInfo playbackInfo = pliat.get(i);
                    ShowCameraInfo item = new ShowCameraInfo();
                    item.size = getEventSize(playbackInfo.duration);
                    showList.add(item);
                }
            }

            // The free-space row is added last and only when the clamped free space is positive;
            // it carries no date and isReamin stays false.
            if (getRealAvalibeSize() > 0) {
                // 剩余空间
                ShowCameraInfo item = new ShowCameraInfo();
                item.size = getRealAvalibeSize();
                showList.add(item);
            }
        } catch (Exception e) {
            VLog.e("RemoteResStatis.getShowInfoList", e);
        }

        return showList;
    }

    @Override
    public String toString() {
        return "RemoteResStatis{" +
                "storeAllSize=" + storeAllSize +
                ", nbNum=" + nbNum +
                ", nbSize=" + nbSize +
                ", freeSize=" + freeSize +
                ", otherSize=" + otherSize +
                ", gWarnNum=" + gWarnNum +
                ", gWarnSize=" + gWarnSize +
                ", playbackSize=" + playbackSize +
                ", playbackRemainSize=" + playbackRemainSize +
                ", lastUpdateTime=" + lastUpdateTime +
                ", isSdcardOk=" + isSdcardOk +
                ", isSDcardFormating=" + isSDcardFormating +
                ", isJustFormat=" + isJustFormat +
                ", allTimeLong=" + allTimeLong +
                ", isSmartCard=" + isSmartCard +
                ", smartVersion=" + smartVersion +
                ", backUpBlockUsedNum=" + backUpBlockUsedNum +
                ", backUpBlockSpareNum=" + backUpBlockSpareNum +
                ", lifeTime=" + lifeTime +
                ", consumeLifeTime=" + consumeLifeTime +
                ", spareLifeTime=" + spareLifeTime +
                ", playbackFileNum=" + playbackFileNum +
                ", iamgeNum=" + iamgeNum +
                ", singleVideoSize=" + singleVideoSize +
                ", singleImageSize=" + singleImageSize +
                ", isUseNewStatis=" + isUseNewStatis +
                '}';
    }
}
