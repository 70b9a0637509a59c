package com.bririrex.app.sdk.bz.albummgr.mode;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A photo or video of the album, on the phone (localUrl) and/or on the camera (name / remoteUrl).
 * type: 0 urgent (event) file, 1 normal file, 7 cloud file. Two files are equal when their local
 * paths are equal; files sort newest first (by createTime, then name).
 */
public abstract class VBaseFile implements Comparable<VBaseFile>, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "VBaseFile";

    /** Thumbnails of local files are cached in this folder beside the file. */
    public static final String THUMB_FOLDER = ".thumb";
    public static final String THUMB_SUFFIX = "_thumb.JPG";

    public int id = -1;
    public String name;
    public String localUrl;
    public String remoteUrl;
    public String cacheImgUrl = "";
    public String thumUrl;
    public int type = 1;
    public long fileSize;
    public int albumsId = -1;
    public int storyId;
    public boolean isNew = true;
    public boolean isFave;
    public boolean isDeleted;
    public boolean isDownFinish;
    public boolean isAssociateFile;
    public boolean isUrgentFile;
    public boolean isCheck;
    public String location;
    public String longitude;
    public String latitude;
    public long createTime;
    public String des;
    public long cloudAlbumId;
    public int downNum;
    /** Display date of the album list and the section (day group) it falls in. */
    public String datetime;
    public int section;

    public VBaseFile() {
    }

    /**
     * A file of the camera: it will be stored in the device's trunk folder (0 photos, 1 videos) and
     * belongs to the device's album.
     */
    protected VBaseFile(String name, Device dev, int trunkType) {
        this.name = name;
        if (dev != null) {
            this.localUrl = StorageMgr.getTrunkPath(dev, trunkType)
                    + (hasParentPart(name) ? name.replace("..", "_") : name);
            this.albumsId = VAlbum.getIdByDevice(dev);
        }
        this.createTime = getCreateTimeByName(name);
        this.isUrgentFile = isUrgentName(name);
        this.type = isUrgentFile ? 0 : 1;
        this.isAssociateFile = isRearCamFile(name);
    }

    public abstract boolean isVideoFile();

    /**
     * Name of the file on the camera, relative to its web root.
     */
    public String getDownloadName() {
        return name;
    }

    /**
     * Refreshes the path of the cached thumbnail of the local file.
     */
    public void updateCacheImgUrl() {
        cacheImgUrl = getCachePath(localUrl);
    }

    /**
     * Deletes the local file and its cached thumbnail.
     */
    public boolean delete() {
        boolean result = false;
        if (localUrl != null) {
            File file = new File(localUrl);
            result = !file.exists() || file.delete();
        }
        String thumb = getCachePath(localUrl);
        if (thumb != null) {
            new File(thumb).delete();
        }
        return result;
    }

    /** Cache path of the thumbnail of a local file, or "" when there is no path. */
    public static String getCachePath(String localPath) {
        if (localPath == null || localPath.isEmpty()) {
            return "";
        }
        File file = new File(localPath);
        File parent = file.getParentFile();
        String dir = parent == null ? THUMB_FOLDER : parent.getPath() + File.separator + THUMB_FOLDER;
        return dir + File.separator + file.getName() + THUMB_SUFFIX;
    }

    private static boolean hasParentPart(String path) {
        if (path == null) {
            return false;
        }
        for (String part : path.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    static String fileName(String path) {
        if (path == null) {
            return "";
        }
        int at = path.lastIndexOf('/');
        return at >= 0 ? path.substring(at + 1) : path;
    }

    /**
     * A rear-camera file of a dual-camera device carries "_A" in its name.
     */
    public static boolean isRearCamFile(String path) {
        return fileName(path).contains("_A");
    }

    /**
     * A file tagged with the camera it comes from (front "_F"/"_B" or rear "_A").
     */
    public static boolean isTagFile(String path) {
        String name = fileName(path);
        return name.contains("_A") || name.contains("_F") || name.contains("_B");
    }

    /** Event (urgent) files are named G_... or U_... */
    public static boolean isUrgentName(String path) {
        String name = fileName(path);
        return name.startsWith("G_") || name.startsWith("U_") || name.contains("_G_") || name.contains("_U_");
    }

    /**
     * Time from the first 14-digit yyyyMMddHHmmss part of the name; 0 when the name has none.
     */
    public static long getCreateTimeByName(String path) {
        String name = fileName(path);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        for (String part : name.split("_")) {
            if (part.length() == 14 && part.matches("\\d{14}")) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    return format.parse(part).getTime();
                } catch (Exception e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public int compareTo(VBaseFile o) {
        int c = Long.compare(o.createTime, createTime);
        if (c != 0) {
            return c;
        }
        String a = name == null ? "" : name;
        String b = o.name == null ? "" : o.name;
        return b.compareTo(a);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VBaseFile other = (VBaseFile) o;
        String mine = localUrl != null ? localUrl : name;
        String theirs = other.localUrl != null ? other.localUrl : other.name;
        return mine != null && mine.equals(theirs);
    }

    @Override
    public int hashCode() {
        String key = localUrl != null ? localUrl : name;
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + ", localUrl=" + localUrl
                + ", type=" + type + ", albumsId=" + albumsId + ", createTime=" + createTime
                + ", isDownFinish=" + isDownFinish + ", isDeleted=" + isDeleted + "]";
    }
}
