package com.bririrex.app.sdk.bz.albummgr.mode;

import java.util.Locale;

/**
 * Progress of one file download: where it goes, how big it is and how much has arrived.
 */
public class FileLoadInfo {
    public String localPath;
    public String name;
    public boolean isLoading;
    public long fileSize;
    public long loadSize;
    /** Set for files fetched into the lock (protected) area rather than the album. */
    public boolean isLock;

    public FileLoadInfo() {
    }

    public FileLoadInfo(String localPath, String name) {
        this.localPath = localPath;
        this.name = name;
    }

    /** Percent done, 0..100. */
    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        long percent = loadSize * 100 / fileSize;
        return (int) Math.max(0, Math.min(100, percent));
    }

    /**
     * A lock file is one the camera protects (flag set, or "lock" in its name or path); its
     * download does not show in the album's progress.
     */
    public boolean isLockFile() {
        if (isLock) {
            return true;
        }
        String n = name != null ? name : localPath;
        return n != null && n.toLowerCase(Locale.US).contains("lock");
    }

    @Override
    public String toString() {
        return "FileLoadInfo [name=" + name + ", localPath=" + localPath + ", isLoading=" + isLoading
                + ", fileSize=" + fileSize + ", loadSize=" + loadSize + "]";
    }
}
