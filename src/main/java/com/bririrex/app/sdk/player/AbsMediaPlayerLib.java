package com.bririrex.app.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bririrex.app.sdk.utils.VLog;

import java.io.IOException;

/**
 * Base of the player libs. It keeps the status, the video size and the zoom settings, and sizes
 * the SurfaceView for them; the subclasses drive a concrete player and post their status changes
 * through org.videolan.libvlc.EventHandler (260 playing, 261 pause, 265 end, 259 cache progress,
 * 4097 player unsupported).
 */
public abstract class AbsMediaPlayerLib {
    private static final String TAG = "AbsMediaPlayerLib";

    /** Fill the parent, whatever the video's shape. */
    public static final int ASPECT_RATIO_FILL = 0;
    /** The largest 16:9 box that fits the parent. */
    public static final int ASPECT_RATIO_16_9 = 1;
    /** The video's own shape (16:9 while it is unknown), fitted into the parent. */
    public static final int ASPECT_RATIO_VIDEO = 2;

    public enum PLAYER_STATUS {
        PLAYER_IDLE,
        PLAYER_INITED,
        PLAYER_PREPARING,
        PLAYER_PREPARED,
        PLAYER_PLAYING,
        PLAYER_PAUSE,
        PLAYER_STOP,
        PLAYER_PLAYBACK_END,
        PLAYER_END,
        PLAYER_ERR
    }

    protected SurfaceView mSurfaceView;
    protected Context mContext;
    protected volatile PLAYER_STATUS curStatus = PLAYER_STATUS.PLAYER_IDLE;

    /** Decoded picture size (may be padded, e.g. to a multiple of 16). */
    protected int mVideoWidth;
    protected int mVideoHeight;
    /** Visible part of the picture. */
    protected int mVideoVisibleWidth;
    protected int mVideoVisibleHeight;
    /** Sample aspect ratio of the picture. */
    protected int sarNum = 1;
    protected int sarDen = 1;

    protected boolean isHwDecode;
    /** Set while the player shows the device's recorded files rather than live video. */
    protected boolean isPlayBack;
    protected int avDataPort;
    protected int curAspectRatio = ASPECT_RATIO_VIDEO;
    protected int surfaceParentWidth;
    protected int surfaceParentHeight;

    public AbsMediaPlayerLib(SurfaceView surfaceView, Context context) {
        this.mSurfaceView = surfaceView;
        this.mContext = context;
    }

    public abstract void init();

    public abstract int setMediaPath(String path, int playType, boolean reportCache) throws UnsupportPlayerException;

    public abstract int setMediaPath(String path, int playType) throws UnsupportPlayerException;

    public abstract long getTotalTime();

    public abstract long getCurTime();

    public abstract void seekTo(long timeMs);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void destory();

    public abstract void restart(Context context);

    public abstract void refresh(String path, int playType);

    public abstract boolean isPlaying();

    public abstract boolean isPause();

    public abstract boolean snapshot(String filePath) throws IOException;

    /**
     * Seeks and leaves the player paused there; a player that cannot seek yet loads the url
     * first.
     */
    public void seekToPause(String url, int playType, long timeMs) {
        if (getStatus() == PLAYER_STATUS.PLAYER_IDLE || getStatus() == PLAYER_STATUS.PLAYER_END
                || getStatus() == PLAYER_STATUS.PLAYER_STOP) {
            setMediaPath(url, playType, false);
        }
        seekTo(timeMs);
        pause();
    }

    public PLAYER_STATUS getStatus() {
        return curStatus;
    }

    /** Seconds of buffer wanted before playback starts; 0 when the player does not buffer ahead. */
    public int getPercent2Start() {
        return 0;
    }

    public void setPercent2Start(int percent) {
        VLog.v(TAG, "setPercent2Start not used by " + getClass().getSimpleName());
    }

    public void setHwDecodeMode(boolean hwDecode) {
        this.isHwDecode = hwDecode;
    }

    public void setLooping(boolean isLooping) {
        VLog.v(TAG, "setLooping not supported by " + getClass().getSimpleName());
    }

    public void setMute(boolean isMute) {
        VLog.v(TAG, "setMute not supported by " + getClass().getSimpleName());
    }

    public void setBufferDuration(int duration) {
        VLog.v(TAG, "setBufferDuration not used by " + getClass().getSimpleName());
    }

    /** Decoder in use: 1 software, 2 MediaCodec, 0 unknown. */
    public int getDecodeRType() {
        return 0;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0f;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0f;
    }

    public void setOnCompleteListener(MediaPlayer.OnCompletionListener l) {
        VLog.v(TAG, "setOnCompleteListener not used by " + getClass().getSimpleName());
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        VLog.v(TAG, "setOnErrorListener not used by " + getClass().getSimpleName());
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setAvDataPort(int port) {
        this.avDataPort = port;
    }

    public void setCurAspectRatio(int aspectRatio) {
        this.curAspectRatio = aspectRatio;
    }

    public void setSurfaceParentWidth(int width) {
        this.surfaceParentWidth = width;
    }

    public void setSurfaceParentHeight(int height) {
        this.surfaceParentHeight = height;
    }

    /**
     * Sizes the SurfaceView for the current aspect-ratio mode and video size, inside the parent
     * size given by setSurfaceParentWidth/Height, else the parent view's size, else the screen.
     * Runs on the view's thread.
     */
    public void updateZoomMode() {
        final SurfaceView view = mSurfaceView;
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                int[] parent = getParentSize(view, surfaceParentWidth, surfaceParentHeight);
                int vw = mVideoVisibleWidth > 0 ? mVideoVisibleWidth : mVideoWidth;
                int vh = mVideoVisibleHeight > 0 ? mVideoVisibleHeight : mVideoHeight;
                int[] size = computeZoomSize(curAspectRatio, parent[0], parent[1], vw, vh, sarNum, sarDen);
                VLog.v(TAG, "updateZoomMode mode:" + curAspectRatio + " parent:" + parent[0] + "x" + parent[1]
                        + " video:" + vw + "x" + vh + " -> " + size[0] + "x" + size[1]);
                if (size[0] <= 0 || size[1] <= 0) {
                    return;
                }
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null && (lp.width != size[0] || lp.height != size[1])) {
                    lp.width = size[0];
                    lp.height = size[1];
                    view.setLayoutParams(lp);
                }
                if (mVideoWidth > 0 && mVideoHeight > 0) {
                    view.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                }
                view.invalidate();
            }
        });
    }

    /** Parent size: the given one when set, else the parent view's, else the screen's. */
    static int[] getParentSize(View view, int width, int height) {
        if (width <= 0 || height <= 0) {
            ViewParent p = view.getParent();
            if (p instanceof View && ((View) p).getWidth() > 0 && ((View) p).getHeight() > 0) {
                width = ((View) p).getWidth();
                height = ((View) p).getHeight();
            } else {
                DisplayMetrics dm = view.getResources().getDisplayMetrics();
                width = dm.widthPixels;
                height = dm.heightPixels;
            }
        }
        return new int[]{width, height};
    }

    /**
     * The view size for a mode inside a parent. For example a 1280x720 parent with a 640x480
     * video in ASPECT_RATIO_VIDEO gives 960x720.
     */
    public static int[] computeZoomSize(int mode, int parentWidth, int parentHeight, int videoWidth, int videoHeight,
                                        int sarNum, int sarDen) {
        if (mode == ASPECT_RATIO_FILL || parentWidth <= 0 || parentHeight <= 0) {
            return new int[]{parentWidth, parentHeight};
        }
        double aspect = 16.0 / 9.0;
        if (mode == ASPECT_RATIO_VIDEO && videoWidth > 0 && videoHeight > 0) {
            double sar = (sarNum > 0 && sarDen > 0) ? (double) sarNum / sarDen : 1.0;
            aspect = videoWidth * sar / videoHeight;
        }
        int width = parentWidth;
        int height = (int) Math.round(parentWidth / aspect);
        if (height > parentHeight) {
            height = parentHeight;
            width = (int) Math.round(parentHeight * aspect);
        }
        return new int[]{width, height};
    }
}
