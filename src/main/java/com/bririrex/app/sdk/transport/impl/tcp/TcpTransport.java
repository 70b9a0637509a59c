/*
 * Keeps a TCP connection to one camera address and turns its byte stream into messages for an
 * IDataHandler. start launches one reader thread that connects and passes each read to deliver.
 * While running stays true, a lost or failed connection is reported and retried after
 * RETRY_INTERVAL. deliver cuts the stream at the last NUL of each read and hands whole messages
 * over, first as raw bytes, then, if decoding is on, as AsynRspMsg objects from decode. stop
 * clears running and closes the socket, which ends the blocking read; init must come before start.
 */
package com.bririrex.app.sdk.transport.impl.tcp;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.constant.TransportConstants;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * The quick channel: a TCP connection to the camera's control port on which the camera pushes
 * JSON messages, each ended by a NUL byte. A reader thread hands the data handler only whole
 * messages (a message cut at the end of one read is kept until its NUL arrives). A lost or
 * refused connection is told to the handler and retried every RETRY_INTERVAL ms until stop.
 */
public class TcpTransport implements ITransport {
    private static final String TAG = "TcpTransport";
    /**
     * Wait in ms between a failed or closed connection and the next connect attempt.
     */
    private static final int RETRY_INTERVAL = 2000;
    /**
     * A message longer than one read still arrives whole: its parts collect in the pending buffer
     * until its NUL arrives.
     */
    private static final int BUF_SIZE = 8192;

    private ConnInfo connInfo;
    private IDataHandler dataHandler;
    /** When true, each message is also decoded into an AsynRspMsg for handleData(AsynRspMsg). */
    private boolean isUioEnable = true;
    /**
     * Written by start and stop on the caller's thread and read by the reader thread, hence
     * volatile.
     */
    private volatile boolean running;
    /**
     * Set only while a connection is open, so that stop on another thread can close it.
     */
    private volatile Socket socket;
    private Thread readThread;

    public void setDataHandler(IDataHandler handler) {
        this.dataHandler = handler;
    }

    /** Turns the decoding of messages into AsynRspMsg on or off. */
    public void enblaeUio(boolean enable) {
        this.isUioEnable = enable;
    }

    @Override
    public void init(ConnInfo info) throws TransportUnInitiallizedException {
        if (info == null || info.ipAddr == null || info.port <= 0) {
            throw new TransportUnInitiallizedException("bad tcp address: " + info);
        }
        this.connInfo = info;
    }

    @Override
    public synchronized void start() {
        // A second start while running is ignored, so only one reader thread runs at a time.
        if (running) {
            return;
        }
        if (connInfo == null) {
            VLog.e(TAG, "start before init");
            return;
        }
        running = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "TcpTransport-" + connInfo.ipAddr + ":" + connInfo.port);
        readThread.start();
    }

    @Override
    public synchronized void stop(boolean force) {
        running = false;
        // Closing the socket makes the reader thread's blocking read throw at once. running is
        // cleared first, so that exception is not reported as a disconnect.
        closeSocket();
        if (readThread != null) {
            // The interrupt ends the retry sleep; a blocking socket read does not react to
            // interrupts, which is why the socket is closed first.
            readThread.interrupt();
            readThread = null;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private void closeSocket() {
        // Works on a local copy because the reader thread may clear or replace the field at the
        // same time.
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void readLoop() {
        byte[] buf = new byte[BUF_SIZE];
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        while (running) {
            // A fresh Socket for each attempt, since a closed socket cannot be connected again.
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(connInfo.ipAddr, connInfo.port), connInfo.connTimeout);
                socket = s;
                VLog.v(TAG, "connected " + connInfo);
                InputStream in = s.getInputStream();
                // Bytes left from a connection that dropped mid-message are discarded, so they
                // cannot be joined to the new stream.
                pending.reset();
                int n;
                // read returns -1 when the camera closes the connection normally, which is then
                // reported as a disconnect.
                while (running && (n = in.read(buf)) != -1) {
                    deliver(buf, n, pending);
                }
                if (running) {
                    notifyException(IDataHandler.EXCEPTION_DISCONNECTED);
                }
            } catch (Exception e) {
                if (running) {
                    VLog.e(TAG, "tcp " + connInfo + ": " + e);
                    // socket is assigned only after connect succeeds and was cleared by the
                    // previous finally, so null here means this attempt never connected.
                    notifyException(socket == null ? IDataHandler.EXCEPTION_CONNECT_FAILED
                            : IDataHandler.EXCEPTION_DISCONNECTED);
                }
            } finally {
                try {
                    s.close();
                } catch (Exception e) {
                    // ignore
                }
                socket = null;
            }
            if (running) {
                try {
                    Thread.sleep(RETRY_INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /** Hands over every whole (NUL-ended) message read so far; keeps the unfinished rest. */
    private void deliver(byte[] buf, int n, ByteArrayOutputStream pending) {
        int lastNul = -1;
        // Only the last NUL counts, searched from the end. For "{a}\0{b" (n=6) lastNul is 3, so
        // pending plus "{a}\0" is handed over and "{b" waits for the next read.
        for (int i = n - 1; i >= 0; i--) {
            if (buf[i] == 0) {
                lastNul = i;
                break;
            }
        }
        if (lastNul < 0) {
            pending.write(buf, 0, n);
            return;
        }
        pending.write(buf, 0, lastNul + 1);
        byte[] whole = pending.toByteArray();
        pending.reset();
        pending.write(buf, lastNul + 1, n - lastNul - 1);
        IDataHandler h = dataHandler;
        // With no handler the whole messages are dropped, but the unfinished rest has already been
        // kept for the next read.
        if (h == null) {
            return;
        }
        // A handler exception is logged and swallowed, so one bad message does not end the reader
        // thread.
        try {
            h.handleData(whole, whole.length);
        } catch (Throwable e) {
            VLog.e(TAG, e);
        }
        if (isUioEnable) {
            for (AsynRspMsg msg : decode(whole, whole.length)) {
                try {
                    h.handleData(msg);
                } catch (Throwable e) {
                    VLog.e(TAG, e);
                }
            }
        }
    }

    /**
     * Splits data on NUL into JSON messages {"msgid": ..., "data": object or JSON text}. Parts
     * that are not JSON are left out.
     */
    public static java.util.List<AsynRspMsg> decode(byte[] data, int size) {
        java.util.List<AsynRspMsg> rst = new java.util.ArrayList<AsynRspMsg>();
        String all;
        try {
            all = new String(data, 0, size, "UTF-8");
        } catch (Exception e) {
            return rst;
        }
        // The separator is a one-character string holding NUL, which as a regex matches only NUL.
        // split drops trailing empty parts, and blank parts are skipped below.
        for (String part : all.split(new String(new char[]{0}))) {
            if (part.trim().isEmpty()) {
                continue;
            }
            try {
                JSONObject obj = new JSONObject(part);
                AsynRspMsg msg = new AsynRspMsg();
                msg.dataStr = part;
                // A missing msgid gives "", not null.
                msg.msgId = obj.optString("msgid");
                Object d = obj.opt("data");
                if (d instanceof JSONObject) {
                    msg.jsonData = (JSONObject) d;
                } else if (d instanceof String && ((String) d).trim().startsWith("{")) {
                    msg.jsonData = new JSONObject((String) d);
                } else {
                    msg.jsonData = new JSONObject();
                }
                rst.add(msg);
            } catch (Exception e) {
                VLog.e(TAG, "not a message: " + part);
            }
        }
        return rst;
    }

    private void notifyException(int type) {
        IDataHandler h = dataHandler;
        if (h != null) {
            try {
                h.handleDataException(type);
            } catch (Throwable e) {
                VLog.e(TAG, e);
            }
        }
    }

    /** Commands are not sent on the push channel. */
    @Override
    public Object sendSynCmd(SendMsg msg) {
        RspMsg rsp = new RspMsg();
        // Always fails with ERR_SEND; the device is copied so the caller still sees the target.
        rsp.faultNo = TransportConstants.ERR_SEND;
        rsp.device = msg == null ? null : msg.device;
        return rsp;
    }

    /** Files are not fetched on the push channel. */
    @Override
    public void download(String remoteName, File dest, DownloadProgressListener listener, boolean unLimitBandwidth) {
        if (listener != null) {
            listener.onDownError(new TransportException(TransportConstants.ERR_SEND, "no download over the tcp channel"));
        }
    }
}
