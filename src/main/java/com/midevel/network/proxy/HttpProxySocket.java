/*
 * Serves one connection accepted by the proxy. run parses the request to find the cached file
 * name, the byte range, the keep-alive flag and the icy-metadata value, looks up the matching
 * ProxyTask, and asks its ProxyFile to read that range. ProxyFile pushes the response head and
 * data back through readCallback, which writes them to the socket and tells ProxyFile through
 * isStop when to quit. A request without a range end triggers a trim of the handler's cache, and
 * stop closes the streams and socket and drops all references.
 */
package com.midevel.network.proxy;

import android.text.TextUtils;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

class HttpProxySocket implements Runnable {
    private static final String TAG = "HttpProxySocket";
    private HttpProxyServer.ProxyHandler proxy;
    private Socket socket;

    private OutputStream output;
    private InputStream input;
    private ProxyTask task;

    private String name; //文件名
    private long start; //从服务器获取数据的前端数据位置
    /**
     * Stays -1 unless the Range header gives an end offset.
     */
    private long end = -1; //从服务器获取数据后端的数据位置
    private boolean isRange = false;  //客户端申请数据取的是哪里的数据
    private boolean isKeeplive = true; //是否保持新链接
    private boolean isSockError = false; //当前socket是否出错
    /**
     * Value of the icy-metadata request header, or 0 when it is absent or not a number; passed on
     * through getMetadata.
     */
    private int icyMetadataNumber;

    HttpProxySocket(HttpProxyServer.ProxyHandler proxy, Socket socket) {
        this.proxy = proxy;
        this.socket = socket;
    }

    private void sleep(long mi) {
        if (mi > 0) {
            try {
                Thread.sleep(mi);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void run() {
        try {
            sleep(40);
            if (proxy.isRunning() && readRequest()) {
                task = proxy.getProxyInfo(name);
                if (task != null) {
                    output = socket.getOutputStream();
                    task.getProxyFile().readData(start, end, readCallback);
                }
            }

            // end is still -1 both for requests without a range end and for requests that could
            // not be parsed, so all of these trigger cleanTasks.
            if(end < 0){
                proxy.cleanTasks();
            }
        } catch (Exception e) {
            VLog.e(TAG, "[run] : ", e);
        } finally {
            stop();
        }
    }

    private boolean readRequest() {
        StringBuilder sb = new StringBuilder();
        BufferedReader br;
        String line = null;
        try {
            input = socket.getInputStream();
            br = new BufferedReader(new InputStreamReader(input), 1024);

            line = br.readLine();
            long s = System.currentTimeMillis();
            // readLine returns null only at end of stream; this loop retries every 50 ms for at
            // most 500 ms.
            while (line == null && System.currentTimeMillis() - s < 500) {
                sleep(50);
                line = br.readLine();
            }
            if (line != null) {
                sb.append(line);
                sb.append("\n");
            }
            // Only header lines that are already available are read, and an empty line ends the
            // header block.
            while (br.ready()) {
                String header = br.readLine().toLowerCase();
                if (TextUtils.isEmpty(header)) {
                    break;
                }
                // without a request line, the first header line takes its place
                if (line == null) {
                    sb.append(header);
                    sb.append("\n");
                    line = header;
                }
                sb.append(header);
                sb.append("\n");

                header = header.toLowerCase();
                try {
                    if (header.startsWith("range: ")) {
                        isRange = true;
                        // Example: 'range: bytes=100-199' gives start 100 and end 199, while
                        // 'range: bytes=100-' splits into one element, so end stays -1. Values are
                        // parsed as int, and the catch below logs a parse failure.
                        String[] srr = header.split("=")[1].split("-");
                        start = Integer.parseInt(srr[0]);
                        if (srr.length == 2 && !TextUtils.isEmpty(srr[1])) {
                            end = Integer.parseInt(srr[1]);
                        }
                        continue;
                    }

                    if (header.startsWith("connection: close")) {
                        isKeeplive = false;
                        continue;
                    }

                    if (header.startsWith("referer:")) {
                        String[] ss = header.split("/");
                        name = ss[ss.length - 1].trim();
                        continue;
                    }
                    if(header.startsWith("icy-metadata:")) {
                        try {
                            icyMetadataNumber = Integer.parseInt(header.replace("icy-metadata:", "").trim());
                        } catch (Exception ex) {

                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, "[readRequest] parse range error: " + header, e);
                }
            }
            // Without a referer, the name comes from the request path: 'GET /abc HTTP/1.1' yields
            // 'abc'.
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(line)) {
                StringTokenizer st = new StringTokenizer(line);
                st.nextToken();
                String tmp = st.nextToken();
                name = tmp.substring(1);
            }
        } catch (IOException e) {
            VLog.e(TAG, "[readRequest] headinfo parse io error.", e);
        } catch (Throwable e) {
            // a malformed request just leaves the name unresolved
        } finally {
            VLog.i(TAG, toString());
            VLog.v(TAG, "[readRequest] headinfo: " + sb);
        }

        return !TextUtils.isEmpty(name);
    }

    /**
     * Called from run's finally, so it runs after every request, whether or not data was sent.
     */
    public void stop() {
        IoUtils.closeSilently(input);
        IoUtils.closeSilently(output);
        IoUtils.closeSocket(socket);
        socket = null;
        proxy = null;
        task = null;
        input = null;
        output = null;
    }

    ProxyFile.ReadCallback readCallback = new ProxyFile.ReadCallback() {
        // Returns false on a write failure and sets isSockError, which makes isStop report true
        // from then on.
        private boolean tryWriteOut(byte[] buf, int len, boolean isflush) {
            try {
                output.write(buf, 0, len);
                if (isflush) {
                    output.flush();
                }
                return true;
            } catch (Exception e) {
                VLog.i(TAG, HttpProxySocket.this.toString()
                        + " isStop:" + isStop()
                        + " e.msg:" + e.getMessage());
                isSockError = true;
                if (!isStop()) {
                    VLog.e(TAG, HttpProxySocket.this.toString(), e);
                }
            }
            return false;
        }

        @Override
        public void onHead(long length, String head) {
            VLog.v(TAG, "[ReadCallback] onHead:\n " + head);
            // The head is flushed at once, while onRead writes data chunks without flushing.
            tryWriteOut(head.getBytes(), head.length(), true);
        }

        @Override
        public void onRead(byte[] buf, int len) {
            tryWriteOut(buf, len, false);
        }

        @Override
        public boolean isStop() {
            // A write error, a closed or half-closed socket, a stopped proxy or a disconnected
            // socket each ends the read.
            return isSockError
                    || socket.isClosed()
                    || socket.isOutputShutdown()
                    || !proxy.isRunning()
                    || !socket.isConnected();
        }

        @Override
        public boolean isKeeplive() {
            return isKeeplive;
        }

        @Override
        public boolean isRange() {
            return isRange;
        }

        @Override
        public int getMetadata() {
            return icyMetadataNumber;
        }
    };

    @Override
    public String toString() {
        return "HttpProxySocket{" +
                "name='" + name + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", isRange=" + isRange +
                ", isKeeplive=" + isKeeplive +
                ", isSockError=" + isSockError +
                '}';
    }
}
