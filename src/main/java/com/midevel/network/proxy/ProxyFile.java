/*
 * Serves one proxied resource to local readers from a sparse cache file that several range
 * downloads fill in parallel. readData writes an HTTP head and then loops. Under the shared lock
 * it reads whatever is cached at its position, or asks ensureDownloading for coverage and waits on
 * the lock, which downCallback notifies after each write. parts records every range with its
 * fetched prefix; cachedFrom and nextStartAfter derive the cached runs and the end of new ranges
 * from it. partStopped reports each finished download and, once none are running, reports the task
 * stop, telling a complete file only once.
 */
package com.midevel.network.proxy;

import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The cache file of a task. Ranges are fetched by HttpProxyThread into the file at their offsets;
 * readData serves a requested range from the file, starting a download where the range is not
 * fetched yet and waiting for its bytes.
 */
public class ProxyFile {
    private static final String TAG = "ProxyFile";
    /**
     * Largest chunk handed to a reader per pass; also caps each file read.
     */
    private static final int READ_BUF = 64 * 1024;
    /**
     * How long a waiting reader sleeps on the lock before it re-checks stop, validity and the
     * stall timer.
     */
    private static final long WAIT_MS = 100;
    /** A read waits this long without any new byte before it gives up. */
    private static final long STALL_TIMEOUT = 30 * 1000;

    /** Receives the bytes of one read request (the client socket). */
    public interface ReadCallback {
        void onHead(long length, String head);

        void onRead(byte[] buf, int len);

        boolean isStop();

        boolean isKeeplive();

        boolean isRange();

        int getMetadata();
    }

    /** Receives the bytes of one range download. */
    public interface DownCallback {
        void onStart(ProxyPart part);

        void onDown(ProxyPart part, byte[] buf, int len);

        boolean isStop(ProxyPart part);

        void onEnd(ProxyPart part);

        void onError(ProxyPart part, Throwable e);
    }

    private final ProxyTask task;
    private final String path;
    /**
     * Covers the whole resource; total stays 0 or less until ensureInfo copies it from a probe.
     */
    private final ProxyPart fileinfo = new ProxyPart(0, Long.MAX_VALUE);
    /** Every range started so far, fetched bytes from each start. */
    private final ArrayList<ProxyPart> parts = new ArrayList<ProxyPart>();
    /**
     * Guards parts, fileinfo, raf and finishTold, and is the monitor that readers wait on and
     * writers notify.
     */
    private final Object lock = new Object();
    /**
     * Opened lazily by file() in rw mode; the one handle serves reads and writes, and close()
     * nulls it.
     */
    private RandomAccessFile raf;
    /**
     * Set once onTaskStop has been told the file is complete, so completion is reported at most
     * once.
     */
    private boolean finishTold;

    ProxyFile(ProxyTask task, String path) {
        this.task = task;
        this.path = path;
    }

    /** The resource's info (total length, type); probed on first use. */
    public ProxyPart getFileinfo() {
        ensureInfo();
        return fileinfo;
    }

    /**
     * A copy, so callers can iterate while downloads add parts.
     */
    ArrayList<ProxyPart> getParts() {
        synchronized (lock) {
            return new ArrayList<ProxyPart>(parts);
        }
    }

    private void ensureInfo() {
        synchronized (lock) {
            if (fileinfo.total > 0) {
                return;
            }
        }
        // The probe runs without the lock, so two callers may probe at once; the total check below
        // keeps only the first result. It is given no DownCallback, and only the info it fills in
        // is used.
        ProxyPart probe = new ProxyPart(0, Long.MAX_VALUE);
        new HttpProxyThread(task.url, probe, null);
        synchronized (lock) {
            if (probe.total > 0 && fileinfo.total <= 0) {
                fileinfo.total = probe.total;
                // end is inclusive: a 1000-byte resource has end 999.
                fileinfo.end = probe.total - 1;
                fileinfo.contentType = probe.contentType;
                fileinfo.createdTimeMs = probe.createdTimeMs;
                fileinfo.remark = probe.remark;
                // Fires only for the probe that first sets the total.
                task.getCallback().onTaskStart(task, probe.total);
            }
        }
    }

    private RandomAccessFile file() throws IOException {
        if (raf == null) {
            File f = new File(path);
            File dir = f.getParentFile();
            // Missing parent directories are created before the file is opened.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            raf = new RandomAccessFile(f, "rw");
        }
        return raf;
    }

    void close() {
        synchronized (lock) {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // ignore
                }
                raf = null;
            }
            // Wakes waiting readers so they re-check their loop conditions at once.
            lock.notifyAll();
        }
    }

    /** Bytes fetched from pos on without a gap (0 when pos is not fetched). Call under lock. */
    private long cachedFrom(long pos) {
        long best = 0;
        for (ProxyPart p : parts) {
            // Takes the longest run among overlapping parts: parts 0+100 and 50+200 give
            // cachedFrom(60) = max(40, 190) = 190. A run that continues into an adjacent part is
            // not followed here.
            if (p.start <= pos && pos < p.start + p.downSize) {
                best = Math.max(best, p.start + p.downSize - pos);
            }
        }
        return best;
    }

    /** The first fetched or loading range start after pos (or total). Call under lock. */
    private long nextStartAfter(long pos) {
        // With no later part, the new range runs to the last byte, total - 1.
        long next = fileinfo.total;
        for (ProxyPart p : parts) {
            if (p.start > pos && p.start < next) {
                next = p.start;
            }
        }
        return next;
    }

    private boolean isFileComplete() {
        if (fileinfo.total <= 0) {
            return false;
        }
        // Walks contiguous runs from 0, and any gap means incomplete: for total 1000, parts 0+600
        // and 600+400 reach 1000 in two hops.
        long pos = 0;
        while (pos < fileinfo.total) {
            long n = cachedFrom(pos);
            if (n <= 0) {
                return false;
            }
            pos += n;
        }
        return true;
    }

    /**
     * Makes sure pos is being fetched: by a running download that will reach it within the
     * priority threshold, or by a new one from pos (when the thread limit allows). Call under lock.
     */
    private void ensureDownloading(long pos) {
        int loading = 0;
        for (ProxyPart p : parts) {
            if (!p.loading) {
                continue;
            }
            loading++;
            long at = p.getPosition();
            // A running part at or before pos, not yet past its end and within the threshold will
            // soon reach pos. With the 2 MiB default, a part at 1 MiB covers pos 2.5 MiB but not
            // pos 4 MiB.
            if (at <= pos && pos <= p.end && pos - at <= task.getPriorityThreshold()) {
                return;
            }
        }
        // At the thread limit, or for a disabled task, nothing starts; readData calls again on
        // each pass of its loop.
        if (loading >= task.getThreadNum() || !task.isEnable()) {
            return;
        }
        // The new range stops just before the next part already started: pos 0 with a part at 5000
        // gives range 0..4999.
        final ProxyPart part = new ProxyPart(pos, nextStartAfter(pos) - 1);
        part.total = fileinfo.total;
        // Marked loading and added under the lock before the job is queued, so the next reader
        // already counts it.
        part.loading = true;
        parts.add(part);
        task.getCallback().onDownThreadStart(task, new ArrayList<ProxyPart>(parts), part);
        HttpProxyServer.executor.execute(new Runnable() {
            @Override
            public void run() {
                // downCallback writes this part's bytes into the file and clears loading when the
                // download stops.
                new HttpProxyThread(task.url, part, downCallback);
                if (!part.loading) {
                    // the request failed before any data; the part gives its place back
                    synchronized (lock) {
                        // A part that did fetch bytes stays, because those bytes are cached.
                        if (part.downSize == 0) {
                            parts.remove(part);
                        }
                        // Wakes readers so one of them may start a replacement download.
                        lock.notifyAll();
                    }
                }
            }
        });
    }

    /** Fetches the whole resource in the background (ProxyTask.startTask). */
    void prefetch() {
        // Starts a download only at the first gap found in the cached runs from 0; a fully cached
        // file starts nothing.
        ensureInfo();
        synchronized (lock) {
            if (fileinfo.total <= 0) {
                return;
            }
            long pos = 0;
            while (pos < fileinfo.total) {
                long n = cachedFrom(pos);
                if (n <= 0) {
                    ensureDownloading(pos);
                    return;
                }
                pos += n;
            }
        }
    }

    /**
     * Serves bytes start..end (end -1: to the end) of the resource to cb: an HTTP head, then the
     * data as it is fetched.
     */
    public void readData(long start, long end, ReadCallback cb) {
        ProxyCallback call = task.getCallback();
        ensureInfo();
        long total = fileinfo.total;
        // An unknown length or a start past the end gets a 416 with an empty body, and the stop
        // callback gets 0 bytes and error -1.
        if (total <= 0 || start >= total) {
            String head = "HTTP/1.1 416 Requested Range Not Satisfiable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
            cb.onHead(0, head);
            call.onNativeRequestStop(task, start, end, 0, -1);
            return;
        }
        // Clamps an open or oversized end to the last byte: with total 1000, start 200 and end -1
        // give last 999 and Content-Length 800.
        long last = (end < 0 || end >= total) ? total - 1 : end;
        long length = last - start + 1;
        StringBuilder head = new StringBuilder();
        if (cb.isRange()) {
            head.append("HTTP/1.1 206 Partial Content\r\n");
            head.append("Content-Range: bytes ").append(start).append('-').append(last).append('/').append(total).append("\r\n");
        } else {
            head.append("HTTP/1.1 200 OK\r\n");
        }
        // video/mp4 is the fallback when the probe found no type.
        head.append("Content-Type: ").append(fileinfo.contentType == null ? "video/mp4" : fileinfo.contentType).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        head.append("Content-Length: ").append(length).append("\r\n");
        head.append("Connection: ").append(cb.isKeeplive() ? "keep-alive" : "close").append("\r\n\r\n");
        cb.onHead(length, head.toString());
        call.onNativeRequestStart(task, start, end);

        byte[] buf = new byte[READ_BUF];
        long pos = start;
        // Reset on every chunk sent; STALL_TIMEOUT counts from the last one.
        long lastProgress = System.currentTimeMillis();
        int err = 0;
        try {
            while (pos <= last) {
                // err -1: the client stopped or the task was invalidated.
                if (cb.isStop() || !task.isValid()) {
                    err = -1;
                    break;
                }
                int n = 0;
                synchronized (lock) {
                    long cached = cachedFrom(pos);
                    if (cached > 0) {
                        // Limited by the cached run, the buffer and the bytes left: 100 KiB cached
                        // with 10 KiB left gives 10 KiB.
                        int want = (int) Math.min(Math.min(cached, buf.length), last - pos + 1);
                        RandomAccessFile f = file();
                        // Seek and read stay under the lock, so a download's write cannot move the
                        // file pointer in between.
                        f.seek(pos);
                        n = f.read(buf, 0, want);
                    } else {
                        // Nothing is cached at pos: make sure a download covers it, then wait for
                        // a write's notify or for WAIT_MS.
                        ensureDownloading(pos);
                        lock.wait(WAIT_MS);
                    }
                }
                if (n > 0) {
                    // Sent outside the lock, so a slow client does not hold up downloads writing
                    // the file.
                    cb.onRead(buf, n);
                    pos += n;
                    lastProgress = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastProgress > STALL_TIMEOUT) {
                    VLog.w(TAG, "read stalled at " + pos + " of " + task);
                    err = -2;
                    break;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "readData " + task + ": " + e);
            // err -3 for any file error or an interrupted wait.
            err = -3;
        }
        task.touch();
        // pos - start is the number of bytes actually sent.
        call.onNativeRequestStop(task, start, end, pos - start, err);
    }

    private final DownCallback downCallback = new DownCallback() {
        @Override
        public void onStart(ProxyPart part) {
        }

        @Override
        public void onDown(ProxyPart part, byte[] buf, int len) {
            synchronized (lock) {
                try {
                    // Bytes past part.end are dropped, so a download running beyond its range does
                    // not write into the next part's bytes.
                    long room = part.end - part.getPosition() + 1;
                    int n = (int) Math.min(len, room);
                    if (n <= 0) {
                        return;
                    }
                    RandomAccessFile f = file();
                    // Writes at start + downSize, so each chunk lands at its offset in the
                    // resource.
                    f.seek(part.getPosition());
                    f.write(buf, 0, n);
                    part.downSize += n;
                } catch (IOException e) {
                    VLog.e(TAG, "cache write " + task + ": " + e);
                    // Shrinking end to position - 1 makes isFinished true, so isStop ends this
                    // download.
                    part.end = part.getPosition() - 1;
                } finally {
                    // Notifies even after a failure, so waiting readers re-check.
                    lock.notifyAll();
                }
            }
            task.getCallback().onTaskProgress(task, getParts(), part);
        }

        @Override
        public boolean isStop(ProxyPart part) {
            // Ends the download once the task is disabled or invalid, or the part has reached its
            // end.
            return !task.isEnable() || part.isFinished();
        }

        @Override
        public void onEnd(ProxyPart part) {
            partStopped(part);
        }

        @Override
        public void onError(ProxyPart part, Throwable e) {
            VLog.w(TAG, "part " + part + " of " + task + ": " + e);
            partStopped(part);
        }
    };

    private void partStopped(ProxyPart part) {
        boolean complete;
        ArrayList<ProxyPart> all;
        synchronized (lock) {
            // Cleared under the lock, so ensureDownloading no longer counts this part.
            part.loading = false;
            complete = isFileComplete();
            all = new ArrayList<ProxyPart>(parts);
            lock.notifyAll();
        }
        ProxyCallback call = task.getCallback();
        // Callbacks run outside the lock, on the snapshot taken above.
        call.onDownThreadStop(task, all, part);
        boolean anyLoading = false;
        for (ProxyPart p : all) {
            anyLoading |= p.loading;
        }
        boolean tell;
        synchronized (lock) {
            // Reported only when no download is left running: an incomplete stop each time, a
            // complete one only once.
            tell = !anyLoading && (complete ? !finishTold : true);
            if (tell && complete) {
                finishTold = true;
            }
        }
        if (tell) {
            call.onTaskStop(task, all, complete);
        }
    }
}
