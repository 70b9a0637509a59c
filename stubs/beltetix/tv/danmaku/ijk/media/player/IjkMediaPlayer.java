// Stand-in for the ijkplayer library's IjkMediaPlayer (package beltetix.tv.danmaku.ijk.media.player,
// a repackaged build of bilibili's ijkplayer with its native libijkplayer.so). Only the members the
// project calls are here, and they hand on to android.media.MediaPlayer: options are kept but only
// change what the native player would read, the decoder is the platform's (reported as
// MediaCodec), and frame copies into a Bitmap are not available.
package beltetix.tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes each platform player callback on to the listener set here, with this object in place of
 * the platform player. Unlike ijkplayer, which reports a size change with the stream's own sample
 * aspect ratio, this class always reports 1:1 (sarNum and sarDen both 1), both here and when the
 * platform player reports a size.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** ijkplayer's decoder id FFP_PROPV_DECODER_MEDIACODEC. */
    public static final int DECODER_MEDIACODEC = 2;

    private final MediaPlayer mp = new MediaPlayer();
    private final Map<String, Object> options = new HashMap<String, Object>();
    private String dataSource;
    private boolean sizeReported;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // ijkplayer reports the stream's video size when it opens, before prepared.
                // android's player may not, so the size it knows is reported here once.
                if (!sizeReported && onVideoSizeChangedListener != null) {
                    sizeReported = true;
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this,
                            p.getVideoWidth(), p.getVideoHeight(), 1, 1);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
                }
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer p) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                sizeReported = true;
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                return onErrorListener != null && onErrorListener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    /** Profiling hooks of the native library; there is no native library here. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setAudioStreamType(int streamType) {
        mp.setAudioStreamType(streamType);
    }

    public void setDisplay(SurfaceHolder holder) {
        mp.setDisplay(holder);
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mp.setDataSource(path);
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() throws IllegalStateException {
        sizeReported = false;
        mp.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mp.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        mp.pause();
    }

    public void stop() throws IllegalStateException {
        mp.stop();
    }

    public void reset() {
        mp.reset();
        dataSource = null;
        sizeReported = false;
    }

    public void release() {
        mp.release();
        dataSource = null;
    }

    @Override
    public boolean isPlaying() {
        try {
            return mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void seekTo(long msec) throws IllegalStateException {
        // ijkplayer seeks by a long offset, but this stub casts it to int. An offset past
        // Integer.MAX_VALUE ms (about 24.8 days) wraps to a negative value.
        mp.seekTo((int) msec);
    }

    public long getDuration() {
        return mp.getDuration();
    }

    public long getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    public void setLooping(boolean looping) {
        mp.setLooping(looping);
    }

    public boolean isLooping() {
        return mp.isLooping();
    }

    /** ijkplayer takes any non-negative gain; android's player takes 0..1, so gains are clamped. */
    public void setVolume(float left, float right) {
        mp.setVolume(Math.max(0f, Math.min(1f, left)), Math.max(0f, Math.min(1f, right)));
    }

    /** The platform player always decodes through MediaCodec. */
    public int getVideoDecoder() {
        return DECODER_MEDIACODEC;
    }

    /** Not reported by android.media.MediaPlayer. */
    public float getVideoOutputFramesPerSecond() {
        return 0f;
    }

    /** Not reported by android.media.MediaPlayer. */
    public float getVideoDecodeFramesPerSecond() {
        return 0f;
    }

    /** The platform player cannot copy its current frame into a Bitmap. */
    public boolean getCurrentFrame(Bitmap bitmap) {
        return false;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }
}
