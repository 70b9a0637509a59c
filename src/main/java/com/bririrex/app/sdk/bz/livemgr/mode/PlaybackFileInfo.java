package com.bririrex.app.sdk.bz.livemgr.mode;

import java.util.ArrayList;
import java.util.List;

/**
 * A recording of the camera's playback list: span in seconds since the epoch, duration in seconds,
 * size in KB and the times (ms) at which the recording was split into files.
 */
public class PlaybackFileInfo implements Comparable<PlaybackFileInfo> {
    public String name;
    public long startTime;
    public long endTime;
    public long duration;
    public long fileSize;
    public List<Long> splitTimeList = new ArrayList<Long>();

    /**
     * An "S" file (named S_yyyyMMddHHmmss_...) carries its timestamp in the second part of the
     * name rather than the first.
     */
    public static boolean isSFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        int slash = fileName.lastIndexOf('/');
        String name = slash >= 0 ? fileName.substring(slash + 1) : fileName;
        String[] parts = name.split("_");
        return parts.length > 1 && parts[0].equalsIgnoreCase("S") && parts[1].length() >= 14;
    }

    /**
     * A file the camera saved on a G-sensor (collision) event: named G_... or tagged _G_.
     */
    public static boolean isGsensorFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        int slash = fileName.lastIndexOf('/');
        String name = slash >= 0 ? fileName.substring(slash + 1) : fileName;
        return name.startsWith("G_") || name.startsWith("g_") || name.contains("_G_") || name.contains("_G.");
    }

    @Override
    public int compareTo(PlaybackFileInfo o) {
        return Long.compare(startTime, o.startTime);
    }

    @Override
    public String toString() {
        return "PlaybackFileInfo [name=" + name + ", startTime=" + startTime + ", endTime=" + endTime
                + ", duration=" + duration + ", fileSize=" + fileSize + "]";
    }
}
