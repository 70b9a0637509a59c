/*
 * Holds the app's settings as one mutable record of public fields, with the field initializers
 * supplying the defaults for a fresh install. ConfigMgr loads a single instance, changes it and
 * writes it back through VConfigDao. toString renders most fields for log lines.
 */
package com.bririrex.app.sdk.bz.confmgr.model;

import com.bririrex.app.sdk.GlobalConfig;

/**
 * app的配置项
 */
public class VConfig {
    /**
     * Stays -1 on a fresh instance; ConfigMgr.preInit re-reads the stored row after inserting, so
     * it works with the record as saved rather than this default.
     */
    public int       id                    = -1;
    public String    language              = null;
    public String    country               = null;                    //国家
    /**
     * The three auto-download defaults copy GlobalConfig.isAutoDownload when each instance is
     * built, so changing that flag later only affects instances created afterwards.
     */
    public boolean   isAutoDownFileOnWifi  = GlobalConfig.isAutoDownload;            //是否设置相机在wifi下自动APP下载文件。
    public boolean   isAutoDownImageOnWifi = GlobalConfig.isAutoDownload;            //是否设置相机在wifi下自动APP下载图片。
    public boolean   isAutoDownVideoOnWifi = GlobalConfig.isAutoDownload;            //是否设置相机在wifi下自动APP下载视频文件。
    public boolean   isAutoDownFileOnBgRun = false;                    //是否是自动后台运行下载。
    public boolean   isShwoPlayerDial      = true;                     //是否显示播放器的 dial。
    public long      appStorageSize        = 500L;                     //可允许APP使用的存储大小。
    public String    appStoragePath        = null;                     //APP存储的根路径。
    public boolean   isDownFull1080p       = false;                    //是否下载全高清视频文件。
    public int       isSupportNativePlay   = -1;                       //返回值: -1. 真机判断; 0. 不支持; 1. 支持;
    public boolean   isSupportThumb        = false;                    //是否支持缩略图.
    public int       appUseTimes           = 0;                        //使用次数.
    public int       crashNum              = 0;                        //异常次数.
    public boolean   autoWifiCtrl          = true;                     //自动WIFI控制
    /**
     * ConfigMgr.isAllowCollectDriveData reads this together with allowCollectDriveData, and its
     * setter writes the same value to both flags.
     */
    public boolean   allowCollectBainianData = true;                   //允许收集百年数据
    public boolean   allowCollectDriveData = false;                   //允许收集驾驶数据

    @Override
    public String toString() {
        // Leaves out the image and video auto-download flags and both data-collection flags.
        return "VConfig [id=" + id + ", language=" + language + ", country=" + country + ", isAutoDownFileOnWifi="
                + isAutoDownFileOnWifi + ", isAutoDownFileOnBgRun=" + isAutoDownFileOnBgRun + ", isShwoPlayerDial="
                + isShwoPlayerDial + ", appStorageSize=" + appStorageSize + ", appStoragePath=" + appStoragePath
                + ", isDownFull1080p=" + isDownFull1080p + ", isSupportNativePlay=" + isSupportNativePlay
                + ", isSupportThumb=" + isSupportThumb + ", appUseTimes=" + appUseTimes+ ", crashNum=" + crashNum+ ", autoWifiCtrl=" + autoWifiCtrl + "]";
    }
}
