package com.bririrex.app.sdk.bz.livemgr.mode;

/**
 * A recorded clip in the camera's file list: name, the span it covers (seconds since the epoch)
 * and its compress ratio (1 for real time, larger for time-lapse). Lists sort by start time.
 */
public class DevFileInfo implements Comparable<DevFileInfo> {
    public String name;
    public long startTime;
    public long endTime;
    public double compressRaito = 1;
    public long fileSize;
    /** Thumbnail url of the clip in cloud storage, when it was uploaded. */
    public String s3ThumbUrl;

    public DevFileInfo() {
    }

    public DevFileInfo(String name, long startTime, long endTime) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int compareTo(DevFileInfo o) {
        int c = Long.compare(startTime, o.startTime);
        if (c != 0) {
            return c;
        }
        String a = name == null ? "" : name;
        String b = o.name == null ? "" : o.name;
        return a.compareTo(b);
    }

    @Override
    public String toString() {
        return "DevFileInfo [name=" + name + ", startTime=" + startTime + ", endTime=" + endTime
                + ", compressRaito=" + compressRaito + "]";
    }
}
