/*
 * Downloads one URL as parallel byte ranges with resume. startDownload probes the total length and
 * splits it into up to threadNum contiguous ranges. It then counts the bytes already in part
 * files, starts one thread per range running downloadPart and waits for all of them. The threads
 * share downSize for progress, stopped to halt one another and failure to keep the first error;
 * progress goes through the synchronized reportProgress. Only when no thread failed or stopped are
 * the parts merged in index order and the result checked against the probed length.
 */
package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fetches one URL over several connections, each asking for its byte range ("Range:
 * bytes=a-b"). Each range goes to its own part file next to the destination; a part file left by
 * an earlier, broken download is continued from its length, so a download resumes where it
 * stopped. When all parts are complete they are joined into the destination.
 */
public class ParallelDownloader {
    private static final String TAG = "ParallelDownloader";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final long PROGRESS_INTERVAL = 100;

    private final String url;
    private final File dest;
    private final int threadNum;

    /**
     * Bytes on disk across all parts, including those kept from an earlier run; this is the value
     * that progress reports.
     */
    private final AtomicLong downSize = new AtomicLong();
    /**
     * Set by a failing thread, by a listener asking to interrupt, or by an interrupted join. Every
     * part thread checks it after each write.
     */
    private volatile boolean stopped;
    private volatile Exception failure;
    /**
     * Shared by all part threads and changed only inside the synchronized reportProgress.
     */
    private long lastProgressTime;

    public ParallelDownloader(String url, File dest, int threadNum) {
        this.url = url;
        this.dest = dest;
        // A count below 1 is raised to 1, meaning one connection for the whole file.
        this.threadNum = Math.max(1, threadNum);
    }

    /** The part file of range index i. */
    File partFile(int i) {
        // For example, dest "/sd/a.mp4" gives "/sd/a.mp4.part0". The name depends only on dest and
        // the index, which lets a later run find and continue it.
        return new File(dest.getPath() + ".part" + i);
    }

    /**
     * Runs the download on the calling thread. The listener is told the start, the progress and
     * one outcome (finish, stop or error). A failure also throws DownloadException.
     */
    public void startDownload(DownloadProgressListener listener) throws DownloadException, IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long total;
        try {
            total = probeLength();
        } catch (IOException e) {
            fail(listener, e);
            throw new DownloadException("probe failed: " + url, e);
        }
        // Reached by a 206 without a usable total or a 200 without Content-Length (-1); ranges
        // cannot be computed without the length.
        if (total <= 0) {
            DownloadException e = new DownloadException("unknown content length: " + url);
            fail(listener, e);
            throw e;
        }
        // Never more ranges than bytes, so each range has at least one byte.
        int n = (int) Math.min(threadNum, total);
        long partLen = total / n;
        final List<long[]> ranges = new ArrayList<long[]>();
        for (int i = 0; i < n; i++) {
            long start = i * partLen;
            // The last range takes the remainder: total 10 with 3 threads gives partLen 3 and
            // ranges 0-2, 3-5 and 6-9.
            long end = (i == n - 1) ? total - 1 : start + partLen - 1;
            ranges.add(new long[]{start, end});
        }
        long already = 0;
        for (int i = 0; i < n; i++) {
            File pf = partFile(i);
            long len = ranges.get(i)[1] - ranges.get(i)[0] + 1;
            // A part file longer than its range is deleted and fetched again from the range start;
            // a shorter one is kept and continued.
            if (pf.exists() && pf.length() > len) {
                pf.delete();
            }
            already += pf.exists() ? pf.length() : 0;
        }
        // Progress starts from what is already on disk, so a resumed download does not count from
        // zero.
        downSize.set(already);
        if (listener != null) {
            listener.onStart(total);
        }
        List<Thread> threads = new ArrayList<Thread>();
        for (int i = 0; i < n; i++) {
            final int index = i;
            final DownloadProgressListener l = listener;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadPart(index, ranges.get(index)[0], ranges.get(index)[1], l);
                    } catch (Exception e) {
                        // Only the first error seen is kept as the failure. Setting stopped makes
                        // the other threads quit after their next write.
                        if (failure == null) {
                            failure = e;
                        }
                        stopped = true;
                    }
                }
            }, "ParallelDownloader-" + i);
            threads.add(t);
            t.start();
        }
        for (Thread t : threads) {
            try {
                t.join();
            } catch (InterruptedException e) {
                // An interrupted caller stops all parts, and the interrupt flag is set again for
                // the caller to see.
                stopped = true;
                Thread.currentThread().interrupt();
            }
        }
        // A failure is checked before stopped, because a failing thread also sets stopped. Part
        // files stay in both cases for a later resume.
        if (failure != null) {
            fail(listener, failure);
            throw new DownloadException("download failed: " + url, failure);
        }
        if (stopped) {
            if (listener != null) {
                listener.onStopped(dest.getPath());
            }
            return;
        }
        mergeParts(n);
        // The merged file must be exactly the probed length; any other size is reported as a
        // failure.
        if (dest.length() != total) {
            DownloadException e = new DownloadException("size " + dest.length() + " != " + total);
            fail(listener, e);
            throw e;
        }
        if (listener != null) {
            // A final progress call with the full size, since throttling may have skipped the last
            // report.
            listener.onDownloadSize(total);
            listener.onFinish(dest.getCanonicalPath());
        }
    }

    private void fail(DownloadProgressListener listener, Exception e) {
        VLog.e(TAG, "download " + url + " failed: " + e);
        if (listener != null) {
            listener.onDownError(new TransportException(e));
        }
    }

    /** The length of the resource, from a one-byte range request (or the whole answer's length). */
    private long probeLength() throws IOException {
        HttpURLConnection conn = open();
        try {
            // A one-byte range request: a server that serves ranges answers 206 with a
            // Content-Range such as "bytes 0-0/12345", and the number after the slash, 12345, is
            // the total.
            conn.setRequestProperty("Range", "bytes=0-0");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                String cr = conn.getHeaderField("Content-Range");
                if (cr != null && cr.lastIndexOf('/') >= 0) {
                    String t = cr.substring(cr.lastIndexOf('/') + 1).trim();
                    // "*" means the server does not know the length, which yields -1.
                    if (!"*".equals(t)) {
                        return Long.parseLong(t);
                    }
                }
                return -1;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A server that ignores Range answers 200 with the whole body; its Content-Length
                // is used, or -1 if absent.
                return conn.getContentLength();
            }
            throw new IOException("http status " + code);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestProperty("Accept-Encoding", "");
        return conn;
    }

    private void downloadPart(int index, long start, long end, DownloadProgressListener listener) throws IOException {
        File pf = partFile(index);
        long have = pf.exists() ? pf.length() : 0;
        long from = start + have;
        // A start position beyond the range end means this part was finished earlier, so no
        // request is made.
        if (from > end) {
            return;
        }
        HttpURLConnection conn = open();
        InputStream in = null;
        OutputStream out = null;
        try {
            // Must be set before getResponseCode, which sends the request.
            conn.setRequestProperty("Range", "bytes=" + from + "-" + end);
            int code = conn.getResponseCode();
            // A 200 would carry the whole file from byte 0 rather than this range, so anything but
            // 206 fails the part.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("range not served, http status " + code);
            }
            in = conn.getInputStream();
            // Opened in append mode, so new bytes continue the part file where an earlier run
            // stopped.
            out = new FileOutputStream(pf, true);
            byte[] buf = new byte[8192];
            long need = end - from + 1;
            int n;
            // Each read is capped at what the range still needs, so extra bytes from the server
            // cannot overrun the part.
            while (need > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, need))) != -1) {
                out.write(buf, 0, n);
                need -= n;
                long sum = downSize.addAndGet(n);
                // Checked after the write, so bytes already received stay in the part file for a
                // resume.
                if (stopped) {
                    return;
                }
                if (listener != null) {
                    reportProgress(listener, sum);
                }
            }
            if (need > 0) {
                throw new IOException("part " + index + " ended " + need + " bytes short");
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            conn.disconnect();
        }
    }

    private synchronized void reportProgress(DownloadProgressListener listener, long sum) {
        long now = System.currentTimeMillis();
        // At most one report per 100 ms across all threads, so isInterrupt is polled only when a
        // report is made.
        if (now - lastProgressTime < PROGRESS_INTERVAL) {
            return;
        }
        lastProgressTime = now;
        listener.onDownloadSize(sum);
        if (listener.isInterrupt()) {
            stopped = true;
        }
    }

    private void mergeParts(int n) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buf = new byte[64 * 1024];
            // Parts are joined in index order, which matches their ascending ranges.
            for (int i = 0; i < n; i++) {
                InputStream in = new FileInputStream(partFile(i));
                try {
                    int r;
                    while ((r = in.read(buf)) != -1) {
                        out.write(buf, 0, r);
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
        // Part files are deleted only after the merge finished without an exception; if it throws,
        // they stay.
        for (int i = 0; i < n; i++) {
            partFile(i).delete();
        }
    }
}
