/*
 * Keeps at most one MediaPlayer in the player field and its path in curPath, both guarded by the
 * instance lock. The play method stops the current player, then prepares and starts the new one on
 * the calling thread before storing it. The completion and error callbacks release their player,
 * and they clear the fields only if it is still the current one, so a callback from a replaced
 * player leaves the new one alone.
 */
package com.bririrex.app.sdk.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.bririrex.app.sdk.utils.VLog;

import java.io.File;

/**
 * Plays short sound files (the ADAS warnings) one at a time: a new sound stops the one playing.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static AudioPlayer instance;

    private MediaPlayer player;
    private String curPath;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Plays the file at path, looping when asked. Returns false when the file is missing or the
     * player cannot open it.
     */
    public synchronized boolean play(String path, boolean looping) {
        if (path == null || !new File(path).exists()) {
            VLog.e(TAG, "audio file not found:" + path);
            return false;
        }
        // Stops and releases the sound already playing before a new one is opened.
        stop();
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            mp.setLooping(looping);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    releaseIfCurrent(m);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    VLog.e(TAG, "audio error:" + what + "," + extra);
                    releaseIfCurrent(m);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mp.prepare();
            mp.start();
            // The player is stored only once start has succeeded; after a failure player stays
            // null, since stop already cleared it.
            player = mp;
            curPath = path;
            VLog.v(TAG, "play:" + path);
            return true;
        } catch (Exception e) {
            VLog.e(TAG, e);
            // The failed player was never stored in player, so it is released here.
            mp.release();
            return false;
        }
    }

    public synchronized void stop() {
        if (player != null) {
            // stop can throw IllegalStateException in some player states; release still runs after
            // it.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                VLog.e(TAG, e);
            }
            player.release();
            player = null;
            curPath = null;
        }
    }

    private synchronized void releaseIfCurrent(MediaPlayer m) {
        if (m == player) {
            player = null;
            curPath = null;
        }
        m.release();
    }
}
