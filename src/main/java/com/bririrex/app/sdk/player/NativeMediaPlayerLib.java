/*
 * Wraps android.media.MediaPlayer behind AbsMediaPlayerLib, drawing video on a given SurfaceView
 * and reporting progress as numbered EventHandler callbacks. setMediaPath creates or resets the
 * player, may probe whether local files can be played natively, and starts an asynchronous
 * prepare. Playback then begins from the prepared or size-changed callback, whichever fires
 * second, once both readiness flags are set and playerStatus asks for playing. curStatus holds
 * what the player has reached, and the can* guards read it to decide which MediaPlayer calls are
 * allowed. releasePlayer is the one place the player is released; stop, destory, restart, refresh,
 * errors and surface loss all go through it, and it clears the flags so the next setMediaPath
 * starts over.
 */
package com.bririrex.app.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;

import org.videolan.libvlc.EventHandler;

import java.util.concurrent.CountDownLatch;

/**
 * android 自带的播放器
 */
public class NativeMediaPlayerLib extends AbsMediaPlayerLib {
    private final String tag = "NativeMediaPlayerLib";
    /**
     * Null until the first setMediaPath runs createPlayer, and null again after each
     * releasePlayer; every guard checks it first.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener userCompleteListener;
    private MediaPlayer.OnErrorListener userErrorListener;
    /**
     * Set by the first size callback even when width or height is zero, and cleared on completion
     * and release; both play and the callback auto-start wait on it.
     */
    protected boolean isVideoSizeKnown = false;
    /**
     * True from onPrepared until the size callback starts playback, or until completion, release
     * or a new setMediaPath clears it.
     */
    private boolean isVideoReadyToBePlayed = false;
    private VCallBack videoSizeCallback;
    private PLAYER_STATUS playerStatus = PLAYER_STATUS.PLAYER_IDLE;
    protected SurfaceHolder surfaceHolder;
    public String videoPath = "";
    public boolean isSurfaceCreated = false;
    /**
     * Position in ms kept when seekTo arrives before the player can seek; onPrepared applies it
     * and resets it to 0, so a pending seek to 0 is treated as no seek.
     */
    public int seekTo = 0;

    public void setVideoSizeCallback(VCallBack videoSizeCallback) {
        this.videoSizeCallback = videoSizeCallback;
    }

    public NativeMediaPlayerLib(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    @Override
    public void init() {
        // Only registers the surface callback so a later surface can be attached; the MediaPlayer
        // itself is not built until setMediaPath.
        this.curStatus = PLAYER_STATUS.PLAYER_IDLE;
        playerStatus = PLAYER_STATUS.PLAYER_IDLE;
        mSurfaceView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * User listeners are never handed to MediaPlayer; the internal listeners wired here call them.
     */
    private void createPlayer() {
        VLog.v(tag, "init media player.");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Registered again on every new player because releasePlayer removes the callback from the
        // held surfaceHolder.
        mSurfaceView.getHolder().addCallback(surfaceCallback);
        // When the surface is not ready yet, surfaceCreated attaches the display later.
        if (isSurfaceReady()) {
            VLog.v(tag, "set display.");
            surfaceHolder = mSurfaceView.getHolder();
            mediaPlayer.setDisplay(surfaceHolder);
        }
        //---------------注册回调函数----------------------
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnInfoListener(infoListener);
        this.curStatus = PLAYER_STATUS.PLAYER_IDLE;
        playerStatus = PLAYER_STATUS.PLAYER_IDLE;
    }


    @Override
    public void setOnCompleteListener(MediaPlayer.OnCompletionListener l) {
        userCompleteListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        userErrorListener = l;
    }

    @SuppressLint("DefaultLocale")
    private boolean isHttpUrl(String path) {
        // Case-insensitive prefix test; any other scheme or a bare file path counts as local and
        // goes through the native-play check.
        if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 once prepareAsync has been issued, and -1 when native play is ruled out or setting
     * the source fails; each -1 path posts event 4097. With reportCache, cache values 0, 5 and 10
     * are posted as setup advances.
     */
    @Override
    public synchronized int setMediaPath(String path, int enctyType, boolean reportCache) {
        this.videoPath = path;
        if (reportCache) {
            sendCacheValue(0);
        }
        // VPlayerConfig.isSupportNativePlay holds -1 (untested), 0 (unsupported) or 1 (supported).
        // The first local path is probed by extracting a thumbnail, and the result sticks: after
        // one failing local file, every later local path returns -1 here without a probe.
        if (!isHttpUrl(path)) {
            if (VPlayerConfig.isSupportNativePlay == -1) {
                boolean isSucess = VPlayerUtil.isVideoThumbnailGet(path);
                if (!isSucess) {
                    VLog.e(tag, "extract thumbnail failed, not support native play.");
                    VPlayerConfig.isSupportNativePlay = 0;
                    EventHandler.getInstance().callback(4097, null);
                    return -1;
                } else {
                    VPlayerConfig.isSupportNativePlay = 1;
                }
            } else if (VPlayerConfig.isSupportNativePlay == 0) {
                EventHandler.getInstance().callback(4097, null);
                return -1;
            }
        }

        VLog.v(tag, "setMediaPath:" + path + ",type:" + enctyType);
        // reset returns a reused player to the state where setDataSource is allowed again.
        if (mediaPlayer == null) {
            createPlayer();
        } else {
            mediaPlayer.reset();
        }
        if (reportCache) {
            sendCacheValue(5);
        }
        // Cleared before prepareAsync so a ready flag left from earlier media cannot start
        // playback before the new onPrepared.
        isVideoReadyToBePlayed = false;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            this.curStatus = PLAYER_STATUS.PLAYER_PREPARING;
            // playerStatus records what was requested and curStatus records what the player
            // has reached. Here the request is playing while the player is still preparing.
            playerStatus = PLAYER_STATUS.PLAYER_PLAYING;
            VLog.v(tag, "PLAYER_PREPARING,next  to start.");
            EventHandler.getInstance().callback(276, null);
            if (reportCache) {
                sendCacheValue(10);
            }
        } catch (Exception e) {
            VLog.e(tag, e);
            this.curStatus = PLAYER_STATUS.PLAYER_ERR;
            playerStatus = PLAYER_STATUS.PLAYER_ERR;
            releasePlayer(true);
            VPlayerConfig.isSupportNativePlay = 0;
            EventHandler.getInstance().callback(4097, null);
            return -1;
        }
        return 0;
    }

    /**
     * The two-argument form always reports cache values.
     */
    @Override
    public synchronized int setMediaPath(String path, int enctyType) {
        return setMediaPath(path, enctyType, true);
    }

    /**
     * Posts event 259 with key cache_value. Values used are 0, 5 and 10 during setup, 100 once
     * buffering is enough, and the raw percent when pausing for low buffer.
     */
    private void sendCacheValue(int value) {
        Bundle cacheValue = new Bundle();
        cacheValue.putInt("cache_value", value);
        EventHandler.getInstance().callback(259, cacheValue);
    }

    /**
     * With a user listener, the player is stopped before the user is told; without one, the player
     * is released, native play is marked unsupported for later local paths and event 4097 is
     * posted.
     */
    MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            VLog.e(tag, "player err:" + what + ",extra:" + extra);
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            playerStatus = PLAYER_STATUS.PLAYER_ERR;
            if (null != userErrorListener) {
                // When a player exists, stop ends in releasePlayer, so the ERR statuses just set
                // are already IDLE when the user listener runs.
                stop();
                userErrorListener.onError(mp, what, extra);
            } else {
                releasePlayer(true);
                VLog.e(tag, "player err:" + what + ",extra:" + extra);
                VPlayerConfig.isSupportNativePlay = 0;
                EventHandler.getInstance().callback(4097, null);
            }
            return false;
        }
    };

    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // A zero dimension keeps the previous width and height (zeros after a release), yet
            // the size is still marked known below, so playback may start.
            if (0 == width || 0 == height) {
                Log.e(tag, "player invalid video width(" + width + ") or height(" + height + ")");
            } else {
                Log.v(tag, "player vvideo width(" + width + ") or height(" + height + ")");
                mVideoWidth = width;
                mVideoHeight = height;
                mVideoVisibleWidth = width;
                mVideoVisibleHeight = height;
            }
            isVideoSizeKnown = true;
            updateZoomMode();
            // Example: prepare finishes first with size unknown, so onPrepared skips start; then a
            // 1280x720 size arrives, all three conditions hold, start runs and event 260 is
            // posted. Clearing the ready flag afterwards keeps a later size change from calling
            // start again.
            if (isVideoReadyToBePlayed && isVideoSizeKnown && playerStatus == PLAYER_STATUS.PLAYER_PLAYING) {
                mediaPlayer.start();
                VLog.v(tag, "player start...");
                curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                EventHandler.getInstance().callback(260, null);
                isVideoReadyToBePlayed = false;
            }
        }
    };

    /**
     * Order matters: a pending seek is issued first, then videoSizeCallback learns whether the
     * size is known, then start runs if size is known and play was requested. Unlike the size
     * path, it leaves isVideoReadyToBePlayed true after starting.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            VLog.v(tag, "player onPrepared:");
            isVideoReadyToBePlayed = true;
            curStatus = PLAYER_STATUS.PLAYER_PREPARED;
            if (0 != seekTo) {
                VLog.v(tag, "seek to:" + seekTo);
                mediaPlayer.seekTo(seekTo);
                seekTo = 0;
            }
            VLog.v(tag, "onPrepared && isVideoSizeKnown = " + isVideoSizeKnown);
            if (videoSizeCallback != null) {
                videoSizeCallback.callBack(isVideoSizeKnown);
            }
            if (isVideoReadyToBePlayed && isVideoSizeKnown && playerStatus == PLAYER_STATUS.PLAYER_PLAYING) {
                VLog.v(tag, "player start...");
                mediaPlayer.start();
                curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                EventHandler.getInstance().callback(260, null);
            }
        }
    };

    /**
     * Acts only after both prepare and size are known, and leaves curStatus and playerStatus
     * untouched, so isPause stays false during these pauses. Example: percent 1 while playing
     * posts cache value 1 and pauses; a later update at 3 posts 100 and starts again, as
     * playerStatus is still PLAYING.
     */
    MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (isVideoReadyToBePlayed && isVideoSizeKnown) {
                if (percent >= 2) {// 更新缓冲
                    sendCacheValue(100);
                    if (null != mp && !mp.isPlaying() && playerStatus == PLAYER_STATUS.PLAYER_PLAYING) {
                        mp.start();
                    }
                } else {
                    if (null != mp && mp.isPlaying()) {
                        sendCacheValue(percent);
                        mp.pause();
                    }
                }
            }
            VLog.v(tag, "player --onBufferingUpdate--" + percent + " mIsVideoReadyToBePlayed=" + isVideoReadyToBePlayed);
        }
    };
    /**
     * Clearing isVideoSizeKnown means a play call after completion does not start, even though
     * canPlay accepts PLAYER_END. With a user listener, stop releases the player before the
     * callback; without one, only event 265 is posted.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            curStatus = PLAYER_STATUS.PLAYER_END;
            playerStatus = PLAYER_STATUS.PLAYER_END;
            VLog.v(tag, "player --onCompletioned--");
            isVideoSizeKnown = false;
            isVideoReadyToBePlayed = false;
            if (null != userCompleteListener) {
                stop();
                userCompleteListener.onCompletion(mp);
            } else {
                EventHandler.getInstance().callback(265, null);
            }
        }
    };
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            VLog.i(tag, "onInfo:what:" + what + ",extra:" + extra);
            // Only buffering end changes anything, by posting cache value 100; start is just
            // logged.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                VLog.i(tag, "media buffering start.......");
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                sendCacheValue(100);
                VLog.i(tag, "media buffering end.......");
            }
            return false;
        }
    };

    /**
     * Duration in ms when canQueryTime allows it, else 0. A reported duration of exactly 0 comes
     * back as 9000; MediaPlayer's -1 for an unknown duration passes through unchanged.
     */
    @Override
    public long getTotalTime() {
        int totalTime = 0;
        if (canQueryTime()) {
            totalTime = mediaPlayer.getDuration();
            if (totalTime == 0)
                totalTime = 9000;
            return totalTime;
        } else {
            return 0;
        }
    }

    @Override
    public long getCurTime() {
        if (canQueryTime()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Seeks at once in STOP, END, PAUSE, PREPARED or PLAYING with a live player. Otherwise the
     * position waits for the next onPrepared; after stop the player is null, so it applies to
     * whatever media is set next.
     */
    @Override
    public void seekTo(long timeMs) {
        if (canSeek()) {
            VLog.v(tag, "seekTo:" + timeMs);
            mediaPlayer.seekTo((int) timeMs);
        } else {
            seekTo = (int) timeMs;
            VLog.v(tag, "current is not allowed seek:" + curStatus);
        }
    }

    @Override
    public synchronized void play() {
        // Recorded first so that, if start is not possible yet, onPrepared or the size callback
        // can start later.
        playerStatus = PLAYER_STATUS.PLAYER_PLAYING;
        // Also needs a known size; canPlay already requires a prepared player. Otherwise only the
        // requested status changes and start comes from the prepare and size callbacks.
        if (canPlay() && isVideoSizeKnown) {
            mediaPlayer.start();
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            EventHandler.getInstance().callback(260, null);
        } else {
            VLog.v(tag, "current is not allowed start:" + curStatus);
        }
    }

    @Override
    public synchronized void pause() {
        // The request is recorded even when nothing plays, which keeps a prepare in progress from
        // auto-starting; event 261 is posted only when a playing player was actually paused.
        playerStatus = PLAYER_STATUS.PLAYER_PAUSE;
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            curStatus = PLAYER_STATUS.PLAYER_PAUSE;
            EventHandler.getInstance().callback(261, null);
        }
    }

    @Override
    public synchronized void stop() {
        VLog.v(tag, "stop,cur status:" + curStatus);
        curStatus = PLAYER_STATUS.PLAYER_STOP;
        playerStatus = PLAYER_STATUS.PLAYER_STOP;
        if (mediaPlayer != null) {
            releasePlayer(true);
        }
    }

    @Override
    public void destory() {
        VLog.v(tag, "destory");
        if (mediaPlayer != null) {
            releasePlayer(true);
        }
    }

    @Override
    public void restart(Context context) {
        VLog.v(tag, "restart");
        if (mediaPlayer != null) {
            releasePlayer(true);
        }
    }

    @Override
    public synchronized void refresh(String path, int type) {
        VLog.v(tag, "refresh");
        if (mediaPlayer != null) {
            releasePlayer(true);
        }
        try {
            setMediaPath(path, type);
        } catch (UnsupportPlayerException e) {
            VLog.e(tag, e);
        }
    }

    public void resetSurface() {
    }

    @Override
    public boolean isPlaying() {
        // Has a side effect: a player that is really playing forces curStatus to PLAYING.
        boolean isPlaying = null != mediaPlayer && mediaPlayer.isPlaying();
        if (isPlaying) {
            VLog.v(tag, "null != nativePlayer?:" + (mediaPlayer == null ? false : true) + "|nativePlayer.isPlaying()" + (mediaPlayer != null ? mediaPlayer.isPlaying() : "xxxx"));
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
        }

        return isPlaying;
    }

    /**
     * Reads curStatus only, so pauses made by the buffering listener are not reported.
     */
    @Override
    public boolean isPause() {
        return curStatus == PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public boolean snapshot(String path) {
        VLog.d(tag, "Snapshot:" + path + ",surfaceview:" + mSurfaceView);
        boolean result = false;
        // A bitmap the size of the video is copied from the SurfaceView's surface, which draw()
        // does not paint, and saved. With no known size or surface, nothing is written and false
        // is returned. The copy is answered on a thread of its own, so that this may wait for it.
        if (mSurfaceView != null && getVideoWidth() > 0 && getVideoHeight() > 0 && Build.VERSION.SDK_INT >= 24
                && mSurfaceView.getHolder().getSurface().isValid()) {
            Bitmap bitmap = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
            final int[] copyResult = {PixelCopy.ERROR_UNKNOWN};
            final CountDownLatch copied = new CountDownLatch(1);
            HandlerThread copyThread = new HandlerThread(tag);
            copyThread.start();
            PixelCopy.request(mSurfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyRes) {
                    copyResult[0] = copyRes;
                    copied.countDown();
                }
            }, new Handler(copyThread.getLooper()));
            try {
                // Waits with no timeout; if interrupted, copyResult stays ERROR_UNKNOWN unless the
                // callback already ran, and nothing is saved.
                copied.await();
            } catch (InterruptedException e) {
                VLog.e(tag, e);
            }
            // The thread is created per snapshot and quit after each one.
            copyThread.quit();
            if (copyResult[0] == PixelCopy.SUCCESS) {
                VLog.d(tag, "Snapshot return");
                result = VPlayerUtil.saveBitmapToFile(bitmap, path);
            }

        }
        return result;
    }

    /**
     * canSeek and canQueryTime accept the same five statuses; IDLE, PREPARING and ERR are refused.
     */
    private boolean canSeek() {
        if (null == mediaPlayer)
            return false;

        if (curStatus == PLAYER_STATUS.PLAYER_STOP || curStatus == PLAYER_STATUS.PLAYER_END
                || curStatus == PLAYER_STATUS.PLAYER_PAUSE
                || curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PLAYING) {
            return true;
        }
        return false;
    }

    private boolean canQueryTime() {
        if (null == mediaPlayer)
            return false;

        if (curStatus == PLAYER_STATUS.PLAYER_END || curStatus == PLAYER_STATUS.PLAYER_STOP
                || curStatus == PLAYER_STATUS.PLAYER_PAUSE
                || curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PLAYING) {
            return true;
        }
        return false;
    }

    /**
     * Narrower than canSeek: PLAYING and PREPARING are refused, so play in those states only
     * records the request.
     */
    private boolean canPlay() {
        if (null == mediaPlayer)
            return false;

        if (curStatus == PLAYER_STATUS.PLAYER_END || curStatus == PLAYER_STATUS.PLAYER_PAUSE
                || curStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            return true;
        }
        return false;
    }

    /**
     * Reports not ready while the holder is still creating or the surface is invalid. Success also
     * sets isSurfaceCreated, which only surfaceDestroyed clears.
     */
    private boolean isSurfaceReady() {
        if (null == mSurfaceView || null == mSurfaceView.getHolder()) {
            return false;
        }
        if (mSurfaceView.getHolder().isCreating()) {
            return false;
        }
        if (!mSurfaceView.getHolder().getSurface().isValid()) {
            return false;
        }
        isSurfaceCreated = true;
        return true;
    }

    @SuppressLint("NewApi")
    private synchronized void releasePlayer(boolean clearListener) {
        VLog.v(tag, "release:" + clearListener);
        if (surfaceHolder != null) {
            // After this removal, surfaceCreated no longer reaches this object until init or
            // createPlayer registers the callback again.
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        if (null != mediaPlayer) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                VLog.e(tag, e);
            }
            mediaPlayer = null;
        }
        this.curStatus = PLAYER_STATUS.PLAYER_IDLE;
        if (clearListener) {
            playerStatus = PLAYER_STATUS.PLAYER_IDLE;
        }

        isVideoSizeKnown = false;
        isVideoReadyToBePlayed = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    protected final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VLog.v(tag, "--surfaceChanged--:width-" + width + ",height-" + height + ",format:" + format);
        }

        // Attaches a newly created surface to a live player; with no player, createPlayer picks
        // the surface up through isSurfaceReady.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            VLog.v(tag, "--surfaceCreated--,is hold valid:" + holder.getSurface().isValid());
            isSurfaceCreated = true;
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            VLog.v(tag, "--surfaceDestroyed--");
            isSurfaceCreated = false;
            releasePlayer(true);
        }
    };
}
