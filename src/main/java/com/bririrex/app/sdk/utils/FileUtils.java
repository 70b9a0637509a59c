package com.bririrex.app.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File and path helpers. Paths use '/'; a "name" is the last path segment.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mov", "ts", "3gp", "avi", "mkv",
            "m4v", "h264", "h265", "flv");

    /** Last segment of a path or url, query left out: "/a/b/c.mp4?x=1" gives "c.mp4". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        int query = p.indexOf('?');
        if (query >= 0) {
            p = p.substring(0, query);
        }
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /** The name without its extension: "/a/b/c.mp4" gives "c". */
    public static String getUrlFileName(String url) {
        String name = getFileName(url);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The whole path without the extension of its name: "/a/b/c.mp4" gives "/a/b/c". */
    public static String getFileNameNoEx(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash + 1 ? path.substring(0, dot) : path;
    }

    /** Extension without the dot, or "" when the name has none: "/a/c.MP4" gives "MP4". */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /** The folder part of a path without the trailing '/': "/a/b/c.mp4" gives "/a/b". */
    public static String getFileUrlNoName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(0, slash) : "";
    }

    /** Keeps only letters, digits, '.', '_' and '-', so a bssid "AA:BB" gives "AABB". */
    public static String forceTrimFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[^A-Za-z0-9._\\-]", "");
    }

    public static boolean isFileExist(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isVideo(String path) {
        return VIDEO_EXTENSIONS.contains(getFileExtension(path).toLowerCase(Locale.US));
    }

    /** Creates the folder (and its parents) when missing; true when it exists afterwards. */
    public static boolean createIfNoExists(String folderPath) {
        if (StringUtils.isEmpty(folderPath)) {
            return false;
        }
        File folder = new File(folderPath);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Deletes a file, or a folder with all it holds; true when nothing is left at the path. */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Deletes what the folder holds except the entries whose names are in exceptNames. With no
     * exceptions (null) the folder itself goes too; with exceptions it stays.
     */
    public static void DeleteFolder(String folderPath, String[] exceptNames) {
        if (StringUtils.isEmpty(folderPath)) {
            return;
        }
        File folder = new File(folderPath);
        if (!folder.exists()) {
            return;
        }
        if (exceptNames == null) {
            deleteRecursive(folder);
            return;
        }
        List<String> keep = Arrays.asList(exceptNames);
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!keep.contains(child.getName())) {
                deleteRecursive(child);
            }
        }
    }

    /** Copies src to dst (creating dst's folder); false when src is missing or the copy fails. */
    public static boolean copyFile(String src, String dst) {
        if (StringUtils.isEmpty(src) || StringUtils.isEmpty(dst)) {
            return false;
        }
        File in = new File(src);
        if (!in.isFile()) {
            return false;
        }
        File out = new File(dst);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(in);
            os = new FileOutputStream(out);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            VLog.e(TAG, "copy " + src + " -> " + dst, e);
            return false;
        } finally {
            IoUtils.closeSilently(is);
            IoUtils.closeSilently(os);
        }
    }

    /** Size in B, KB, MB or GB with up to two decimals: 1536 gives "1.5KB". */
    public static String showFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = String.format(Locale.US, "%.2f", value);
        // 1.50 -> 1.5, 2.00 -> 2
        text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        return text + units[unit];
    }
}
