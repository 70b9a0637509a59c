package com.bririrex.app.sdk.bz.phone.bs;

import android.content.Context;
import android.os.StatFs;

import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;

/**
 * Storage paths of the app and of each camera, and the phone storage space check.
 * <p>
 * Every path ends with "/". The cache tree (thumbnails, playback thumbs, temp files, logs) lives
 * under CACHE_PATH_ROOT; the "trunk" tree holds the files kept for the user (one folder per
 * camera with an image and a video folder). Both roots start under the app's data folder and are
 * moved by setRootPath (from the context at construction, or from the config's appStoragePath).
 */
public class StorageMgr extends AbsMgr {
    private static final String TAG = "StorageMgr";
    /** Name of the folder holding the clips cut out of a video (a video's "son"). */
    public static final String TRUNK_SON_VIDEO_NAME = "crop_video";
    /** Sub folders of a camera's trunk and cache folders, by file type (0 image, 1 video). */
    private static final String[] TYPE_FOLDERS = {"image/", "video/"};
    /** Below this many free bytes the phone storage counts as full (no more downloads). */
    public static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    public static String ROOT_PATH                   = "/data/data/com.cam.ddpplugin/files/ddp/";
    public static String CACHE_PATH_ROOT;
    public static String CACHE_PATH_TEMP;
    public static String CACHE_PATH_TEMP_PLAYBACK;
    public static String CACHE_PATH_TEMP_EQUIP_LOG;
    public static String CACHE_PATH_TEMP_CAMERAS_LOG;
    public static String CACHE_PATH_COVER;
    public static String CACHE_PATH_PB;
    public static String CACHE_PATH_SPORT;
    public static String CACHE_PATH_MUSIC;
    public static String CACHE_HICAR_PATH;
    public static String IPS_DATA_FILE;
    public static String TRUNK_PATH_ROOT;
    public static String TRUNK_PATH_TRACK_SPORT;

    static {
        buildPaths(ROOT_PATH);
    }

    private PhoneMgr phoneMgr;
    private Context context;
    /** Result of the last space check; starts as enough. */
    private boolean isSpaceEnough = true;

    public StorageMgr(PhoneMgr phoneMgr, Context context) {
        this.phoneMgr = phoneMgr;
        this.context = context;
        if (context != null && context.getFilesDir() != null) {
            setRootPath(context.getFilesDir().getAbsolutePath() + "/ddp/");
        }
    }

    private static void buildPaths(String root) {
        ROOT_PATH = root;
        CACHE_PATH_ROOT = root + "cache/";
        CACHE_PATH_TEMP = CACHE_PATH_ROOT + "temp/";
        CACHE_PATH_TEMP_PLAYBACK = CACHE_PATH_TEMP + "playback/";
        CACHE_PATH_TEMP_EQUIP_LOG = CACHE_PATH_TEMP + "equiplog/";
        CACHE_PATH_TEMP_CAMERAS_LOG = CACHE_PATH_TEMP + "cameraslog/";
        CACHE_PATH_COVER = CACHE_PATH_ROOT + "cover/";
        CACHE_PATH_PB = CACHE_PATH_ROOT + "playback/";
        CACHE_PATH_SPORT = CACHE_PATH_ROOT + "sport/";
        CACHE_PATH_MUSIC = CACHE_PATH_ROOT + "music/";
        CACHE_HICAR_PATH = CACHE_PATH_ROOT + "hicar/";
        IPS_DATA_FILE = CACHE_PATH_ROOT + "ips/";
        TRUNK_PATH_ROOT = root + "album/";
        TRUNK_PATH_TRACK_SPORT = TRUNK_PATH_ROOT + "sport/";
    }

    /** Moves both trees under the given root (a trailing "/" is added when missing). */
    public static synchronized void setRootPath(String root) {
        if (StringUtils.isEmpty(root)) {
            return;
        }
        buildPaths(root.endsWith("/") ? root : root + "/");
    }

    @Override
    public void init() {
        String[] folders = {CACHE_PATH_TEMP, CACHE_PATH_TEMP_PLAYBACK, CACHE_PATH_TEMP_EQUIP_LOG,
                CACHE_PATH_TEMP_CAMERAS_LOG, CACHE_PATH_COVER, CACHE_PATH_PB, CACHE_PATH_SPORT,
                CACHE_PATH_MUSIC, TRUNK_PATH_ROOT, TRUNK_PATH_TRACK_SPORT};
        for (String folder : folders) {
            FileUtils.createIfNoExists(folder);
        }
        // Media scanners skip the cache tree.
        try {
            new File(CACHE_PATH_ROOT, ".nomedia").createNewFile();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /** Takes the storage root from the config when the user chose one, and creates the folders. */
    public void setConfig(VConfig config) {
        if (config != null && !StringUtils.isEmpty(config.appStoragePath)) {
            setRootPath(config.appStoragePath);
            init();
        }
    }

    @Override
    public void destroy() {
    }

    /** Folder name of a camera: its bssid with the characters a file name cannot hold removed. */
    private static String getDeviceFolder(Device dev) {
        String name = dev == null || StringUtils.isEmpty(dev.bssid) ? "unknown" : dev.bssid;
        return FileUtils.forceTrimFileName(name) + "/";
    }

    /** The kept files of a camera: type 0 images, 1 videos; any other type gives its folder. */
    public static String getTrunkPath(Device dev, int type) {
        String path = TRUNK_PATH_ROOT + getDeviceFolder(dev);
        if (type >= 0 && type < TYPE_FOLDERS.length) {
            path += TYPE_FOLDERS[type];
        }
        return path;
    }

    /** The cache (thumbnails) of a camera: type 0 images, 1 videos. */
    public static String getCachePath(Device dev, int type) {
        String path = CACHE_PATH_ROOT + "dev/" + getDeviceFolder(dev);
        if (type >= 0 && type < TYPE_FOLDERS.length) {
            path += TYPE_FOLDERS[type];
        }
        FileUtils.createIfNoExists(path);
        return path;
    }

    /** Creates the trunk and cache folders of a camera. */
    public static void createTrunkPathByDevice(Device dev) {
        if (dev == null) {
            return;
        }
        for (int type = 0; type < TYPE_FOLDERS.length; type++) {
            FileUtils.createIfNoExists(getTrunkPath(dev, type));
            getCachePath(dev, type);
        }
    }

    /** Free bytes on the storage that holds ROOT_PATH (-1 when it cannot be read). */
    public static long getFreeSpace() {
        try {
            File root = new File(ROOT_PATH);
            while (root != null && !root.exists()) {
                root = root.getParentFile();
            }
            if (root == null) {
                return -1;
            }
            StatFs stat = new StatFs(root.getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    /**
     * Checks the free space and tells the phone manager's observers (131331, true when there is
     * enough) whenever the state changes, so the alarm service can raise or clear its warning.
     *
     * @return true when there is enough space for downloads
     */
    public boolean updateSDCardSpaceAlarm() {
        long free = getFreeSpace();
        boolean enough = free < 0 || free >= MIN_FREE_SPACE;
        if (enough != isSpaceEnough) {
            isSpaceEnough = enough;
            if (phoneMgr != null) {
                phoneMgr.notifyMessage(131331, enough);
            }
        }
        VLog.v(TAG, "updateSDCardSpaceAlarm free:" + free + " enough:" + enough);
        return enough;
    }

    /** Downloads are allowed while the last check found enough space. */
    public boolean isAllowDownload() {
        return isSpaceEnough;
    }
}
