/*
 * Plays an RTSP stream through an IjkMediaPlayer onto a SurfaceView, with options tuned for low
 * latency, and reports progress and state through numbered EventHandler callbacks. setMediaPath
 * hands the path to a background thread, which runs doPrepare to create or reset the player, apply
 * options, set the data source and call prepareAsync. The prepared and video-size listeners then
 * start or pause playback, and each requires that the other has already fired, so the player
 * starts only once both are in. Errors without a user listener, and completion, call refresh,
 * which releases the player and prepares the same path again. The shared curStatus field, together
 * with isVideoSizeKnown and isPauseInitiative, decides what each callback does.
 */
package com.bririrex.app.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer;
import beltetix.tv.danmaku.ijk.media.player.IjkMediaPlayer;

import org.videolan.libvlc.EventHandler;

/**
 * Also acts as a decoder listener: formatChanged, onDecodeFristFrame and decodeEnd update the
 * video size, the status and the events independently of the ijk callbacks.
 */
public class RtspIjkPlayerLib extends AbsMediaPlayerLib implements IDecoderListener {
    private static final String TAG = "RtspIjkPlayerLib";
    /**
     * Static, so the setting applies to every instance; when true, buffering updates pause the
     * player below bufferStartPercent and resume it at or above it.
     */
    public static boolean isStartPlayWithBuffer;
    /**
     * Grace period used in onVideoSizeChanged: if the status says playing but the native player is
     * not playing more than 100 ms after the last start, start is issued once more.
     */
    private static long startWaitMillis = 100; // 100 MS

    private IjkMediaPlayer ijkPlayer;
    protected SurfaceHolder surfaceHolder;
    protected boolean isVideoSizeKnown = false;
    /**
     * Set by pause() even before the player is prepared, so that the prepared or size callback
     * pauses instead of starting; cleared once used and on play, stop and release.
     */
    private boolean isPauseInitiative;
    /**
     * Time of the last start call; onVideoSizeChanged sets it to 0 after its single retry, which
     * stops further retries until the next start.
     */
    private long lastStartTime;
    /**
     * Buffering percent at or above which onBufferingUpdate treats the cache as full and reports
     * 100.
     */
    private int bufferStartPercent = 2;
    private boolean isFirstFrameReceived = false;
    /**
     * Path last passed to setDataSource; startPlayThread and doPrepare compare new paths with it
     * to decide whether a reset is needed.
     */
    public String videoPath = "";
    public boolean isSurfaceCreated = false;
    /**
     * Pending seek position, applied once in onPrepared when above 0 and then reset to -1.
     */
    public long seekTo = -1L;

    public RtspIjkPlayerLib(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    @Override
    public void init() {
        // Resets the status flags; when the player exists it registers the surface callback and
        // attaches the display now if the surface is already valid, otherwise surfaceCreated
        // attaches it later.
        curStatus = PLAYER_STATUS.PLAYER_IDLE;
        isVideoSizeKnown = false;
        isPauseInitiative = false;
        if (ijkPlayer != null) {
            mSurfaceView.getHolder().addCallback(surfaceCallback);
            if (isSurfaceReady()) {
                VLog.v(TAG, "set display when init.");
                surfaceHolder = mSurfaceView.getHolder();
                ijkPlayer.setDisplay(surfaceHolder);
            }
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Builds a new player and wires every listener to it; an exception is only logged, and if
     * construction itself fails ijkPlayer stays null, so the next setOptions call in doPrepare
     * throws and reaches that method's error path.
     */
    private void initMediaPlayer() {
        VLog.v(TAG, "init media player.");
        try {
            ijkPlayer = new IjkMediaPlayer();

            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ijkPlayer.reset();
            // Called after ijkPlayer is assigned so that init() takes its non-null branch and
            // attaches the display.
            init();
            ijkPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            ijkPlayer.setOnErrorListener(errorListener);
            ijkPlayer.setOnPreparedListener(preparedListener);
            ijkPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            ijkPlayer.setOnCompletionListener(completionListener);
            ijkPlayer.setOnInfoListener(infoListener);
            ijkPlayer.setOnSeekCompleteListener(seekCompleteListener);
        }
        catch(Exception e) {
            VLog.e(TAG, "initMediaplayer:" + e.toString());
        }
    }

    @Override
    public void setHwDecodeMode(boolean enable) {
        super.setHwDecodeMode(enable);
    }

    @Override
    public synchronized int setMediaPath(String path, int initPlayTime, boolean isUpdateSurface) {
        // Returns -1 for a null or empty path and 0 otherwise, but the 0 only means the preparing
        // thread was started; preparation itself finishes later, on that thread.
        VLog.v(TAG, "setMediaPath:" + path);
        if (null == path || TextUtils.isEmpty(path)) {
            VLog.i(TAG, "setMediaPath is valid:" + path);
            return -1;
        }

        if (isUpdateSurface) {
            // First of the setup progress values sent as event 259: 0 here, then 5 and 10 in
            // doPrepare, then 100 once buffering is reported full.
            sendCacheValue(0);
        }
        startPlayThread(path, isUpdateSurface);

        return 0;
    }

    /**
     * Works out whether the player must be reset before preparing. Example: videoPath "a" with
     * player data source "a" and request "a" gives false, so doPrepare skips the reset; request
     * "b", or a data source other than "a", gives true.
     */
    private void startPlayThread(final String videoPath, final boolean isUpdateSurface) {
        new VRunnable("do playing") {

            @Override
            public void vrun() {
                try {
                    boolean isNewPath = !videoPath.equals(RtspIjkPlayerLib.this.videoPath);
                    if (!isNewPath) {
                        if (null != ijkPlayer && !RtspIjkPlayerLib.this.videoPath.equals(ijkPlayer.getDataSource())) {
                            isNewPath = true;
                        }
                        else {
                            isNewPath = false;
                        }

                    }
                    doPrepare(videoPath, isUpdateSurface, isNewPath);
                }
                catch(Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }.start();

    }

    /**
     * Synchronized on this object, like setMediaPath, play, pause and stop, so those calls wait
     * while a preparation is being set up. The order is create or reset, init, options, volume,
     * data source, prepareAsync.
     */
    private synchronized void doPrepare(String path, boolean isUpdateSurface, boolean isReset) {
        try {
            if (null == ijkPlayer) {
                initMediaPlayer();

                // A new player has no data source yet, so the reset flag is forced to make
                // setDataSource run below.
                isReset = true;
            }
            else {
                if (isReset) {
                    ijkPlayer.reset();
                }

                // Re-runs the status reset and reattaches the display when the surface is ready.
                init();
            }
            if (isUpdateSurface) {
                sendCacheValue(5);
            }
            try {
                // Options are applied ahead of setDataSource and prepareAsync so they are in place
                // when preparation starts.
                setOptions();

                // Mutes audio output; no code in this class raises the volume again.
                ijkPlayer.setVolume(0f, 0f);

                // The data source is set only when it changed or after a reset; otherwise
                // prepareAsync runs again on the existing source.
                if (isReset || !path.equals(videoPath) || !videoPath.equals(ijkPlayer.getDataSource())) {
                    VLog.v(TAG, "ijkPlayer.setDataSource");
                    videoPath = path;
                    ijkPlayer.setDataSource(videoPath);
                    curStatus = PLAYER_STATUS.PLAYER_INITED;
                }
                ijkPlayer.prepareAsync();
                curStatus = PLAYER_STATUS.PLAYER_PREPARING;

            }
            catch(IllegalStateException e) {
                VLog.i(TAG, "reset when IllegalStateException:" + e.toString());
                ijkPlayer.reset();
                ijkPlayer.setDataSource(videoPath);
                curStatus = PLAYER_STATUS.PLAYER_INITED;
                ijkPlayer.prepareAsync();
                curStatus = PLAYER_STATUS.PLAYER_PREPARING;
            }

            VLog.v(TAG, "PLAYER_PREPARING,next  to start.");
            if (isUpdateSurface) {
                sendCacheValue(10);
            }

        }
        catch(Exception e) {
            // On any failure, marks the error, frees the player, sets the
            // VPlayerConfig.isSupportIJKPlay flag to 0 and posts event 4097.
            VLog.e(TAG, "doPrepare:" + e.toString());
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            releasePlayer(true);
            VPlayerConfig.isSupportIJKPlay = 0;
            EventHandler.getInstance().callback(4097, null);
        }
    }

    private void setOptions() {
        // Hardware decoding follows isHwDecode from the base class, set through setHwDecodeMode.
        // The remaining options turn buffering off (packet-buffering 0, fflags nobuffer), keep
        // probing short, allow frame dropping, use UDP for RTSP and make the player start as soon
        // as it is prepared.
        VLog.v(TAG, "set ijk setOption:");

        if (isHwDecode) {
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
        }
        else {
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0L);
        }
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 30L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzedmaxduration", 100L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "udp");
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);

    }

    /**
     * 设置播放url
     */
    @Override
    public synchronized int setMediaPath(String path, int initPlayTime) {
        // Always passes true for isUpdateSurface, so the 0, 5 and 10 progress events are sent.
        return setMediaPath(path, initPlayTime, true);
    }

    private void sendCacheValue(int value) {
        // Posts event 259 with the int under "cache_value"; the values sent are setup steps (0, 5,
        // 10), a buffering percent, or 100.
        Bundle bundle = new Bundle();
        bundle.putInt("cache_value", value);
        EventHandler.getInstance().callback(259, bundle);
    }

    /**
     * 开始播放
     */
    @Override
    public synchronized void play() {
        // Three outcomes: with no player it prepares in the background and the listeners start
        // playback; in a startable state it starts directly and posts event 260; in any other
        // state it prepares again.
        VLog.v(TAG, "play");
        // Cleared first so that a pause() requested earlier is not applied when a pending
        // preparation completes.
        isPauseInitiative = false;

        if (null == videoPath || TextUtils.isEmpty(videoPath)) {
            VLog.v(TAG, "videoPath is invalid when play");
            return;
        }

        if (null == ijkPlayer) {
            VLog.v(TAG, "ijkPlayer == null when play");
            startPlayThread(videoPath, false);
            return;
        }

        if (isCanStart()) {
            VLog.v(TAG, "play start");
            ijkPlayer.start();
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            lastStartTime = System.currentTimeMillis();
            EventHandler.getInstance().callback(260, null);
        }
        else {
            startPlayThread(videoPath, false);
        }
    }

    /**
     * 暂停
     */
    @Override
    public synchronized void pause() {
        // The flag is set even when nothing is playing, so a preparation in progress ends paused;
        // the native pause and event 261 happen only in the playing state.
        isPauseInitiative = true;
        if (isPlayingState()) {
            VLog.v(TAG, "pause");
            ijkPlayer.pause();
            curStatus = PLAYER_STATUS.PLAYER_PAUSE;
            EventHandler.getInstance().callback(261, null);
        }

    }

    /**
     * 停止
     */
    @Override
    public synchronized void stop() {
        VLog.v(TAG, "stop,cur status:" + curStatus);
        // This status does not stay: releasePlayer below overwrites it with PLAYER_END, and it
        // also sets ijkPlayer to null, so a later play() prepares a new player.
        curStatus = PLAYER_STATUS.PLAYER_STOP;
        isVideoSizeKnown = false;
        isPauseInitiative = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        if (ijkPlayer != null) {
            ijkPlayer.stop();
        }

        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        releasePlayer(true);
    }

    /**
     * 销毁
     */
    @Override
    public void destory() {
        // Releases the native player and resets the state to PLAYER_END, without stopping first.
        VLog.v(TAG, "destory");
        releasePlayer(true);
    }

    /**
     * 重启
     */
    @Override
    public void restart(Context Context) {
        VLog.v(TAG, "restart");
        // The Context argument is not used. This only releases the player, and a new setMediaPath
        // or play is needed to play again.
        if (null != ijkPlayer) {
            releasePlayer(true);
        }
        isPauseInitiative = false;
    }

    // 刷新
    @Override
    public synchronized void refresh(String path, int initPlayTime) {
        // Releases the player, then sets the same path again; with ijkPlayer null, doPrepare
        // builds a new player even though the path is unchanged. The error and completion
        // listeners use this to reconnect.
        VLog.v(TAG, "refresh;" + path);
        isPauseInitiative = false;
        releasePlayer(true);
        try {
            setMediaPath(path, initPlayTime);
        }
        catch(UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 是否正在播放
     */
    @Override
    public boolean isPlaying() {
        // Moves curStatus to PLAYER_PLAYING when the native player reports playing, but never
        // moves it away from that state.
        if (ijkPlayer != null && ijkPlayer.isPlaying()) {
            VLog.v(TAG, "isPlaying");
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
        }
        return curStatus == PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public boolean isPause() {
        return curStatus == PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public long getCurTime() {
        return 0;
    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public void seekTo(long position) {
    }

    /**
     * 设置截屏文件名
     */
    @Override
    public boolean snapshot(String filename) {
        VLog.d(TAG, "Snapshot:" + filename + ",surfaceview:" + mSurfaceView + ",VideoWidth:" + getVideoWidth() + ",VideoHeight:" + getVideoHeight());

        return false;
    }

    /** 辅助方法 */

    private boolean isCanStart() {
        // States in which play() may call start directly instead of preparing again.
        return null != ijkPlayer && (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PAUSE
                           || curStatus == PLAYER_STATUS.PLAYER_PLAYING || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    private boolean isPlayingState() {
        return null != ijkPlayer && curStatus == PLAYER_STATUS.PLAYER_PLAYING;
    }

    private boolean isSurfaceReady() {
        // Returns false while the surface is still being created; as a side effect it sets
        // isSurfaceCreated when the surface is valid.
        if (mSurfaceView == null || null == mSurfaceView.getHolder()) {
            return false;
        }
        else {
            if (mSurfaceView.getHolder().isCreating()) {
                return false;
            }
            if (mSurfaceView.getHolder().getSurface().isValid()) {
                isSurfaceCreated = true;
                return true;
            }
            else {
                return false;
            }
        }
    }

    @SuppressLint("NewApi")
    private synchronized void releasePlayer(boolean deep) {
        VLog.v(TAG, "release:" + deep);
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        if (ijkPlayer != null) {
            try {
                IjkMediaPlayer.native_profileEnd();
                ijkPlayer.release();
            }
            catch(Exception e) {
                VLog.e(TAG, e);
            }
            ijkPlayer = null;
        }

        curStatus = PLAYER_STATUS.PLAYER_END;
        isVideoSizeKnown = false;
        isPauseInitiative = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /** 监听处理方法 */
    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        // With a listener set through setOnErrorListener, stops and forwards the error; otherwise
        // reconnects by refreshing the current path. Returning false leaves the error otherwise
        // unhandled by this listener.
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            VLog.e(TAG, "player err:" + framework_err + ",extra:" + impl_err);
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            if (null != userErrorListener) {
                stop();
                userErrorListener.onError(mp, framework_err, impl_err);
            }
            else {
                refresh(videoPath, 0);
            }
            return false;
        }
    };

    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            VLog.v(TAG, "player onPrepared seekTo:" + seekTo);
            curStatus = PLAYER_STATUS.PLAYER_PREPARED;
            if (seekTo > 0) {
                VLog.v(TAG, "play seekTo:" + seekTo);
                ijkPlayer.seekTo(seekTo);
                seekTo = -1;
            }
            VLog.v(TAG, "isCanStart:" + isCanStart() + ",isVideoSizeKnown:" + isVideoSizeKnown
                    + ",isPauseInitiative:" + isPauseInitiative);
            if (isCanStart() && isVideoSizeKnown) {
                if (isPauseInitiative) {
                    VLog.v(TAG, "player pause...");
                    ijkPlayer.pause();
                    curStatus = PLAYER_STATUS.PLAYER_PAUSE;
                    isPauseInitiative = false;
                    EventHandler.getInstance().callback(261, null);
                }
                else {
                    VLog.v(TAG, "player start...");
                    ijkPlayer.start();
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
            if (percent >= bufferStartPercent) {
                sendCacheValue(100);
                if (isStartPlayWithBuffer) {
                    if (null != mp && !mp.isPlaying()) {
                        mp.start();
                    }
                }
            }
            else if (null != mp && mp.isPlaying()) {
                sendCacheValue(percent);
                if (isStartPlayWithBuffer) {
                    mp.pause();
                }
            }
            VLog.v(TAG, "player --onBufferingUpdate--" + percent + " isplay:" + mp.isPlaying() + " " + isStartPlayWithBuffer);
        }
    };
    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            if (width != 0 && height != 0) {
                VLog.v(TAG, "player vvideo width(" + width
                        + ") or height(" + height + ")");
                mVideoWidth = width;
                mVideoHeight = height;
                mVideoVisibleWidth = width;
                mVideoVisibleHeight = height;
            }
            else {
                VLog.e(TAG, "player invalid video width(" + width
                        + ") or height(" + height + ")");
            }
            isVideoSizeKnown = true;
            updateZoomMode();
            VLog.v(TAG, "isCanStart:" + isCanStart() + ",isVideoSizeKnown:" + isVideoSizeKnown + ",isPauseInitiative" + isPauseInitiative);
            if (isCanStart()) {
                if (curStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                    if (isPauseInitiative) {
                        VLog.v(TAG, "player pause...");
                        ijkPlayer.pause();
                        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
                        isPauseInitiative = false;
                        EventHandler.getInstance().callback(261, null);
                    }
                    else {
                        VLog.v(TAG, "player start...");
                        ijkPlayer.start();
                        lastStartTime = System.currentTimeMillis();
                        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                        EventHandler.getInstance().callback(260, null);
                    }

                }
                else if (curStatus == PLAYER_STATUS.PLAYER_PLAYING) {
                    if (lastStartTime > 0 && !ijkPlayer.isPlaying()) {
                        if (System.currentTimeMillis() - lastStartTime > startWaitMillis) {
                            lastStartTime = 0;
                            VLog.v(TAG, "player start when wait too long");
                            ijkPlayer.start();
                        }
                    }
                }
            }
        }
    };
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            curStatus = PLAYER_STATUS.PLAYER_PLAYBACK_END;
            VLog.v(TAG, "player --onCompletioned--");
            refresh(videoPath, 0);
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            VLog.i(TAG, "onInfo:what:" + what + ",extra:" + extra);
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                VLog.i(TAG, "media buffering start.......");
            }
            else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                sendCacheValue(100);
                VLog.i(TAG, "media buffering end.......");
                if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && !ijkPlayer.isPlaying()) {
                    VLog.v(TAG, "on buffering Complete do start");
                    ijkPlayer.start();
                    lastStartTime = System.currentTimeMillis();
                }
            }
            else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                VLog.i(TAG, "media video out.......");
                EventHandler.getInstance().callback(274, null);

            }

            return false;
        }
    };
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            VLog.v(TAG, "onSeekComplete");
            try {
                VLog.v(TAG, "player --onCompletioned--loop:" + ijkPlayer.isLooping());
                setMediaPath(videoPath, 0);
            }
            catch(UnsupportPlayerException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * surfaceCreated stores the holder and attaches it to an existing player; surfaceDestroyed
     * calls stop(), which releases the player, so playback must be requested again once a new
     * surface exists.
     */
    protected final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VLog.v(TAG, "--surfaceChanged--:width-" + width + ",height-" + height + ",format:" + format);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            VLog.v(TAG, "--surfaceCreated--,is hold valid:" + holder.getSurface().isValid());
            isSurfaceCreated = true;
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
            stop();
        }
    };
    /**
     * Set through setOnErrorListener; when null, errorListener refreshes instead of stopping.
     */
    private IMediaPlayer.OnErrorListener userErrorListener;

    @Override
    public void formatChanged(VMediaVideoFormater formater) {
        // Visible size comes straight from the decoder; for the coded size, 1080 gives remainder 8
        // and becomes 1088, while 1920 is already a multiple of 16 and stays, with the aspect
        // ratio fixed at 1:1.
        mVideoVisibleHeight = formater.height;
        mVideoVisibleWidth = formater.width;
        // round the video size up to a multiple of 16
        mVideoWidth = mVideoVisibleWidth + (mVideoVisibleWidth % 16 == 0 ? 0 : (16 - mVideoVisibleWidth % 16));
        mVideoHeight = (mVideoVisibleHeight + (mVideoVisibleHeight % 16 == 0 ? 0 : (16 - mVideoVisibleHeight % 16)));
        sarNum = 1;
        sarDen = 1;
        updateZoomMode();
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap cache) {
        // Fires once per instance, since isFirstFrameReceived is never reset in this class; it
        // forces the playing status and posts event 0.
        if (!isFirstFrameReceived) {
            isFirstFrameReceived = true;
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            VLog.v(TAG, "the tcp first frame is come.");
            EventHandler.getInstance().callback(0, null);
        }
    }

    @Override
    public void decodeEnd(int reason) {
        // Reason 0 posts nothing; any other reason posts event 266 with the isOutFromRtspIJK flag
        // set.
        if (reason != 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOutFromRtspIJK", true);
            EventHandler.getInstance().callback(266, bundle);
        }
    }

    /**
     * Replaces the default error handling, which reconnects, with stop followed by this listener.
     */
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        userErrorListener = listener;
    }
    
    @Override
    public int getDecodeRType() {
        // Decoder type reported by the native player, or 0 when no player exists; the two
        // frame-rate getters below fall back to 0 in the same way.
        if (null != ijkPlayer) {
            return ijkPlayer.getVideoDecoder();
        }
        return 0;
    }
    
    @Override
    public float getVideoOutputFramesPerSecond() {
        if (null != ijkPlayer) {
            return ijkPlayer.getVideoOutputFramesPerSecond();
        }
        return 0;
    }
    
    @Override
    public float getVideoDecodeFramesPerSecond() {
        if (null != ijkPlayer) {
            return ijkPlayer.getVideoDecodeFramesPerSecond();
        }
        return 0;
    }

}
