package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.AbsH264Decoder;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.MdCodecH264;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import org.videolan.libvlc.EventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Live view of the camera on a TextureView. It connects to the camera's AV data port over TCP,
 * reads the raw H.264 elementary stream (Annex-B: NAL units each behind a 00 00 01 or
 * 00 00 00 01 start code, sent from the moment the connection is accepted), splits it into NAL
 * units and feeds them to MdCodecH264, which renders onto the TextureView's surface.
 * Events through EventHandler: 0 when the first frame is decoded, 266 when the stream ends or
 * fails while playing.
 */
public class TcpTextureViewMediaPlayer implements IDecoderListener, TextureView.SurfaceTextureListener {
    private static final String TAG = "TcpTextureViewMediaPlayer";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 10000;
    private static final int SURFACE_WAIT_MS = 5000;
    private static final int INIT_BUFFER_SIZE = 512 * 1024;
    private static final int MAX_BUFFER_SIZE = 8 * 1024 * 1024;

    private final TextureView textureView;
    private final Context context;
    private final Object surfaceLock = new Object();
    private Surface surface;

    private int avDataPort;
    private int surfaceParentWidth;
    private int surfaceParentHeight;
    private int curAspectRatio = AbsMediaPlayerLib.ASPECT_RATIO_VIDEO;
    private volatile int videoWidth;
    private volatile int videoHeight;
    private int cacheFrameNum;
    private int cacheFrameInterval;

    private volatile AbsMediaPlayerLib.PLAYER_STATUS curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE;
    private volatile boolean running;
    private volatile Socket socket;
    private volatile Thread readThread;
    private String ip;

    public TcpTextureViewMediaPlayer(TextureView textureView, Context context) {
        this.textureView = textureView;
        this.context = context;
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable() && textureView.getSurfaceTexture() != null) {
            surface = new Surface(textureView.getSurfaceTexture());
        }
    }

    public void init() {
        curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE;
        videoWidth = 0;
        videoHeight = 0;
    }

    public void setAvDataPort(int port) {
        this.avDataPort = port;
    }

    public void setSurfaceParentWidth(int width) {
        this.surfaceParentWidth = width;
    }

    public void setSurfaceParentHeight(int height) {
        this.surfaceParentHeight = height;
    }

    public void setCurAspectRatio(int aspectRatio) {
        this.curAspectRatio = aspectRatio;
    }

    /**
     * Frames to keep and the keeping interval for a bitmap-producing (software) decoder. The
     * hardware decoder used here renders straight to the texture and keeps no bitmaps.
     */
    public void setCachaBtimapFrame(int frameNum, int interval) {
        this.cacheFrameNum = frameNum;
        this.cacheFrameInterval = interval;
        VLog.v(TAG, "cache frames:" + frameNum + " interval:" + interval);
    }

    public AbsMediaPlayerLib.PLAYER_STATUS getStatus() {
        return curStatus;
    }

    /**
     * Starts reading live video from ip at the AV data port. Returns -1 for an empty address or
     * an unset port, else 0; the connection is made on a worker thread.
     */
    public synchronized int setMediaPath(String ip) {
        VLog.v(TAG, "setMediaPath:" + ip + ":" + avDataPort);
        if (ip == null || ip.isEmpty() || avDataPort <= 0) {
            return -1;
        }
        stop();
        this.ip = ip;
        running = true;
        curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARING;
        final String host = ip;
        final int port = avDataPort;
        readThread = new Thread("tcp_h264_" + port) {
            @Override
            public void run() {
                readStream(host, port);
            }
        };
        readThread.start();
        return 0;
    }

    public synchronized void stop() {
        VLog.v(TAG, "stop,cur status:" + curStatus);
        running = false;
        closeSocket();
        readThread = null;
        curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_STOP;
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                VLog.e(TAG, e);
            }
        }
    }

    private void readStream(String host, int port) {
        AbsH264Decoder decoder = null;
        OutputStream saveOut = null;
        int endReason = 0;
        Socket s = new Socket();
        try {
            socket = s;
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            s.setSoTimeout(READ_TIMEOUT_MS);
            VLog.v(TAG, "connected to " + host + ":" + port);
            Surface out = waitSurface();
            if (out == null) {
                throw new IOException("no surface to render on");
            }
            decoder = new MdCodecH264();
            decoder.setDecodeListener(this);
            decoder.setSurface(out);
            if (VPlayerConfig.isSavePriviewH264) {
                File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
                saveOut = new FileOutputStream(new File(dir, "preview_" + System.currentTimeMillis() + ".h264"));
            }
            InputStream in = s.getInputStream();
            byte[] buf = new byte[INIT_BUFFER_SIZE];
            int count = 0;
            while (isActive()) {
                if (count == buf.length) {
                    if (buf.length >= MAX_BUFFER_SIZE) {
                        VLog.e(TAG, "no NAL boundary in " + count + " bytes, dropped");
                        count = 0;
                    } else {
                        byte[] bigger = new byte[buf.length * 2];
                        System.arraycopy(buf, 0, bigger, 0, count);
                        buf = bigger;
                    }
                }
                int n = in.read(buf, count, buf.length - count);
                if (n < 0) {
                    break;
                }
                if (saveOut != null) {
                    saveOut.write(buf, count, n);
                }
                count += n;
                int used = feedNalUnits(decoder, buf, count, false);
                if (used > 0) {
                    System.arraycopy(buf, used, buf, 0, count - used);
                    count -= used;
                }
            }
            if (isActive()) {
                feedNalUnits(decoder, buf, count, true);
                VLog.v(TAG, "stream ended by the camera");
                endReason = 1;
            }
        } catch (IOException e) {
            if (isActive()) {
                VLog.e(TAG, "stream failed:" + e);
                endReason = 2;
            }
        } catch (RuntimeException e) {
            VLog.e(TAG, e);
            endReason = 3;
        } finally {
            if (saveOut != null) {
                try {
                    saveOut.close();
                } catch (IOException e) {
                    VLog.e(TAG, e);
                }
            }
            if (socket == s) {
                closeSocket();
            } else {
                try {
                    s.close();
                } catch (IOException e) {
                    VLog.e(TAG, e);
                }
            }
            if (decoder != null) {
                if (endReason != 0) {
                    decoder.decodeEnd(endReason);
                } else {
                    decoder.destory();
                }
            } else if (endReason != 0) {
                decodeEnd(endReason);
            }
        }
    }

    /**
     * Hands every complete NAL unit in buf[0, count) to the decoder and returns how many bytes
     * were used. The bytes from the last start code on are kept for the next read unless atEnd.
     */
    static int feedNalUnits(AbsH264Decoder decoder, byte[] buf, int count, boolean atEnd) {
        int pos = findStartCode(buf, 0, count);
        if (pos < 0) {
            // No start code yet: leading bytes that cannot begin one are dropped.
            return count > 3 ? count - 3 : 0;
        }
        while (true) {
            int next = findStartCode(buf, pos + 3, count);
            if (next < 0) {
                break;
            }
            decoder.decodeFrame(next - pos, buf, pos, next);
            pos = next;
        }
        if (atEnd && count - pos > 4) {
            decoder.decodeFrame(count - pos, buf, pos, count);
            return count;
        }
        return pos;
    }

    /** Index of the next start code at or after from (the first 00 of 00 00 00 01), or -1. */
    static int findStartCode(byte[] buf, int from, int to) {
        for (int i = from; i + 2 < to; i++) {
            if (buf[i] == 0 && buf[i + 1] == 0 && buf[i + 2] == 1) {
                return (i > from && buf[i - 1] == 0) ? i - 1 : i;
            }
        }
        return -1;
    }

    /** True while the calling reader thread is the one serving the current session. */
    private boolean isActive() {
        return running && readThread == Thread.currentThread();
    }

    private Surface waitSurface() {
        long deadline = System.currentTimeMillis() + SURFACE_WAIT_MS;
        synchronized (surfaceLock) {
            while (surface == null && isActive()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    surfaceLock.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return surface;
        }
    }

    /**
     * Scales the picture inside the TextureView for the aspect-ratio mode: the view keeps the size
     * the screen gave it, and the content is fitted into it around the centre.
     */
    public void updateZoomMode() {
        textureView.post(new Runnable() {
            @Override
            public void run() {
                int vw = surfaceParentWidth > 0 ? surfaceParentWidth : textureView.getWidth();
                int vh = surfaceParentHeight > 0 ? surfaceParentHeight : textureView.getHeight();
                if (vw <= 0 || vh <= 0) {
                    return;
                }
                int[] size = AbsMediaPlayerLib.computeZoomSize(curAspectRatio, vw, vh, videoWidth, videoHeight, 1, 1);
                Matrix matrix = new Matrix();
                matrix.setScale(size[0] / (float) vw, size[1] / (float) vh, vw / 2f, vh / 2f);
                textureView.setTransform(matrix);
                textureView.invalidate();
            }
        });
    }

    @Override
    public void formatChanged(VMediaVideoFormater formater) {
        VLog.v(TAG, "formatChanged:" + formater);
        videoWidth = formater.width;
        videoHeight = formater.height;
        updateZoomMode();
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap cache) {
        VLog.v(TAG, "the tcp first frame is come.");
        curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING;
        EventHandler.getInstance().callback(0, null);
    }

    @Override
    public void decodeEnd(int reason) {
        VLog.v(TAG, "decodeEnd:" + reason);
        if (reason != 0) {
            curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR;
            Bundle bundle = new Bundle();
            bundle.putString("ip", ip);
            EventHandler.getInstance().callback(266, bundle);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        synchronized (surfaceLock) {
            surface = new Surface(st);
            surfaceLock.notifyAll();
        }
        updateZoomMode();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        updateZoomMode();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // The decoder renders onto this surface, so live view stops with it.
        stop();
        synchronized (surfaceLock) {
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
