package com.bririrex.app.sdk.bz.albummgr.mode;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * A video of the album. startTime/endTime are the seconds the clip covers on the camera, duration
 * is in milliseconds. The camera also keeps a small-stream copy of each video (the "thumb video").
 */
public class VVideo extends VBaseFile {
    private static final String TAG = "VVideo";
    /** Suffix of the small-stream copy of a video, before the extension. */
    public static final String THUMB_VIDEO_TAG = "_thumb";

    public long startTime;
    public long endTime;
    public long duration;
    public boolean isHasTrack;
    public boolean isLocked;
    /** -200: not known yet, the DAO then stores the current default. */
    public int srInfo = -200;
    public int codeRate;
    public int obtainThumbUrlNum;
    /** Local path of the downloaded small-stream copy, when it exists. */
    public String thumbVideoUrl;
    /** True for a clip of the camera's playback list. */
    public boolean isPlayback;

    public VVideo() {
    }

    public VVideo(String name, Device dev) {
        super(name, dev, 1);
    }

    public VVideo(String name, Device dev, boolean isPlayback) {
        super(name, dev, 1);
        this.isPlayback = isPlayback;
    }

    @Override
    public boolean isVideoFile() {
        return true;
    }

    /**
     * Duration as "mm:ss" (or "h:mm:ss"); "" when not known.
     */
    public String getShowDuration() {
        if (duration <= 0) {
            return "";
        }
        long seconds = (duration + 500) / 1000;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * The cached frame of the video, made from the local file when it is missing.
     */
    @Override
    public void updateCacheImgUrl() {
        super.updateCacheImgUrl();
        if (localUrl == null || cacheImgUrl == null || cacheImgUrl.isEmpty()) {
            return;
        }
        File thumb = new File(cacheImgUrl);
        if (thumb.exists() || !new File(localUrl).exists()) {
            return;
        }
        FileOutputStream out = null;
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(localUrl, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return;
            }
            File dir = thumb.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Throwable e) {
            VLog.e(TAG, "updateCacheImgUrl " + localUrl + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public String getThumbImg() {
        updateCacheImgUrl();
        return cacheImgUrl;
    }

    /** Name of the small-stream copy on the camera: "name_thumb.ext". */
    public String getThubmVideoName() {
        return makeThumbVideoName(name);
    }

    /** Local path of the small-stream copy, in the thumbnail folder beside the video. */
    public String getThubmVideoPath() {
        return makeThumbVideoPath(localUrl);
    }

    public void updateCacheThumbVideoUrl() {
        String path = getThubmVideoPath();
        thumbVideoUrl = path != null && new File(path).exists() ? path : null;
    }

    @Override
    public boolean delete() {
        String thumbVideo = getThubmVideoPath();
        if (thumbVideo != null) {
            new File(thumbVideo).delete();
        }
        return super.delete();
    }

    static String makeThumbVideoName(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) + THUMB_VIDEO_TAG + name.substring(dot)
                : name + THUMB_VIDEO_TAG;
    }

    static String makeThumbVideoPath(String localPath) {
        if (localPath == null || localPath.isEmpty()) {
            return null;
        }
        File file = new File(localPath);
        File parent = file.getParentFile();
        String dir = parent == null ? THUMB_FOLDER : parent.getPath() + File.separator + THUMB_FOLDER;
        return dir + File.separator + makeThumbVideoName(file.getName());
    }

    /** file:// url of a local path. */
    public static String makeFileUrl(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * The local small-stream copy of the video at the given path or file:// url, or null when it
     * has not been downloaded.
     */
    public static String getThumbVideo(String pathOrUrl) {
        if (pathOrUrl == null) {
            return null;
        }
        String path = pathOrUrl;
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        String thumb = makeThumbVideoPath(path);
        return thumb != null && new File(thumb).exists() ? thumb : null;
    }
}
