/*
 * Holds two catalogs of statistic keys plus two tables of status values. STATISTIC_COUNT_INFO
 * entries name counted functions with codes from 1001 to 1402 and configType 1 or 2.
 * STATISTIC_STATUS_INFO entries name settings, configType 3 with type 0 for app settings
 * (2001–2005) and configType 4 with type 1 for camera settings (2101–2107). STATUS_ON_OFF and
 * STATUS_DISPLAY_MODE give the strings a status carries.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * The functions and settings the app counts, with the code and name the server knows them by.
 * configType: 1 function use, 2 time, 3 app setting, 4 camera setting.
 */
public class StatisticConstant {

    /**
     * Codes are grouped by prefix: 11xx main functions, 12xx sharing, 13xx video duration buckets,
     * 14xx the remaining two.
     */
    public enum STATISTIC_COUNT_INFO {
        CAMERA_CONNECT_COUNT("cameraConnectCount", 1001, 1),
        MAIN_FUNCTION_PREVIEW_PHONE("previewPhone", 1101, 1),
        MAIN_FUNCTION_PREVIEW_PHONE_SUCCESS("previewPhoneSuccess", 1102, 1),
        MAIN_FUNCTION_EVENT_DOWNLOAD("eventDownload", 1103, 1),
        MAIN_FUNCTION_AXIS_FINISH_TOTAL_DOWNLOAD("axisFinishTotalDownload", 1104, 1),
        MAIN_FUNCTION_CUT("cut", 1105, 1),
        MAIN_FUNCTION_EDIT_SHARE_NUM("editShareNum", 1106, 1),
        MAIN_FUNCTION_SHARE_PHOTO_SHARE("sharePhoto", 1201, 1),
        MAIN_FUNCTION_SHARE_VIDEO_SHARE("shareVideo", 1202, 1),
        MAIN_FUNCTION_SHARE_VIDEO_GO_SHARE("shareVideoGo", 1203, 1),
        MAIN_FUNCTION_SHARE_WECHAT_BEFORE("shareWechat", 1204, 1),
        MAIN_FUNCTION_SHARE_QQ_BEFORE("shareQQ", 1205, 1),
        MAIN_FUNCTION_SHARE_WEIBO_BEFORE("shareWeibo", 1206, 1),
        MAIN_FUNCTION_SHARE_OTHER_BEFORE("shareOther", 1207, 1),
        /**
         * Six buckets, each 30 wide, from 0 to 180; the bounds exist only in the names, so the
         * caller has to map a duration to a bucket itself.
         */
        MAIN_FUNCTION_VIDEO_DURATION_RANGE_0_TO_30("videoDuration0To30", 1301, 1),
        MAIN_FUNCTION_VIDEO_DURATION_RANGE_30_TO_60("videoDuration30To60", 1302, 1),
        MAIN_FUNCTION_VIDEO_DURATION_RANGE_60_TO_90("videoDuration60To90", 1303, 1),
        MAIN_FUNCTION_VIDEO_DURATION_RANGE_90_TO_120("videoDuration90To120", 1304, 1),
        MAIN_FUNCTION_VIDEO_DURATION_RANGE_120_TO_150("videoDuration120To150", 1305, 1),
        MAIN_FUNCTION_VIDEO_DURATION_RANGE_150_TO_180("videoDuration150To180", 1306, 1),
        /**
         * The only count entry with configType 2, the time type, so its count holds an amount of
         * time rather than a number of uses.
         */
        OTHER_ONLINE_TIME("onlineTime", 1401, 2),
        OTHER_SETUP_TIME("setupTime", 1402, 1);

        /**
         * The one non-final field: setStatisticName changes it on the shared enum constant for the
         * whole process, and every later getName returns the new name until it is set again.
         */
        private String name;
        private final int code;
        private final int configType;
        private final boolean isStatistic;

        /**
         * Every listed entry uses this three-argument form, so isStatistic is true for each of
         * them.
         */
        STATISTIC_COUNT_INFO(String name, int code, int configType) {
            this(name, code, configType, true);
        }

        STATISTIC_COUNT_INFO(String name, int code, int configType, boolean isStatistic) {
            this.name = name;
            this.code = code;
            this.configType = configType;
            this.isStatistic = isStatistic;
        }

        public String getName() {
            return name;
        }

        /** Lets a caller count per variant, e.g. "cameraConnectCount_" + model. */
        public void setStatisticName(String name) {
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public int getConfigType() {
            return configType;
        }

        /** False for functions that are not counted. */
        public boolean isStatistic() {
            return isStatistic;
        }
    }

    public enum STATISTIC_STATUS_INFO {
        APP_TRAVEL_DATA_STORAGE("travelDataStorage", 2001, 3, 0),
        APP_AUTO_DOWNLOAD_PHOTOS("autoDownloadPhotos", 2002, 3, 0),
        APP_AUTO_UPLOAD_EVENT_PHOTO("autoUploadEventPhoto", 2003, 3, 0),
        APP_AUTO_UPLOAD_EVENT_VIDEO("autoUploadEventVideo", 2004, 3, 0),
        APP_STORAGE_MANAGEMENT("storageManagement", 2005, 3, 0),
        DEV_RECORDING_SESSION("recordingSession", 2101, 4, 1),
        DEV_PARKING_MONITORING("parkingMonitoring", 2102, 4, 1),
        DEV_PHOTOGRAPHY_MODE("photographyMode", 2103, 4, 1),
        DEV_BOOTPROMPT_TONE("bootPromptTone", 2104, 4, 1),
        DEV_TIME_WATERMARK("timeWatermark", 2105, 4, 1),
        DEV_CAMERA_RELATED_VIDEO("cameraRelatedVideo", 2106, 4, 1),
        DEV_CAMERA_RELATED_TIME("cameraRelatedTime", 2107, 4, 1);

        private final String name;
        private final int code;
        private final int configType;
        private final int type;
        private final boolean isStatistic;

        /**
         * Unlike the count catalog, isStatistic is always set to true here, and no constructor
         * lets a caller pass false.
         */
        STATISTIC_STATUS_INFO(String name, int code, int configType, int type) {
            this.name = name;
            this.code = code;
            this.configType = configType;
            this.type = type;
            this.isStatistic = true;
        }

        public String getName() {
            return name;
        }

        public int getCode() {
            return code;
        }

        public int getConfigType() {
            return configType;
        }

        /** 0 app setting, 1 camera setting. */
        public int getType() {
            return type;
        }

        public boolean isStatistic() {
            return isStatistic;
        }
    }

    /** Values of a switch setting as the server wants them. */
    public enum STATUS_ON_OFF {
        /**
         * value is the string sent for a status, e.g. ON gives "1", and "-1" marks a setting that
         * isn't supported.
         */
        ON("1"), OFF("0"), NOT_SUPPORT("-1");

        public final String value;

        STATUS_ON_OFF(String value) {
            this.value = value;
        }
    }

    /** Values of the camera's display mode. */
    public enum STATUS_DISPLAY_MODE {
        /**
         * Shares the "-1" unsupported marker with STATUS_ON_OFF, so a receiver can test for it the
         * same way in both tables.
         */
        FULL_SCREEN("0"), BLUE_CINEMA("1"), NOT_SUPPORT_SETTING("-1");

        public final String value;

        STATUS_DISPLAY_MODE(String value) {
            this.value = value;
        }
    }
}
