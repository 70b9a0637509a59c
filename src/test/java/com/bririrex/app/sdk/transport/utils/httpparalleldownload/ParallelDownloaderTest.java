/*
 * Serves a fixed 300000-byte patterned file from a local HTTP server and checks two download
 * paths. One is HttpTransport.download with a camera file name, and the other is
 * ParallelDownloader with three parts, one part file already partly written. The server logs each
 * Range header so the resume test can check which byte spans were asked for. setUp stores the
 * server port in the static NetworkContast.HTTP_PORT: the resume test builds its URL from it, and
 * the file transport is given only a host. Recorder keeps the last value of each listener callback
 * for the assertions.
 */
package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.impl.http.HttpTransport;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.Terminal;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Camera file downloads: progress, and a broken parallel download resumed with Range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParallelDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final byte[] video = new byte[300000];
    /**
     * Synchronized because server threads add to it while the test thread reads it.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < video.length; i++) {
            // Fills the file with a position-dependent byte, repeating every 256 bytes since 31 is
            // odd, so a span written at the wrong offset usually fails assertArrayEquals.
            video[i] = (byte) (i * 31 + 7);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        NetworkContast.HTTP_PORT = server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Serves /v.mp4 whole or by "Range: bytes=a-b". */
    private void serve(HttpExchange ex) throws java.io.IOException {
        // Any other path, such as none.mp4, gets a 404 with no body (length -1).
        if (!ex.getRequestURI().getPath().equals("/v.mp4")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = video.length - 1;
        if (range != null) {
            ranges.add(range);
            // For "bytes=101000-199999", from is 101000 and to is 199999. The end is clipped to
            // the last byte, 299999.
            String[] ab = range.replace("bytes=", "").split("-");
            from = Integer.parseInt(ab[0]);
            to = Math.min(to, Integer.parseInt(ab[1]));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + video.length);
            // A 206 answer whose length is the span size, e.g. 199999 - 101000 + 1 = 99000 bytes
            // for the resumed part.
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, video.length);
        }
        OutputStream os = ex.getResponseBody();
        os.write(video, from, to - from + 1);
        os.close();
    }

    /** Records the outcome of a download. */
    static class Recorder implements DownloadProgressListener {
        long total;
        long lastSize;
        String finished;
        TransportException error;

        @Override
        public void onStart(long totalSize) {
            total = totalSize;
        }

        @Override
        public void onDownloadSize(long size) {
            lastSize = size;
        }

        @Override
        public void onFinish(String filePath) {
            finished = filePath;
        }

        @Override
        public boolean isInterrupt() {
            // Never asks to stop, so each download runs to its end.
            return false;
        }

        @Override
        public void onStopped(String path) {
        }

        @Override
        public void onDownError(TransportException e) {
            error = e;
        }
    }

    @Test
    public void cameraFileThroughTheFileTransport() throws Exception {
        // the file transport a Device makes for its camera address
        ITransport files = new HttpTransport(new Terminal(), "127.0.0.1");
        File dest = new File(tmp.getRoot(), "got.mp4");
        Recorder rec = new Recorder();

        files.download("v.mp4", dest, rec, false);

        // The total given at start is the full content length, 300000.
        assertEquals(video.length, rec.total);
        assertEquals(dest.getCanonicalPath(), rec.finished);
        assertArrayEquals(video, Files.readAllBytes(dest.toPath()));

        Recorder missing = new Recorder();
        files.download("none.mp4", new File(tmp.getRoot(), "n"), missing, false);
        // A 404 reaches onDownError rather than surfacing as a thrown exception.
        assertTrue(missing.error != null);
    }

    @Test
    public void brokenDownloadResumesFromItsParts() throws Exception {
        File dest = new File(tmp.getRoot(), "v.mp4");
        String url = "http://127.0.0.1:" + NetworkContast.HTTP_PORT + "/v.mp4";
        // 300000 bytes in 3 parts gives 100000-byte spans: 0-99999, 100000-199999 and
        // 200000-299999.
        ParallelDownloader downloader = new ParallelDownloader(url, dest, 3);
        // an earlier run got the first 1000 bytes of part 1 (bytes 100000..)
        FileOutputStream part1 = new FileOutputStream(downloader.partFile(1));
        part1.write(video, 100000, 1000);
        part1.close();
        Recorder rec = new Recorder();

        downloader.startDownload(rec);

        assertTrue(ranges.contains("bytes=0-99999"));
        // Part 1 resumes at 100000 + 1000 bytes already on disk = 101000, so only the rest is
        // requested.
        assertTrue(ranges.contains("bytes=101000-199999"));
        assertTrue(ranges.contains("bytes=200000-299999"));
        assertEquals(video.length, rec.total);
        // The reported size includes the 1000 resumed bytes and so reaches the full 300000.
        assertEquals(video.length, rec.lastSize);
        assertEquals(dest.getCanonicalPath(), rec.finished);
        assertArrayEquals(video, Files.readAllBytes(dest.toPath()));
        // The part file is gone once the parts are merged into dest.
        assertFalse(downloader.partFile(1).exists());
    }
}
