/*
 * Plays one video at a time on a SurfaceView it owns, with an ImageView layered over it as a
 * cover. playVideo stops the player, records the url and the pending start callback, then hands
 * the path to the single IjkMediaPlayerLib built in the constructor. Player events arrive as
 * messages on a main-thread Handler registered with the shared EventHandler. Each playing event
 * hides the cover, the pending start callback fires once, and each event is passed on to the
 * listener. destory is meant to be the last call: it sets the flag that playVideo and the event
 * handler check, and it releases the player.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;

import org.videolan.libvlc.EventHandler;

/**
 * A video view for files: a SurfaceView with one player lib for the view's lifetime, and a cover
 * picture shown until playback starts. Player events (260 playing, 261 pause, 265 end, 4097 the
 * player failed) reach the OnPlayStateListener; with pause support a tap toggles play/pause.
 */
public class PlaySurfaceView extends FrameLayout {
    private static final String TAG = "PlaySurfaceView";

    public interface OnPlayStateListener {
        void onPlaying(AbsMediaPlayerLib player);

        void onPlayEnd(AbsMediaPlayerLib player);

        void onPlayPause(AbsMediaPlayerLib player);
    }

    private final SurfaceView surfaceView;
    private final ImageView coverView;
    private final AbsMediaPlayerLib mediaPlayer;
    private OnPlayStateListener onPlayStateListener;
    /**
     * One-shot: set by playVideo and cleared just before it is called, so each playVideo's
     * callback runs at most once.
     */
    private VCallBack startCallBack;
    /**
     * Last url given to playVideo; stop keeps it, stopPlay clears it, and a tap resumes only while
     * it is non-null.
     */
    private String playingUrl;
    private boolean supportPause;
    /**
     * Set by destory and never cleared; afterwards playVideo and the event handler do nothing.
     */
    private boolean destroyed;

    /**
     * Bound to the main looper, so the listener and the start callback run on the UI thread
     * whatever thread posts the event.
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 260:
                    coverView.setVisibility(View.GONE);
                    if (startCallBack != null) {
                        // The field is cleared before the call so that a callback which starts
                        // another video through playVideo keeps the new callback it sets.
                        VCallBack cb = startCallBack;
                        startCallBack = null;
                        cb.callBack(playingUrl);
                    }
                    if (onPlayStateListener != null) {
                        onPlayStateListener.onPlaying(mediaPlayer);
                    }
                    break;
                case 261:
                    if (onPlayStateListener != null) {
                        onPlayStateListener.onPlayPause(mediaPlayer);
                    }
                    break;
                case 265:
                // A player failure is reported to the listener the same way as a normal end.
                case 4097:
                    if (onPlayStateListener != null) {
                        onPlayStateListener.onPlayEnd(mediaPlayer);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public PlaySurfaceView(Context context) {
        this(context, null);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.setVisibility(View.GONE);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The player is created once per view and bound to this surface; after destory releases it
        // the view cannot play again.
        mediaPlayer = new IjkMediaPlayerLib(surfaceView, context);
        // Registration with the shared EventHandler is what routes events into eventHandler;
        // destory undoes it.
        EventHandler.getInstance().addHandler(eventHandler);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!supportPause) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else if (playingUrl != null) {
                    mediaPlayer.play();
                }
            }
        });
    }

    public AbsMediaPlayerLib getMediaPlayer() {
        return mediaPlayer;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        this.onPlayStateListener = listener;
    }

    public void setPlayLoop(boolean loop) {
        mediaPlayer.setLooping(loop);
    }

    public void setSupportPause(boolean supportPause) {
        this.supportPause = supportPause;
    }

    public void setHwDecodeMode(boolean hwDecode) {
        mediaPlayer.setHwDecodeMode(hwDecode);
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    /**
     * Plays url from startPosMs (0 or less: from the start); callBack, when given, is called with
     * the url once playback has started.
     */
    public void playVideo(String url, long startPosMs, VCallBack callBack) {
        if (url == null || url.isEmpty() || destroyed) {
            VLog.v(TAG, "playVideo invalid url:" + url);
            return;
        }
        VLog.v(TAG, "playVideo:" + url + " from:" + startPosMs);
        // Stops whatever is playing before the new source is set.
        mediaPlayer.stop();
        playingUrl = url;
        // A callback still pending from an earlier playVideo is dropped without being called.
        startCallBack = callBack;
        // The seek is requested before the new path is set; a position of 0 or less skips it.
        if (startPosMs > 0) {
            mediaPlayer.seekTo(startPosMs);
        }
        mediaPlayer.updateZoomMode();
        mediaPlayer.setMediaPath(url, 0);
    }

    /** Shows the picture at coverPath over the video until playback starts (or hides the cover). */
    public void setPlaybackCover(String coverPath, boolean show) {
        // decodeFile yields null for a missing or unreadable file, which takes the hide branch
        // just as show being false does.
        Bitmap cover = (show && coverPath != null) ? BitmapFactory.decodeFile(coverPath) : null;
        if (cover != null) {
            coverView.setImageBitmap(cover);
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setImageDrawable(null);
            coverView.setVisibility(View.GONE);
        }
    }

    /** Stops playback; the url is kept so that playVideo(getPlayingUrl(), ...) can resume it. */
    public void stop() {
        mediaPlayer.stop();
    }

    /** Stops playback and forgets the url, e.g. before the file is downloaded. */
    public void stopPlay() {
        mediaPlayer.stop();
        playingUrl = null;
        // Also drops the pending start callback so it never fires for the forgotten url.
        startCallBack = null;
    }

    public void destory() {
        // The flag is set first so messages already queued are ignored; then the handler is
        // unregistered and its queue cleared before the player is released.
        destroyed = true;
        EventHandler.getInstance().removeHandler(eventHandler);
        eventHandler.removeCallbacksAndMessages(null);
        mediaPlayer.destory();
    }
}
