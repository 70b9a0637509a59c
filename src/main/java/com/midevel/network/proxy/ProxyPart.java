package com.midevel.network.proxy;

/**
 * A byte range of a proxied resource: [start, end], of which downSize bytes from start are
 * fetched. The task's file info is a part too: total, content type, time and ETag.
 */
public class ProxyPart {
    public long start;
    public long end;
    public long downSize;
    /** Length of the whole resource; 0 or less while unknown. */
    public long total;
    public volatile boolean loading;
    public String contentType;
    public long createdTimeMs;
    /** The resource's ETag. */
    public String remark;

    public ProxyPart() {
    }

    public ProxyPart(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getTotal() {
        return total;
    }

    /** The next byte this part will fetch. */
    public long getPosition() {
        return start + downSize;
    }

    public boolean isFinished() {
        return start + downSize > end;
    }

    @Override
    public String toString() {
        return "ProxyPart{" + start + "-" + end + ", down=" + downSize + ", total=" + total
                + ", loading=" + loading + "}";
    }
}
