/*
 * Wraps an IjkMediaPlayer behind the AbsMediaPlayerLib interface, drives it through a
 * PLAYER_STATUS state machine and reports progress as numbered EventHandler callbacks.
 * setMediaPath checks the path and hands preparation to a VRunnable, where doPrepare creates or
 * resets the native player, sets options and calls prepareAsync. The prepared, video-size,
 * buffering, info, seek and completion listeners then move the status on and start or pause
 * playback. Playback starts only once both the prepare and a video size have arrived, and a pause
 * requested earlier through isPauseInitiative is honoured at that point. When start-with-buffer is
 * on, isBufferEnough decides from the buffered percentage whether playback may run. Stop, surface
 * loss, errors and an end found by the buffer check lead to release, which drops the native player
 * so the next play or setMediaPath builds a new one.
 */
package com.bririrex.app.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer;
import beltetix.tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.videolan.libvlc.EventHandler;

/**
 * 视频播放器
 */

public class IjkMediaPlayerLib extends AbsMediaPlayerLib implements PlayerSpecialOprateInterface {

    private static final String TAG = "IjkMediaPlayerLib";

    protected SurfaceHolder surfaceHolder;
    protected boolean isVideoSizeKnown = false;// 视频宽高获取到标识
    public boolean isStartPlayWithBuffer = false;// 加载视频时是否需要缓冲一段之后再开始播放
    /** 缓存的时间长度. */
    private int cacheTime = 0;
    /**
     * The native player. It is null before the first prepare and after every release, which is why
     * most methods check it first.
     */
    private IjkMediaPlayer ijkPlayer;
    /**
     * Set by isBufferEnough once playback has caught up with the buffered point. It is kept across
     * updates, so the check holds playback back until enough has been buffered ahead again.
     */
    private boolean isPositionLagging = false;
    /**
     * lastTempPosition and sameTempPositionCount count how many buffering updates in a row
     * reported the same buffered position. resetCacheCheck zeroes both on a new path, a seek, a
     * playback end and a release.
     */
    private long lastTempPosition = 0;
    private int sameTempPositionCount = 0;
    /**
     * Records a pause request. onPrepared and the video size listener pause instead of starting
     * when it is set, then clear it, and the buffering listener won't restart playback while it
     * holds.
     */
    private boolean isPauseInitiative;
    public String videoPath = "";
    public boolean isSurfaceCreated = false;
    /**
     * Pending seek target in milliseconds, or -1 for none. It is kept when seeking isn't yet
     * allowed and is applied in onPrepared.
     */
    public long seekTo = -1;
    private VCallBack videoSizeCallback;
    private boolean mute;
    private boolean looping;
    /**
     * When positive, doPrepare passes it as max_cached_duration, with infbuf off and
     * packet-buffering on.
     */
    private int bufferDuration;
    /**
     * Wall-clock time of the last start. The video size listener uses it to retry a start that
     * hasn't taken effect after maxWaitMillis.
     */
    private long lastStartTime;
    private static long maxWaitMillis = 100;

    /**
     * When set, completion and errors are handed to these listeners instead of posting events 265
     * and 4097.
     */
    private IMediaPlayer.OnCompletionListener onCompleteListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    /** The camera's recorded files and address, given on a switch to playback. */
    public List<DevFileInfo> devVideoFiles;
    public String curDevIp;

    public IjkMediaPlayerLib(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    @Override
    public int getPercent2Start() {
        // Returns the value as stored, in milliseconds, so it is the argument of setPercent2Start
        // times 1000.
        return this.cacheTime;
    }

    @Override
    public void setPercent2Start(int percent) {
        // Stored in milliseconds: a value of 3 gives a cacheTime of 3000, which isBufferEnough
        // then requires to be buffered ahead of the position. A positive value also turns on
        // start-with-buffer.
        this.cacheTime = percent * 1000;
        if (percent > 0) {
            this.isStartPlayWithBuffer = true;
        }
    }

    public void setVideoSizeCallback(VCallBack videoSizeCallback) {
        this.videoSizeCallback = videoSizeCallback;
    }

    @Override
    public void init() {
        // Flags are reset even when no player exists yet, so a later prepare starts from a clean
        // state.
        this.curStatus = PLAYER_STATUS.PLAYER_IDLE;
        isVideoSizeKnown = false;
        isPauseInitiative = false;

        if (ijkPlayer == null) {
            return;
        }
        // Registers for surface events so the display can be attached later if the surface isn't
        // ready yet. When it is ready, the display is set at once.
        mSurfaceView.getHolder().addCallback(surfaceCallback);
        if (checkSurfaceReady()) {
            VLog.v(TAG, "set display when init.");
            surfaceHolder = mSurfaceView.getHolder();
            ijkPlayer.setDisplay(surfaceHolder);
        }
        ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    private void initPlayer() {
        VLog.v(TAG, "init media player.");
        // Runs only when no player exists. init() is called after creation so the surface and
        // audio setup reach the new instance, and then all listeners are attached.
        ijkPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        ijkPlayer.reset();
        init();
        ijkPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
        ijkPlayer.setOnErrorListener(errorListener);
        ijkPlayer.setOnPreparedListener(preparedListener);
        ijkPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        ijkPlayer.setOnCompletionListener(completionListener);
        ijkPlayer.setOnInfoListener(infoListener);
        ijkPlayer.setOnSeekCompleteListener(seekCompleteListener);
    }

    /**
     * 设置是否使用硬解码
     *
     * @param hwDecode
     */
    @Override
    public void setHwDecodeMode(boolean hwDecode) {
        super.setHwDecodeMode(hwDecode);
    }

    @Override
    public synchronized int setMediaPath(String videoPath, int playType, boolean checkNet) {
        VLog.v(TAG, "setMediaPath:" + videoPath);
        // Stall counters restart for each call, even for a path that is rejected below.
        resetCacheCheck();
        // Rejects null, empty and two fixed literal URLs with -1 before any player work. A valid
        // path always returns 0, because preparation continues on another task and its failures
        // are reported through events.
        if (videoPath == null || TextUtils.isEmpty(videoPath) || "http:///193.168.0.1".equalsIgnoreCase(videoPath) || "http://193.168.0.1/193.168.0.1".equalsIgnoreCase(videoPath)) {
            VLog.i(TAG, "setMediaPath is invalid:" + videoPath);
            return -1;
        }
        // With checkNet, progress is posted as event 259 at 0 here, then at 5 and 10 from
        // doPrepare.
        if (checkNet) {
            notifyBufferPercent(0, 0);
        }
        startPlayback(videoPath, checkNet);
        return 0;
    }

    private void startPlayback(final String videoPath, final boolean checkNet) {
        // Preparation runs in a VRunnable started here, so setMediaPath returns before the native
        // player is touched.
        new VRunnable("do playing") {
            @Override
            public void vrun() {
                try {
                    // A reset is needed when the path differs from the stored one, or when it
                    // matches but the player's own data source differs. With no player, reset
                    // stays false, but doPrepare builds a new player anyway.
                    boolean reset = !videoPath.equals(IjkMediaPlayerLib.this.videoPath);
                    if (!reset && ijkPlayer != null) {
                        reset = !videoPath.equals(ijkPlayer.getDataSource());
                    }
                    doPrepare(videoPath, checkNet, reset);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }.start();
    }

    /**
     * Synchronized on this object, like setMediaPath, play, pause, stop and release, so a
     * preparation can't interleave with them.
     */
    private synchronized void doPrepare(String videoPath, boolean checkNet, boolean reset) {
        try {
            // isInited is true for a new or freshly reset player, and it forces setDataSource
            // below because such a player has no source.
            boolean isInited = false;
            if (ijkPlayer == null) {
                initPlayer();
                isInited = true;
            } else {
                if (reset) {
                    ijkPlayer.reset();
                    isInited = true;
                }
                // Re-runs init on an existing player to clear the flags and reattach the display
                // and audio stream.
                init();
            }

            if (checkNet) {
                notifyBufferPercent(5, 0);
            }
            try {
                // Options are set before every prepare. The hardware decoding options are added
                // only when isHwDecode is on.
                if (isHwDecode) {
                    ijkPlayer.setOption(4, "mediacodec-hevc", 1);
                    ijkPlayer.setOption(4, "mediacodec", 1);
                }
                ijkPlayer.setOption(1, "dns_cache_clear", 1);
                ijkPlayer.setOption(4, "reconnect", 5);
                ijkPlayer.setOption(4, "framedrop", 10);
                if (bufferDuration > 0) {
                    ijkPlayer.setOption(4, "max_cached_duration", bufferDuration);
                    ijkPlayer.setOption(4, "infbuf", 0);
                    ijkPlayer.setOption(4, "packet-buffering", 1);
                }
                // The stored mute flag is applied again on each prepare, because setMute only acts
                // on a player that already exists.
                if (mute) {
                    ijkPlayer.setVolume(0f, 0f);
                } else {
                    ijkPlayer.setVolume(100f, 100f);
                }
                // The data source is set only when needed. For the same path on a player that
                // wasn't reset, prepareAsync runs again on the existing source.
                if (isInited || !videoPath.equals(this.videoPath) || !this.videoPath.equals(ijkPlayer.getDataSource())) {
                    VLog.v(TAG, "ijkPlayer.setDataSource");
                    this.videoPath = videoPath;
                    ijkPlayer.setDataSource(videoPath);
                    // Status moves to INITED and event 276 is posted only when a data source was
                    // set.
                    this.curStatus = PLAYER_STATUS.PLAYER_INITED;
                    EventHandler.getInstance().callback(276, null);
                }
                ijkPlayer.prepareAsync();
                this.curStatus = PLAYER_STATUS.PLAYER_PREPARING;
            } catch (IllegalStateException e) {
                VLog.i(TAG, "reset when IllegalStateException");
                // Recovery from a state error resets the player and retries once with the stored
                // path. A second failure marks the status ERR, releases the player, sets
                // isSupportIJKPlay to 0 and posts event 4097.
                try {
                    ijkPlayer.reset();
                    ijkPlayer.setDataSource(this.videoPath);
                    this.curStatus = PLAYER_STATUS.PLAYER_INITED;
                    ijkPlayer.prepareAsync();
                    this.curStatus = PLAYER_STATUS.PLAYER_PREPARING;
                } catch (IllegalStateException e2) {
                    VLog.i(TAG, "reset when IllegalStateException2");
                    this.curStatus = PLAYER_STATUS.PLAYER_ERR;
                    release(true);
                    VPlayerConfig.isSupportIJKPlay = 0;
                    EventHandler.getInstance().callback(4097, null);
                }
            }
            VLog.v(TAG, "PLAYER_PREPARING,next  to start.");
            if (checkNet) {
                notifyBufferPercent(10, 0);
            }
        } catch (Exception e) {
            // Any other failure takes the same route as a failed retry.
            VLog.e(TAG, "doPrepare Exception:" + e);
            this.curStatus = PLAYER_STATUS.PLAYER_ERR;
            release(true);
            VPlayerConfig.isSupportIJKPlay = 0;
            EventHandler.getInstance().callback(4097, null);
        }
    }

    @Override
    public void setDevVideoFiles(List<DevFileInfo> files) {
        devVideoFiles = files;
    }

    @Override
    public void setCurDevIp(String ip) {
        curDevIp = ip;
    }

    @Override
    public synchronized int setMediaPath(String videoPath, int playType) {
        // Delegates with checkNet true, so progress events are always posted on this path.
        return setMediaPath(videoPath, playType, true);
    }

    private void notifyBufferPercent(int bufferCache, int bufferPercent) {
        // Event 259 carries cache_value and percent. Callers pass -1 as percent where only a stage
        // is reported.
        Bundle data = new Bundle();
        data.putInt("cache_value", bufferCache);
        data.putInt("percent", bufferPercent);
        EventHandler.getInstance().callback(259, data);
    }

    public IjkMediaPlayer getIjkPlayer() {
        return ijkPlayer;
    }


    @Override
    public long getTotalTime() {
        // Returns 0 until the status allows the native player to be asked.
        if (isCanGetDuration()) {
            return ijkPlayer.getDuration();
        }
        VLog.v(TAG, "can't get Duration curStatus:" + curStatus);
        return 0;
    }

    @Override
    public long getCurTime() {
        if (isCanGetPosition()) {
            return ijkPlayer.getCurrentPosition();
        }
        VLog.v(TAG, "can't get Position curStatus:" + curStatus);
        return 0;
    }

    @Override
    public void seekTo(long time) {
        // Negative targets are ignored. When seeking isn't allowed yet, the target is kept in
        // seekTo for onPrepared.
        if (time < 0) {
            VLog.v(TAG, "seek value invalid :" + time);
            return;
        }
        resetCacheCheck();
        if (isCanSeek()) {
            VLog.v(TAG, "set seekTo:" + time);
            // A target at or past the end restarts from the beginning: with a duration of 60000, a
            // seek to 60000 becomes a seek to 0.
            if (time >= ijkPlayer.getDuration()) {
                VLog.i(TAG, "real to set seekTo 0");
                time = 0;
            }
            // In playback mode the target is also kept, which lets the buffering-end handler
            // resume after a seek made once playback had ended.
            if (this.isPlayBack) {
                seekTo = time;
            }
            ijkPlayer.seekTo(time);
        } else {
            seekTo = time;
            VLog.v(TAG, "current is not allowed seekTo:" + seekTo + " " + curStatus);
        }
    }

    @Override
    public void seekToPause(String url, int playType, long time) {
        VLog.v(TAG, "seekToPause:url=" + url + ",playType=" + playType + ",seekTime=" + time);
        // Stores or applies the target first. If seeking isn't allowed, it prepares url directly
        // on this thread without a reset, and pause() then leaves a request that onPrepared
        // honours.
        seekTo(time);
        if (!isCanSeek()) {
            doPrepare(url, false, false);
        }
        pause();
    }

    @Override
    public synchronized void play() {
        VLog.v(TAG, "play");
        // A play call cancels any earlier pause request.
        isPauseInitiative = false;
        if (videoPath == null || TextUtils.isEmpty(videoPath)) {
            VLog.v(TAG, "videoPath is invalid when play");
            return;
        }
        // With no player, or with a status that can't start (idle, preparing, ended), the stored
        // path is prepared again on another task, and playback starts from the prepared listener.
        if (ijkPlayer == null) {
            VLog.v(TAG, "ijkPlayer == null when play");
            startPlayback(videoPath, false);
            return;
        }
        if (isCanStart()) {
            VLog.v(TAG, "play start");
            // force skips the start-with-buffer hold in doStart.
            doStart(true);
            this.curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            lastStartTime = System.currentTimeMillis();
            EventHandler.getInstance().callback(260, null);
        } else {
            startPlayback(videoPath, false);
        }
    }

    @Override
    public synchronized void pause() {
        // The request is recorded even when pausing isn't possible yet, so playback pauses as soon
        // as preparation completes.
        isPauseInitiative = true;
        if (isCanPause()) {
            VLog.v(TAG, "pause");
            ijkPlayer.pause();
            this.curStatus = PLAYER_STATUS.PLAYER_PAUSE;
            EventHandler.getInstance().callback(261, null);
        }
    }

    @Override
    public synchronized void stop() {
        VLog.v(TAG, "stop,cur status:" + curStatus);
        // release() at the end overwrites this STOP status with PLAYER_END.
        this.curStatus = PLAYER_STATUS.PLAYER_STOP;
        isVideoSizeKnown = false;
        isPauseInitiative = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        if (ijkPlayer != null) {
            ijkPlayer.stop();
        }
        if (null != surfaceHolder) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        release(true);
    }

    @Override
    public void destory() {
        VLog.v(TAG, "destory");
        release(true);
    }

    @Override
    public void restart(Context ctx) {
        VLog.v(TAG, "restart");
        // Only releases the player; no new playback is started here.
        if (ijkPlayer != null) {
            release(true);
        }
        this.isPauseInitiative = false;
    }

    @Override
    public synchronized void refresh(String url, int playType) {
        VLog.v(TAG, "refresh");
        isPauseInitiative = false;
        // The player is released first, so setMediaPath builds a new native player for url.
        release(true);
        try {
            setMediaPath(url, playType);
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public boolean isPlaying() {
        // Has a side effect: a native player found playing moves the status to PLAYING, whatever
        // it was before.
        if (ijkPlayer != null && ijkPlayer.isPlaying()) {
            this.curStatus = PLAYER_STATUS.PLAYER_PLAYING;
        }
        return !(curStatus != PLAYER_STATUS.PLAYER_PLAYING);
    }

    @Override
    public boolean isPause() {
        return !(curStatus != PLAYER_STATUS.PLAYER_PAUSE);
    }

    @Override
    public boolean snapshot(String filePath) throws IOException {
        VLog.d(TAG, "Snapshot:" + filePath + ",surfaceview:" + mSurfaceView + ",VideoWidth:" + getVideoWidth() + ",VideoHeight:" + getVideoHeight());
        // Needs a known non-zero video size, because the frame-copy path sizes its bitmap from it.
        if (null == mSurfaceView || getVideoWidth() <= 0 || getVideoHeight() <= 0) {
            return false;
        }
        Bitmap screenshot = null;
        // Whichever source is chosen, a null result falls back to a retriever frame about one
        // second ahead of the position.
        if (getDecodeRType() == 2) {//硬解码
            screenshot = getBitmapByHard();
        } else {//软解码
            screenshot = getBitmapBySorf();
        }
        if (null == screenshot) {
            screenshot = getBitmapByRetriever();
        }

        if (null == screenshot) {
            VLog.v(TAG, "Snapshot get Bitmap faild!");
            return false;
        }
        VLog.d(TAG, "Snapshot return");
        return VPlayerUtil.saveBitmapToFile(screenshot, filePath);
    }

    public Bitmap getBitmapBySorf() {
        // The bitmap is ARGB_8888 at the known video size and is filled by the native player. A
        // false result or an exception yields null so snapshot can fall back.
        Bitmap screenshot = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
        if (null == screenshot) {
            VLog.v(TAG, "Snapshot getBitmapBySorf createBitmap faild!");
            return null;
        }
        try {
            if (!ijkPlayer.getCurrentFrame(screenshot)) {
                VLog.v(TAG, "Snapshot getBitmapBySorf getCurrentFrame faild!");
                return null;
            }
        } catch (Exception e) {
            VLog.v(TAG, "Snapshot getBitmapBySorf getCurrentFrame Exception!");
            return null;
        }
        VLog.v(TAG, "Snapshot getBitmapBySorf ");
        return screenshot;
    }

    public Bitmap getBitmapByHard() throws IOException {
        // Below API level 10 it returns null at once. From level 14 the overload with a header map
        // is used.
        if (Build.VERSION.SDK_INT < 10) {
            return null;
        }
        Bitmap b = null;
        MediaMetadataRetriever retrieverl = new MediaMetadataRetriever();

        try {
            if (Build.VERSION.SDK_INT >= 14) {
                retrieverl.setDataSource(videoPath.replace("file://", ""), new HashMap<String, String>());
            } else {
                retrieverl.setDataSource(videoPath.replace("file://", ""));
            }
            // 取得目标时间的缩略图
            Long current = ijkPlayer.getCurrentPosition() * 1000;
            VLog.v(TAG, "Snapshot getBitmapByHard " + current + " " + videoPath);
            // getFrameAtTime takes microseconds, so the millisecond position is scaled up: 2500 ms
            // becomes 2500000.
            b = retrieverl.getFrameAtTime(current);
        } catch (IllegalArgumentException ex) {
            VLog.v(TAG, ex.toString());
        } catch (Throwable ex) {
            VLog.v(TAG, ex.toString());
        } finally {
            try {
                // Release errors are only logged, so they don't replace a frame already obtained.
                retrieverl.release();
            } catch (RuntimeException ex) {
                VLog.v(TAG, ex.toString());
            }
        }
        return b;
    }

    public Bitmap getBitmapByRetriever() throws IOException {
        Bitmap b = null;
        MediaMetadataRetriever retrieverl = null;
        try {
            retrieverl = new MediaMetadataRetriever();
            retrieverl.setDataSource(videoPath.replace("file://", ""));
            // 取得目标时间的缩略图
            long timeUs = getCurTime() + 1000;
            // Aims one second past the position, capped at the duration: at 59500 of 60000 ms the
            // target is 60000 ms, passed as 60000000 µs. When neither value is available, both
            // read 0, so the target becomes 0.
            timeUs = timeUs > getTotalTime() ? getTotalTime() : timeUs;
            b = retrieverl.getFrameAtTime(timeUs * 1000);
            VLog.v(TAG, "Snapshot getBitmapByRetriever " + (null != b));
        } catch (Throwable e) {
            VLog.e(TAG, "Snapshot getBitmapByRetriever ", e);
        } finally {
            if (null != retrieverl) {
                retrieverl.release();
            }
        }
        return b;
    }

    /**
     * 是否能seekTo
     *
     * @return
     */
    public boolean isCanSeek() {
        // Seeking is allowed once prepared, while playing or paused, and after playback end, but
        // not while idle, initialised or preparing.
        return ijkPlayer != null
                && (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PLAYING
                || curStatus == PLAYER_STATUS.PLAYER_PAUSE || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * 是否能获取视频时长
     *
     * @return
     */
    public boolean isCanGetDuration() {
        return ijkPlayer != null
                && (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PLAYING
                || curStatus == PLAYER_STATUS.PLAYER_PAUSE || curStatus == PLAYER_STATUS.PLAYER_STOP
                || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * 是否能获取播放进度
     *
     * @return
     */
    public boolean isCanGetPosition() {
        return ijkPlayer != null
                && (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PLAYING
                || curStatus == PLAYER_STATUS.PLAYER_PAUSE || curStatus == PLAYER_STATUS.PLAYER_STOP
                || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * 是否可以开始
     *
     * @return
     */
    public boolean isCanStart() {
        // PLAYING counts as startable, so a repeated play call restarts through doStart rather
        // than preparing again.
        return ijkPlayer != null
                && (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PAUSE
                || curStatus == PLAYER_STATUS.PLAYER_PLAYING || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * 是否可以暂停
     *
     * @return
     */
    public boolean isCanPause() {
        return ijkPlayer != null && curStatus == PLAYER_STATUS.PLAYER_PLAYING;
    }


    /**
     * 是否可以设置循环播放
     *
     * @return
     */
    public boolean isCanSetLoop() {
        // Every status except IDLE, END and ERR.
        return ijkPlayer != null
                && !(curStatus == PLAYER_STATUS.PLAYER_IDLE || curStatus == PLAYER_STATUS.PLAYER_END || curStatus == PLAYER_STATUS.PLAYER_ERR);
    }

    /**
     * Decides from the buffered percentage whether playback may run: on true the buffering
     * listener may start it, on false it may pause it. A cacheTime of 0 or a missing player always
     * allows playback, and a duration of 0 never does.
     */
    private boolean isBufferEnough(int curPercent) {
        long currentPosition;
        if (cacheTime <= 0 || ijkPlayer == null) {
            return true;
        } else if (ijkPlayer.getDuration() == 0) {
            return false;// 还在获取视频时长
        }
        long duration = ijkPlayer.getDuration();
        // Clips shorter than one second are treated as finished, and clips shorter than three
        // seconds play without waiting.
        if (duration < 1000) {// 视频小于1s
            VLog.v(TAG,
                    "isCanPlay duration < 1000,duration:" + duration + " onCompletioned to next");
            onPlaybackEnd();
            return false;
        } else if (duration < 3000) {// 视频小于3s，可直接播放
            VLog.v(TAG, "isCanPlay duration < 3000,canPlay:" + duration);
            return true;
        }
        currentPosition = ijkPlayer.getCurrentPosition();
        long canPlay = currentPosition + cacheTime;
        final long allowMaxCacheTime = 30;// 允许缓冲进度不变的最大次数
        // Buffered position in ms from the percentage: 20 percent of 60000 gives 12000.
        long tempPosition = (curPercent * duration) / 100;
        if (lastTempPosition != tempPosition) {
            lastTempPosition = tempPosition;
            sameTempPositionCount = 0;
        } else {
            sameTempPositionCount++;
        }
        // After more than 30 identical updates at 90 percent or more, the buffer is treated as
        // stuck at the end and playback is ended.
        if (sameTempPositionCount > allowMaxCacheTime && curPercent >= 90) {// 已经缓冲到结尾了，没有缓冲出来？
            VLog.v(TAG, "isCanPlay curPercent:" + curPercent + " allowMaxCacheTime:" + sameTempPositionCount);
            onPlaybackEnd();
            return false;
        }

        VLog.v(TAG, "isCanPlay curPercent:" + curPercent + " currentPosition:" + currentPosition + " tempPosition:" + tempPosition + " duration:" + duration + " cacheTime:" + cacheTime);

        // When the buffer target nearly covers the whole clip, a smaller lead is enough: with a
        // duration of 6000 and a cacheTime of 5000, a buffered position of 3000 allows playback.
        if (duration <= cacheTime + 1000) {// 缓冲时长超过视频时长
            if (duration < 4000 && tempPosition >= 1500) {// 小于4s缓冲超过1.5s允许播放
                VLog.v(TAG, "isCanPlay tempPosition >= 1500,tempPosition:" + tempPosition);
                isPositionLagging = false;
                return true;
            } else if (tempPosition >= 3000) {// 缓冲超过3s允许播放
                VLog.v(TAG, "isCanPlay tempPosition >= 3000,tempPosition:" + tempPosition);
                isPositionLagging = false;
                return true;
            }
        }

        // With a cacheTime of 5000 and a duration of 60000, 5 percent buffered gives 3000, which
        // holds playback.
        if (tempPosition < cacheTime) {//如果缓冲的长度小于缓冲时长，不让播放
            isPositionLagging = false;
            return false;
        }

        // Example: a position of 12500 with 12000 buffered marks lagging. canPlay is then 17500,
        // and 12000 is below both 17500 and 58000, so playback is held until the buffered position
        // reaches 17500.
        if (currentPosition > cacheTime && currentPosition >= tempPosition) {//当前播放进度超过缓冲时长，且超过缓冲长度了，说明网速较慢，视频开始滞后了
            isPositionLagging = true;
        }

        if (isPositionLagging) {
            if (canPlay < duration) {//当前进度+缓冲时长，小于视频总长度
                if (tempPosition < currentPosition + cacheTime && tempPosition < duration - 2000) {//缓冲的长度 < 当前播放进度+缓冲时长，且进度离结束大于2000毫秒
                    return false;
                }
            } else {//当前进度+缓冲时长，大于视频总长度
                if (canPlay > duration && tempPosition < duration - 2000) {
                    return false;
                }
            }
            if (curPercent >= 97) {//更新进度超过97%，可以继续播放
                isPositionLagging = false;
                return true;
            }
        }
        isPositionLagging = false;
        return true;
    }

    private void onPlaybackEnd() {
        // Status is set to PLAYBACK_END before stop, which then replaces it with END through
        // release.
        resetCacheCheck();
        this.curStatus = PLAYER_STATUS.PLAYER_PLAYBACK_END;
        // stop() runs first and nulls ijkPlayer, so the listener is passed the player kept before.
        if (onCompleteListener != null) {
            IMediaPlayer mp = ijkPlayer;
            stop();
            onCompleteListener.onCompletion(mp);
        } else {
            stop();
            // Without a completion listener, event 265 carries the file name of the finished path
            // under url.
            Bundle bundle = new Bundle();
            String name = FileUtils.getFileName(videoPath);
            bundle.putString("url", name);
            VLog.v(TAG, "the url is end ,switch next,cur is:" + name);
            EventHandler.getInstance().callback(265, bundle);
        }
    }

    private void resetCacheCheck() {
        lastTempPosition = 0;
        sameTempPositionCount = 0;
    }

    private boolean checkSurfaceReady() {
        // A holder that is still being created isn't ready; the surfaceCreated callback attaches
        // the display at that point.
        if (mSurfaceView == null || mSurfaceView.getHolder() == null) {
            return false;
        }
        if (mSurfaceView.getHolder().isCreating()) {
            return false;
        }
        if (mSurfaceView.getHolder().getSurface().isValid()) {
            isSurfaceCreated = true;
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    private synchronized void release(boolean cleartargetstate) {
        VLog.v(TAG, "release:" + cleartargetstate);
        if (null != surfaceHolder) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        if (ijkPlayer != null) {
            try {
                // Profiling begun in initPlayer ends just before the player is released.
                // Exceptions are logged so the state below is still reset.
                IjkMediaPlayer.native_profileEnd();
                ijkPlayer.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
            ijkPlayer = null;
        }
        this.curStatus = PLAYER_STATUS.PLAYER_END;
        isVideoSizeKnown = false;
        isPauseInitiative = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        seekTo = -1;
        resetCacheCheck();
    }

    @Override
    public void setLooping(boolean isLooping) {
        // Applied now only when the player can take it. The flag is stored either way and applied
        // again in onPrepared.
        if (isCanSetLoop()) {
            ijkPlayer.setLooping(isLooping);
        }
        this.looping = isLooping;
    }

    public void setOnCompleteListener(IMediaPlayer.OnCompletionListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void setMute(final boolean isMute) {
        this.mute = isMute;
        if (null != ijkPlayer) {
            // The flag is also applied again on each prepare.
            if (mute) {
                ijkPlayer.setVolume(0f, 0f);
            } else {
                ijkPlayer.setVolume(100f, 100f);
            }
        }
    }

    @Override
    public int getDecodeRType() {
        if (ijkPlayer != null) {
            // Without a player this is 0, and snapshot chooses its frame source from this value.
            return ijkPlayer.getVideoDecoder();
        }
        return 0;
    }

    @Override
    public float getVideoOutputFramesPerSecond() {
        if (ijkPlayer != null) {
            return ijkPlayer.getVideoOutputFramesPerSecond();
        }
        return 0f;
    }

    @Override
    public float getVideoDecodeFramesPerSecond() {
        if (ijkPlayer != null) {
            return ijkPlayer.getVideoDecodeFramesPerSecond();
        }
        return 0f;
    }

    @Override
    public void setBufferDuration(int duration) {
        // Takes effect only at the next doPrepare.
        this.bufferDuration = duration;
    }

    private void doStart(boolean force) {
        if (ijkPlayer == null) {
            return;
        }
        if (isStartPlayWithBuffer && !force && videoPath.startsWith("http")) {
            if (cacheTime <= 0 && videoPath.startsWith("http://127.0.0.1")) {
                VLog.v(TAG, "playStart start");
                ijkPlayer.start();
            } else {
                if (ijkPlayer.getDuration() != 0 && ijkPlayer.getDuration() < 3) {
                    VLog.v(TAG, "playStart start");
                    ijkPlayer.start();
                } else {
                    VLog.v(TAG, "playStart pause");
                    ijkPlayer.pause();
                }
            }
        } else {
            VLog.v(TAG, "playStart start");
            ijkPlayer.start();
        }
    }

    /**
     * Marks ERR, then either stops and forwards to the registered listener, or releases, sets
     * isSupportIJKPlay to 0 and posts event 4097. It returns false in both cases.
     */
    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            VLog.e(TAG, "player err:" + what + ",extra:" + extra);
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            if (null != onErrorListener) {
                stop();
                onErrorListener.onError(mp, what, extra);
            } else {
                release(true);
                VLog.e(TAG, "player err:" + what + ",extra:" + extra);
                VPlayerConfig.isSupportIJKPlay = 0;
                EventHandler.getInstance().callback(4097, null);
            }
            return false;
        }
    };

    protected final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VLog.v(TAG, "--surfaceChanged--:width-" + width + ",height-" + height + ",format:" + format);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            VLog.v(TAG, "--surfaceCreated--,is hold valid:" + holder.getSurface().isValid());
            isSurfaceCreated = true;
            // The display is attached to any existing player. A player created later attaches it
            // through init once the surface is valid.
            surfaceHolder = holder;
            if (ijkPlayer != null) {
                VLog.v(TAG, "set display when surfaceCreated.");
                ijkPlayer.setDisplay(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            VLog.v(TAG, "--surfaceDestroyed--");
            isSurfaceCreated = false;
            // Losing the surface stops and releases the player.
            stop();
        }
    };

    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            VLog.v(TAG, "player onPrepared seekTo:" + seekTo);
            // A prepare can complete before the video size is known; in that case starting is left
            // to the video size listener.
            curStatus = PLAYER_STATUS.PLAYER_PREPARED;
            // Only targets above 0 are applied. The field is reset to -1 here and on release.
            if (seekTo > 0) {
                VLog.v(TAG, "play seekTo:" + seekTo);
                ijkPlayer.seekTo(seekTo);
                seekTo = -1;
            }

            // Applies the stored looping flag again, since setLooping may not have been able to
            // apply it earlier.
            ijkPlayer.setLooping(looping);

            VLog.v(TAG, "isCanStart:" + isCanStart() + ",isVideoSizeKnown:" + isVideoSizeKnown + ",isPauseInitiative:" + isPauseInitiative);

            if (videoSizeCallback != null) {
                // The callback receives whether the video size was already known when the prepare
                // completed.
                videoSizeCallback.callBack(isVideoSizeKnown);
            }

            if (isCanStart() && isVideoSizeKnown) {
                if (isPauseInitiative) {
                    VLog.v(TAG, "player pause...");
                    ijkPlayer.pause();
                    curStatus = PLAYER_STATUS.PLAYER_PAUSE;
                    isPauseInitiative = false;
                    EventHandler.getInstance().callback(261, null);
                } else {
                    VLog.v(TAG, "player start...");
                    // For http paths start is called first. doStart(false) may then pause again
                    // when start-with-buffer is on, leaving the buffering listener to start once
                    // enough is buffered.
                    if (videoPath.startsWith("http")) {
                        ijkPlayer.start();
                    }
                    doStart(false);
                    curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                    lastStartTime = System.currentTimeMillis();
                    EventHandler.getInstance().callback(260, null);
                }
            }

        }
    };

    IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Each update runs the buffer check, which can itself end playback through
            // onPlaybackEnd.
            boolean isOk = isBufferEnough(percent);
            if (isOk) {
                notifyBufferPercent(100, percent);
                // Starts only when start-with-buffer is on and no pause was requested.
                if (isStartPlayWithBuffer && !isPauseInitiative && null != mp && !mp.isPlaying()) {
                    VLog.v(TAG, "onBufferingUpdate play start");
                    mp.start();
                }
            } else {
                // The buffer check may already have released the player through onPlaybackEnd.
                if (null == ijkPlayer) {
                    return;
                }
                // Only a running player reports the percentage and is paused.
                if (null != mp && mp.isPlaying()) {
                    notifyBufferPercent(percent, percent);
                    if (isStartPlayWithBuffer) {
                        mp.pause();
                    }
                }
            }
            Log.v(TAG, "onBufferingUpdate--curPercent:" + percent + " isplay:" + mp.isPlaying() + " isCanPlay:" + isOk);
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // A zero width or height keeps the old size but still counts as known, so starting
            // isn't blocked.
            if (0 == width || 0 == height) {
                VLog.e(TAG, "player invalid video width(" + width + ") or height(" + height + ")");
            } else {
                VLog.v(TAG, "player vvideo width(" + width + ") or height(" + height + ")");
                mVideoWidth = width;
                mVideoHeight = height;
                mVideoVisibleWidth = width;
                mVideoVisibleHeight = height;
            }
            isVideoSizeKnown = true;
            updateZoomMode();
            VLog.v(TAG, "isCanStart:" + isCanStart() + ",isVideoSizeKnown:" + isVideoSizeKnown + ",isPauseInitiative" + isPauseInitiative);
            if (isCanStart()) {
                // If the prepare finished first, the start or the requested pause happens here
                // instead of in onPrepared.
                if (curStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                    if (isPauseInitiative) {
                        VLog.v(TAG, "player pause...");
                        ijkPlayer.pause();
                        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
                        isPauseInitiative = false;
                        EventHandler.getInstance().callback(261, null);
                    } else {
                        doStart(false);
                        lastStartTime = System.currentTimeMillis();
                        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                        EventHandler.getInstance().callback(260, null);
                    }
                    return;
                }

                if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && lastStartTime > 0) {
                    if (!ijkPlayer.isPlaying() && System.currentTimeMillis() - lastStartTime > maxWaitMillis) {// 超过100ms未启动，补一次
                        // Setting lastStartTime to 0 limits this to one retry per start.
                        lastStartTime = 0;
                        VLog.v(TAG, "player start when wait too long");
                        doStart(false);
                    }
                    return;
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            curStatus = PLAYER_STATUS.PLAYER_PLAYBACK_END;
            VLog.v(TAG, "player --onCompletioned--");
            // With a listener, stop() runs first and the listener is passed the completed player.
            // Without one, a looping player is restarted and event 265 is still posted with
            // the file name.
            if (onCompleteListener != null) {
                stop();
                onCompleteListener.onCompletion(mp);
            } else {
                if (ijkPlayer.isLooping()) {
                    doStart(true);
                    curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                    lastStartTime = System.currentTimeMillis();
                }
                Bundle bundle = new Bundle();
                String name = FileUtils.getFileName(videoPath);
                bundle.putString("url", name);
                VLog.v(TAG, "the url is end ,switch next,cur is:" + name);
                EventHandler.getInstance().callback(265, bundle);
            }
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            VLog.v(TAG, "onInfo:what:" + what + ",extra:" + extra);
            // Buffering start and end are reported as event 259, with cache_value 10 and 100
            // respectively and percent -1.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                VLog.v(TAG, "media buffering start.......");
                notifyBufferPercent(10, -1);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                VLog.i(TAG, "media buffering end.......seekTo:" + seekTo + " curStatus:" + curStatus);
                // When buffering ends with a pending seek after playback end, the status is only
                // marked PLAYING and event 260 posted, without calling start.
                if (seekTo >= 0 && curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END) {
                    // 网络卡播完了，然后滑动拉进度条导致的继续播放
                    curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                    EventHandler.getInstance().callback(260, null);
                    return false;
                }
                if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && !ijkPlayer.isPlaying()) {// 网络卡顿重新缓冲完毕，此时视频没启动，启动视频
                    VLog.v(TAG, "on buffering Complete do start");
                    doStart(false);
                    lastStartTime = System.currentTimeMillis();
                }
                notifyBufferPercent(100, -1);
            } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                VLog.i(TAG, "media video out.......");
                // The first rendered frame posts event 274.
                EventHandler.getInstance().callback(274, null);
            }
            return false;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            VLog.v(TAG, "onSeekComplete");
            // A seek can leave the native player stopped while the status says PLAYING. The forced
            // start skips the buffer hold.
            if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && !ijkPlayer.isPlaying()) {
                VLog.v(TAG, "onSeekComplete do start");
                doStart(true);
                lastStartTime = System.currentTimeMillis();
            }
        }
    };
}
